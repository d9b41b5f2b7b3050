/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * jf_bxyy_fj rows.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.jf_bxyy_fj;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class jfBxYyFjService extends BaseServiceImpl<jf_bxyy_fj> {
    public jfBxYyFjService(Dao dao) {
        super(dao);
    }
}
