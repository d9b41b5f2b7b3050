/*
 * Books a use of funds and keeps the used total on the owning jf_club or jf_yjgh row equal to the
 * sum of all its jf_use rows.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.jf_club;
import io.v.nutz.jf.model.jf_use;
import io.v.nutz.jf.model.jf_yjgh;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class jfUseService extends BaseServiceImpl<jf_use> {
    public jfUseService(Dao dao) {
        super(dao);
    }

    /**
     * 保存使用记录，并重新计算工会（或协会）的已使用经费
     */
    public jf_use addUse(jf_use use, boolean isClub) {
        insert(use);
        // The insert runs first, so the sum includes the new row, and IFNULL gives 0 when nothing
        // matches. For example, rows of 100 and 250 plus a new 50 give 400.
        Sql sql = Sqls.create("SELECT IFNULL(SUM(u.adjust_money),0) money from jf_use u WHERE u.adjust_id = @id").setParam("id", use.getAdjust_id());
        int money = list(sql).get(0).getInt("money");
        // isClub picks both the table and its column name, used_quota or usedQuota. The total is
        // rewritten rather than incremented, so it always reflects the stored rows.
        dao().update(isClub ? jf_club.class : jf_yjgh.class, Chain.make(isClub ? "used_quota" : "usedQuota", money), Cnd.where("id", "=", use.getAdjust_id()));
        return use;
    }
}
