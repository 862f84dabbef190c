/*
 * Serializable data holder with a getter and setter for each string field and no other logic.
 * Whoever fills it is responsible for its values, and any field left unset stays null.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;

/**
 * One book, album or course as the lists show it: its id, name, cover, author, summary and
 * bookType (11 pdf, 12 epub, 13 novel, 14 video, 15 and 17 audio).
 */
public class AppCommentItemBean implements Serializable {
    /**
     * The id handed on when a row is opened; XSRelativeVideoListAdapter passes it to
     * XSVideoPlayActivity.start.
     */
    private String resourceId;
    private String resourceName;
    /**
     * Loaded through Glide by XSRelativeVideoListAdapter; there, a null or empty value means the
     * default image is shown.
     */
    private String resourceCover;
    private String resourceIcon;
    private String resourceAuthor;
    private String resourceSummary;
    /**
     * Kept as text, unlike the int in SearchGoodsBean, so a check against a code must compare
     * strings, e.g. "15".equals(getBookType()).
     */
    private String bookType;
    private String catName;
    private String headType;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceCover() {
        return resourceCover;
    }

    public void setResourceCover(String resourceCover) {
        this.resourceCover = resourceCover;
    }

    public String getResourceIcon() {
        return resourceIcon;
    }

    public void setResourceIcon(String resourceIcon) {
        this.resourceIcon = resourceIcon;
    }

    public String getResourceAuthor() {
        return resourceAuthor;
    }

    public void setResourceAuthor(String resourceAuthor) {
        this.resourceAuthor = resourceAuthor;
    }

    public String getResourceSummary() {
        return resourceSummary;
    }

    public void setResourceSummary(String resourceSummary) {
        this.resourceSummary = resourceSummary;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getHeadType() {
        return headType;
    }

    public void setHeadType(String headType) {
        this.headType = headType;
    }
}
