/*
 * Generic base service that adds a helper for running arbitrary SQL and reading every row as a
 * NutMap. It carries no IocBean, so subclasses supply the dao.
 */
package io.v.nutz.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

public class ViService<T> extends BaseServiceImpl<T> {
    public ViService(Dao dao) {
        super(dao);
    }

    /**
     * 执行查询，每行作为一个 NutMap 返回
     */
    public List<NutMap> listMap(Sql sql) {
        // The maps callback must be set before execute so that all rows are collected for getList.
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }
}
