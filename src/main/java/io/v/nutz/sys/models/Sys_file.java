/*
 * Maps the sys_file table: each row keeps a file's name and stored path plus a reid string, under
 * a generated string id.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("sys_file")
public class Sys_file implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key is filled from uuid() before insert.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * reid is a plain string column with no link declared here. ActivityBxService uses a field of
     * the same name on goods to hold the parent record's id.
     */
    @Column
    private String reid;
    @Column
    private String filename;
    @Column
    private String filepath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReid() {
        return reid;
    }

    public void setReid(String reid) {
        this.reid = reid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

}
