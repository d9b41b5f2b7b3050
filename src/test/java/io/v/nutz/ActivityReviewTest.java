/*
 * End-to-end tests of the reimbursement workflow over HTTP against the running app. They cover
 * creating records, passing or refusing them stage by stage, access checks, Word and Excel
 * exports, agenda counts, editing and deleting, and the lookups that feed the forms. The helpers
 * log in as a given account, post to actions and find a record again by its unique name. Because
 * most helpers log in for themselves, the session changes on nearly every call, and state() always
 * leaves admin logged in.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

import io.v.nutz.base.utils.DateUtil;

public class ActivityReviewTest extends AppTestBase {

    /**
     * Creates, as a06, a record with one goods line of 1234.5 and reads its id back through the
     * list page, because the add response is not used for it.
     */
    private String apply(String name) throws Exception {
        login("a06", "123456");
        NutMap re = post("/platform/jf/activity_bx/recording/doAdd", "activityBx",
                "{activity_type:1, activity_name:'" + name + "', user_name:'张三', activity_money:1234.5, goods:[{name:'场地', price:1234.5}]}");
        assertEquals(0, re.getInt("code"));
        return row(name).getString("id");
    }

    /**
     * Searches the page data by activity_name. Names carry nanoTime, so the first hit is the
     * record just made; an empty list would throw on get(0).
     */
    private NutMap row(String name) throws Exception {
        NutMap re = post("/platform/jf/activity_bx/recording/pageData", "pageNumber", 1, "pageSize", 100,
                "searchName", "bx.activity_name", "searchKeyword", name);
        List<?> list = (List<?>) re.getAs("data", NutMap.class).get("list");
        return NutMap.WRAP((Map<String, Object>) list.get(0));
    }

    /**
     * Logs in the reviewer before acting, because earlier helpers leave another account in the
     * session; the action must answer with code 0.
     */
    private void review(String user, String stage, String id, boolean flag) throws Exception {
        login(user, "123456");
        assertEquals(0, post("/platform/jf/activity_bx/" + stage + "/doReview", "id", id, "idea", "同意", "flag", flag).getInt("code"));
    }

    /**
     * Reads state_id as admin, which replaces whatever login was current.
     */
    private String state(String name) throws Exception {
        login("admin", "123456");
        return row(name).getString("state_id");
    }

    @Test
    public void recordMovesThroughEveryStageAndUnionBooksUse() throws Exception {
        // nanoTime keeps names unique across runs against the same database.
        String name = "活动" + System.nanoTime();
        String id = apply(name);
        assertEquals("1010", state(name));
        // Each entry holds the reviewer's login, the stage path and the state code expected once
        // that stage passes.
        String[][] chain = {{"h04", "division", "1020"}, {"xghkj", "accounting", "1030"}, {"wyh03", "confirm", "1040"},
                {"wyh02", "union", "1050"}, {"xghcn", "cashier", "1060"}};
        for (String[] s : chain) {
            review(s[0], s[1], id, true);
            assertEquals(s[2], state(name));
        }
        // The record id must appear in the tz data for adjust_id yjgh1 in the current year, which
        // shows that a use row was booked after the last stage.
        login("admin", "123456");
        NutMap uses = post("/platform/jf/tz/data", "pageNumber", 1, "pageSize", 100, "adjust_id", "yjgh1",
                "year", DateUtil.getYear());
        assertTrue(uses.toString().contains(id));
    }

    @Test
    public void refusalEndsInRefusedState() throws Exception {
        String name = "退回" + System.nanoTime();
        String id = apply(name);
        // A refusal at the first stage must leave the record at 1015.
        review("h04", "division", id, false);
        assertEquals("1015", state(name));

        name = "主席退回" + System.nanoTime();
        id = apply(name);
        review("h04", "division", id, true);
        review("xghkj", "accounting", id, true);
        review("wyh03", "confirm", id, true);
        // A refusal at the union stage, after three passes, must leave the record at 1045.
        review("wyh02", "union", id, false);
        assertEquals("1045", state(name));
        // A refusal must not book funds, so no jf_use row may reference the record.
        assertEquals(0, dao().count("jf_use", org.nutz.dao.Cnd.where("apply_id", "=", id)));
    }

    @Test
    public void onlyTheStagesReviewerActsAndOnlyOnPendingRecords() throws Exception {
        String name = "越权" + System.nanoTime();
        String id = apply(name);
        // The record sits at 1010, so none of these stages is the current one.
        String[][] stages = {{"h02", "association"}, {"xghkj", "accounting"}, {"wyh03", "confirm"}, {"wyh02", "union"}, {"xghcn", "cashier"}};
        for (String[] s : stages) {
            login("member", "123456");
            // A member posting to a review action is answered with a 302 rather than JSON, so
            // request is used here instead of post.
            request("/platform/jf/activity_bx/" + s[1] + "/doReview", "POST", form("id", id, "flag", true), null);
            assertEquals(302, status);
            login(s[0], "123456");
            // Even the stage's own reviewer gets code 1 and the state must stay 1010. The stage
            // name serves as the failure message.
            assertEquals(1, post("/platform/jf/activity_bx/" + s[1] + "/doReview", "id", id, "flag", true).getInt("code"));
            assertEquals(s[1], "1010", state(name));
        }
    }

    @Test
    public void exportGivesDocxWithCapitalMoney() throws Exception {
        String name = "导出" + System.nanoTime();
        String xml = exportXml(apply(name));
        assertTrue(xml.contains(name));
        // The capital form must match MoneyUtil's result for 1234.5.
        assertTrue(xml.contains("壹仟贰佰叁拾肆元伍角"));
    }

    /**
     * Unzips the returned docx in memory and keeps the text of word/document.xml; if that entry is
     * missing, an empty string is returned.
     */
    private String exportXml(String id) throws Exception {
        byte[] docx = get("/platform/jf/activity_bx/recording/doExport?id=" + id);
        assertEquals(200, status);
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(docx));
        String xml = "";
        for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; )
            if (e.getName().equals("word/document.xml"))
                xml = new String(org.nutz.lang.Streams.readBytes(zip), "UTF-8");
        return xml;
    }

    @Test
    public void exportWritesEachDigitInItsColumn() throws Exception {
        login("a06", "123456");
        String name = "数位" + System.nanoTime();
        post("/platform/jf/activity_bx/recording/doAdd", "activityBx", "{activity_type:1, activity_name:'" + name
                + "', goods:[{name:'矿泉水', price:34.5}, {name:'奖品', price:1000}, {name:'笔', price:5}]}");
        // 每行：活动、项目、百万 十万 万 千 百 十 元 角 分
        Map<String, String> digits = new java.util.HashMap<>();
        // Rows are cut at </w:tr> and cells at </w:tc>, and tags are stripped so that only each
        // cell's text remains.
        for (String tr : exportXml(row(name).getString("id")).split("</w:tr>")) {
            List<String> cells = java.util.Arrays.stream(tr.split("</w:tc>")).map(c -> c.replaceAll("<[^>]+>", "")).collect(java.util.stream.Collectors.toList());
            // Only rows with more than ten pieces are item rows. Cell 1 holds the item name and
            // cells 2 to 10 hold the nine digit columns.
            if (cells.size() > 10)
                digits.put(cells.get(1), String.join(",", cells.subList(2, 11)));
        }
        // Places above the top digit stay blank and the lower places are zero-filled. 34.5 gives
        // five blanks, then 3 under 十, 4 under 元, 5 under 角 and 0 under 分; 1000 puts 1 under 千; 5
        // puts 5 under 元.
        assertEquals(",,,,,3,4,5,0", digits.get("矿泉水"));
        assertEquals(",,,1,0,0,0,0,0", digits.get("奖品"));
        assertEquals(",,,,,,5,0,0", digits.get("笔"));
    }

    /**
     * An action's rows come either directly as data or inside data.list, and this helper accepts
     * both.
     */
    private List<?> list(NutMap re) {
        Object data = re.get("data");
        return data instanceof List ? (List<?>) data : (List<?>) NutMap.WRAP((Map<String, Object>) data).get("list");
    }

    private int firstAgendaNumber() throws Exception {
        // Reads the number on the first agenda entry for the current login.
        return ((Map<String, Integer>) list(post("/platform/activitybx/agent/getAgenda")).get(0)).get("number");
    }

    @Test
    public void applyPageSetsStateByRoleAndType() throws Exception {
        login("a06", "123456");
        String joint = "联合" + System.nanoTime(), plain = "普通" + System.nanoTime();
        // Type 2 with a signature image must go straight to 1020 and store user_signature. Type 3
        // without a signature must stay at 1010 and be reported with activity_type 1.
        post("/platform/jf/activity_bx/apply/doAdd", "activityBx", "{activity_type:2, activity_name:'" + joint + "', goods:[]}", "sign", "data:image/png;base64,AA==");
        post("/platform/jf/activity_bx/apply/doAdd", "activityBx", "{activity_type:3, activity_name:'" + plain + "', goods:[]}");
        assertEquals("1020", state(joint));
        assertNotNull(row(joint).getString("user_signature"));
        assertEquals("1010", state(plain));
        assertEquals(1, row(plain).getInt("activity_type"));
    }

    @Test
    public void teacherActivityPassesAssociationAndLeavesAgenda() throws Exception {
        login("h02", "123456");
        // Recording as h02 must add one to its first agenda count, and passing the association
        // stage must take it away again.
        int waiting = firstAgendaNumber();
        String name = "协会" + System.nanoTime();
        post("/platform/jf/activity_bx/recording/doAdd", "activityBx", "{activity_type:3, activity_name:'" + name + "', goods:[]}");
        assertEquals(waiting + 1, firstAgendaNumber());
        NutMap page = post("/platform/jf/activity_bx/association/pageData", "isAudit", 0, "pageNumber", 1, "pageSize", 100,
                "searchName", "act.activity_name", "searchKeyword", name);
        // The record's id is taken from the first match in the association list.
        String id = NutMap.WRAP((Map<String, Object>) list(page).get(0)).getString("id");
        assertEquals("1000", state(name));
        review("h02", "association", id, true);
        assertEquals("1020", state(name));
        login("h02", "123456");
        assertEquals(waiting, firstAgendaNumber());
        // A member account must see no agenda entries at all.
        login("member", "123456");
        assertTrue(list(post("/platform/activitybx/agent/getAgenda")).isEmpty());
    }

    @Test
    public void recordIsFoundEditedAndDeleted() throws Exception {
        String name = "编辑" + System.nanoTime();
        String id = apply(name);
        NutMap one = post("/platform/jf/activity_bx/recording/findOne", "id", id).getAs("data", NutMap.class);
        assertEquals(name, one.getString("activity_name"));
        // The old goods id is sent as delNotesList, so the edit drops that line and leaves 餐费 as
        // the only goods.
        String goodsId = ((Map<String, String>) one.getList("goods", Object.class).get(0)).get("id");
        post("/platform/jf/activity_bx/recording/doEdit", "activityBx", "{id:'" + id + "', activity_name:'" + name + "改', goods:[{name:'餐费', price:5}]}",
                "delNotesList", goodsId);
        one = post("/platform/jf/activity_bx/recording/findOne", "id", id).getAs("data", NutMap.class);
        assertEquals(name + "改", one.getString("activity_name"));
        assertEquals("[餐费]", one.getList("goods", Map.class).stream().map(g -> g.get("name")).collect(java.util.stream.Collectors.toList()).toString());
        post("/platform/jf/activity_bx/recording/doDelete", "id", id);
        // The two counts are summed, so the check fails if either the record or any goods row with
        // its id as reid remains.
        assertEquals(0, dao().count("activity_bx", org.nutz.dao.Cnd.where("id", "=", id)) + dao().count("goods", org.nutz.dao.Cnd.where("reid", "=", id)));
    }

    @Test
    public void activitiesOfferedFollowRolesAndFundsCodes() throws Exception {
        String name = "院系活动" + System.nanoTime();
        // substring(4) drops the four-character prefix of the name and leaves the nanoTime digits
        // as the id.
        dao().execute(org.nutz.dao.Sqls.create("INSERT INTO hd_fhhd (id, fhdmc, unionid) VALUES (@id, @n, 'union1')").setParam("id", name.substring(4)).setParam("n", name));
        login("h04", "123456");
        // The inserted hd_fhhd row belongs to union1; h04 must be offered it and member must not.
        assertTrue(post("/platform/jf/activity_bx/recording/getActivity").toString().contains(name));
        login("member", "123456");
        assertFalse(post("/platform/jf/activity_bx/recording/getActivity").toString().contains(name));

        String prefix = "工会" + System.nanoTime();
        // The two activity_tissue rows share a name and type 40002 but differ in unionId, and a06
        // must be offered exactly one of them.
        dao().execute(org.nutz.dao.Sqls.create("INSERT INTO activity_tissue (id, name, type, unionId) VALUES (@a, @n, 40002, 'union1'), (@b, @n, 40002, 'union_x')")
                .setParam("a", prefix.substring(2) + "a").setParam("b", prefix.substring(2) + "b").setParam("n", prefix));
        login("a06", "123456");
        assertEquals(1, list(post("/platform/jf/Funds/apply/getActivity", "activity_type", 40002, "queryString", prefix)).size());
        int year = DateUtil.getYear();
        // The next code is the year, JC and the existing count plus one in three digits, so two
        // existing codes give the year followed by JC003.
        int made = dao().count("activity_tissue", org.nutz.dao.Cnd.where("LEFT(activityCode,6)", "=", year + "JC"));
        assertEquals(year + String.format("JC%03d", made + 1), post("/platform/jf/Funds/apply/generateProjectCode", "activity_type", 40002).getString("data"));
        login("h02", "123456");
        assertTrue(post("/platform/jf/Funds/apply/getUserClub").toString().contains("club1"));
    }

    @Test
    public void overviewDownloadsTheYearsRows() throws Exception {
        apply("一览" + System.nanoTime());
        int year = DateUtil.getYear();
        login("wyh02", "123456");
        byte[] xls = get("/platform/jf/activity_bx/reimbursementview/download?year=" + year);
        // The download is read back as an HSSF (xls) workbook, and only its first sheet is
        // checked.
        org.apache.poi.ss.usermodel.Sheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls)).getSheetAt(0);
        int rows = dao().count("activity_bx", org.nutz.dao.Cnd.where("year", "=", year));
        // getLastRowNum is zero-based, so it equals the number of data rows when row 0 is the
        // header: all of the year's rows for wyh02, and only u_a06's rows for a06.
        assertEquals(rows, sheet.getLastRowNum());
        login("a06", "123456");
        sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(get("/platform/jf/activity_bx/reimbursementview/download?year=" + year))).getSheetAt(0);
        rows = dao().count("activity_bx", org.nutz.dao.Cnd.where("year", "=", year).and("user_id", "=", "u_a06"));
        assertEquals(rows, sheet.getLastRowNum());
    }
}
