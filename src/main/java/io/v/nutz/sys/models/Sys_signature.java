/*
 * Maps the sys_signature table, which holds one data string per generated id, and is saved through
 * SysSignatureService.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("sys_signature")
public class Sys_signature implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The no-argument constructor lets the Dao create instances when it reads rows. The other
     * constructor fills only data and leaves the id to uuid().
     */
    public Sys_signature() {
    }

    public Sys_signature(String data) {
        this.data = data;
    }

}
