/*
 * Serves the funds-application page and three JSON lookups for it: activities of one type that
 * have no reimbursement yet, the next project code for a type, and the current user's club
 * memberships. getActivity narrows activity_tissue rows by union or club depending on the type.
 * generateProjectCode joins the current year, a prefix from the static type map and a three-digit
 * sequence counted from codes already issued. Each method builds a Nutz Cnd and runs it through an
 * injected service.
 */
package io.v.nutz.jf.controller.Funds;

import io.v.nutz.activity.models.ActivityTissue;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_club_user;
import io.v.nutz.util.ShiroUtil;

import java.util.Calendar;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json:full")
@At("/platform/jf/Funds/apply")
public class FundsApplyController {
    /**
     * Keys are the activity_type strings sent by the page; values are the two-letter prefixes that
     * follow the year in a project code.
     */
    private static final NutMap projectCodeMap = new NutMap() {
        {
            put("40002", "JC");
            put("40003", "XH");
            put("40001", "GH");
        }
    };

    @Inject
    private Vi vi;

    @Inject
    private ActivityBxService activityBxService;

    @Inject("ActivityTissue")
    private ViService<ActivityTissue> tissueViService;

    /**
     * 渲染页面
     */
    @At("")
    @Ok("beetl:/platform/jf/Funds/apply.html")
    @RequiresPermissions("sys.jf.Funds.apply")
    public void index() {
    }

    /**
     * 根据公会/协会id，获取相应的未报销活动
     */
    @At
    @ViReturn
    public Object getActivity(Integer activity_type, String queryString) {
        Sql sql = Sqls.create("SELECT\n" +
                "	*\n" +
                "FROM\n" +
                "	activity_tissue actt $condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("type", "=", activity_type);

        // activity_type is unboxed here, so a request without it fails before the query runs. Type
        // 40002 is scoped by unionId and type 40003 by clubId. Type 40001, or any other value,
        // gets no scope filter.
        if (activity_type == 40002) {
            cnd.and("unionId", "=", vi.getUnionId());
        } else if (activity_type == 40003) {
            cnd.and("clubId", "=", vi.getClubId());
        }

        cnd.and(Cnd.likeEX("actt.name", queryString));
        //未报销的活动
        cnd.and(new Static("( SELECT COUNT(*) FROM activity_bx ab WHERE ab.activity_id = actt.id )=0"));
        sql.setCondition(cnd);
        // The result is a list of rows as maps, not ActivityTissue entities.
        return tissueViService.listMap(sql);
    }

    /**
     * @param activity_type 活动类型：公会活动/协会活动/校工会活动(activity_tissue表 40002，40003，40001)
     */
    @At
    @ViReturn
    public Object generateProjectCode(String activity_type) {
        Cnd cnd = Cnd.NEW();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The first six characters of activityCode are the four-digit year followed by the prefix.
        // For type 40002 this counts the activity_tissue rows whose codes start with the year then
        // JC.
        cnd.and("LEFT(activityCode,6)", "=", year + projectCodeMap.getString(activity_type));

        // 按年份和类型前缀计数，生成三位序号
        String code = String.format("%03d", activityBxService.dao().count(ActivityTissue.class, cnd) + 1);
        // Worked example: if 4 matching codes exist, the count plus one is 5 and %03d gives 005.
        // The result is the year, then JC, then 005. From 999 existing codes on, the sequence is
        // four digits long.
        return year + projectCodeMap.getString(activity_type) + code;
    }

    /**
     * 获取当前用户所属的协会信息
     */
    @At
    @ViReturn
    public Object getUserClub() {
        // Returns every Sys_club_user row for the logged-in user id. This is an empty list if the
        // user belongs to no club.
        return activityBxService.dao().query(Sys_club_user.class, Cnd.where("userid", "=", ShiroUtil.getUserId()));
    }
}
