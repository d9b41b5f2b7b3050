/*
 * Provides query-condition and blank-check helpers plus per-user lookups. Each lookup reaches the
 * database through the Dao taken from the running application's Ioc. The single-value queries
 * share fetchString, which binds its argument to @id. getClubId and getIconByPath are instance
 * methods, so they need a Vi object such as the Ioc bean.
 */
package io.v.nutz.base.utils;

import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.File;

import org.nutz.boot.AppContext;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

@IocBean
public class Vi {

    /**
     * Looking the Dao up on every call lets the static methods work without any injection into
     * this class.
     */
    private static Dao dao() {
        return AppContext.getDefault().getIoc().get(Dao.class);
    }

    /**
     * 值不为空时才加入条件
     */
    public static Cnd cndPlus(Cnd cnd, String name, String op, Object value) {
        // cnd is changed in place and returned, so calls chain. A value of " " adds no condition.
        if (isNotBlank(value))
            cnd.and(name, op, value);
        return cnd;
    }

    /**
     * 所有值都不为 null 且不为空白时为 true
     */
    public static boolean isNotBlank(Object... values) {
        for (Object value : values) {
            // The check uses toString, so 0 and false count as not blank, and a call with no
            // arguments returns true.
            if (value == null || Strings.isBlank(value.toString()))
                return false;
        }
        return true;
    }

    /**
     * 当前登录用户所属的工会
     */
    public static String getUnionId() {
        return getUnionId(ShiroUtil.getUserId());
    }

    public static String getUnionId(String userId) {
        return fetchString("SELECT unionid FROM `user` WHERE id = @id", userId);
    }

    /**
     * 当前登录用户所属的协会
     */
    public String getClubId() {
        // Without ORDER BY, LIMIT 1 returns an unspecified row when a user has several
        // sys_club_user rows.
        return fetchString("SELECT clubid FROM sys_club_user WHERE userid = @id LIMIT 1", ShiroUtil.getUserId());
    }

    /**
     * 菜单中该路径的图标
     */
    public String getIconByPath(String path) {
        return fetchString("SELECT icon FROM sys_menu WHERE path = @id LIMIT 1", path);
    }

    /**
     * 删除 files 中列出（逗号分隔）的 sys_file 记录及其文件
     */
    public void deleteSysFiles(String files) {
        for (String id : Strings.splitIgnoreBlank(Strings.sBlank(files))) {
            Sys_file file = dao().fetch(Sys_file.class, id);
            if (file != null) {
                // A leading slash is dropped, so "/upload/a.png" resolves as "upload/a.png"
                // against the working directory. The record is deleted whether or not the file
                // existed.
                new File(Strings.removeFirst(file.getFilepath(), '/')).delete();
                dao().delete(file);
            }
        }
    }

    private static String fetchString(String sql, String id) {
        Sql s = Sqls.fetchString(sql).setParam("id", id);
        dao().execute(s);
        return s.getString();
    }
}
