/*
 * Holds one car brand as an ORMLite-mapped, serializable record with a string primary key, an
 * index string and a name, each with a getter and setter; toString joins the three with " : ".
 */
package com.veltanor.autobang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CarBrandInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Evaluates to "CarBrandInfo", the class's simple name.
     */
    public static final String TAB_NAME = CarBrandInfo.class.getSimpleName();

    /**
     * Has no DatabaseField annotation, so it is not stored in the table, but Java serialization
     * still carries it.
     */
    public boolean isFirst = false;

    @DatabaseField(id = true)
    public String id;

    @DatabaseField(defaultValue = "")
    public String index_;

    @DatabaseField(defaultValue = "")
    public String name_;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getIndex_() {
        return index_;
    }

    public void setIndex_(String index_) {
        this.index_ = index_;
    }

    @Override
    public String toString() {
        // Null fields print as "null", e.g. "12 : null : A".
        return id + " : " + name_ + " : " + index_;
    }

}
