/*
 * Pairs an int code with a list of CataLogBean entries. toString prints the list, which in turn
 * prints each entry through CataLogBean.toString, or "null" when no list was set.
 */
package com.renvavel.fzsw.bean;

import java.util.List;

public class CataLogParentBean {
    private int code;
    private List<CataLogBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CataLogBean> getData() {
        return data;
    }

    public void setData(List<CataLogBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CataLogParentBean{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
