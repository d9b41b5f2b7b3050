/*
 * Handles activity expense claims: the page, adding, listing, viewing, editing and deleting
 * claims, exporting a claim as a Word document, and picking activities to claim against. Each
 * handler builds SQL or Cnd conditions from the Shiro session (roles and user id) and hands them
 * to ActivityBxService, BaseService or SysSignatureService. Signatures arrive as strings, are
 * stored as Sys_signature rows, and are referenced by id from the claim; export reads their data
 * back and turns it into pictures. Line items live in the goods table, linked to a claim through
 * reid.
 */
package io.v.nutz.jf.controller.activitybx;

import cn.wizzer.framework.base.service.BaseService;

import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.data.PictureRenderData;
import com.deepoove.poi.policy.HackLoopTableRenderPolicy;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Html2Text;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.jf.model.ActivityFile;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.jf.service.ActivityFileService;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.util.MoneyUtil;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/**
 * JSON is the default view, so each handler's return value is serialised unless a method sets its
 * own view; all routes share the recording prefix.
 */
@IocBean
@Ok("json")
@At("/platform/jf/activity_bx/recording")
public class ReimbursementCon {
    @Inject
    private Vi vi;
    @Inject
    private ActivityBxService activityBxService;
    @Inject
    private SysSignatureService sysSignatureService;
    @Inject
    private BaseService baseService;
    @Inject
    private ActivityFileService activityFileService;

    /**
     * Renders the Beetl page for this module; the permission check runs before the page is served.
     */
    @At("")
    @Ok("beetl:/platform/jf/activitybx/recording.html")
    @RequiresPermissions("sys.jf.activity_bx.recording")
    public void index() {
    }

    /**
     * Creates a claim, filling in the year, state, apply time and owner on the server, so any
     * values the client sends for them are replaced.
     */
    @At
    @ViReturn
    public Object doAdd(@Param("activityBx") ActivityBx activityBx, @Param("sign") String sign) {
        // The year comes from the server clock at submission, not from the activity date; pageData
        // filters on this value.
        activityBx.setYear(Calendar.getInstance().get(Calendar.YEAR));
//        根据用户角色和活动类型，给与不同的状态id
        if (ShiroUtil.hasAnyRoles("xghhdwy", "A06") && activityBx.getActivity_type().equals(2)) {
            // Type 2 claims from users with role xghhdwy or A06 start in state 1020; type 3 claims
            // from H02 users start in 1000. Every other case starts in 1010 and has its type
            // forced to 1. For example, an H02 user who submits type 2 gets state 1010 and type 1.
            activityBx.setState_id("1020");
            activityBx.setActivity_type(2);
        } else if (ShiroUtil.hasAnyRoles("H02") && activityBx.getActivity_type().equals(3)) {
            activityBx.setState_id("1000");
            activityBx.setActivity_type(3);
        } else {
            activityBx.setState_id("1010");
            activityBx.setActivity_type(1);
        }

        activityBx.setApply_time(DateUtil.getDate());
        // The owner is always the logged-in user, so pageData can later limit non-admins to their
        // own rows.
        activityBx.setUser_id(ShiroUtil.getPrincipalProperty("id").toString());

        // A blank sign string leaves user_signature as the client sent it; otherwise the signature
        // is saved first and its new id is written on the claim.
        if (Strings.isNotBlank(sign)) {
            activityBx.setUser_signature(sysSignatureService.insert(new Sys_signature(sign)).getId());
        }
        activityBxService.doAdd(activityBx);
        return null;
    }


