/*
 * Serves the reimbursement overview for activity expense claims as a paged JSON listing and as an
 * Excel download of the same claims. Both endpoints build a joined SQL query over activity_bx,
 * user and state and narrow it by the caller's Shiro roles. Holders of sysadmin or wyh02 see every
 * claim, gh01 or H04 see their own union's claims, and everyone else sees only their own. The
 * listing adds user-supplied filters and sorting before handing the query to
 * ActivityBxService.listPage. The download maps each record into an ExportRow and streams an
 * EasyPOI workbook to the response.
 */
package io.v.nutz.jf.controller.activitybx;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.entity.ExportParams;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json")
@At("/platform/jf/activity_bx/reimbursementview")
public class ReimbursementViewCon {

	@Inject
	private Vi vi;
	@Inject
	private ActivityBxService activityBxService;
	private SysUnionService sysUnionService;

	@At("")
	@Ok("beetl:/platform/jf/activitybx/reimbursementview.html")
	@RequiresPermissions("sys.jf.activity_bx.reimbursementview")
	public void index() {
	}

	/**
	 * The role filter is added first, so any search, year, unit or union filter can only narrow
	 * what the caller may already see; paging from pageNumber and pageSize is left to the service.
	 */
	@At
	@ViReturn
	public Object pageData(Integer year, String searchName, String unitId, String unionId, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
		String roleS = "sysadmin,wyh02";// 有权限看到所有人的
		// The trailing $condition placeholder is replaced by the Cnd passed to setCondition below,
		// so every WHERE and ORDER BY part comes from cnd.
		Sql sql = Sqls.create("SELECT\n" + "	act.*,\n" + "	u.loginname,\n" + "	un.unionname,\n" + "	un.unioncode,\n" + "	s.state_name,\n" + "	s.state_color \n" + "FROM\n" + "	`activity_bx` act\n"
				+ "	LEFT JOIN `user` u ON act.user_id = u.id\n" + "	LEFT JOIN sys_unit su ON su.id = u.unitid\n" + "	LEFT JOIN sys_union un ON su.unionid = un.id\n" + "	LEFT JOIN state s ON act.state_id = s.state_id $condition");
		Cnd cnd = Cnd.NEW();
		if (!ShiroUtil.hasAnyRoles(roleS)) {
			// The role restriction goes into its own expression group so it is ANDed as one unit
			// with the filters added later.
			SqlExpressionGroup sqlExpressionGroup = new SqlExpressionGroup();
			if (ShiroUtil.hasAnyRoles("gh01,H04")) {// 有权限看自己工会的
				sqlExpressionGroup.or("u.unionid", "=", vi.getUnionId());
			} else
				sqlExpressionGroup.or("act.user_id", "=", ShiroUtil.getPrincipalProperty("id").toString());// 默认只有看自己的
			cnd.and(sqlExpressionGroup);
		}
		vi.cndPlus(cnd, "act.year", "=", year);
		// searchName is used as a column name, not a bound value, so it must match [\w.]+; for
		// example "act.venue" passes, while a name with spaces or quotes is ignored and no LIKE is
		// added.
		if (vi.isNotBlank(searchName, searchKeyword) && searchName.matches("[\\w.]+")) {
			cnd.where().andLike(searchName, searchKeyword);
		}
		vi.cndPlus(cnd, "u.unitid", "=", unitId);
		vi.cndPlus(cnd, "u.unionid", "=", unionId);

		// Sorting uses the same column-name check; without valid values, claims are ordered by
		// state ascending and then by newest application first within each state.
		if (vi.isNotBlank(pageOrderName, pageOrderBy) && pageOrderName.matches("[\\w.]+")) {
			cnd.orderBy(pageOrderName, pageOrderBy);
		} else {
			cnd.asc("act.state_id").desc("act.apply_time");
		}
		sql.setCondition(cnd);
		return activityBxService.listPage(pageNumber, pageSize, sql);
	}

