/*
 * Maps a jf_club row for both Nutz Dao and easypoi. Fields with @Excel become sheet columns under
 * the given headers. id, club_id, the used quota, reason and state have no @Excel and stay out of
 * sheets. Column names follow the field names by default, except usedQuota.
 */
package io.v.nutz.jf.model;

import cn.afterturn.easypoi.excel.annotation.Excel;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("jf_club")
public class jf_club implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String club_id;
    @Column
    @Excel(name = "年度")
    private Integer year;
    @Column
    @Excel(name = "协会名称")
    private String history_clubname;
    /**
     * history_member is a Float, so whole member counts are held as values such as 12.0.
     */
    @Column
    @Excel(name = "会员人数")
    private Float history_member;
    @Column
    @Excel(name = "人均经费")
    private Float history_club_avg;
    /**
     * Comparing total_quota with the Integer used quota promotes the Integer to float, e.g.
     * 1200.5f - 500 gives 700.5f.
     */
    @Column
    @Excel(name = "分配总额度")
    private Float total_quota;
    // modifyJf 按 usedQuota 更新，台账与重算按 used_quota 读写，同一列
    @Column("used_quota")
    private Integer usedQuota;
    @Column
    private String reason;
    @Column
    // 新建的分配未下发（0），issue 只下发 state < 1 的行
    private Integer state = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClub_id() {
        return club_id;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getHistory_clubname() {
        return history_clubname;
    }

    public void setHistory_clubname(String history_clubname) {
        this.history_clubname = history_clubname;
    }

    public Float getHistory_member() {
        return history_member;
    }

    public void setHistory_member(Float history_member) {
        this.history_member = history_member;
    }

    public Float getHistory_club_avg() {
        return history_club_avg;
    }

    public void setHistory_club_avg(Float history_club_avg) {
        this.history_club_avg = history_club_avg;
    }

    public Float getTotal_quota() {
        return total_quota;
    }

    public void setTotal_quota(Float total_quota) {
        this.total_quota = total_quota;
    }

    /**
     * The accessors are named after the column, not the field, so getUsed_quota and setUsed_quota
     * are the only way to reach usedQuota from outside.
     */
    public Integer getUsed_quota() {
        return usedQuota;
    }

    public void setUsed_quota(Integer used_quota) {
        this.usedQuota = used_quota;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * A fresh object reports 0 here, not null, because of the field initializer, though
     * setState(null) can still make it null.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
