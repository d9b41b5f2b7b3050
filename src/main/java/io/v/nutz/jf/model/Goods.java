/*
 * Maps a goods row: a generated key, a reid column, a name and a Double price.
 */
package io.v.nutz.jf.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.*;

@Table("goods")
public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * No Nutz link annotation is declared on reid, so loading a Goods row never loads any row it
     * refers to, and deleting one cascades nothing.
     */
    @Column
    private String reid;
    @Column
    private String name;
    @Column
    private Double price;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

}
