/*
 * Maps the sys_club_user table, where each row links a clubid to a userid with a status, and is
 * stored through the Dao.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("sys_club_user")
public class Sys_club_user implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The string key is generated from uuid() before insert.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String clubid;
    @Column
    private String userid;
    /**
     * Status is an Integer rather than an int, so an unset status is written as null instead of 0.
     */
    @Column
    private Integer status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClubid() {
        return clubid;
    }

    public void setClubid(String clubid) {
        this.clubid = clubid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
