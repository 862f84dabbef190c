/*
 * Plain holder for one search result, with a getter and setter per field and no checks, so any
 * string left unset stays null.
 */
package com.renvavel.fzsw.bean;

/**
 * One search hit from selectBook: id, name, authors, summary, cover and bookType (13 novel,
 * 14 video, 15 and 17 audio, 11 pdf, 12 epub).
 */
public class SearchGoodsBean {
    private String bookId;
    private String bookName;
    private String bookAuthors;
    private String bookSummary;
    private String coverUrl;
    /**
     * An int here, unlike the string bookType of AppCommentItemBean, so it is compared with
     * numbers such as 14. A missing value reads as 0, which matches none of the listed codes.
     */
    private int bookType;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public String getBookSummary() {
        return bookSummary;
    }

    public void setBookSummary(String bookSummary) {
        this.bookSummary = bookSummary;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }
}
