/*
 * Holds one titled category section: its cover image, an int id that defaults to 0, and a list of
 * CateBean resources, all exposed through unchecked accessors. Because it is Serializable,
 * serializing it also writes resourceList, so at runtime that list and its CateBean elements must
 * be serializable.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;
import java.util.List;

public class SecondCateBean implements Serializable {
    private String advocateTitle; // 标题
    private String commentType; // 类型
    private String coverImg; // 封面
    private int id;
    private List<CateBean> resourceList;

    public String getAdvocateTitle() {
        return advocateTitle;
    }

    public void setAdvocateTitle(String advocateTitle) {
        this.advocateTitle = advocateTitle;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<CateBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<CateBean> resourceList) {
        this.resourceList = resourceList;
    }

    @Override
    public String toString() {
        // Prints every field; resourceList is rendered through the list's own toString, which
        // prints each CateBean in turn.
        return "SecondCateBean{" +
                "advocateTitle='" + advocateTitle + '\'' +
                ", commentType='" + commentType + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", id=" + id +
                ", resourceList=" + resourceList +
                '}';
    }
}
