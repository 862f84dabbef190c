/*
 * Mutable record for one catalog entry: descriptive resource fields, local video download details
 * (path, size, progress, state code) and a selection flag, each exposed by an unchecked getter and
 * setter. equals and hashCode both use only resourceId. Lists and hash collections therefore treat
 * two entries with the same resourceId as one item, even when their download state differs.
 * toString prints only a subset of the fields.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;

public class CataLogBean implements Serializable {
    /**
     * Starts as "1" rather than null, so a bean built without a setter call already carries this
     * value.
     */
    private String coursePlayStatus = "1";
    private String id;
    private int orderNumber; // 排序
    private String resourceCover; // 封面
    private String resourceId; // 资源Id
    private String resourceName; // 名称
    private String resourceSummary; // 介绍
    private String resourceType; // 类型
    private String resourceUrl; // 链接
    private int playCount;
    /**
     * Display text that defaults to "0M"; the numeric byte count is kept separately in fileSize,
     * and nothing here keeps the two in step.
     */
    private String fileSizeS = "0M"; // 文件大小（文本）

    private long fileSize; // 文件大小（用于文件下载）
    private String videoPath; // 视频本地存储路径
    private long videoDownSize; // 视频下载大小
    private String bookType;
    private String timeLine;
    private String playProgress;

    /**
     * Separate from orderNumber. toString prints mOrder but not orderNumber, and neither field
     * affects equality.
     */
    private int mOrder;

    /**
     * Defaults to -1, which matches NO_CACHE, so a fresh entry reads as not downloaded until
     * setVideoState is called.
     */
    private int videoState = -1; // 视频下载中：0；视频下载完成：1；未下载：-1；下载出错：-2；
    private double videoDownProgress; // 视频下载进度；

    private String bookId;

    private double mCurrentRate = 0;

    /**
     * These are the values that videoState takes according to its field comment: DOWNLOADING 0,
     * DOWNLOAD_SUCCESS 1, NO_CACHE -1 and CONNECT_ERROR -2.
     */
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int NO_CACHE = -1;
    public static final int CONNECT_ERROR = -2;

    private boolean isSelected = false; // 选中状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getResourceCover() {
        return resourceCover;
    }

    public void setResourceCover(String resourceCover) {
        this.resourceCover = resourceCover;
    }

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

    public String getResourceSummary() {
        return resourceSummary;
    }

    public void setResourceSummary(String resourceSummary) {
        this.resourceSummary = resourceSummary;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getCoursePlayStatus() {
        return coursePlayStatus;
    }

    public void setCoursePlayStatus(String coursePlayStatus) {
        this.coursePlayStatus = coursePlayStatus;
    }

    public String getFileSizeS() {
        return fileSizeS;
    }

    public void setFileSizeS(String fileSizeS) {
        this.fileSizeS = fileSizeS;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getVideoDownSize() {
        return videoDownSize;
    }

    public void setVideoDownSize(long videoDownSize) {
        this.videoDownSize = videoDownSize;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getmOrder() {
        return mOrder;
    }

    public void setmOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    public int getVideoState() {
        return videoState;
    }

    /**
     * No range check is made: any int is stored, including values outside the four state
     * constants.
     */
    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public double getVideoDownProgress() {
        return videoDownProgress;
    }

    public void setVideoDownProgress(double videoDownProgress) {
        this.videoDownProgress = videoDownProgress;
    }

    public double getmCurrentRate() {
        return mCurrentRate;
    }

    public void setmCurrentRate(double mCurrentRate) {
        this.mCurrentRate = mCurrentRate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The field is named isSelected, but the accessors are isSelected and setSelected, so
     * bean-style introspection sees a boolean property called selected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(String timeLine) {
        this.timeLine = timeLine;
    }

    public String getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(String playProgress) {
        this.playProgress = playProgress;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    @Override
    public String toString() {
        // Lists the resource fields, status, sizes, path, order and download state. It leaves out
        // id, bookId, orderNumber, playCount, bookType, timeLine and playProgress, so two logged
        // beans may print alike yet differ in those fields.
        return "CataLogBean{" +
                "resourceCover='" + resourceCover + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceSummary='" + resourceSummary + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", coursePlayStatus='" + coursePlayStatus + '\'' +
                ", fileSizeS='" + fileSizeS + '\'' +
                ", fileSize=" + fileSize +
                "," + " videoDownSize=" + videoDownSize +
                ", videoPath='" + videoPath + '\'' +
                ", mOrder=" + mOrder +
                ", videoState=" + videoState +
                ", videoDownProgress=" + videoDownProgress +
                ", mCurrentRate=" + mCurrentRate +
                ", isSelected=" + isSelected +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means an instance of a subclass never
        // equals a plain CataLogBean, and the reverse holds too.
        if (o == null || getClass() != o.getClass()) return false;

        CataLogBean cataLogBean = (CataLogBean) o;

        // Only resourceId decides equality. Two beans with resourceId "a" are equal even if one
        // has videoState 1 and the other -1, so indexOf or contains matches the first such copy in
        // a list.
        return resourceId.equals(cataLogBean.getResourceId());
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal beans always produce the
        // same hash.
        return resourceId.hashCode();
    }
}
