package com.renvavel.reader.model.bean;

import java.io.Serializable;

/**
 * One chapter of a novel: its id, the book it belongs to, its title and the link of its text.
 */
public class BookChapterBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String bookId;
    private String title;
    private String link;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
