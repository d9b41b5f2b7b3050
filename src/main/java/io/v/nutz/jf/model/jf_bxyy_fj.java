/*
 * Maps a jf_bxyy_fj row: a generated key plus booking_id, name, url and time, all String columns.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("jf_bxyy_fj")
public class jf_bxyy_fj implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * booking_id carries no Nutz link annotation, so nothing here loads or deletes related rows
     * through it.
     */
    @Column
    private String booking_id;
    @Column
    private String name;
    /**
     * url and time are free text, and the class applies no format to either.
     */
    @Column
    private String url;
    @Column
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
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
