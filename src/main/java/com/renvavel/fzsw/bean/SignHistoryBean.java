package com.renvavel.fzsw.bean;

/**
 * A day the user signed in, as "yyyy-MM-dd HH:mm:ss".
 */
public class SignHistoryBean {
    private String addtime;

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
