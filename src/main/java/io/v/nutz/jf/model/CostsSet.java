/*
 * Maps a costs_set row that holds, for one year, two Float averages, union_avg and club_avg, under
 * a generated String key.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("costs_set")
public class CostsSet implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private Integer year;
    /**
     * Float keeps only about seven significant decimal digits, so a value such as 123456.789
     * cannot be held exactly.
     */
    @Column
    private Float union_avg;
    @Column
    private Float club_avg;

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

    public Float getUnion_avg() {
        return union_avg;
    }

    public void setUnion_avg(Float union_avg) {
        this.union_avg = union_avg;
    }

    public Float getClub_avg() {
        return club_avg;
    }

    public void setClub_avg(Float club_avg) {
        this.club_avg = club_avg;
    }

}
