/*
 * Maps a jf_yjgh row keyed by a generated String, holding unionId, year and an Integer usedQuota,
 * with column names that keep the fields' camel case.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("jf_yjgh")
public class jf_yjgh implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String unionId;
    @Column
    private Integer year;
    /**
     * Unlike jf_club, this field has no explicit column name, so by default it maps to a usedQuota
     * column, not used_quota.
     */
    @Column
    private Integer usedQuota;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(Integer usedQuota) {
        this.usedQuota = usedQuota;
    }

}
