/*
 * Manages jf_use adjustment records charged against a funding quota. The quota is a jf_yjgh row or
 * a jf_club row, chosen by isClub. data pages the adjustments for one adjust_id, joining the
 * linked reimbursement form, the adjusting user and the submitter's union. delUse and doEdit
 * change jf_use and then call flushMoney, which rewrites the quota's used amount as the sum of its
 * remaining adjustments. data, addUse and delUse catch every exception and answer with
 * Result.error.
 */
package io.v.nutz.jf.controller;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.jf.model.jf_club;
import io.v.nutz.jf.model.jf_use;
import io.v.nutz.jf.model.jf_yjgh;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.jf.service.jfClubService;
import io.v.nutz.jf.service.jfUseService;
import io.v.nutz.jf.service.jfYjghService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/jf/tz")
@Ok("json:full")
public class jsTzController {
	private static final Log log = Logs.get();

	@Inject
	private jfUseService jfUseService;

	@Inject
	private jfYjghService jfYjghService;

	@Inject
	private jfClubService jfClubService;

	@Inject
	private ActivityBxService activityBxService;

	/**
	 * 获取调整的数据列表-分页
	 *
	 * @param pageNumber 当前页码
	 * @param pageSize 每页数据的最大数量
	 * @param year 检索中的年份
	 * @param pageOrderName 前端的排序字段
	 * @param pageOrderBy 前端的排序方式
	 * @param adjust_id 调整方的Id
	 */
	@At
	public Object data(int pageNumber,
					   int pageSize,
					   Integer year,
					   String pageOrderName,
					   String pageOrderBy,
					   String adjust_id) {
		try {
			Sql sql = Sqls.create("SELECT\n" +
					"	ju.*,\n" +
					"	bx.user_id,\n" +
					"	bx.activity_number,\n" +
					"	su.username,\n" +
					"	bx.`year`,\n" +
					"	us.unionname \n" +
					"FROM\n" +
					"	`jf_use` ju\n" +
					"	LEFT JOIN jf_yjgh jf ON ju.adjust_id = jf.id\n" +
					"	LEFT JOIN sys_user su ON su.id = ju.adjust_person\n" +
					"	LEFT JOIN activity_bx bx ON bx.id = ju.apply_id\n" +
					"	LEFT JOIN `user` us ON us.id = bx.user_id $condition");
			Cnd cnd = Cnd.NEW();
			// 排序字段只接受列名，防止注入
			if (Strings.isNotBlank(pageOrderBy) && Strings.isNotBlank(pageOrderName) && pageOrderName.matches("[\\w.]+")) {
				cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
			} else {
				// The default order is the newest adjustment first.
				cnd.desc("ju.adjust_time");
			}
			// The adjust_id filter is always added, so the list covers one quota at a time.
			cnd.and("adjust_id", "=", adjust_id);
			if (year != null) {
				// The pattern is the year followed by %, so it matches adjust_time values whose
				// text starts with those four digits.
				cnd.and("adjust_time", "like", year + "%");
			}
			sql.setCondition(cnd);
			Pagination list = jfUseService.listPage(pageNumber, pageSize, sql);
			return Result.success().addData(list);
		} catch (Exception e) {
			// Unlike addUse and delUse, this path returns the error without logging the exception.
			return Result.error();
		}
	}

	/**
	 * 添加使用调整
	 *
	 * @param isClub 是协会还是公会
	 */
	@At
	public Object addUse(jf_use jfUse, boolean isClub) {
		try {
			// The adjust time and adjusting person are set on the server, replacing any values
			// bound from the request.
			Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
			jfUse.setAdjust_time(DateUtil.getDate());
			jfUse.setAdjust_person(user.getId());
			jfUseService.addUse(jfUse, isClub);
			return Result.success();
		} catch (Exception e) {
			log.error(e);
			return Result.error();
		}
	}

	/**
	 * 删除使用调整
	 *
	 * @param id     调整记录的 主键ID，
	 * @param isClub 是否为协会调整
	 */
	@At
	public Object delUse(String id, boolean isClub) {
		try {
			// The row is fetched before it is deleted so its adjust_id is still known afterwards.
			// The sum in flushMoney then leaves out the deleted row.
			jf_use use = jfUseService.fetch(id);
			jfUseService.delete(id);
			flushMoney(use.getAdjust_id(), isClub);
			return Result.success();
		} catch (Exception e) {
			log.error(e);
			return Result.error();
		}
	}

	/**
	 * 编辑使用详情
	 */
	@At
	@ViReturn
	public Object doEdit(jf_use jfUse, boolean isClub) {
		jfUseService.update(jfUse);
		// The recount uses the adjust_id sent with the request, not the one stored before the
		// update.
		flushMoney(jfUse.getAdjust_id(), isClub);
		return null;
	}

	/**
	 * 重新计算已使用经费
	 */
	private void flushMoney(String id, boolean isClub) {
		// IFNULL turns an empty set into 0. For example, remaining adjustments of 300 and 200 give
		// 500.
		Sql sql = Sqls.create("SELECT IFNULL(SUM(u.adjust_money),0) money from jf_use u WHERE u.adjust_id = @id").setParam("id", id);
		int money = jfUseService.list(sql).get(0).getInt("money");
		// The same id is looked up in jf_yjgh when isClub is false and in jf_club when it is true.
		// The sum goes into usedQuota or used_quota.
		if (!isClub) {
			jf_yjgh yjgh = jfYjghService.fetch(id);
			yjgh.setUsedQuota(money);
			jfYjghService.update(yjgh);
		} else {
			jf_club club = jfClubService.fetch(id);
			club.setUsed_quota(money);
			jfClubService.update(club);
		}
	}
}
