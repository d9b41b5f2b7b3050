/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * Sys_signature rows.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_signature;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class SysSignatureService extends BaseServiceImpl<Sys_signature> {
    public SysSignatureService(Dao dao) {
        super(dao);
    }
}
