/*
 * Builds the reimbursement to-do list: one entry per review stage with a page URL, icon, label and
 * the number of activity_bx forms waiting at that stage. A sysadmin gets all six stages. Other
 * users get only the stages their roles match, checked one by one, so a user with several roles
 * gets several entries in a fixed order. Each count comes from a private helper that filters on
 * one state_id. The association and division counts are also narrowed to the current user unless
 * that user is a sysadmin.
 */
package io.v.nutz.jf.controller.activitybx;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json:full")
@At("/platform/activitybx/agent")
public class ActivitybxAgentController {
    /**
     * Each path is used both as the entry's link and as the key passed to vi.getIconByPath.
     */
    private static final String ASSOCIATION = "/platform/jf/activity_bx/association";
    private static final String DIVISION = "/platform/jf/activity_bx/division";
    private static final String ACCOUNTING = "/platform/jf/activity_bx/accounting";
    private static final String CONFIRM = "/platform/jf/activity_bx/confirm";
    private static final String UNION = "/platform/jf/activity_bx/union";
    private static final String CASHIER = "/platform/jf/activity_bx/cashier";

    @Inject
    private Vi vi;

    @Inject
    private ActivityBxService activityBxService;

    @At
    @ViReturn
    public Object getAgenda() {
        // Each entry first sets title to this value. The later setv("title", ...) on the same
        // NutMap replaces it, so every entry carries the second title.
        String title = "【活动报销】";
        List<NutMap> result = new ArrayList<>();
        // The sysadmin branch skips the per-role checks entirely. The count helpers also test for
        // sysadmin, so they return unscoped totals here.
        if (ShiroUtil.hasAnyRoles("sysadmin")) {

            result.add(new NutMap().setv("title", title)
                    .setv("url", ASSOCIATION)
                    .setv("iconClass", vi.getIconByPath(ASSOCIATION))
                    .setv("label", "协会负责人审核")
                    .setv("number", getAssociationCount())
                    .setv("title", "【活动报销系统】")
            );

            result.add(new NutMap().setv("title", title)
                    .setv("url", DIVISION)
                    .setv("iconClass", vi.getIconByPath(DIVISION))
                    .setv("label", "待部门工会审核")
                    .setv("number", getDivisionCount())
                    .setv("title", "【活动报销系统】")
            );

            result.add(new NutMap().setv("title", title)
                    .setv("url", ACCOUNTING)
                    .setv("iconClass", vi.getIconByPath(ACCOUNTING))
                    .setv("label", "待会计审核")
                    .setv("number", getAccountingCount())
                    .setv("title", "【活动报销系统】")
            );

            result.add(new NutMap().setv("title", title)
                    .setv("url", CONFIRM)
                    .setv("iconClass", vi.getIconByPath(CONFIRM))
                    .setv("label", "待校工会副主席审核")
                    .setv("number", getConfirmCount())
                    .setv("title", "【活动报销系统】")
            );

            result.add(new NutMap().setv("title", title)
                    .setv("url", UNION)
                    .setv("iconClass", vi.getIconByPath(UNION))
                    .setv("label", "待校工会主席审核")
                    .setv("number", getUnionCount())
                    .setv("title", "【活动报销系统】")
            );

            result.add(new NutMap().setv("title", title)
                    .setv("url", CASHIER)
                    .setv("iconClass", vi.getIconByPath(CASHIER))
                    .setv("label", "待校工会出纳审核")
                    .setv("number", getCashierCount())
                    .setv("title", "【活动报销系统】")
            );
        } else {
            // The role checks below are independent ifs, not else-ifs, so any combination of
            // matching roles adds its entries.
            if (ShiroUtil.hasAnyRoles("H02")) {
                result.add(new NutMap().setv("title", title)
                        .setv("url", ASSOCIATION)
                        .setv("iconClass", vi.getIconByPath(ASSOCIATION))
                        .setv("label", "待协会负责人审核")
                        .setv("number", getAssociationCount())
                        .setv("title", "【活动报销系统】")
                );
            }

            if (ShiroUtil.hasAnyRoles("H04,gh01")) {
                result.add(new NutMap().setv("title", title)
                        .setv("url", DIVISION)
                        .setv("iconClass", vi.getIconByPath(DIVISION))
                        .setv("label", "待部门工会审核")
                        .setv("number", getDivisionCount())
                        .setv("title", "【活动报销系统】")
                );
            }

            if (ShiroUtil.hasAnyRoles("xghkj")) {
                result.add(new NutMap().setv("title", title)
                        .setv("url", ACCOUNTING)
                        .setv("iconClass", vi.getIconByPath(ACCOUNTING))
                        .setv("label", "待会计审核")
                        .setv("number", getAccountingCount())
                        .setv("title", "【活动报销系统】")
                );
            }

            if (ShiroUtil.hasAnyRoles("wyh03")) {
                result.add(new NutMap().setv("title", title)
                        .setv("url", CONFIRM)
                        .setv("iconClass", vi.getIconByPath(CONFIRM))
                        .setv("label", "待校工会副主席审核")
                        .setv("number", getConfirmCount())
                        .setv("title", "【活动报销系统】")
                );
            }

            if (ShiroUtil.hasAnyRoles("wyh02")) {
                result.add(new NutMap().setv("title", title)
                        .setv("url", UNION)
                        .setv("iconClass", vi.getIconByPath(UNION))
                        .setv("label", "待校工会审核")
                        .setv("number", getUnionCount())
                        .setv("title", "【活动报销系统】")
                );
            }
            if (ShiroUtil.hasAnyRoles("xghcn")) {
                result.add(new NutMap().setv("title", title)
                        .setv("url", CASHIER)
                        .setv("iconClass", vi.getIconByPath(CASHIER))
                        .setv("label", "待校工会出纳审核")
                        .setv("number", getCashierCount())
                        .setv("title", "【活动报销系统】")
                );
            }
        }
        // A user who matches none of the roles gets an empty list.
        return result;
    }

