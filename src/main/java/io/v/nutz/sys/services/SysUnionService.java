/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * Sys_union rows.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_union;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class SysUnionService extends BaseServiceImpl<Sys_union> {
    public SysUnionService(Dao dao) {
        super(dao);
    }
}
