/*
 * Lists reimbursement bookings for review and records review decisions. data derives a reviewer
 * identity from the user's roles and limits audit_status to what that identity may see. It narrows
 * the result further by review state, keyword and booking time, then pages a joined query that
 * adds the booker's, chairman's and finance reviewer's names and the booker's unit. It returns the
 * identity alongside the page. The page sends the identity back to bxSh, which rechecks it against
 * the roles before writing the chairman or finance opinion, reviewer id and time onto the booking.
 */
package io.v.nutz.jf.controller.jfbx;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.jf.model.jf_bxyy;
import io.v.nutz.jf.service.jfBxYyFjService;
import io.v.nutz.jf.service.jfBxyyService;
import io.v.nutz.jf.service.jfYjghService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 经费报销审核
 */
@IocBean
@At("/platform/jf/jfbx/bxsh")
@Ok("json:full")
@RequiresAuthentication
public class bxshController {
    private static final Log log = Logs.get();
    @Inject
    public jfBxYyFjService jfBxYyFjService;
    @Inject
    private jfBxyyService jfBxyyService;
    @Inject
    private jfYjghService jfYjghService;
    @Inject
    private SysUserService sysUserService;

    @At("")
    @Ok("beetl:/platform/jf/bxyy/bxsh.html")
    @RequiresPermissions("sys.jf.bx.sh")
    public void index() {
    }

    /**
     * 按当前用户的审核身份分页查询报销预约
     */
    @At()
    @RequiresPermissions("sys.jf.bx.sh")
    public Object data(String startTime, String endTime, String saerchsfsh, String searchName, String searchKeyword, int pageNumber, int pageSize) {
        Cnd cnd = Cnd.NEW();
        Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
        // Roles are checked in the order gh01, gh12, sysadmin, so a user holding several roles
        // gets the first match; with none, identity stays 0 and no audit_status limit is added.
        int identity = 0;
        if (ShiroUtil.hasRole("gh01")) {
            identity = 1;
            int[] audit_status = new int[]{2, 3, 4, 5};
            cnd.and("audit_status", "in", audit_status);
        } else if (ShiroUtil.hasRole("gh12")) {
            identity = 2;
            int[] audit_status = new int[]{1, 2, 3, 4, 5};
            cnd.and("audit_status", "in", audit_status);
        } else if (ShiroUtil.hasRole("sysadmin")) {
            identity = 3;
            int[] audit_status = new int[]{1, 2, 3, 4, 5};
            cnd.and("audit_status", "in", audit_status);
        }

        // Each filter here is ANDed with the identity's range. For example, identity 1 with
        // saerchsfsh "1" gives audit_status in (2,3,4,5) and = 2, so only status 2 rows remain.
        // Identity 0 gets nothing from this block.
        if (Strings.isNotBlank(saerchsfsh)) {
            if (identity == 1 && saerchsfsh.equals("1")) {//主席待审核
                cnd.and("audit_status", "=", "2");
            }
            if (identity == 1 && saerchsfsh.equals("2")) {
                //主席已审核
                int[] audit_status = new int[]{3, 4, 5};
                cnd.and("audit_status", "in", audit_status);
            }
            if (identity == 2 && saerchsfsh.equals("1")) {//财务待审核
                cnd.and("audit_status", "=", "1");
            }
            if (identity == 2 && saerchsfsh.equals("2")) {//财务已审核
                int[] audit_status = new int[]{2, 3, 4, 5};
                cnd.and("audit_status", "in", audit_status);
            }
            if (identity == 3 && saerchsfsh.equals("1")) {//系统管理员待审核
                int[] audit_status = new int[]{1, 2};
                cnd.and("audit_status", "in", audit_status);
            }
            if (identity == 3 && saerchsfsh.equals("2")) {//系统管理员已审核
                int[] audit_status = new int[]{3, 4, 5};
                cnd.and("audit_status", "in", audit_status);
            }
        }

        // 列名直接拼入SQL，只接受普通标识符
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && searchName.matches("[A-Za-z0-9_.]+")) {
            // The keyword is wrapped in % so it matches anywhere in the chosen column.
            cnd.and(searchName, "like", "%" + searchKeyword + "%");
        }

        // Both bounds are inclusive and are compared using the strings exactly as sent.
        if (Strings.isNotBlank(startTime)) {
            cnd.and("booking_time", ">=", startTime);
        }
        if (Strings.isNotBlank(endTime)) {
            cnd.and("booking_time", "<=", endTime);
        }

        Sql sql = Sqls.create("SELECT\n" +
                "\tbu.username userName,\n" +
                "\tch.username chName,\n" +
                "\tfi.username fiName,\n" +
                "\tbu.loginname,\n" +
                "\tbn.`name` unit,\n" +
                "\tb.* \n" +
                "FROM\n" +
                "\tjf_bxyy b\n" +
                "\tLEFT JOIN sys_user bu ON bu.id = b.booking_person_id\n" +
                "\tLEFT JOIN sys_user ch ON ch.id = b.chairman_id\n" +
                "\tLEFT JOIN sys_user fi ON fi.id = b.finance_id\n" +
                "\tLEFT JOIN sys_unit bn ON bn.id = bu.unitid $condition");
        // The ordering is added after all conditions. setCondition puts the where clause and this
        // ordering in place of $condition, so lower status codes come first and, within a status,
        // the newest bookings.
        cnd.asc("audit_status").desc("booking_time");
        sql.setCondition(cnd);

        //开始分页查询
        Pagination yybxlist = this.jfBxyyService.listPage(pageNumber, pageSize, sql);

        //创建Map对象
        NutMap map = new NutMap();

        //将值放入map中
        map.put("bxShList", yybxlist);
        map.put("user", user);
        // The page needs identity so it can send it back to bxSh with each decision.
        map.put("identity", identity);
        return Result.success().addData(map);
    }


    @At
    @Ok("json")
    @RequiresPermissions("sys.jf.bx.sh")
    public Object bxSh(Integer identity,Integer audit_status, String opinion, String id) {
        try {
            Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
            //根据审核的权限进行，身份须与角色相符
            if (identity == 1 && !ShiroUtil.hasRole("gh01") || identity == 2 && !ShiroUtil.hasRole("gh12")) {
                return Result.error().addMsg("审核失败！");
            }
            // If fetch finds nothing for the id, the setter call that follows throws and the catch
            // returns the failure message.
            jf_bxyy bxyy = jfBxyyService.fetch(id);
            bxyy.setAudit_status(audit_status);
            // Only the fields of the acting reviewer are filled, stamped with the current user and
            // the current time.
            if (identity==1) {
                bxyy.setChairman_id(user.getId());
                bxyy.setChairman_opinion(opinion);
                bxyy.setChairman_time(DateUtil.getDate());
            }
            if (identity==2) {
                bxyy.setFinance_id(user.getId());
                bxyy.setFinance_opinion(opinion);
                bxyy.setFinance_time(DateUtil.getDate());
            }
            // Only non-null fields are written, so the other reviewer's opinion, id and time stay
            // as stored.
            jfBxyyService.updateIgnoreNull(bxyy);
            return Result.success().addMsg("审核完毕");
        } catch (Exception e) {
            // Any failure is logged and reported with the same message as a role mismatch.
            log.error(e);
            return Result.error().addMsg("审核失败！");

        }
    }
}
