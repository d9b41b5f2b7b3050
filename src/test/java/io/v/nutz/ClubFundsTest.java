/*
 * Integration tests, run as admin by default, for per-year club quotas. They cover the cost
 * settings that drive issuing, the fp allocation list and its reset, ledger adjustment and xls
 * export, xlsx template import, and how adding, editing and deleting a use moves the used amount
 * on a club row or a union row. club finds a row by cid in either fp/pageData or tz/data for YEAR.
 * used reads a single column straight from the database to check what the actions wrote.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.nutz.boot.AppContext;
import org.nutz.dao.Sqls;
import org.nutz.lang.Mirror;
import org.nutz.lang.util.NutMap;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.jf.controller.costsSet.CostsSetController;

public class ClubFundsTest extends AppTestBase {
    /**
     * Taken once when the class loads, and used as the year in every request and query.
     */
    static final int YEAR = DateUtil.getYear();

    @Before
    public void admin() throws Exception {
        login("admin", "123456");
    }

    /** 在分配列表（fp/pageData）或台账（tz/data）里按协会找行，找不到返回 null */
    private NutMap club(String path, String clubId) throws Exception {
        // Only the first 100 rows of the year are searched, so a club beyond that reads as
        // missing.
        NutMap re = post(path, "pageNumber", 1, "pageSize", 100, "year", YEAR);
        for (Object o : (List<?>) re.getAs("data", NutMap.class).get("list")) {
            NutMap row = NutMap.WRAP((Map<String, Object>) o);
            if (clubId.equals(row.getString("cid")))
                return row;
        }
        return null;
    }

    private int used(String table, String column, String id) {
        // Table and column are spliced into the SQL text, so they must be plain identifiers. Only
        // id is bound as a parameter.
        return dao().execute(Sqls.fetchInt("SELECT " + column + " FROM " + table + " WHERE id = @id").setParam("id", id)).getInt();
    }

    @Test
    public void costsAreSetThenQuotasIssuedChangedAndReset() throws Exception {
        // 程序在去年启动，跨年后仍按今年设置
        Object costs = AppContext.getDefault().getIoc().get(CostsSetController.class);
        // The controller's private year field is set back by reflection. The echo call then checks
        // that set still stored the current YEAR.
        Mirror.me(costs).setValue(costs, "year", YEAR - 1);
        assertEquals(0, post("/platform/jf/costsSet/costsSet/set", "avglocalUnion", 10, "avgAssociation", 20).getInt("code"));
        NutMap echo = post("/platform/jf/costsSet/costsSet/echo").getAs("data", NutMap.class);
        assertEquals(YEAR, echo.getInt("year"));
        // club_avg echoes the avgAssociation value of 20 sent above.
        assertEquals(20, echo.getInt("club_avg"));

        post("/platform/jf/st/fp/reset");
        // After reset, isSet must report 0, so the issue call that follows starts from nothing.
        assertEquals(0, post("/platform/jf/st/fp/isSet").getInt("data"));
        post("/platform/jf/st/fp/issue");
        assertTrue(post("/platform/jf/st/fp/isSet").getInt("data") > 0);
        // After issuing with a club average of 20, club1 is expected to hold a total quota of 40.
        assertEquals(40, club("/platform/jf/st/fp/pageData", "club1").getInt("total_quota"));
        assertEquals(YEAR, post("/platform/jf/st/fp/lastYear").getAs("data", NutMap.class).getInt("year"));

        // changeYs overrides one club's quota directly, and the next line checks the new value of
        // 55.
        post("/platform/jf/st/fp/changeYs", "club_id", "club1", "year", YEAR, "total_quota", 55);
        assertEquals(55, club("/platform/jf/st/fp/pageData", "club1").getInt("total_quota"));
        post("/platform/jf/st/fp/reset");
        // reset removes the club's allocation row for the year, so club returns null.
        assertNull(club("/platform/jf/st/fp/pageData", "club1"));
    }

    @Test
    public void ledgerAdjustsAndExportsXls() throws Exception {
        // Sets a known total of 100 before the ledger is adjusted.
        post("/platform/jf/st/fp/changeYs", "club_id", "club1", "year", YEAR, "total_quota", 100);
        String id = club("/platform/jf/club/tz/data", "club1").getString("id");
        assertEquals(0, post("/platform/jf/club/tz/modifyJf", "id", id, "usedQuota", 30, "reason", "调整").getInt("code"));
        NutMap row = club("/platform/jf/club/tz/data", "club1");
        // modifyJf sets used_quota to the given value and stores the reason.
        assertEquals(30, row.getInt("used_quota"));
        assertEquals("调整", row.getString("reason"));

        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(get("/platform/jf/club/tz/exportExcel?year=" + YEAR))).getSheetAt(0);
        StringBuilder rows = new StringBuilder();
        for (Row r : sheet)
            rows.append(r.getCell(1).getStringCellValue()).append(',').append(r.getCell(4).getStringCellValue()).append(';');
        // 100 total less 30 used gives the expected 70.0 beside the club name.
        assertTrue(rows.toString(), rows.toString().contains("示例协会,70.0;"));
    }

    @Test
    public void filledTemplateImportsBothClubsAndBadFileImportsNone() throws Exception {
        // INSERT IGNORE keeps the seed row from failing when the test is run again.
        dao().execute(Sqls.create("INSERT IGNORE INTO sys_club VALUES ('club_import', '导入协会', 'XH009', 'u_admin')"));
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(get("/platform/jf/club/dataInput/downLoadTemp")));
        Sheet sheet = wb.getSheetAt(0);
        // Each row holds YEAR, a club name and three numbers, and the last number becomes that
        // club's total_quota (45 and 60 below).
        Object[][] rows = {{YEAR, "示例协会", 2, 20, 45}, {YEAR, "导入协会", 3, 20, 60}};
        for (Object[] values : rows) {
            // New rows go after the template's last row, so its header rows stay in place.
            Row r = sheet.createRow(sheet.getLastRowNum() + 1);
            for (int i = 0; i < values.length; i++)
                if (values[i] instanceof String)
                    r.createCell(i).setCellValue((String) values[i]);
                else
                    r.createCell(i).setCellValue(((Integer) values[i]).doubleValue());
        }
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        wb.write(xlsx);

        NutMap re = upload("/platform/jf/club/dataInput/doExport", "file", file("quota.xlsx", xlsx.toByteArray()));
        // The check compares the data map's toString, so it depends on the key order in the reply.
        assertEquals("{count=2, success_count=2}", re.get("data").toString());
        assertEquals(45, club("/platform/jf/st/fp/pageData", "club1").getInt("total_quota"));
        assertEquals(60, club("/platform/jf/st/fp/pageData", "club_import").getInt("total_quota"));
        // A club_id filter with a sort by club name must narrow the list to a single row.
        re = post("/platform/jf/st/fp/pageData", "pageNumber", 1, "pageSize", 100, "year", YEAR, "club_id", "club1", "pageOrderName", "club.name", "pageOrderBy", "asc");
        assertEquals(1, ((List<?>) re.getAs("data", NutMap.class).get("list")).size());
        login("h02", "123456");
        Sheet own = new HSSFWorkbook(new ByteArrayInputStream(get("/platform/jf/club/tz/exportExcel?year=" + YEAR))).getSheetAt(0);
        assertEquals("示例协会", own.getRow(own.getLastRowNum()).getCell(1).getStringCellValue());
        // h02's export holds row 0 and one data row, so only its own club is exported.
        assertEquals(1, own.getLastRowNum());
        // @Before runs only before each test, so admin is logged in again here by hand.
        admin();

        re = upload("/platform/jf/club/dataInput/doExport", "file", file("bad.xlsx", "not a workbook".getBytes()));
        assertEquals(1, re.getInt("code"));
        // Bytes that are not a workbook fail as a whole, with a count of 0.
        assertEquals(0, re.getAs("data", NutMap.class).getInt("count"));
    }

    @Test
    public void usedAmountFollowsUsesOfClubAndUnion() throws Exception {
        post("/platform/jf/st/fp/changeYs", "club_id", "club1", "year", YEAR, "total_quota", 100);
        String clubRow = dao().execute(Sqls.fetchString("SELECT id FROM jf_club WHERE club_id = 'club1' AND year = @y").setParam("y", YEAR)).getString();
        // Each target is a row id, the isClub flag, the table and the used column name, which
        // differs between jf_club and jf_yjgh.
        String[][] targets = {{clubRow, "true", "jf_club", "used_quota"}, {"yjgh1", "false", "jf_yjgh", "usedQuota"}};
        for (String[] t : targets) {
            // IFNULL turns a missing sum into 0. The checks below expect the used column to equal
            // this sum plus the current use, for example 0 + 12, then 0 + 30, then back to 0.
            int before = dao().execute(Sqls.fetchInt("SELECT IFNULL(SUM(adjust_money),0) FROM jf_use WHERE adjust_id = @id").setParam("id", t[0])).getInt();
            String project = "项目" + System.nanoTime();
            assertEquals(0, post("/platform/jf/tz/addUse", "adjust_id", t[0], "project", project, "adjust_money", 12, "isClub", t[1]).getInt("code"));
            assertEquals(before + 12, used(t[2], t[3], t[0]));
            // The unique project name is how the new use's id is found.
            String useId = dao().execute(Sqls.fetchString("SELECT id FROM jf_use WHERE project = @p").setParam("p", project)).getString();
            assertEquals(0, post("/platform/jf/tz/doEdit", "id", useId, "adjust_id", t[0], "project", project, "adjust_money", 30, "isClub", t[1]).getInt("code"));
            assertEquals(before + 30, used(t[2], t[3], t[0]));
            assertEquals(0, post("/platform/jf/tz/delUse", "id", useId, "isClub", t[1]).getInt("code"));
            assertEquals(before, used(t[2], t[3], t[0]));
        }
    }
}
