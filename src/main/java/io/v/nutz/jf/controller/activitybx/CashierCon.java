/*
 * Serves the cashier step of bill review. pageData lists bills around state 1050 with applicant
 * login, union name and code, and state display data. doReview accepts only bills waiting at 1050
 * and moves them to 1060 when approved or 1055 when rejected. It stores the reviewer id, time,
 * opinion and an optional signature id, then saves through ActivityBxService.doEdit.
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
@At("/platform/jf/activity_bx/cashier")
public class CashierCon {
	
	@Inject
	private Vi vi;
	
	@Inject
	private ActivityBxService activityBxService;
    @Inject
    private SysSignatureService sysSignatureService;
	
	@At("")
	@Ok("beetl:/platform/jf/activitybx/cashier.html")
	@RequiresPermissions("sys.jf.activity_bx.cashier")
	public void index() {}
	
	@At
	@ViReturn
	public Object pageData(Integer year, Integer isAudit, String unitId, String unionId,
		String searchName, String searchKeyword, int pageNumber, int pageSize,
		String pageOrderName, String pageOrderBy){
		Sql sql = Sqls.create("\t\n" + "SELECT\n"
				+ "	act.*,\n"
				+ "	u.loginname bxr_loginname,\n"
				+ "	u.unionname bxr_unionname,\n"
				+ "	u.unioncode,\n"
				+ "	s.state_name,\n"
				+ "	s.state_color \n"
				+ "FROM\n"
				+ "	`activity_bx` act\n"
				+ "	LEFT JOIN `user` u ON act.user_id = u.id\n"
				+ "	LEFT JOIN state s ON act.state_id = s.state_id $condition");
		Cnd cnd = Cnd.NEW();
		// Threshold 1050: isAudit 1 lists all bills at or past this step, and 2 only those beyond
		// it, such as 1055 or 1060. Any other value lists only bills waiting at 1050.
		if (isAudit==1){
			cnd.and("act.state_id",">=",1050);
		} else {
			cnd.and("act.state_id",isAudit==2?">":"=",1050);
		}

		Vi.cndPlus(cnd, "act.year", "=",  year);

		// A search applies only when both values are given and the column name matches [\\w.]+,
		// because the name becomes SQL text.
		if(Vi.isNotBlank(searchName, searchKeyword) && searchName.matches("[\\w.]+"))
			cnd.where().andLike(searchName, searchKeyword);
		
		// The default order puts lower states first, so waiting bills come before finished ones,
		// and shows the newest applications first within a state.
		if (Vi.isNotBlank(pageOrderName, pageOrderBy) && pageOrderName.matches("[\\w.]+"))
			cnd.orderBy(pageOrderName, pageOrderBy); // 自定义排序
		else
			cnd.asc("act.state_id").desc("act.apply_time");// 默认排序
		
		// 关联查询
		Vi.cndPlus(cnd, "u.unitid", "=",  unitId);
		Vi.cndPlus(cnd, "u.unionid", "=",  unionId);
		
		sql.setCondition(cnd);
		return activityBxService.listPage(pageNumber, pageSize, sql);
	}
	
	/**
	 * @Description: 出纳执行操作
	 */
	@At
	@ViReturn
	@RequiresPermissions("sys.jf.activity_bx.cashier")
	public Object doReview(String id, String idea, String sign, Boolean flag){
		ActivityBx activityBx = activityBxService.fetch(id);
		// Only the exact string "1050" passes. Apart from the permission, there is no role or
		// owner check.
		if (!"1050".equals(activityBx.getState_id()))
			return Result.error("该报销单不在待审核列表中");
		activityBx.setState_id(flag? "1060" : "1055"); //1055  出纳审核未通过
		// The reviewer's id goes into union_cashier_name, and the signature id goes into
		// union_cashier.
		activityBx.setUnion_cashier_name(ShiroUtil.getPrincipalProperty("id").toString()); //写入审核人ID
		activityBx.setUnion_cashier_time(DateUtil.getDate()); //写入审核时间
		activityBx.setUnion_cashier_idea(idea); //写入意见
        if(Strings.isNotBlank(sign))
            activityBx.setUnion_cashier(sysSignatureService.insert(new Sys_signature(sign)).getId()); //保存签名ID
		activityBxService.doEdit(activityBx);
		return null;
	}
}
