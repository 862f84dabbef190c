/*
 * Serializable holder of a book's fields, made of plain getters and setters. The chapter list
 * starts empty and its setter stores a copy, turning null into an empty list, so these methods
 * never hand out a null list.
 */
package com.renvavel.reader.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A novel handed to the reader: its id, cover, author, title and, when known, its chapters.
 */
public class CollBookBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _id;
    private String cover;
    private String author;
    private String title;
    /**
     * Starts empty so a book built without chapters reports an empty list rather than null.
     */
    private List<BookChapterBean> bookChapters = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        // The copy keeps later changes to the caller's list out of this book; the getter, though,
        // returns this live list.
        this.bookChapters = bookChapters == null ? new ArrayList<BookChapterBean>() : new ArrayList<>(bookChapters);
    }
}
