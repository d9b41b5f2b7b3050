/*
 * Maps a jf_bxyy row for Nutz Dao. It holds a generated key, booking_person_id,
 * booking_person_phone and booking_time, and the rei_ columns. It also holds an Integer
 * audit_status and the chairman_ and finance_ groups, each with an id, an opinion and a time.
 * Every column except audit_status is a String, and column names follow the field names by
 * default.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("jf_bxyy")
public class jf_bxyy implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nutz fills id from uuid() before insert.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String booking_person_id;
    /**
     * booking_person_phone is text, so leading zeros and a leading + are kept, and the class
     * checks no format.
     */
    @Column
    private String booking_person_phone;
    @Column
    private String booking_time;
    @Column
    private String rei_matter;
    /**
     * rei_money is text, so sums need parsing first, e.g. new BigDecimal("12.50"). A blank or null
     * value fails to parse.
     */
    @Column
    private String rei_money;
    @Column
    private String rei_card_number;
    /**
     * audit_status is a boxed Integer with no default, so a new object holds null, and the class
     * defines no status values.
     */
    @Column
    private Integer audit_status;
    /**
     * The chairman_ and finance_ groups each keep an id, an opinion and a time in three String
     * columns. They are set independently of audit_status.
     */
    @Column
    private String chairman_id;
    @Column
    private String chairman_opinion;
    @Column
    private String chairman_time;
    @Column
    private String finance_id;
    @Column
    private String finance_opinion;
    @Column
    private String finance_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBooking_person_id() {
        return booking_person_id;
    }

    public void setBooking_person_id(String booking_person_id) {
        this.booking_person_id = booking_person_id;
    }

    public String getBooking_person_phone() {
        return booking_person_phone;
    }

    public void setBooking_person_phone(String booking_person_phone) {
        this.booking_person_phone = booking_person_phone;
    }

    public String getBooking_time() {
        return booking_time;
    }

    public void setBooking_time(String booking_time) {
        this.booking_time = booking_time;
    }

    public String getRei_matter() {
        return rei_matter;
    }

    public void setRei_matter(String rei_matter) {
        this.rei_matter = rei_matter;
    }

    public String getRei_money() {
        return rei_money;
    }

    public void setRei_money(String rei_money) {
        this.rei_money = rei_money;
    }

    public String getRei_card_number() {
        return rei_card_number;
    }

    public void setRei_card_number(String rei_card_number) {
        this.rei_card_number = rei_card_number;
    }

    /**
     * Unboxing this into an int throws NullPointerException while audit_status is null.
     */
    public Integer getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(Integer audit_status) {
        this.audit_status = audit_status;
    }

    public String getChairman_id() {
        return chairman_id;
    }

    public void setChairman_id(String chairman_id) {
        this.chairman_id = chairman_id;
    }

    public String getChairman_opinion() {
        return chairman_opinion;
    }

    public void setChairman_opinion(String chairman_opinion) {
        this.chairman_opinion = chairman_opinion;
    }

    public String getChairman_time() {
        return chairman_time;
    }

    public void setChairman_time(String chairman_time) {
        this.chairman_time = chairman_time;
    }

    public String getFinance_id() {
        return finance_id;
    }

    /**
     * This setter, like the others, assigns the value as given with no null or blank check.
     */
    public void setFinance_id(String finance_id) {
        this.finance_id = finance_id;
    }

    public String getFinance_opinion() {
        return finance_opinion;
    }

    public void setFinance_opinion(String finance_opinion) {
        this.finance_opinion = finance_opinion;
    }

    public String getFinance_time() {
        return finance_time;
    }

    public void setFinance_time(String finance_time) {
        this.finance_time = finance_time;
    }

}