	public class ExportRow {
		@Excel(name = "序号", width = 10)
		private int index;
		@Excel(name = "申请人姓名", width = 20)
		private String user;
		@Excel(name = "基层工会", width = 25)
		private String unionname;
		@Excel(name = "活动时间", width = 25)
		private String activity_time;
		@Excel(name = "会员人数", width = 25)
		private String number;
		@Excel(name = "地点", width = 25)
		private String place;
		@Excel(name = "内容", width = 25)
		private String content;
		@Excel(name = "申请时间", width = 20)
		private String reimbursement_time;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getUnionname() {
			return unionname;
		}

		public void setUnionname(String unionname) {
			this.unionname = unionname;
		}

		public String getActivity_time() {
			return activity_time;
		}

		public void setActivity_time(String activity_time) {
			this.activity_time = activity_time;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getPlace() {
			return place;
		}

		public void setPlace(String place) {
			this.place = place;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getReimbursement_time() {
			return reimbursement_time;
		}

		public void setReimbursement_time(String reimbursement_time) {
			this.reimbursement_time = reimbursement_time;
		}
	}

	/**
	 * Exports every visible claim for the given year without paging, applying the same role rule
	 * as pageData but as plain AND conditions.
	 */
	@At
	public void download(Integer year, HttpServletResponse response) throws IOException {
		Sql sql = Sqls.create("SELECT\n" + "	act.*,\n" + "	u.loginname,\n" + "	u.unionname unionname,\n" + "	s.state_name,\n" + "	s.state_color ,\n" + "	un.unionname\n" + "FROM\n"
				+ "	activity_bx act\n" + "	LEFT JOIN `user` u ON act.user_id = u.id\n" + "	LEFT JOIN state s ON act.state_id = s.state_id\n" + "	LEFT JOIN sys_union un ON un.id=u.unionid $condition");
		Cnd cnd = Cnd.NEW();
		if (!ShiroUtil.hasAnyRoles("sysadmin,wyh02")) {// 与 pageData 相同，只导出能看到的
			if (ShiroUtil.hasAnyRoles("gh01,H04"))
				cnd.and("u.unionid", "=", vi.getUnionId());
			else
				cnd.and("act.user_id", "=", ShiroUtil.getUserId());
		}
		vi.cndPlus(cnd, "act.year", "=", year);
		// Ordering by unit and then by applicant keeps each person's claims together in the sheet.
		cnd.asc("u.unitid").asc("user_id");
		sql.setCondition(cnd);
		List<Record> list = activityBxService.list(sql);
		List<ExportRow> rows = new ArrayList<ExportRow>();
		// The serial column starts at 1 and counts records in query order, so three records get 1,
		// 2 and 3.
		int index = 0;
		for (Record r : list) {
			index++;
			ExportRow row = new ExportRow();
			row.setIndex(index);
			row.setUser(r.getString("user_name"));
			row.setUnionname(r.getString("unionname"));
			row.setActivity_time(r.getString("activity_time"));
			row.setNumber(r.getString("activity_number"));
			row.setPlace(r.getString("venue"));
			row.setContent(r.getString("activity_content"));
			row.setReimbursement_time(r.getString("apply_time"));
			rows.add(row);
		}
		response.setContentType("application/octet-stream");
		// Turning the UTF-8 bytes of the file name into an ISO8859-1 string makes the header carry
		// the name's raw UTF-8 bytes; the name is the fixed prefix, the year and the suffix,
		// ending in .xls.
		response.setHeader("Content-Disposition", "attachment;filename=" + new String(("示例学院" + year + "活动经费报销表" + ".xls").getBytes("utf-8"), "ISO8859-1"));
		// The workbook is written only after both headers are set, because headers cannot change
		// once the output stream has been written to.
		Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(), ExportRow.class, rows);
		workbook.write(response.getOutputStream());
	}

}