    /**
     * Lists claims one page at a time, adding the status name, colour and a comma-joined list of
     * the user names that hold the role tied to the claim's current state.
     */
    @At
    @ViReturn
    public Object pageData(Integer year, String unitId, String unionId, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        // The CASE maps each of six states to one role and gives the GROUP_CONCAT of that role's
        // user names. Only state 1010 also matches the claimant's own unionid. Any other state
        // yields NULL. $condition is filled in from the Cnd built below.
        Sql sql = Sqls.create("SELECT\n" +
                "\tbx.*,\n" +
                "\tbxr.loginname bxr_loginname,\n" +
                "\tbxr.unionname bxr_unionname,\n" +
                "\tbxr.unioncode,\n" +
                "\tstate.state_name,\n" +
                "\tstate.state_color," +
                "(\n" +
                "\tCASE\n" +
                "\t\t\tstate.state_id\n" +
                "\t\t\tWHEN @state1 THEN\n" +
                "\t\t\t(\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tGROUP_CONCAT( u.username )\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tsys_user_role sur\n" +
                "\t\t\t\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tsur.roleId = @role1\n" +
                "\t\t\t)\n" +
                "\t\t\tWHEN @state2 THEN\n" +
                "\t\t\t(\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tGROUP_CONCAT( u.username )\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tsys_user_role sur\n" +
                "\t\t\t\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tsur.unionid = bxr.unionid\n" +
                "\t\t\t\tAND sur.roleId = @role2\n" +
                "\t\t\t)\n" +
                "\t\t\tWHEN @state3 THEN\n" +
                "\t\t\t(\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tGROUP_CONCAT( u.username )\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tsys_user_role sur\n" +
                "\t\t\t\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tsur.roleId = @role3\n" +
                "\t\t\t)\n" +
                "\t\t\tWHEN @state4 THEN\n" +
                "\t\t\t(\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tGROUP_CONCAT( u.username )\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tsys_user_role sur\n" +
                "\t\t\t\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tsur.roleId = @role4\n" +
                "\t\t\t)\n" +
                "\t\t\tWHEN @state5 THEN\n" +
                "\t\t\t(\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tGROUP_CONCAT( u.username )\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tsys_user_role sur\n" +
                "\t\t\t\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tsur.roleId = @role5\n" +
                "\t\t\t)\n" +
                "\t\t\tWHEN @state6 THEN\n" +
                "\t\t\t(\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tGROUP_CONCAT( u.username )\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tsys_user_role sur\n" +
                "\t\t\t\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tsur.roleId = @role6\n" +
                "\t\t\t) ELSE NULL\n" +
                "\t\tEND\n" +
                "\t\t) shrname\n" +
                "\tFROM\n" +
                "\t\tactivity_bx bx\n" +
                "\tLEFT JOIN `user` bxr ON bx.user_id = bxr.id\n" +
                "\tLEFT JOIN state state ON state.state_id = bx.state_id $condition\n");
        // The six role ids pair one to one with state1 to state6 in the CASE, so a change to a
        // state needs its matching role changed too.
        sql.setParam("role1", "c17d7a777dd24d36b4b268037b959faf");
        sql.setParam("role2", "5d342e614e9a48288d50154bcdcc75d3");
        sql.setParam("role3", "4f72d9259837486a8092c19897fa9dd6");
        sql.setParam("role4", "3a87d9e925174f59bbbe86fcf2be3a91");
        sql.setParam("role5", "3dad064faf134a6fb6ec3437ff2e09e2");
        sql.setParam("role6", "20270bcf02fd4acfbfa3ab06217e8301");
        sql.setParam("state1", 1000);
        sql.setParam("state2", 1010);
        sql.setParam("state3", 1020);
        sql.setParam("state4", 1030);
        sql.setParam("state5", 1040);
        sql.setParam("state6", 1050);
        // Non-sysadmin users see only their own claims; sysadmin sees all.
        Cnd cnd = Cnd.NEW();
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            cnd.and("bx.user_id", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        // Vi.cndPlus is called here with a value that may be null, as with unitId and unionId
        // below, so the filter is expected to be optional.
        Vi.cndPlus(cnd, "bx.year", "=", year);

        // The column name is put into SQL as text, so it is accepted only when isColumnName
        // passes; the keyword is used as a LIKE value.
        if (Vi.isNotBlank(searchName, searchKeyword) && isColumnName(searchName)) {
            cnd.where().andLike(searchName, searchKeyword);
        }
        // A client sort needs both a name and a direction. Without them, rows sort by state
        // ascending and then by newest apply_time.
        if (Vi.isNotBlank(pageOrderName, pageOrderBy) && isColumnName(pageOrderName)) {
            cnd.orderBy(pageOrderName, pageOrderBy);
        } else {
            cnd.asc("bx.state_id").desc("bx.apply_time");
        }
        // These filter on the claimant's unit and union through the joined user row, not on the
        // claim itself.
        Vi.cndPlus(cnd, "bxr.unitid", "=", unitId);//根据单位来查询
        Vi.cndPlus(cnd, "bxr.unionid", "=", unionId);//根据协会来查询
        sql.setCondition(cnd);
        // listPage runs the SQL with the condition in place and returns that page and its paging
        // data.
        return activityBxService.listPage(pageNumber, pageSize, sql);
    }

    /**
     * Accepts only letters, digits and underscore, with one optional dot, as in "bx.year" or
     * "apply_time". Spaces, quotes, brackets and a second dot fail, and null gives false.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?");
    }

    /**
     * Returns one claim with its approvers, signatures, line items and activity files, as built by
     * queryOne.
     */
    @At
    @ViReturn
    public Object findOne(String id) {
        return queryOne(id);
    }

    private Record queryOne(String id) {
        // Five approver user ids are joined to sys_user for their names and logins, and six
        // signature ids to sys_signature for their data. Each pair has its own alias, so the same
        // tables can be joined many times.
        Sql sql = Sqls.create("SELECT\n" +
                "\tact.*,\n" +
                "\t`user`.loginname,\n" +
                "\ts.state_name,\n" +
                "\ts.state_color,\n" +
                "\td_c.username dc_username,\n" +
                "\td_c.loginname dc_loginname,\n" +
                "\ta.username a_username,\n" +
                "\ta.loginname a_loginname,\n" +
                "\tc_t.username ct_username,\n" +
                "\tc_t.loginname ct_loginname,\n" +
                "\tu_c.username uc_username,\n" +
                "\tu_c.loginname uc_loginname,\n" +
                "\tucc_c.username ucc_username,\n" +
                "\tucc_c.loginname ucc_loginname,\n" +
                "\tdc_s.`data` dc_s,\n" +
                "\ta_s.`data` a_s,\n" +
                "\tct_s.`data` ct_s,\n" +
                "\tuc_s.`data` uc_s,\n" +
                "\tucc_s.`data` ucc_s,\n" +
                "\tus_s.`data` us_s\n" +
                "FROM\n" +
                "\tactivity_bx act\n" +
                "\tLEFT JOIN sys_user `user` ON act.user_id = `user`.id\n" +
                "\tLEFT JOIN state s ON act.state_id = s.state_id\n" +
                "\tLEFT JOIN sys_user d_c ON d_c.id = act.division_chairman_name\n" +
                "\tLEFT JOIN sys_user a ON a.id = act.accounting_name\n" +
                "\tLEFT JOIN sys_user c_t ON c_t.id = act.confirm_trade_name\n" +
                "\tLEFT JOIN sys_user u_c ON u_c.id = act.union_cashier_name\n" +
                "\tLEFT JOIN sys_user ucc_c ON ucc_c.id = act.union_chairman_name\n" +
                "\tLEFT JOIN sys_signature dc_s ON dc_s.id = act.division_chairman\n" +
                "\tLEFT JOIN sys_signature a_s ON a_s.id = act.accounting\n" +
                "\tLEFT JOIN sys_signature ct_s ON ct_s.id = act.confirm_trade\n" +
                "\tLEFT JOIN sys_signature uc_s ON uc_s.id = act.union_cashier\n" +
                "\tLEFT JOIN sys_signature ucc_s ON ucc_s.id = act.union_chairman\n" +
                "\tLEFT JOIN sys_signature us_s ON us_s.id = act.user_signature \n" +
                "WHERE\n" +
                "\tact.id = @id").setParam("id", id);
        // The query filters on the primary key, so the first row is the claim itself.
        Record record = activityBxService.list(sql).get(0);
        // Line items are attached as a list under "Goods", linked to the claim by reid.
        record.set("Goods", baseService.dao().query("Goods", Cnd.where("reid", "=", id)));
        if (record.size() == 0) {
            return null;
        }
        // Activity files are loaded only when the claim is linked to an activity.
        String activity_id = record.getString("activity_id");
        if (Strings.isNotBlank(activity_id)) {
            // The files are sorted newest first before grouping, so the order holds through the
            // next step.
            List<ActivityFile> files = activityFileService.query(Cnd.where("activity_id", "=", activity_id).desc("time"));
            // Groups the files by their time value. The LinkedHashMap keeps the groups in the
            // order of first appearance, so the newest group comes first; a plain groupingBy map
            // would lose that order.
            LinkedHashMap<String, List<ActivityFile>> collect = files.stream()
                    .collect(Collectors.groupingBy(ActivityFile::getTime, LinkedHashMap::new, Collectors.toList()));
            record.set("activity_files", collect);
        }

        return record;
    }

    /**
     * Updates a claim. It first deletes the line items listed by id, then inserts the new ones,
     * then saves the claim. The order means an id in delNotesList is gone before any insert runs.
     */
    @At
    @ViReturn
    public Object doEdit(@Param("activityBx") ActivityBx activityBx, @Param("sign") String sign, String[] delNotesList) {
        // A null or empty array skips deletion, and blank ids in it are passed over one by one.
        if (delNotesList != null && delNotesList.length > 0) {
            for (String delNotes : delNotesList) {
                if (Strings.isNotBlank(delNotes)) {
                    baseService.clear("goods", Cnd.where("id", "=", delNotes));
                }
            }
        }

        // Only items with no id are inserted, linked to this claim through reid. Items that
        // already have an id are not written by this loop.
        if (!activityBx.getGoods().isEmpty()) {
            activityBx.getGoods().forEach(goods -> {
                if (Strings.isBlank(goods.getId())) {
                    goods.setReid(activityBx.getId());
                    baseService.insert(goods);
                }
            });
        }

        // As in doAdd, a new signature is stored as a new Sys_signature row and the claim points
        // to its id; a blank sign keeps the submitted value.
        if (Strings.isNotBlank(sign)) {
            activityBx.setUser_signature(sysSignatureService.insert(new Sys_signature(sign)).getId());
        }
        activityBxService.doEdit(activityBx);
        return null;
    }

    /**
     * Removes a claim's stored files and line items before the claim row. The claim is fetched
     * first because its files field is needed.
     */
    @At
    @ViReturn
    public Object doDelete(String id) {
        ActivityBx activityBx = activityBxService.fetch(id);
        vi.deleteSysFiles(activityBx.getFiles());
        baseService.clear("goods", Cnd.where("reid", "=", id));
        // Returns the result of the service delete, which becomes the JSON response.
        return activityBxService.delete(id);
    }


    /**
     * Writes the claim as a .docx download straight to the response, so the view is void and
     * nothing is returned.
     */
    @At
    @Ok("void")
    @ViReturn
    public void doExport(String id, HttpServletResponse response) throws Exception {
        // Selects the fields the template prints, plus signature data under names such as my_sign
        // and ct_sign, and the unit name through the claimant's user row.
        Sql sql = Sqls.create("SELECT\n" +
                "\tbx.user_name,\n" +
                "\tbx.apply_time,\n" +
                "\tbx.activity_name,\n" +
                "\tbx.activity_time,\n" +
                "\tbx.activity_number,\n" +
                "\tbx.activity_money,\n" +
                "\tbx.activity_card_number,\n" +
                "\tbx.venue,\n" +
                "\tbx.activity_content,\n" +
                "\tbx.activity_type,\n" +
                "\tun.`name` unitname,\n" +
                "\tms.`data` my_sign,\n" +
                "\tfzs.`data` fgh_zx_sign,\n" +
                "\tfks.`data` fgh_kj_sign,\n" +
                "\txzs.`data` xgh_zx_sign,\n" +
                "\tap.`data` ap_sign,\n" +
                "\tkj.`data` kj_sign,\n" +
                "\tct.`data` ct_sign\n" +
                "FROM\n" +
                "\tactivity_bx bx\n" +
                "\tLEFT JOIN sys_user us ON us.id=bx.user_id\n" +
                "\tLEFT JOIN sys_unit un ON un.id=us.unitid\n" +
                "\tLEFT JOIN sys_signature ms ON ms.id = bx.user_signature\n" +
                "\tLEFT JOIN sys_signature fzs ON fzs.id = bx.division_chairman\n" +
                "\tLEFT JOIN sys_signature fks ON fks.id = bx.accounting\n" +
                "\tLEFT JOIN sys_signature xzs ON xzs.id = bx.union_chairman\n" +
                "\tLEFT JOIN sys_signature ap ON ap.id = bx.association_principalSign_id \n" +
                "\tLEFT JOIN sys_signature kj on kj.id=bx.accounting \n" +
                "\tLEFT JOIN sys_signature ct on ct.id=bx.confirm_trade \n" +
                "\tWHERE bx.id = @id").setParam("id", id);
        Record o = activityBxService.list(sql).get(0);
        List<Record> goods = baseService.dao().query("goods", Cnd.where("reid", "=", id));
        // The HTML activity content is cut down to plain text before it goes into the document.
        o.set("activity_content", Html2Text.getContent(o.getString("activity_content")));
        // The amount is turned to a string and passed to MoneyUtil.toRMBUpper, and the result is
        // stored as activity_money_big.
        o.set("activity_money_big", MoneyUtil.toRMBUpper(String.valueOf(o.getDouble("activity_money"))));

        // Each line item's price is split into one digit per place: one is millions and seven is
        // units, then eight and nine are tenths and hundredths. A place above the number's
        // magnitude is null, so no leading zeros print. Example: 1234.56 gives money_int 1234 and
        // money_decimal 56. One to three are null, four to seven are 1, 2, 3, 4, and eight and
        // nine are 5 and 6.
        for (int i = 0; i < goods.size(); i++) {
            double price = goods.get(i).getDouble("price");
            int money_int = (int) price;
            // Rounding to whole cents absorbs floating error: 1234.56 minus 1234 is about
            // 0.5599999, which times 100 rounds to 56, whereas a cast would give 55.
            int money_decimal = (int) Math.round((price - money_int) * 100);
            goods.get(0).set("activity_name", o.get("activity_name"));
            goods.get(i).set("one", money_int >= 1000000 ? (money_int / 1000000) % 10 : null);
            goods.get(i).set("two", money_int >= 100000 ? (money_int / 100000) % 10 : null);
            goods.get(i).set("three", money_int >= 10000 ? (money_int / 10000) % 10 : null);
            goods.get(i).set("four", money_int >= 1000 ? (money_int / 1000) % 10 : null);
            goods.get(i).set("five", money_int >= 100 ? (money_int / 100) % 10 : null);
            goods.get(i).set("six", money_int >= 10 ? (money_int / 10) % 10 : null);
            goods.get(i).set("seven", money_int >= 1 ? (money_int) % 10 : null);
            goods.get(i).set("eight", money_decimal / 10);
            goods.get(i).set("nine", money_decimal % 10);
        }
        // Each signature that is present is swapped from its stored string to a picture object;
        // absent ones stay null.
        if (o.get("my_sign") != null) {
            o.set("my_sign", getImage((String) o.get("my_sign")));
        }
        if (o.get("fgh_zx_sign") != null) {
            o.set("fgh_zx_sign", getImage((String) o.get("fgh_zx_sign")));
        }
        if (o.get("xgh_zx_sign") != null) {
            o.set("xgh_zx_sign", getImage((String) o.get("xgh_zx_sign")));
        }
        if (o.get("ap_sign") != null) {
            o.set("ap_sign", getImage((String) o.get("ap_sign")));
        }
        if (o.get("ct_sign") != null) {
            o.set("ct_sign", getImage((String) o.get("ct_sign")));
        }
        if (o.get("kj_sign") != null) {
            o.set("kj_sign", getImage((String) o.get("kj_sign")));
        }
        // Binding HackLoopTableRenderPolicy to "goods" makes the template repeat one table row for
        // each goods record.
        HackLoopTableRenderPolicy policy = new HackLoopTableRenderPolicy();
        // 绑定policy
        Configure config = Configure.newBuilder().bind("goods", policy).build();

        o.set("goods", goods);
        InputStream inputStream = null;
        // activity_type picks both the template file from the classpath and the suffix caption.
        // Types 1, 2 and 3 map to funds.docx, school.docx and association.docx.
        if (o.getString("activity_type").equals("1")) {
            o.set("suffix", "基层工会主席签字");
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("docTemplate/funds.docx");

        } else if (o.getString("activity_type").equals("2")) {
            o.set("suffix", "校工会主席签字");
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("docTemplate/school.docx");

        } else if (o.getString("activity_type").equals("3")) {
            o.set("suffix", "协会负责人签字");
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("docTemplate/association.docx");

        }
        response.addHeader("Content-Type", "application/octet-stream");
        // The UTF-8 bytes of the Chinese file name are re-read as ISO-8859-1, so the header
        // carries those bytes unchanged for the browser to decode.
        response.addHeader("Content-Disposition", "attachment; filename=\"" + new String("活动费用报销单".getBytes("UTF-8"), "ISO-8859-1") + "\".docx");
        // The template is compiled with the goods policy, and the record is rendered straight into
        // the response stream.
        XWPFTemplate.compile(inputStream, config)
                .render(o, response.getOutputStream());
        inputStream.close();
    }


    /**
     * Takes a data-URL style string and keeps only the text after the first comma, for example
     * "data:image/png;base64,AAAA" gives "AAAA". The Base64 is decoded into a 70 by 30 PNG
     * picture. A string with no comma throws ArrayIndexOutOfBoundsException.
     */
    private PictureRenderData getImage(String base64) throws IOException {
        String s = base64.split(",")[1];
        byte[] bytes = Base64.getDecoder().decode(s);
        return new PictureRenderData(70, 30, ".png", bytes);
    }

    /**
     * Lists up to 50 activities that no claim points to yet, limited by the caller's roles.
     */
    @At
    @ViReturn
    public Object getActivity(String query) {
        // Three activity tables are joined with UNION ALL into one shape, tagged by type 1, 2 or
        // 3, with a count of sign-ups each. reid is the owning union for type 2, the club for type
        // 3, and NULL for type 1. The outer query adds type names, the union and club names, and
        // the start year.
        Sql sql = Sqls.create("SELECT YEAR\n" +
                "\t( hd.be_time ) YEAR,\n" +
                "\thd.*,\n" +
                "\ttype.`name` style,\n" +
                "\tproject.`name` project,\n" +
                "\tun.unionname,\n" +
                "\tclub.`name` clubname \n" +
                "FROM\n" +
                "\t(\n" +
                "\tSELECT\n" +
                "\t\t1 type,\n" +
                "\t\thd.id,\n" +
                "\t\thd.hdlxid style_id,\n" +
                "\t\thd.hdxmid project_id,\n" +
                "\t\thd.xhdmc `name`,\n" +
                "\t\thd.hddz address,\n" +
                "\t\t(SELECT count(1) from hd_xhdbm bm WHERE bm.hdid = hd.id) number,\n" +
                "\t\thd.bmkssj apply_be_time,\n" +
                "\t\thd.bmjssj apply_end_time,\n" +
                "\t\thd.hdkssj be_time,\n" +
                "\t\thd.hdjssj end_time,\n" +
                "\t\tNULL reid \n" +
                "\tFROM\n" +
                "\t\thd_xhd hd UNION ALL\n" +
                "\tSELECT\n" +
                "\t\t2 type,\n" +
                "\t\thd.id,\n" +
                "\t\thd.hdlxid style_id,\n" +
                "\t\thd.hdxmid project_id,\n" +
                "\t\thd.fhdmc `name`,\n" +
                "\t\thd.hddz address,\n" +
                "\t\t(SELECT count(1) from hd_fhdbm bm WHERE bm.hdid = hd.id) number,\n" +
                "\t\thd.bmkssj apply_be_time,\n" +
                "\t\thd.bmjssj apply_end_time,\n" +
                "\t\thd.hdkssj be_time,\n" +
                "\t\thd.hdjssj end_time,\n" +
                "\t\thd.unionid reid \n" +
                "\tFROM\n" +
                "\t\thd_fhhd hd UNION ALL\n" +
                "\tSELECT\n" +
                "\t\t3 type,\n" +
                "\t\thd.id,\n" +
                "\t\thd.hdlxid style_id,\n" +
                "\t\thd.hdxmid project_id,\n" +
                "\t\thd.hdmc `name`,\n" +
                "\t\thd.hddz address,\n" +
                "\t\t(SELECT count(1) from hd_sthdbm bm WHERE bm.sthdid = hd.id) number,\n" +
                "\t\thd.bmkssj apply_be_time,\n" +
                "\t\thd.bmjssj apply_end_time,\n" +
                "\t\thd.hdkssj be_time,\n" +
                "\t\thd.hdjssj end_time,\n" +
                "\t\thd.stid reid \n" +
                "\tFROM\n" +
                "\t\thd_sthd hd \n" +
                "\t) hd\n" +
                "\tLEFT JOIN hd_type type ON hd.style_id = type.id\n" +
                "\tLEFT JOIN hd_type project ON hd.project_id = project.id\n" +
                "\tLEFT JOIN sys_union un ON hd.reid = un.id\n" +
                "\tLEFT JOIN sys_club club ON hd.reid = club.id $condition");
        Cnd cnd = Cnd.NEW();
        // An activity already referenced by any activity_bx row is excluded, so each activity can
        // be claimed only once through this list.
        cnd.and(new Static("(SELECT count(1) from activity_bx bx WHERE bx.activity_id = hd.id) = 0 "));
        // Each group starts as "false", so a group whose role check fails adds nothing to the OR
        // below. A user with none of the roles gets no rows, and sysadmin skips the filter
        // entirely.
        SqlExpressionGroup exps1 = Cnd.exps(new Static("false"));
        SqlExpressionGroup exps2 = Cnd.exps(new Static("false"));
        SqlExpressionGroup exps3 = Cnd.exps(new Static("false"));
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            // 基层工会
            if (ShiroUtil.hasAnyRoles("A06,xghhdwy")) {
                // These roles see every type 1 activity.
                exps1 = new SqlExpressionGroup();
                exps1.and("hd.type", "=", 1);
            }
            // 院系
            if (ShiroUtil.hasAnyRoles("H04,gh08")) {
                // These roles see type 2 activities of their own union, from Vi.getUnionId().
                exps2 = new SqlExpressionGroup();
                exps2.and("hd.type", "=", 2);
                exps2.and("hd.reid", "=", Vi.getUnionId());
            }
            // 协会
            if (ShiroUtil.hasAnyRoles("H02")) {
                // H02 sees type 3 activities whose club has the current user as fzr.
                exps3 = new SqlExpressionGroup();
                exps3.and("hd.type", "=", 3);
                exps3.and(new Static(String.format("hd.reid in (SELECT club.id from sys_club club WHERE club.fzr = '%s')", ShiroUtil.getPrincipalProperty("id"))));
            }
            // The three groups are joined by OR, and the result is ANDed with the unclaimed rule
            // above.
            cnd.and(Cnd.NEW().where().or(exps1).or(exps2).or(exps3));
        }
        sql.setCondition(cnd);
        // Only the first page of 50 is fetched, and the list is returned without the paging data.
        return activityBxService.listPage(1, 50, sql).getList();
    }


}
