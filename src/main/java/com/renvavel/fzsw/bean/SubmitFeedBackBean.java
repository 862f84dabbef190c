package com.renvavel.fzsw.bean;

/**
 * The server's reply to a feedback: code 200 when it is stored.
 */
public class SubmitFeedBackBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
