/*
 * Backs the accounting review stage of activity reimbursement forms with a page, a paged listing
 * and a review action. pageData joins activity_bx with the submitter's user row and the state
 * table. It picks rows by state around 1020, year, unit, union and an optional search and sort,
 * then pages them through the service. doReview accepts only forms at state 1020. It moves them to
 * 1030 or 1025 and records who reviewed them, when, their opinion and an optional signature.
 */
package io.v.nutz.jf.controller.activitybx;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json")
@At("/platform/jf/activity_bx/accounting")
public class AccountingCon {
    @Inject
    private Vi vi;

    @Inject
    private ActivityBxService activityBxService;

    @Inject
    private SysSignatureService sysSignatureService;

    @At("")
    @Ok("beetl:/platform/jf/activitybx/accounting.html")
    @RequiresPermissions("sys.jf.activity_bx.accounting")
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(Integer year, Integer isAudit, String unitId, String unionId, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        //单据内容查询
        Sql sql = Sqls.create("	\n" +
                "SELECT\n" +
                "	act.*,\n" +
                "	u.loginname bxr_loginname,\n" +
                "	u.unionname bxr_unionname,\n" +
                "	u.unioncode,\n" +
                "	s.state_name,\n" +
                "	s.state_color \n" +
                "FROM\n" +
                "	`activity_bx` act\n" +
                "	LEFT JOIN `user` u ON act.user_id = u.id\n" +
                "	LEFT JOIN state s ON act.state_id = s.state_id $condition");

        Cnd cnd = Cnd.NEW();

        // 类型为1，查询条件大于等于1020（待审核的和已经审核的），类型为2查询条件大于1020，（只有已经审核的）
        if (isAudit == 1) {
            // Any isAudit other than 1 or 2 (for example 0) matches state 1020 exactly. A missing
            // isAudit fails on unboxing at the first comparison.
            cnd.and("act.state_id", ">=", 1020);
        } else cnd.and("act.state_id", isAudit == 2 ? ">" : "=", 1020);
        Vi.cndPlus(cnd, "act.year", "=", year);
        // 模糊查询，字段名只接受列名
        if (Vi.isNotBlank(searchName, searchKeyword) && searchName.matches("[\\w.]+")) {
            // The search runs only when both the field name and the keyword are non-blank. The
            // keyword becomes the LIKE value and is not spliced into the SQL.
            cnd.where().andLike(searchName, searchKeyword);
        }
        // 全局排序，字段名只接受列名
        if (Vi.isNotBlank(pageOrderName, pageOrderBy) && pageOrderName.matches("[\\w.]+")) {
            // Without a usable sort field, rows are ordered by state ascending, then by newest
            // apply_time.
            cnd.orderBy(pageOrderName, pageOrderBy);
        } else cnd.asc("act.state_id").desc("act.apply_time");

        // These filters are added after the ordering. That is fine because Cnd keeps WHERE terms
        // and ORDER BY apart.
        Vi.cndPlus(cnd, "u.unitid", "=", unitId);
        Vi.cndPlus(cnd, "u.unionid", "=", unionId);
        sql.setCondition(cnd);
        return activityBxService.listPage(pageNumber, pageSize, sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.jf.activity_bx.accounting")
    public Object doReview(String id, String idea, String sign, Boolean flag) {
        // If no form has this id, the null result fails on the state check below.
        ActivityBx activityBx = activityBxService.fetch(id);
        // The state is held as a string, so the comparison is with "1020", not a number.
        if (!"1020".equals(activityBx.getState_id()))
            return Result.error("该报销单不在待审核列表中");
        // A true flag sets state 1030 and false sets 1025. A null flag fails on unboxing after the
        // state check passes.
        activityBx.setState_id(flag ? "1030" : "1025");
        // The accounting_name field receives the principal's id property, not a display name.
        activityBx.setAccounting_name(ShiroUtil.getPrincipalProperty("id").toString());
        activityBx.setAccounting_time(DateUtil.getDate());
        activityBx.setAccounting_idea(idea);
        if (Strings.isNotBlank(sign)) {
            // The signature is saved first, so its generated id can be stored on the form.
            activityBx.setAccounting(sysSignatureService.insert(new Sys_signature(sign)).getId());
        }
        // All review fields are written together in one update after they are set.
        activityBxService.doEdit(activityBx);
        return null;
    }
}
