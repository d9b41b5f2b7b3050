/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * CostsSet rows.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.CostsSet;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class CostsSetService extends BaseServiceImpl<CostsSet> {
    public CostsSetService(Dao dao) {
        super(dao);
    }
}
