/*
 * Backs the club funding ledger: a paged list of each club's allocated and used quota for a year,
 * an edit of one row's used quota with a reason, and an export of the same figures to an .xls
 * workbook. data and exportExcel join sys_club to that year's jf_club row in the same way. Both
 * also apply the same role rule: a user who holds H02 but neither sysadmin nor A06 sees only clubs
 * whose fzr equals their own id.
 */
package io.v.nutz.jf.controller.club;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.ExcelUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.jf.service.jfClubService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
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
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/jf/club/tz")
@Ok("json:full")
@RequiresAuthentication
public class clubTzController {
	private static final Log log = Logs.get();
	@Inject
	private jfClubService jfClubService;

	@At("")
	@Ok("beetl:/platform/jf/club/clubtz.html")
	@RequiresPermissions("sys.jf.st.tz")
	public void index() {

	}

	@At
	public Object data(int pageNumber, int pageSize, Integer year, String pageOrderName, String pageOrderBy) {
		try {
			Sql sql = Sqls.create("SELECT\n" +
					"	jf.* ,club.`name`,club.`code`,club.id cid\n" +
					"FROM\n" +
					"`sys_club` club\n" +
					"LEFT JOIN jf_club jf ON jf.club_id = club.id\n" +
					"AND jf.`year` = @year $condition");
			Cnd cnd = Cnd.NEW();
			// 非管理员的 H02 角色只查看自己负责的协会
			if (!ShiroUtil.hasRole("sysadmin")&&!ShiroUtil.hasRole("A06")&&ShiroUtil.hasRole("H02")) {
				cnd.and("club.fzr", "=", ShiroUtil.getPrincipalProperty("id"));
			}
			// Clubs with no allocation for the year get a null total_quota from the left join and
			// are left out of the list.
			cnd.and("jf.total_quota", "IS NOT", null);
			// 排序字段只允许列名字符，防止拼入 SQL
			if (Strings.isNotBlank(pageOrderBy) && Strings.isNotBlank(pageOrderName) && pageOrderName.matches("[\\w.`]+")) {
				cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
			} else {
				cnd.asc("club.`name`");
			}
			sql.setParam("year", year);
			sql.setCondition(cnd);
			Pagination listPage = jfClubService.listPage(pageNumber, pageSize, sql);

			return Result.success().addData(listPage);
		} catch (Exception e) {
			return Result.error();
		}
	}

	@At
	public Object modifyJf(String id ,Integer usedQuota, String reason){
		try {
			// Only usedQuota and reason are written, on the row chosen by its own id; an id that
			// matches nothing updates no row.
			Chain chain = Chain.make("usedQuota", usedQuota).add("reason", reason);
			jfClubService.update(chain,Cnd.where("id","=",id));
			return Result.success();
		}catch (Exception e){
			log.error(e);
			return Result.error();
		}
	}

	@At
	public void exportExcel(HttpServletResponse response,Integer year){
		Sql sql = Sqls.create("SELECT\n" +
				"	jf.* ,club.`name`,club.id cid\n" +
				"FROM\n" +
				"`sys_club` club\n" +
				"LEFT JOIN jf_club jf ON jf.club_id = club.id\n" +
				"AND jf.`year` = @year $condition");
		Cnd cnd = Cnd.NEW();
		// Same restriction as in data, but without the total_quota filter, so clubs lacking a row
		// for the year still appear, with their blank figures counted as 0.
		if (!ShiroUtil.hasRole("sysadmin")&&!ShiroUtil.hasRole("A06")&&ShiroUtil.hasRole("H02")) {
			cnd.and("club.fzr", "=", ShiroUtil.getPrincipalProperty("id"));
		}
		cnd.asc("club.name");
		sql.setParam("year",year);
		sql.setCondition(cnd);

		List<Record> list = jfClubService.list(sql);
		String[] title = {"年度", "协会名称", "分配总额度（元）", "已使用额度（元）", "剩余额度（元）"};
		String fileName = year+"年协会经费使用情况表.xls";
		String sheetName = year+"年协会经费使用情况表";
		String[][] content = new String[list.size()][title.length];
		for (int i = 0; i < list.size(); i++) {
			// Blank values count as 0; the total is parsed as a float and the used amount as an
			// integer, so a total of 3000 with 1200 used is written as 3000.0, 1200 and 1800.0.
			Float zed=Strings.isBlank(list.get(i).getString("total_quota"))?0:Float.parseFloat(list.get(i).getString("total_quota"));
			int ysyed=Strings.isBlank(list.get(i).getString("used_quota"))?0:Integer.parseInt(list.get(i).getString("used_quota"));
			content[i][0] = list.get(i).getString("year");
			content[i][1] = list.get(i).getString("name");
			content[i][2] = String.valueOf(zed);
			content[i][3] = String.valueOf(ysyed);
			content[i][4] = String.valueOf(zed-ysyed);
		}
		HSSFWorkbook wb = ExcelUtil.getHSSFWorkbook(sheetName, title, content, null);
		try {
			OutputStream os = response.getOutputStream();
			// The name is encoded as GB2312 and the bytes are re-read as ISO-8859-1, so each byte
			// passes through the header unchanged for clients that decode the name as GB2312.
			response.setHeader("Content-disposition", "attachment; filename=" + new String(fileName.getBytes("GB2312"), "8859_1"));// 组装附件名称和格式
			response.setContentType("application/msexcel");
			// HSSFWorkbook writes the binary .xls format, matching the file name and the content
			// type set above.
			wb.write(os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
