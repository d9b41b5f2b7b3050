/*
 * Handles yearly budget allocation for clubs. reset, isSet and issue act on the current year:
 * reset sets issued rows back to state 0, isSet counts issued rows, and issue sets each club's
 * quota to the configured per-member average times its active member count and marks the row
 * issued. lastYear returns the latest year with issued rows. pageData lists clubs joined to their
 * rows for a chosen year, and changeYs sets one club's quota by hand, creating the row if none
 * exists.
 */
package io.v.nutz.jf.controller.club;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.jf.model.CostsSet;
import io.v.nutz.jf.model.jf_club;
import io.v.nutz.jf.service.CostsSetService;
import io.v.nutz.jf.service.jfClubService;

import java.util.Calendar;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/jf/st/fp")
@Ok("json:full")
@RequiresAuthentication
public class clubController {

	@Inject
	private jfClubService jfClubService;
	@Inject
	private CostsSetService costsSetService;

	/**
	 * Set to the year at construction; reset, isSet and issue overwrite it from DateUtil before
	 * use, while pageData and changeYs take their own year parameter, which shadows this field.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);

	@At("")
	@Ok("beetl:/platform/jf/club/clubys.html")
	@RequiresPermissions("sys.jf.st.fp")
	public void index() {

	}

	@At
	@ViReturn
	public Object lastYear(){
		Sql sql = Sqls.create("select  max(year) year from  jf_club  where state=1\n");
		return jfClubService.fetch(sql);
	}

	@At
	@ViReturn
	public Object reset(){
		year = DateUtil.getYear();
		// Only the current year's issued rows are cleared, and that makes them eligible again for
		// the state < 1 condition in issue, so reset followed by issue recomputes every quota.
		return  jfClubService.update(Chain.make("state",0),Cnd.where("year","=",year).and("state","=",1));
	}

	@At
	@ViReturn
	public Object isSet(){
		year = DateUtil.getYear();
		return  jfClubService.count(Cnd.where("state","=",1).and("year","=",year));
	}

	@At
	@ViReturn
	public Object issue(){
		year = DateUtil.getYear();
		// Every sys_club is listed, with cynum counting its club users of status 3; the left join
		// keeps clubs that have no row for the year, but the update below only changes rows that
		// already exist.
		Sql sql=Sqls.create("\n" +
				"SELECT\n" +
				"jf.club_id,\n"+
				"	 club.id cid,( SELECT count( 1 ) FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.`status` = 3 ) cynum\n" +
				"FROM\n" +
				"`sys_club` club\n" +
				"LEFT JOIN jf_club jf ON jf.club_id = club.id\n" +
				"AND jf.`year` = @year\n"+
				"\n" +
				"");
		sql.setParam("year",year);
		CostsSet costsSet =costsSetService.fetch(Cnd.where("year","=",year));
		Float club_avg = costsSet.getClub_avg();
		List<Record> list =jfClubService.list(sql);
		list.forEach(record -> {
			String cid=(String)record.get("cid");
			Object hyzs=record.get("cynum");
			Float count=Float.parseFloat(hyzs.toString());
			// The quota is the average times the member count; for example, an average of 200 with
			// 15 members gives 3000. The state < 1 condition skips rows already issued, so calling
			// issue twice without reset changes nothing.
			jfClubService.update(Chain.make("total_quota",club_avg*count).add("state",1).add("history_club_avg",club_avg).add("history_member",count),Cnd.where("year","=",year).and("state","<",1).and("club_id","=",cid));
		});
		return null;
	}


	@At
	public Object pageData(int pageNumber, int pageSize,Integer year,  String pageOrderName, String pageOrderBy,String club_id) {
		try {
			Sql sql = Sqls.create("SELECT\n" +
					"	jf.* ,club.`name`,club.`code`,club.id cid,( SELECT count( 1 ) FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.`status` = 3 ) cynum\n" +
					"FROM\n" +
					"`sys_club` club\n" +
					"LEFT JOIN jf_club jf ON jf.club_id = club.id\n" +
					"AND jf.`year` = @year $condition");
			Cnd cnd = Cnd.NEW();
			// 排序字段只允许列名字符，防止拼入 SQL
			if (Strings.isNotBlank(pageOrderBy) && Strings.isNotBlank(pageOrderName) && pageOrderName.matches("[\\w.`]+")) {
				cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
			} else {
				cnd.asc("club.`name`");
			}
			if(Strings.isNotBlank(club_id)){
				cnd.and("club_id","=",club_id);
			}
			// This filter is in the WHERE clause, so a club without an issued row for the year
			// drops out of the page despite the left join.
			cnd.and("state","=",1);
			sql.setParam("year",year);
			sql.setCondition(cnd);
			Pagination listPage = jfClubService.listPage(pageNumber, pageSize, sql);

			return Result.success().addData(listPage);
		} catch (Exception e) {
			return Result.error();
		}
	}

	@At
	public Object changeYs(String club_id,Integer year,Float total_quota){
		try {
			// A missing quota is stored as 0.
			total_quota=total_quota==null?0:total_quota;
			// Works as an upsert keyed by club and year: updateIgnoreNull writes only non-null
			// fields, so only the quota changes on an existing row, while a new row gets just
			// club, year and quota, with state left unset.
			jf_club jf_club = jfClubService.fetch(Cnd.where("club_id", "=", club_id).and("year", "=", year));
			if (jf_club!=null){
				jf_club.setTotal_quota(total_quota);
				jfClubService.updateIgnoreNull(jf_club);
			}else {
				jf_club=new jf_club();
				jf_club.setClub_id(club_id);
				jf_club.setYear(year);
				jf_club.setTotal_quota(total_quota);
				jfClubService.insert(jf_club);
			}
			return Result.success();
		} catch (Exception e) {
			return Result.error();
		}
	}
}
