/*
 * Plain holder for one task row: every field is a String with a getter and setter, so callers read
 * integral or compare status as text themselves.
 */
package com.renvavel.fzsw.bean;

/**
 * A task of the older task list: what it asks, its reward, its button and its page.
 */
public class TaskBean {
    private String title;
    private String content;
    /**
     * The label of the task's button, kept apart from the title and content text.
     */
    private String buttontitle;
    private String integral;
    private String status;
    /**
     * The page the task's button leads to, stored as given with no check.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtontitle() {
        return buttontitle;
    }

    public void setButtontitle(String buttontitle) {
        this.buttontitle = buttontitle;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
