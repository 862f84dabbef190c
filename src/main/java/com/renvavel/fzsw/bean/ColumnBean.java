/*
 * Plain serializable holder for one column's id, name and icon. Each field is reached only through
 * its getter and setter, and there are no checks, so an unset field stays null.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;

/**
 * A column of the bookstore: its id, name and icon.
 */
public class ColumnBean implements Serializable {
    private String colId;
    private String colName;
    private String icon;

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
