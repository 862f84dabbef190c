/*
 * Plain holder of an invited friend's name and avatar string, each with a getter and setter; unset
 * fields stay null and nothing here checks them.
 */
package com.renvavel.fzsw.bean;

/**
 * A friend the user invited: name and avatar.
 */
public class FriendBean {
    private String userName;
    private String userIcon;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