    // 获取相应角色待审核的活动报销申请单数量

    private Integer getAssociationCount() {
        // Counts forms at state 1000, joined to sys_club rows whose fzr equals the form's
        // submitter.
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create(
                "SELECT COUNT(1) FROM `activity_bx` act LEFT JOIN sys_club cl ON " +
                "cl.fzr=act.user_id $condition\n");
        cnd.and("act.state_id", "=", 1000);
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            // Non-admins see only forms submitted by a user who is fzr of a club, where that fzr
            // is the current principal's id.
            cnd.and("cl.fzr", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        sql.setCondition(cnd);
        return activityBxService.count(sql);
    }

    private Integer getDivisionCount() {
        // Counts forms at state 1010.
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create(
                "SELECT COUNT(1) FROM `activity_bx` act LEFT JOIN `user` us ON act.user_id=us.id $condition\n");
        cnd.and("act.state_id", "=", 1010);
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            // Non-admins are limited to forms whose submitter's unionid matches vi.getUnionId().
            cnd.and("us.unionid", "=", vi.getUnionId());
        }
        sql.setCondition(cnd);
        return activityBxService.count(sql);
    }

    private Integer getAccountingCount() {
        // This stage and the three below are counted across all forms, with no per-user scope.
        // Each filters on one state: 1020 accounting, 1030 confirm, 1040 union and 1050 cashier,
        // matching the entries built in getAgenda.
        return activityBxService.count(Cnd.where("state_id", "=", 1020));
    }

    private Integer getConfirmCount() {
        return activityBxService.count(Cnd.where("state_id", "=", 1030));
    }

    private Integer getUnionCount() {
        return activityBxService.count(Cnd.where("state_id", "=", 1040));
    }

    private Integer getCashierCount() {
        return activityBxService.count(Cnd.where("state_id", "=", 1050));
    }
}
