/*
 * Maps the sys_club table: a string-keyed row with name, code and fzr columns, read and written
 * through SysClubService and the Dao.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("sys_club")
public class Sys_club implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The primary key is a string filled from the uuid() expression before insert, so callers do
     * not have to set it.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String name;
    @Column
    private String code;
    @Column
    private String fzr;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFzr() {
        return fzr;
    }

    public void setFzr(String fzr) {
        this.fzr = fzr;
    }

}
