/*
 * Shows and exports reimbursement bookings whose audit_status is 3. data and export build the same
 * condition from an optional keyword column and a booking-time range. data pages a query joined to
 * the booker's, chairman's and finance reviewer's names and the unit name. export reads every
 * matching row without reviewer names and streams the rows to the browser as an .xls workbook: one
 * header row, then one row per booking. Failures in data return an error result; failures in
 * export are logged and answered with status 500.
 */
package io.v.nutz.jf.controller.jfbx;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.jf.service.jfBxyyService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/*
 * 经费报销一览
 */

@IocBean
@At("/platform/jf/jfbx/bxyl")
@Ok("json:full")
@RequiresAuthentication
public class bxylController {
    private static final Log log = Logs.get();
    @Inject
    private jfBxyyService jfBxyyService;


    @At("")
    @Ok("beetl:/platform/jf/bxyy/bxyl.html")
    @RequiresPermissions("sys.jf.bx.ck")
    public void index() {
    }


    /**
     * 分页查询已审核通过的报销预约
     */
    @At()
    public Object data(String startTime, String endTime, String searchName, String searchKeyword, int pageNumber, int pageSize) {
        try {
            Cnd cnd = Cnd.NEW();
            Sys_user user = (Sys_user) ShiroUtil.getPrincipal();

            // 列名直接拼入SQL，只接受普通标识符
            if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && searchName.matches("[A-Za-z0-9_.]+")) {
                // The keyword is wrapped in % so it matches anywhere in the chosen column.
                cnd.and(searchName, "like", "%" + searchKeyword + "%");
            }


            // Both bounds are inclusive and are compared using the strings as sent.
            if (Strings.isNotBlank(startTime)) {
                cnd.and("booking_time", ">=", startTime);
            }
            if (Strings.isNotBlank(endTime)) {
                cnd.and("booking_time", "<=", endTime);
            }

            //查询已审核完毕的
            cnd.and("audit_status", "=", 3);
            // The fixed audit_status = 3 above is ANDed with the optional filters, so those
            // filters can only narrow the status-3 rows.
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
            // setCondition replaces $condition with the where clause and this ordering. Since only
            // one status is allowed, booking_time descending decides the order.
            cnd.asc("audit_status").desc("booking_time");
            sql.setCondition(cnd);

            //开始分页查询
            Pagination bxylList = this.jfBxyyService.listPage(pageNumber, pageSize, sql);

            //创建Map对象
            NutMap map = new NutMap();

            //将值放入map中
            map.put("bxylList", bxylList);
            // The current user is returned together with the page.
            map.put("user", user);
            //返回
            return Result.success().addData(map);
        } catch (Exception e) {
            // Any query failure becomes an error result instead of propagating to the caller.
            log.error(e);
            return Result.error().addMsg("查询失败！");
        }
    }


    @At
    public void export(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("searchName") String searchName, String searchKeyword, HttpServletResponse response) {
        try {
            // Builds the same filters as data, so the export holds the rows data would list across
            // all its pages.
            Cnd cnd = Cnd.NEW();
            //查询条件
            cnd.and("audit_status", "=", 3);
            // 列名直接拼入SQL，只接受普通标识符
            if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && searchName.matches("[A-Za-z0-9_.]+")) {
                cnd.and(searchName, "like", "%" + searchKeyword + "%");
            }
            if (Strings.isNotBlank(startTime)) {
                cnd.and("booking_time", ">=", startTime);
            }
            if (Strings.isNotBlank(endTime)) {
                cnd.and("booking_time", "<=", endTime);
            }

            // The sheet uses only booker columns, so this query has no chairman or finance joins.
            Sql sqlc =Sqls.create("SELECT\n" +
                    "\tbu.username userName,\n" +
                    "\tbu.loginname,\n" +
                    "\tbn.`name` unit,\n" +
                    "\tb.* \n" +
                    "FROM\n" +
                    "\tjf_bxyy b\n" +
                    "\tLEFT JOIN sys_user bu ON bu.id = b.booking_person_id\n" +
                    "\tLEFT JOIN sys_unit bn ON bn.id = bu.unitid $condition");
            cnd.desc("booking_time");
            sqlc.setCondition(cnd);
            // Every matching row is loaded into memory at once; each record becomes one sheet row.
            List<Record> records = jfBxyyService.list(sqlc);

            //创建excel格式的文档
            HSSFWorkbook wb = new HSSFWorkbook();
            //定义表单名称
            HSSFSheet sheet = wb.createSheet("经费报销预约名单");
            // The default width is in characters. setColumnWidth counts in 1/256 of a character,
            // so 9540 makes column 4 (报销事项) about 37 characters wide.
            sheet.setDefaultColumnWidth(20);//设置默认宽度
            sheet.setColumnWidth(4, 9540);

            //定义字段抬头
            HSSFRow row1 = sheet.createRow(0);
            // Row height is in twentieths of a point, so 500 gives the header row a height of 25
            // points.
            row1.setHeight((short) 500);
            // The header cells share this centred 12-point style; the body cells get a separate
            // style that is only horizontally centred.
            HSSFCellStyle cellStyle = wb.createCellStyle();
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            HSSFFont fontStyle = wb.createFont();
            fontStyle.setFontHeightInPoints((short) 12);//设置字体大小
            cellStyle.setFont(fontStyle);
            //定义字段名称
            HSSFCell cell1 = row1.createCell(0);
            cell1.setCellStyle(cellStyle);
            cell1.setCellValue("申请工号");
            HSSFCell cell2 = row1.createCell(1);
            cell2.setCellStyle(cellStyle);
            cell2.setCellValue("申请人");
            HSSFCell cell3 = row1.createCell(2);
            cell3.setCellStyle(cellStyle);
            cell3.setCellValue("联系电话");
            HSSFCell cell4 = row1.createCell(3);
            cell4.setCellStyle(cellStyle);
            cell4.setCellValue("预约时间");
            HSSFCell cell5 = row1.createCell(4);
            cell5.setCellStyle(cellStyle);
            cell5.setCellValue("报销事项");
            HSSFCell cell6 = row1.createCell(5);
            cell6.setCellStyle(cellStyle);
            cell6.setCellValue("报销金额");
            HSSFCell cell7 = row1.createCell(6);
            cell7.setCellStyle(cellStyle);
            cell7.setCellValue("报销卡号");

            //创建内容
            HSSFCellStyle cellStyle1 = wb.createCellStyle();
            cellStyle1.setAlignment(HorizontalAlignment.CENTER);
            // Record i goes to row i + 1 because row 0 holds the headers; with no records the
            // sheet has only the header row.
            for (int i = 0; i < records.size(); i++) {
                HSSFRow row = sheet.createRow(i + 1);
                //申请人工号
                HSSFCell cella = row.createCell(0);
                cella.setCellStyle(cellStyle1);
                // Every value is read with getString, so each cell, the amount included, is
                // written as text.
                cella.setCellValue(records.get(i).getString("loginname"));
                //申请人
                HSSFCell cellb = row.createCell(1);
                cellb.setCellStyle(cellStyle1);
                cellb.setCellValue(records.get(i).getString("userName"));
                //联系电话
                HSSFCell cellc = row.createCell(2);
                cellc.setCellStyle(cellStyle1);
                // The column order here must match the header cells created above.
                cellc.setCellValue(records.get(i).getString("booking_person_phone"));
                //预约时间
                HSSFCell celld = row.createCell(3);
                celld.setCellStyle(cellStyle1);
                celld.setCellValue(records.get(i).getString("booking_time"));
                //报销事项
                HSSFCell celle = row.createCell(4);
                celle.setCellStyle(cellStyle1);
                celle.setCellValue(records.get(i).getString("rei_matter"));
                //报销金额
                HSSFCell cellf = row.createCell(5);
                cellf.setCellStyle(cellStyle1);
                cellf.setCellValue(records.get(i).getString("rei_money"));
                //报销卡号
                HSSFCell cellh = row.createCell(6);
                cellh.setCellStyle(cellStyle1);
                cellh.setCellValue(records.get(i).getString("rei_card_number"));


            }
//               生成EXCEL文件名称  对formFileName名称格式化
            String formFileName = "经费报销预约名单";

            // URL-encoding turns the Chinese name into percent-escaped UTF-8 so it can be placed
            // in the response header.
            formFileName = URLEncoder.encode(formFileName, "UTF-8");
            //创建流
            OutputStream output = response.getOutputStream();
            // The headers below are set before wb.write, because headers cannot change once the
            // body has started.
            response.reset();
            // attachment tells the browser to save the file under the encoded name plus .xls.
            response.setHeader("Content-disposition", "attachment; filename=" + formFileName + ".xls");
            response.setContentType("application/msexcel;charset=utf-8");
            response.setCharacterEncoding("UTF-8");

            //输出excel
            wb.write(output);
            //关闭流
            output.close();


        } catch (Exception e) {
            // Errors are logged with their stack trace and answered with status 500.
            log.error(e.getMessage(), e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }
}
