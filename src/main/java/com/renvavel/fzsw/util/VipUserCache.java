/*
 * Stores the logged-in user's fields as strings in a private SharedPreferences file, one key per
 * field. Every getter returns "" for a missing key, and clean() removes every key at once.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept on the device. An empty user id means nobody is logged in.
 */
public class VipUserCache {
    /**
     * Name of the preferences file that holds every field of the user.
     */
    private static final String NAME = "vip_user_cache";
    private final SharedPreferences sp;

    public VipUserCache(Context context) {
        // The application context lets an instance outlive the Activity that made it.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // A missing key reads as "", never null, so callers can test for an empty string.
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    /** Forgets the user: logged out. */
    public void clean() {
        // Clears every key, the isVip flag included; each getter then returns "".
        sp.edit().clear().apply();
    }

    public String getUserId() {
        // Empty after clean() or before any login.
        return get("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getUserName() {
        return get("userName");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public String getNickName() {
        return get("nickName");
    }

    public void setNickName(String nickName) {
        put("nickName", nickName);
    }

    public String getUserIcon() {
        return get("userIcon");
    }

    public void setUserIcon(String userIcon) {
        put("userIcon", userIcon);
    }

    public String getUserAmount() {
        return get("userAmount");
    }

    public void setUserAmount(String userAmount) {
        put("userAmount", userAmount);
    }

    public String getUserGold() {
        return get("userGold");
    }

    public void setUserGold(String userGold) {
        put("userGold", userGold);
    }

    public String getUserInvitationCode() {
        return get("userInvitationCode");
    }

    public void setUserInvitationCode(String code) {
        put("userInvitationCode", code);
    }

    public String getUserReadDate() {
        return get("userReadDate");
    }

    public void setUserReadDate(String readDate) {
        put("userReadDate", readDate);
    }

    public String getUserPhone() {
        return get("userPhone");
    }

    public void setUserPhone(String phone) {
        put("userPhone", phone);
    }

    /**
     * Stored as a boolean, unlike the string fields.
     */
    public void setIsVIP(boolean isVip) {
        sp.edit().putBoolean("isVip", isVip).apply();
    }
}
