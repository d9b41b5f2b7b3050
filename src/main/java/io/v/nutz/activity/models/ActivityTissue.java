/*
 * Maps one activity_tissue row for Nutz Dao: a generated String key and five plain columns. Column
 * names follow the field names by default, so unionId and clubId keep their camel case.
 * ActivityTissueService reaches these rows through ViService.
 */
package io.v.nutz.activity.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("activity_tissue")
public class ActivityTissue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Before insert, Nutz evaluates uuid() into id, so callers need not set a key for a new row.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String name;
    @Column
    private Integer type;
    @Column
    private String unionId;
    @Column
    private String clubId;
    @Column
    private String activityCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

}
