/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * jf_bxyy rows.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.jf_bxyy;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class jfBxyyService extends BaseServiceImpl<jf_bxyy> {
    public jfBxyyService(Dao dao) {
        super(dao);
    }
}
