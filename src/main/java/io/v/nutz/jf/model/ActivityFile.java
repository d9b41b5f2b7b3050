/*
 * Maps an activity_file row: a generated String key plus activity_id, name, url and time, all
 * String columns.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("activity_file")
public class ActivityFile implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * No Nutz link is declared here, so loading or deleting a file row never touches any activity
     * row. Finding the files for an activity takes a query on this column.
     */
    @Column
    private String activity_id;
    @Column
    private String name;
    @Column
    private String url;
    /**
     * time is kept as text, and the class applies no date format to it.
     */
    @Column
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
