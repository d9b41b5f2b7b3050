/*
 * Handles the union-chairman step for activity expense claims with a paged JSON listing filtered
 * by review status and an action that approves or rejects one claim. doReview accepts only claims
 * in state 1040 and moves them to 1050 on approval or 1045 on rejection. It stores the reviewer,
 * time, opinion and optional signature. On approval it books the claim amount against the
 * applicant union's budget record for the current year through jfUseService.
 */
package io.v.nutz.jf.controller.activitybx;

import cn.wizzer.framework.base.Result;

import io.v.nutz.activity.services.ActivityTissueService;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.jf.model.jf_use;
import io.v.nutz.jf.model.jf_yjgh;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.jf.service.jfClubService;
import io.v.nutz.jf.service.jfUseService;
import io.v.nutz.jf.service.jfYjghService;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.Calendar;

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
@At("/platform/jf/activity_bx/union")
public class UnionCon {

	@Inject
	private Vi vi;
	@Inject
	private ActivityBxService activityBxService;
	@Inject
	private SysSignatureService sysSignatureService;
	@Inject
	private jfUseService jfUseService;
	@Inject
	private jfYjghService jfYjghService;
	@Inject
	private ActivityTissueService activityTissueService;
	@Inject
	private jfClubService jfClubService;

	@At("")
	@Ok("beetl:/platform/jf/activitybx/union.html")
	@RequiresPermissions("sys.jf.activity_bx.union")
	public void index() {
	}

	/**
	 * isAudit picks the review status: 1 gives state_id >= 1040 (pending and reviewed), 2 gives >
	 * 1040 (reviewed only), and any other value gives = 1040 (pending only), so isAudit 0 lists
	 * just the claims waiting for review.
	 */
	@At
	@ViReturn
	public Object pageData(Integer year, Integer isAudit, String unitId, String unionId, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName,
			String pageOrderBy) {
		Sql sql = Sqls.create("	\n" + "SELECT\n" + "	act.*,\n" + "	u.loginname bxr_loginname,\n" + "	u.unionname bxr_unionname,\n" + "	u.unioncode,\n" + "	s.state_name,\n"
				+ "	s.state_color \n" + "FROM\n" + "	`activity_bx` act\n" + "	LEFT JOIN `user` u ON act.user_id = u.id\n" + "	LEFT JOIN state s ON act.state_id = s.state_id $condition");
		Cnd cnd = Cnd.NEW();
		if (isAudit == 1) {
			cnd.and("act.state_id", ">=", 1040);
		} else {
			cnd.and("act.state_id", isAudit == 2 ? ">" : "=", 1040);
		}
		vi.cndPlus(cnd, "act.year", "=", year);
		// searchName is inserted as a column name, so only word characters and dots are accepted
		// before the LIKE is added.
		if (vi.isNotBlank(searchName, searchKeyword) && searchName.matches("[\\w.]+")) {
			cnd.where().andLike(searchName, searchKeyword);
		}
		if (vi.isNotBlank(pageOrderName, pageOrderBy) && pageOrderName.matches("[\\w.]+")) {
			cnd.orderBy(pageOrderName, pageOrderBy);
		} else {
			cnd.asc("act.state_id").desc("act.apply_time");
		}
		vi.cndPlus(cnd, "u.unitid", "=", unitId);
		vi.cndPlus(cnd, "u.unionid", "=", unionId);
		sql.setCondition(cnd);
		return activityBxService.listPage(pageNumber, pageSize, sql);
	}

	@At
	@ViReturn
	@RequiresPermissions("sys.jf.activity_bx.union")
	public Object doReview(String id, String idea, String sign, Boolean flag) {
		ActivityBx activityBx = activityBxService.fetch(id);
		// Only a claim whose state_id is exactly "1040" passes, so a claim already approved or
		// rejected cannot be reviewed again.
		if (!"1040".equals(activityBx.getState_id())) {
			return Result.error("该报销单不在待审核列表中");
		}
		activityBx.setState_id(flag ? "1050" : "1045");
		// The chairman name field stores the reviewer's user id, not a display name.
		activityBx.setUnion_chairman_name(ShiroUtil.getPrincipalProperty("id").toString());
		activityBx.setUnion_chairman_time(DateUtil.getDate());
		activityBx.setUnion_chairman_idea(idea);
		// A signature is saved as a new Sys_signature only when one is sent, and the claim keeps
		// the id of that record.
		if (Strings.isNotBlank(sign)) {
			activityBx.setUnion_chairman(sysSignatureService.insert(new Sys_signature(sign)).getId());
		}
		// The claim is saved before the budget lookup, so its new state persists even when no
		// budget record is found.
		activityBxService.doEdit(activityBx);
		// The budget record is matched by the applicant's union, not the reviewer's, and by the
		// current calendar year rather than the claim's year field.
		jf_yjgh yjgh = jfYjghService.fetch(Cnd.where("unionId", "=", vi.getUnionId(activityBx.getUser_id())).and("year", "=", Calendar.getInstance().get(Calendar.YEAR)));
		if (flag && yjgh != null) {
			jf_use use = new jf_use();
			use.setAdjust_id(yjgh.getId());
			use.setApply_id(activityBx.getId());
			use.setProject(activityBx.getActivity_name());
			// The amount is rounded to whole units, so 12.5 becomes 13 and 12.4 becomes 12.
			use.setAdjust_money((int) Math.round(activityBx.getActivity_money()));
			use.setAdjust_person(ShiroUtil.getPrincipalProperty("id").toString());
			use.setAdjust_time(DateUtil.getDate());
			jfUseService.addUse(use, false);
		}
		return null;
	}
}
