/*
 * Pairs a filter's display name with its list of FilterBean options; both start null and are set
 * and read through unchecked accessors.
 */
package com.renvavel.fzsw.bean;

import java.util.List;

/**
 * 筛选内容
 */
public class FilterParentBean {
    private String metaName; // 筛选名字
    private List<FilterBean> metaList; // 筛选内容

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public List<FilterBean> getMetaList() {
        return metaList;
    }

    public void setMetaList(List<FilterBean> metaList) {
        this.metaList = metaList;
    }
}
