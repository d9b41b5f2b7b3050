/*
 * Integration tests that drive the web actions under the YY, SH and YL base paths through
 * AppTestBase helpers such as login, upload, post, get and request, and check both the JSON
 * replies and the files on disk. The book helper logs in as member, creates an entry with two
 * attachments, finds it in the YY data list by its matter text and returns its id. The other tests
 * build on that id to cover editing and deleting attachments, per-user refusals, a two-step audit
 * flow and the YL list and export. Each login replaces the session used by later calls, so the
 * order of login calls decides who is acting.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.nutz.lang.util.NutMap;

public class BookingTest extends AppTestBase {
    /**
     * Base action paths. find reads a different list key under each one: "list" for YY, "bxShList"
     * for SH and "bxylList" for YL.
     */
    static final String YY = "/platform/jf/jfbx/bxyy/", SH = "/platform/jf/jfbx/bxsh/", YL = "/platform/jf/jfbx/bxyl/";

    private String book(String matter) throws Exception {
        login("member", "123456");
        // The same "files" name is sent twice, so one request carries both attachments.
        NutMap re = upload(YY + "add", "rei_matter", matter, "rei_money", 88, "booking_person_phone", "123", "rei_card_number", "6222",
                "files", file("a.txt", "一".getBytes("UTF-8")), "files", file("b.pdf", "%PDF".getBytes()));
        assertEquals(0, re.getInt("code"));
        // If the new row is not in the first 100 rows, find returns null and getString throws a
        // NullPointerException.
        return find(post(YY + "data", "pageNumber", 1, "pageSize", 100), "list", matter).getString("id");
    }

    /** 在 data 动作返回的分页列表里按报销事项找行，找不到返回 null */
    private NutMap find(NutMap re, String key, String matter) {
        // Replies nest as data.<key>.list, so a reply without those maps fails here instead of
        // returning null.
        for (Object o : (List<?>) re.getAs("data", NutMap.class).getAs(key, NutMap.class).get("list")) {
            NutMap row = NutMap.WRAP((Map<String, Object>) o);
            if (matter.equals(row.getString("rei_matter")))
                return row;
        }
        return null;
    }

    private List<Map<String, Object>> files(String id) throws Exception {
        return (List<Map<String, Object>>) post(YY + "ViewFjList", "booking_id", id).get("data");
    }

    private NutMap audit(String user, String pending, String matter) throws Exception {
        login(user, "123456");
        // The pending flag picks a view: the tests expect unhandled entries under "1" and ones the
        // user already handled under "2".
        return find(post(SH + "data", "saerchsfsh", pending, "pageNumber", 1, "pageSize", 100), "bxShList", matter);
    }

    @Test
    public void bookingWithTwoFilesGoesToFtpIsEditedAndDeleted() throws Exception {
        // The nanoTime suffix keeps the matter unique, so find picks this run's row even when
        // earlier runs left rows behind.
        String id = book("差旅" + System.nanoTime());
        List<Map<String, Object>> files = files(id);
        assertEquals(2, files.size());
        // Stored file paths are relative, so "." anchors them to the working directory.
        String gone = "." + files.get(0).get("filepath");
        assertTrue(new File(gone).isFile());

        // One file is removed and one is added, so the count stays at 2, and the removed file must
        // also be gone from disk.
        NutMap re = upload(YY + "editYyBx", "id", id, "rei_money", 99, "files", file("c.txt", "c".getBytes()), "delFiles", files.get(0).get("id"));
        assertEquals(0, re.getInt("code"));
        assertFalse(new File(gone).exists());
        files = files(id);
        assertEquals(2, files.size());
        // An edit with no files at all is still accepted.
        assertEquals(0, upload(YY + "editYyBx", "id", id, "rei_money", 98).getInt("code"));
        login("a06", "123456");
        // a06 is not the owner, so both its edit and its delete return code 1 and both attachments
        // remain.
        assertEquals(1, upload(YY + "editYyBx", "id", id, "rei_money", 1).getInt("code"));
        assertEquals(1, post(YY + "delYyBx", "id", id).getInt("code"));
        assertEquals(2, files(id).size());
        login("member", "123456");

        assertEquals(0, post(YY + "delYyBx", "id", id).getInt("code"));
        assertTrue(files(id).isEmpty());
        // files still holds the list fetched after the edit, so this checks that a surviving
        // attachment's file was deleted along with the entry.
        assertFalse(new File("." + files.get(0).get("filepath")).exists());

        String matter = "无附件" + System.nanoTime();
        // Creating an entry with no attachments must also work.
        assertEquals(0, upload(YY + "add", "rei_matter", matter, "rei_money", 1).getInt("code"));
        assertNotNull(find(post(YY + "data", "pageNumber", 1, "pageSize", 100), "list", matter));
    }

    @Test
    public void attachmentUploadsShowsDownloadsPreviewsAndDeletes() throws Exception {
        String id = book("附件" + System.nanoTime());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        byte[] docx = Files.readAllBytes(Paths.get("src/main/resources/docTemplate/funds.docx"));
        assertEquals(0, upload(YY + "uploadFiles", "id", id, "file", file("p.png", png)).getInt("code"));
        assertEquals(0, upload(YY + "uploadFiles", "id", id, "file", file("d.docx", docx)).getInt("code"));
        // Rows are sorted by name, so d.docx sorts before p.png. The lines below rely on index 0
        // being the docx row and index 1 the png row.
        List<Map<String, Object>> fj = (List<Map<String, Object>>) (List<?>) dao().query("jf_bxyy_fj", org.nutz.dao.Cnd.where("booking_id", "=", id).asc("name"));
        String docUrl = fj.get(0).get("url").toString(), pngUrl = fj.get(1).get("url").toString();

        assertArrayEquals(png, get(YY + "showPic?url=" + pngUrl));
        assertArrayEquals(docx, get(YY + "download?fname=d.docx&path=" + docUrl));
        // Only the first three bytes of the preview reply are checked.
        assertEquals("FWS", new String(get(YY + "preview?filePath=" + docUrl), 0, 3));

        String ids = fj.get(0).get("id") + "," + fj.get(1).get("id");
        assertEquals(0, post(YY + "delFjById", "fjid", ids).getInt("code"));
        // Unlike the paths checked earlier, the url is tested as given, with no "." prefix.
        assertFalse(new File(pngUrl).exists());
        // Deleting the same ids a second time reports code 1.
        assertEquals(1, post(YY + "delFjById", "fjid", ids).getInt("code"));
    }

    @Test
    public void financeThenChairmanApproveIntoOverviewAndExport() throws Exception {
        String matter = "会议" + System.nanoTime();
        String id = book(matter);
        // gh01 does not see a new entry under "1" until gh12 has acted on it, and gh12 cannot act
        // with identity 1.
        assertNull(audit("gh01", "1", matter));
        assertNotNull(audit("gh12", "1", matter));
        assertEquals(1, post(SH + "bxSh", "identity", 1, "audit_status", 3, "opinion", "同意", "id", id).getInt("code"));
        login("a06", "123456");
        for (String action : new String[]{"data", "bxSh"}) {
            // request posts the form directly so the redirect itself can be checked. a06 gets 302
            // from both data and bxSh.
            request(SH + action, "POST", form("pageNumber", 1, "pageSize", 100, "identity", 2, "audit_status", 2, "id", id), null);
            assertEquals(302, status);
        }
        login("gh12", "123456");
        assertEquals(0, post(SH + "bxSh", "identity", 2, "audit_status", 2, "opinion", "财务同意", "id", id).getInt("code"));
        // The opinion posted with identity 2 comes back as finance_opinion in gh12's handled view.
        assertEquals("财务同意", audit("gh12", "2", matter).getString("finance_opinion"));

        assertNotNull(audit("gh01", "1", matter));
        assertEquals(0, post(SH + "bxSh", "identity", 1, "audit_status", 3, "opinion", "同意", "id", id).getInt("code"));
        assertEquals("工会主席", audit("gh01", "2", matter).getString("chname"));

        NutMap shown = find(post(YL + "data", "pageNumber", 1, "pageSize", 100), "bxylList", matter);
        // The amount shown is the 88 set in book, because nothing in this test edits it.
        assertEquals("88", shown.getString("rei_money"));
        StringBuilder sheet = new StringBuilder();
        // Cell 4 of every row in the first sheet is read as text. The trailing ';' makes the
        // contains check match a cell that ends with the matter.
        for (Row r : new HSSFWorkbook(new ByteArrayInputStream(get(YL + "export"))).getSheetAt(0))
            sheet.append(r.getCell(4).getStringCellValue()).append(';');
        assertTrue(sheet.toString().contains(matter + ";"));
    }

    @Test
    public void adminSeesEveryStageAndRefusalStaysOutOfOverview() throws Exception {
        String matter = "退回" + System.nanoTime();
        String id = book(matter);
        assertNotNull(audit("admin", "1", matter));
        // With pageSize 1, only the identity value in the reply is used, and admin is expected to
        // get 3.
        assertEquals(3, post(SH + "data", "pageNumber", 1, "pageSize", 1).getAs("data", NutMap.class).getInt("identity"));
        assertEquals(0, post(SH + "bxSh", "identity", 3, "audit_status", 4, "opinion", "不符", "id", id).getInt("code"));
        assertNull(audit("admin", "1", matter));
        NutMap done = audit("admin", "2", matter);
        assertNull(done.getString("finance_opinion"));
        assertNull(find(post(YL + "data", "pageNumber", 1, "pageSize", 100), "bxylList", matter));
    }
}
