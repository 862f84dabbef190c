/*
 * Mutable holder for one titled group of app comment entries: display fields plus appCommentList
 * of AppCommentItemBean, each read and written through a plain getter and setter with no checks.
 * Because it is Serializable, serializing it also writes appCommentList, so at runtime that list
 * and its items must be serializable too.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;
import java.util.List;

public class AppCommentBean implements Serializable {
    private String commentType; // 类型
    private String advocateTitle; // 标题
    private String coverImg; // 封面
    /**
     * Held as a String, while the contentShow flag below is an int, so the two show flags cannot
     * be set or compared through the same type.
     */
    private String bannerShow;
    /**
     * id and contentShow start at 0, and every reference field starts at null until a setter runs.
     * No equals is defined, so two beans with the same id are unequal unless they are the same
     * object.
     */
    private int id;
    private String appId;
    private String assistantTitle;
    private List<AppCommentItemBean> appCommentList;
    private int contentShow;

    public String getAdvocateTitle() {
        return advocateTitle;
    }

    public void setAdvocateTitle(String advocateTitle) {
        this.advocateTitle = advocateTitle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAssistantTitle() {
        return assistantTitle;
    }

    public void setAssistantTitle(String assistantTitle) {
        this.assistantTitle = assistantTitle;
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

    public List<AppCommentItemBean> getAppCommentList() {
        return appCommentList;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getAppCommentList.
     */
    public void setAppCommentList(List<AppCommentItemBean> appCommentList) {
        this.appCommentList = appCommentList;
    }

    public int getContentShow() {
        return contentShow;
    }

    public void setContentShow(int contentShow) {
        this.contentShow = contentShow;
    }

    public String getBannerShow() {
        return bannerShow;
    }

    public void setBannerShow(String bannerShow) {
        this.bannerShow = bannerShow;
    }


}
