/*
 * Maps a jf_use row: a generated key, adjust_id and apply_id, a project text, an Integer
 * adjust_money, and adjust_person and adjust_time as text.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("jf_use")
public class jf_use implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * No Nutz link annotations are declared, so adjust_id and apply_id are plain values, and the
     * code that sets them must keep them pointing at existing rows.
     */
    @Column
    private String adjust_id;
    @Column
    private String apply_id;
    @Column
    private String project;
    /**
     * adjust_money is a whole-number Integer, so a fractional amount such as 12.5 cannot be stored
     * as is.
     */
    @Column
    private Integer adjust_money;
    @Column
    private String adjust_person;
    @Column
    private String adjust_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdjust_id() {
        return adjust_id;
    }

    public void setAdjust_id(String adjust_id) {
        this.adjust_id = adjust_id;
    }

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    /**
     * Unboxing this into an int throws NullPointerException while adjust_money is null.
     */
    public Integer getAdjust_money() {
        return adjust_money;
    }

    public void setAdjust_money(Integer adjust_money) {
        this.adjust_money = adjust_money;
    }

    public String getAdjust_person() {
        return adjust_person;
    }

    public void setAdjust_person(String adjust_person) {
        this.adjust_person = adjust_person;
    }

    public String getAdjust_time() {
        return adjust_time;
    }

    public void setAdjust_time(String adjust_time) {
        this.adjust_time = adjust_time;
    }

}
