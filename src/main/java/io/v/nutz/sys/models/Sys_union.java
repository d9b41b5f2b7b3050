/*
 * Maps the sys_union table, holding a union's name and code under a string key, and is read and
 * written through SysUnionService.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("sys_union")
public class Sys_union implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key is generated from the uuid() expression before insert when the row is saved.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String unionname;
    @Column
    private String unioncode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnionname() {
        return unionname;
    }

    public void setUnionname(String unionname) {
        this.unionname = unionname;
    }

    public String getUnioncode() {
        return unioncode;
    }

    public void setUnioncode(String unioncode) {
        this.unioncode = unioncode;
    }

}
