/*
 * Mutable record for one book or resource item: bibliographic fields, counts kept as strings,
 * related and classification lists, and shelf and download fields, each behind an unchecked getter
 * and setter. The download state sits in the public state field, which callers read and write
 * directly; the class constants name its values. equals and hashCode compare only id, so
 * collections treat items with the same id as one. The nested ClassifyData holds a single
 * classification's id and name.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;
import java.util.List;

import com.renvavel.fzsw.bean.CateBean.ClassifyData;

public class GoodsBean implements Serializable {

    /**
     * Fixed at 1L, so Java serialization accepts stored forms across compatible builds. Fields
     * added later read back with their Java default values, and removed fields are ignored.
     */
    private static final long serialVersionUID = 1L;
    // 状态 0正在下载 1下载完成 2未下载
    public int state = 0;
    private String ISBN;
    private String author;
    private String coverImg;// 图片地址
    private String fileUrl;// 文件地址
    private String id;
    private String name;
    private String publisher;
    private String space1;
    private String summary;
    private String type;
    private List<AppCommentItemBean> relatedList;// 相关推荐
    private long readTime;
    private List<ClassifyData> classifications;// 分类
    private String progress; // 进度
    /**
     * Starts at 1 rather than 0, so a bean built without a call to setSfgm carries that value.
     */
    private int sfgm = 1;
    /**
     * commentCount, favoriteCount, readCount and startNum are Strings, so any arithmetic or
     * numeric sorting needs parsing first. Compared as text, "10" sorts before "9".
     */
    private String commentCount;
    private String favoriteCount;
    private String readCount;
    private String startNum;
    private String bookType;
    /**
     * downLoadNum, bookcase and orderType are ints that default to 0, and none of them appears in
     * toString.
     */
    private int downLoadNum;

    private String catName; // 分类目录名字

    private int bookcase;

    /**
     * A String rather than a boolean, so it holds whatever text the setter was given.
     */
    private String isAddShelf; // 是否加入书架

    private String wordCount;
    private int orderType; // 排序方式

    private String shareUrl;

    /**
     * Kept as a String, separate from the int state field; nothing here updates one when the other
     * changes.
     */
    private String mDownloadProgress;
    private String playOrder;

    @Override
    public boolean equals(Object obj) {
        GoodsBean goodsBean = (GoodsBean) obj;
        // With a null id, the other bean counts as equal only if its id is also null. Otherwise
        // the ids are compared with String.equals, so "7" matches "7" but not "07".
        if (this.id == null) {
            if (goodsBean.getId() != null) {
                return false;
            } else {
                return true;
            }
        } else {
            return this.id.equals(goodsBean.getId());
        }

    }

    /**
     * By id only, as equals compares, so equal beans hash alike; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getISBN() {
        return ISBN;
    }

    /**
     * The parameter iSBN is assigned to ISBN without "this.", which works because the two names
     * differ in case.
     */
    public void setISBN(String iSBN) {
        ISBN = iSBN;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSpace1() {
        return space1;
    }

    public void setSpace1(String space1) {
        this.space1 = space1;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<ClassifyData> getClassifications() {
        return classifications;
    }

    public void setClassifications(List<ClassifyData> classifications) {
        this.classifications = classifications;
    }

    public int getSfgm() {
        return sfgm;
    }

    public void setSfgm(int sfgm) {
        this.sfgm = sfgm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public List<AppCommentItemBean> getRelatedList() {
        return relatedList;
    }

    /**
     * Stores the given list reference; toString prints the whole list through the list's own
     * toString.
     */
    public void setRelatedList(List<AppCommentItemBean> relatedList) {
        this.relatedList = relatedList;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getStartNum() {
        return startNum;
    }

    public void setStartNum(String startNum) {
        this.startNum = startNum;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getIsAddShelf() {
        return isAddShelf;
    }

    public void setIsAddShelf(String isAddShelf) {
        this.isAddShelf = isAddShelf;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public String getmDownloadProgress() {
        return mDownloadProgress;
    }

    public void setmDownloadProgress(String mDownloadProgress) {
        this.mDownloadProgress = mDownloadProgress;
    }

    /**
     * A static nested class, so it needs no enclosing GoodsBean instance, and it is Serializable
     * in its own right. Both fields start null.
     */
    public static class ClassifyData implements Serializable {
        private String colId;

        private String colName;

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
    }

    public String getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(String playOrder) {
        this.playOrder = playOrder;
    }

    public int getDownLoadNum() {
        return downLoadNum;
    }

    public void setDownLoadNum(int downLoadNum) {
        this.downLoadNum = downLoadNum;
    }

    public int getBookcase() {
        return bookcase;
    }

    public void setBookcase(int bookcase) {
        this.bookcase = bookcase;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public String toString() {
        // Prints most fields, including the related and classification lists in full. It leaves
        // out downLoadNum, bookcase, orderType and shareUrl.
        return "GoodsBean{" +
                "state=" + state +
                ", ISBN='" + ISBN + '\'' +
                ", author='" + author + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", space1='" + space1 + '\'' +
                ", summary='" + summary + '\'' +
                ", type='" + type + '\'' +
                ", relatedList=" + relatedList +
                ", readTime=" + readTime +
                ", classifications=" + classifications +
                ", progress='" + progress + '\'' +
                ", sfgm=" + sfgm +
                ", commentCount='" + commentCount + '\'' +
                ", favoriteCount='" + favoriteCount + '\'' +
                ", readCount='" + readCount + '\'' +
                ", startNum='" + startNum + '\'' +
                ", bookType='" + bookType + '\'' +
                ", catName='" + catName + '\'' +
                ", isAddShelf='" + isAddShelf + '\'' +
                ", wordCount='" + wordCount + '\'' +
                ", mDownloadProgress='" + mDownloadProgress + '\'' +
                ", playOrder='" + playOrder + '\'' +
                '}';
    }

    /**
     * Values for the public state field: DOWNLOADING 0, DOWNLOAD_SUCCESS 1 and DOWNLOAD_UN 2,
     * matching the field's comment, plus CONNECT_ERROR -2. state starts at 0, which equals
     * DOWNLOADING, and nothing checks assignments against this set.
     */
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_UN = 2;
    public static final int CONNECT_ERROR = -2;
}
