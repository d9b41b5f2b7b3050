package io.v.nutz;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

public class ActivityReviewTest extends AppTestBase {

    private String apply(String name) throws Exception {
        login("a06", "123456");
        NutMap re = post("/platform/jf/activity_bx/recording/doAdd", "activityBx",
                "{activity_type:1, activity_name:'" + name + "', user_name:'张三', activity_money:1234.5, goods:[{name:'场地', price:1234.5}]}");
        assertEquals(0, re.getInt("code"));
        return row(name).getString("id");
    }

    private NutMap row(String name) throws Exception {
        NutMap re = post("/platform/jf/activity_bx/recording/pageData", "pageNumber", 1, "pageSize", 100,
                "searchName", "bx.activity_name", "searchKeyword", name);
        List<?> list = (List<?>) re.getAs("data", NutMap.class).get("list");
        return NutMap.WRAP((Map<String, Object>) list.get(0));
    }

    private void review(String user, String stage, String id, boolean flag) throws Exception {
        login(user, "123456");
        assertEquals(0, post("/platform/jf/activity_bx/" + stage + "/doReview", "id", id, "idea", "同意", "flag", flag).getInt("code"));
    }

    private String state(String name) throws Exception {
        login("admin", "123456");
        return row(name).getString("state_id");
    }

    @Test
    public void recordMovesThroughEveryStageAndUnionBooksUse() throws Exception {
        String name = "活动" + System.nanoTime();
        String id = apply(name);
        assertEquals("1010", state(name));
        String[][] chain = {{"h04", "division", "1020"}, {"xghkj", "accounting", "1030"}, {"wyh03", "confirm", "1040"},
                {"wyh02", "union", "1050"}, {"xghcn", "cashier", "1060"}};
        for (String[] s : chain) {
            review(s[0], s[1], id, true);
            assertEquals(s[2], state(name));
        }
        login("admin", "123456");
        NutMap uses = post("/platform/jf/tz/data", "pageNumber", 1, "pageSize", 100, "adjust_id", "yjgh1",
                "year", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertTrue(uses.toString().contains(id));
    }

    @Test
    public void refusalEndsInRefusedState() throws Exception {
        String name = "退回" + System.nanoTime();
        String id = apply(name);
        review("h04", "division", id, false);
        assertEquals("1015", state(name));
    }

    @Test
    public void exportGivesDocxWithCapitalMoney() throws Exception {
        String name = "导出" + System.nanoTime();
        String id = apply(name);
        byte[] docx = get("/platform/jf/activity_bx/recording/doExport?id=" + id);
        assertEquals(200, status);
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(docx));
        String xml = "";
        for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; )
            if (e.getName().equals("word/document.xml"))
                xml = new String(org.nutz.lang.Streams.readBytes(zip), "UTF-8");
        assertTrue(xml.contains(name));
        assertTrue(xml.contains("壹仟贰佰叁拾肆元伍角"));
    }
}
