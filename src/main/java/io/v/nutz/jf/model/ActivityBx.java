/*
 * Maps one activity_bx row for Nutz Dao. It has a generated String key, year and activity_type as
 * Integers, activity_money as a Double, and every other column as a String named by default
 * exactly like its field. After the applicant and activity columns come six stage groups:
 * association_principal, division_chairman, accounting, confirm_trade, union_chairman and
 * union_cashier. Each group ends with _time and _idea columns. The goods list has no @Column, so
 * the table mapping leaves it out. It lives only on the Java object, where Java serialization
 * still includes it because it is not transient.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;
import java.util.List;

@Table("activity_bx")
public class ActivityBx implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Before insert, Nutz evaluates uuid() into id, so a new row needs no key from the caller.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * year and activity_type are boxed Integers, so an object never given them holds null rather
     * than 0.
     */
    @Column
    private Integer year;
    @Column
    private Integer activity_type;
    /**
     * state_id is a String, so Java code must compare it with equals. Using == on two equal
     * strings read separately can yield false.
     */
    @Column
    private String state_id;
    /**
     * apply_time, like every time column here, is a String, so this class enforces no date format.
     */
    @Column
    private String apply_time;
    /**
     * user_id, user_name and user_signature are independent columns, and nothing here keeps the
     * name in step with the id.
     */
    @Column
    private String user_id;
    @Column
    private String user_name;
    @Column
    private String user_signature;
    /**
     * No Nutz link annotation ties activity_id to another table, so nothing is loaded or cascaded
     * through it.
     */
    @Column
    private String activity_id;
    @Column
    private String activity_name;
    @Column
    private String activity_time;
    /**
     * activity_number and activity_card_number are Strings, so leading zeros survive, e.g. "007"
     * stays "007" instead of becoming 7.
     */
    @Column
    private String activity_number;
    /**
     * activity_money uses binary floating point. In Java, 0.1 + 0.2 gives 0.30000000000000004, and
     * totals built from this field carry such error.
     */
    @Column
    private Double activity_money;
    @Column
    private String activity_card_number;
    @Column
    private String venue;
    /**
     * activity_content and files are free text, and this class checks neither length nor format.
     */
    @Column
    private String activity_content;
    @Column
    private String files;
    /**
     * The association_principal group keys on _id and adds association_principalSign_id, whose
     * mixed case survives in the default column name.
     */
    @Column
    private String association_principal_id;
    @Column
    private String association_principal_time;
    @Column
    private String association_principal_idea;
    @Column
    private String association_principalSign_id;
    /**
     * Each of the next five stages uses four String columns: the bare stage name, then _name,
     * _time and _idea. Adding a stage means repeating that set of fields and accessors.
     */
    @Column
    private String division_chairman;
    @Column
    private String division_chairman_name;
    @Column
    private String division_chairman_time;
    @Column
    private String division_chairman_idea;
    /**
     * accounting follows the same four-column pattern as division_chairman.
     */
    @Column
    private String accounting;
    @Column
    private String accounting_name;
    @Column
    private String accounting_time;
    @Column
    private String accounting_idea;
    @Column
    private String confirm_trade;
    @Column
    private String confirm_trade_name;
    @Column
    private String confirm_trade_time;
    @Column
    private String confirm_trade_idea;
    /**
     * union_chairman and union_cashier close the list with the same four columns each.
     */
    @Column
    private String union_chairman;
    @Column
    private String union_chairman_name;
    @Column
    private String union_chairman_time;
    @Column
    private String union_chairman_idea;
    @Column
    private String union_cashier;
    @Column
    private String union_cashier_name;
    @Column
    private String union_cashier_time;
    @Column
    private String union_cashier_idea;
    private List<Goods> goods;

    /**
     * Returns null on a new object until Nutz fills the key during insert.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * The activity_type accessors pass the Integer through unchanged, and this class defines no
     * allowed values.
     */
    public Integer getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(Integer activity_type) {
        this.activity_type = activity_type;
    }

    /**
     * May return null on a fresh object, because state_id has no default, unlike the state field
     * of jf_club.
     */
    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_signature() {
        return user_signature;
    }

    public void setUser_signature(String user_signature) {
        this.user_signature = user_signature;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_time() {
        return activity_time;
    }

    public void setActivity_time(String activity_time) {
        this.activity_time = activity_time;
    }

    public String getActivity_number() {
        return activity_number;
    }

    public void setActivity_number(String activity_number) {
        this.activity_number = activity_number;
    }

    /**
     * Returns the boxed Double. Unboxing it to double throws NullPointerException while the field
     * is null.
     */
    public Double getActivity_money() {
        return activity_money;
    }

    /**
     * Accepts null, which leaves the amount unset rather than 0.
     */
    public void setActivity_money(Double activity_money) {
        this.activity_money = activity_money;
    }

    public String getActivity_card_number() {
        return activity_card_number;
    }

    public void setActivity_card_number(String activity_card_number) {
        this.activity_card_number = activity_card_number;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getActivity_content() {
        return activity_content;
    }

    public void setActivity_content(String activity_content) {
        this.activity_content = activity_content;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getAssociation_principal_id() {
        return association_principal_id;
    }

    public void setAssociation_principal_id(String association_principal_id) {
        this.association_principal_id = association_principal_id;
    }

    public String getAssociation_principal_time() {
        return association_principal_time;
    }

    public void setAssociation_principal_time(String association_principal_time) {
        this.association_principal_time = association_principal_time;
    }

    public String getAssociation_principal_idea() {
        return association_principal_idea;
    }

    public void setAssociation_principal_idea(String association_principal_idea) {
        this.association_principal_idea = association_principal_idea;
    }

    /**
     * The accessor keeps the field's mixed case: getAssociation_principalSign_id, not
     * getAssociation_principal_sign_id.
     */
    public String getAssociation_principalSign_id() {
        return association_principalSign_id;
    }

    public void setAssociation_principalSign_id(String association_principalSign_id) {
        this.association_principalSign_id = association_principalSign_id;
    }

    public String getDivision_chairman() {
        return division_chairman;
    }

    public void setDivision_chairman(String division_chairman) {
        this.division_chairman = division_chairman;
    }

    public String getDivision_chairman_name() {
        return division_chairman_name;
    }

    public void setDivision_chairman_name(String division_chairman_name) {
        this.division_chairman_name = division_chairman_name;
    }

    public String getDivision_chairman_time() {
        return division_chairman_time;
    }

    public void setDivision_chairman_time(String division_chairman_time) {
        this.division_chairman_time = division_chairman_time;
    }

    public String getDivision_chairman_idea() {
        return division_chairman_idea;
    }

    public void setDivision_chairman_idea(String division_chairman_idea) {
        this.division_chairman_idea = division_chairman_idea;
    }

    public String getAccounting() {
        return accounting;
    }

    public void setAccounting(String accounting) {
        this.accounting = accounting;
    }

    public String getAccounting_name() {
        return accounting_name;
    }

    public void setAccounting_name(String accounting_name) {
        this.accounting_name = accounting_name;
    }

    public String getAccounting_time() {
        return accounting_time;
    }

    public void setAccounting_time(String accounting_time) {
        this.accounting_time = accounting_time;
    }

    public String getAccounting_idea() {
        return accounting_idea;
    }

    public void setAccounting_idea(String accounting_idea) {
        this.accounting_idea = accounting_idea;
    }

    public String getConfirm_trade() {
        return confirm_trade;
    }

    public void setConfirm_trade(String confirm_trade) {
        this.confirm_trade = confirm_trade;
    }

    public String getConfirm_trade_name() {
        return confirm_trade_name;
    }

    public void setConfirm_trade_name(String confirm_trade_name) {
        this.confirm_trade_name = confirm_trade_name;
    }

    public String getConfirm_trade_time() {
        return confirm_trade_time;
    }

    public void setConfirm_trade_time(String confirm_trade_time) {
        this.confirm_trade_time = confirm_trade_time;
    }

    public String getConfirm_trade_idea() {
        return confirm_trade_idea;
    }

    public void setConfirm_trade_idea(String confirm_trade_idea) {
        this.confirm_trade_idea = confirm_trade_idea;
    }

    public String getUnion_chairman() {
        return union_chairman;
    }

    public void setUnion_chairman(String union_chairman) {
        this.union_chairman = union_chairman;
    }

    public String getUnion_chairman_name() {
        return union_chairman_name;
    }

    public void setUnion_chairman_name(String union_chairman_name) {
        this.union_chairman_name = union_chairman_name;
    }

    public String getUnion_chairman_time() {
        return union_chairman_time;
    }

    public void setUnion_chairman_time(String union_chairman_time) {
        this.union_chairman_time = union_chairman_time;
    }

    public String getUnion_chairman_idea() {
        return union_chairman_idea;
    }

    public void setUnion_chairman_idea(String union_chairman_idea) {
        this.union_chairman_idea = union_chairman_idea;
    }

    public String getUnion_cashier() {
        return union_cashier;
    }

    public void setUnion_cashier(String union_cashier) {
        this.union_cashier = union_cashier;
    }

    public String getUnion_cashier_name() {
        return union_cashier_name;
    }

    public void setUnion_cashier_name(String union_cashier_name) {
        this.union_cashier_name = union_cashier_name;
    }

    public String getUnion_cashier_time() {
        return union_cashier_time;
    }

    public void setUnion_cashier_time(String union_cashier_time) {
        this.union_cashier_time = union_cashier_time;
    }

    public String getUnion_cashier_idea() {
        return union_cashier_idea;
    }

    public void setUnion_cashier_idea(String union_cashier_idea) {
        this.union_cashier_idea = union_cashier_idea;
    }

    /**
     * Returns the list object itself, not a copy, so changes made through it show on this
     * ActivityBx.
     */
    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * Stores the given reference, so later edits by the caller show through getGoods.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

}
