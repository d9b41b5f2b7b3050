/*
 * Maps the sys_user account table. ShiroRealm fetches a row by loginname, keeps the whole object
 * as the session principal and checks password against it, and ShiroUtil reads id back from that
 * principal.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("sys_user")
public class Sys_user implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String loginname;
    @Column
    private String username;
    /**
     * Compared, by the matcher set in ShiroRealm, with a single unsalted SHA-256 hex digest of the
     * entered password.
     */
    @Column
    private String password;
    @Column
    private String unitid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

}
