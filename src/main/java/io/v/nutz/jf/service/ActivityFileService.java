/*
 * Registers an IoC bean, built with the container's dao, that gives BaseServiceImpl CRUD over
 * ActivityFile rows.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.ActivityFile;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class ActivityFileService extends BaseServiceImpl<ActivityFile> {
    public ActivityFileService(Dao dao) {
        super(dao);
    }
}
