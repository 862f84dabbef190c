/*
 * Plain holder for one news item. All 25 fields are Strings that start null, and each has a
 * matching getter and setter that stores or returns the value unchanged. There is no equals,
 * hashCode or toString, and the class is not Serializable. As a result, two instances with the
 * same newId are distinct objects to collections, and logging one prints only the default
 * class-and-hash text.
 */
package com.renvavel.fzsw.bean;

public class NewsBean {
    private String newsImgUrl;
    /**
     * Times, state flags, sequence values and counts in this class are all text, so any date or
     * numeric handling must parse them first. Compared as text, a seqValue of "10" sorts before
     * "9".
     */
    private String newTime;
    private String newId;
    private String newSummary;
    private String newSubtitle;
    private String newTitle;
    private String newsKeys;
    /**
     * Field and accessor names are kept exactly as written, such as newsSate and category_name, so
     * property-based mappers see those spellings as the property names.
     */
    private String newsSate;
    private String newsTopState;
    private String newsTopIcon;
    private String newsCheckStatus;
    private String newsExpiredTime;
    private String newsURL;
    private String padAdType;
    private String padAdUrl;
    private String groupId;
    /**
     * isipad is text too, so a flag stored here is compared as a string, not tested as a boolean.
     */
    private String isipad;
    private String category;
    private String category_name;
    private String seqValue;
    private String newJspPath;
    private String allowdown;
    private String author;
    private String newsSource;
    /**
     * Despite its name this is a single String, not a collection: setList takes text and getList
     * returns it.
     */
    private String list;

    public String getAllowdown() {
        return allowdown;
    }

    public void setAllowdown(String allowdown) {
        this.allowdown = allowdown;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIsipad() {
        return isipad;
    }

    public void setIsipad(String isipad) {
        this.isipad = isipad;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    /**
     * newId is the only id-like field, but nothing in this class uses it for equality or hashing.
     */
    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getNewJspPath() {
        return newJspPath;
    }

    public void setNewJspPath(String newJspPath) {
        this.newJspPath = newJspPath;
    }

    public String getNewSubtitle() {
        return newSubtitle;
    }

    public void setNewSubtitle(String newSubtitle) {
        this.newSubtitle = newSubtitle;
    }

    public String getNewSummary() {
        return newSummary;
    }

    public void setNewSummary(String newSummary) {
        this.newSummary = newSummary;
    }

    public String getNewTime() {
        return newTime;
    }

    public void setNewTime(String newTime) {
        this.newTime = newTime;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public String getNewsCheckStatus() {
        return newsCheckStatus;
    }

    public void setNewsCheckStatus(String newsCheckStatus) {
        this.newsCheckStatus = newsCheckStatus;
    }

    /**
     * The expiry is a String, like newTime, so checking whether an item has expired means parsing
     * the text first; nothing here does that.
     */
    public String getNewsExpiredTime() {
        return newsExpiredTime;
    }

    public void setNewsExpiredTime(String newsExpiredTime) {
        this.newsExpiredTime = newsExpiredTime;
    }

    public String getNewsImgUrl() {
        return newsImgUrl;
    }

    public void setNewsImgUrl(String newsImgUrl) {
        this.newsImgUrl = newsImgUrl;
    }

    public String getNewsKeys() {
        return newsKeys;
    }

    public void setNewsKeys(String newsKeys) {
        this.newsKeys = newsKeys;
    }

    public String getNewsSate() {
        return newsSate;
    }

    public void setNewsSate(String newsSate) {
        this.newsSate = newsSate;
    }

    public String getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    /**
     * newsTopIcon is read and written separately from newsTopState, so setting one leaves the
     * other unchanged.
     */
    public String getNewsTopIcon() {
        return newsTopIcon;
    }

    public void setNewsTopIcon(String newsTopIcon) {
        this.newsTopIcon = newsTopIcon;
    }

    public String getNewsTopState() {
        return newsTopState;
    }

    public void setNewsTopState(String newsTopState) {
        this.newsTopState = newsTopState;
    }

    public String getNewsURL() {
        return newsURL;
    }

    public void setNewsURL(String newsURL) {
        this.newsURL = newsURL;
    }

    public String getPadAdType() {
        return padAdType;
    }

    public void setPadAdType(String padAdType) {
        this.padAdType = padAdType;
    }

    public String getPadAdUrl() {
        return padAdUrl;
    }

    public void setPadAdUrl(String padAdUrl) {
        this.padAdUrl = padAdUrl;
    }

    public String getSeqValue() {
        return seqValue;
    }

    public void setSeqValue(String seqValue) {
        this.seqValue = seqValue;
    }

}
