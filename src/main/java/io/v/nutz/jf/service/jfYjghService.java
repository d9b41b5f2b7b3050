/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * jf_yjgh rows.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.jf_yjgh;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class jfYjghService extends BaseServiceImpl<jf_yjgh> {
    public jfYjghService(Dao dao) {
        super(dao);
    }
}
