/*
 * Gives CRUD over jf_club rows and adds a helper that runs any given SQL and hands back one row as
 * a Record.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.jf_club;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class jfClubService extends BaseServiceImpl<jf_club> {
    public jfClubService(Dao dao) {
        super(dao);
    }

    /**
     * 查询一行记录
     */
    public Record fetch(Sql sql) {
        // The record callback has to be set before execute, because it is what collects the row
        // that getObject then returns.
        sql.setCallback(Sqls.callback.record());
        dao().execute(sql);
        return sql.getObject(Record.class);
    }
}
