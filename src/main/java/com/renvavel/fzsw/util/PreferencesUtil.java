/*
 * Reads and writes typed values in the application's default SharedPreferences, with one static
 * getter or setter per value type plus a few named for specific settings. Every method fetches
 * that same store from the Context, so they all share one key space: an int saved by
 * setSkipPosition, setMenuPosition or setPrefInt can be read back by any int getter with the same
 * key. Reading a key with a getter of another type than it was stored with makes SharedPreferences
 * throw ClassCastException.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/***
 * 本地设置工具类
 */
public class PreferencesUtil {
    //保存跳转位置（同步写入）
    public static void setSkipPosition(Context context, String id, int position) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes to disk on the calling thread and returns a success flag, which is
        // ignored here; the other setters use apply(), which updates memory at once and writes in
        // the background.
        sharedPreferences.edit().putInt(id, position).commit();
    }

    //读取跳转位置
    public static int getSkipPosition(Context context, String id, int defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // defValue comes back only when the key is absent, e.g. getSkipPosition(ctx, "x", 0) gives
        // 0 before any save and the saved position after one.
        return sharedPreferences.getInt(id, defValue);
    }

    //值为字符串
    public static String getPrefString(Context context,
                                       String prefName, String defValue){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(prefName,defValue);
    }


    public static void setPrefString(Context context,
                                     String prefName , String value){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(prefName,value).apply();
    }


    //值为布尔值
    public static boolean getPrefBoolean(Context context,
                                         String prefName, boolean defValue){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(prefName,defValue);
    }
    //判断Key是否存在
    public static boolean hasKey(Context context, String key){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        // contains tells an absent key apart from one stored with the same value as a getter's
        // default, which the getters alone cannot do.
        return preferences.contains(key);
    }
    public static void setPrefBoolean(Context context,
                                      String prefName , boolean value){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(prefName,value).apply();
    }

    //值为整型
    public static void setPrefInt(Context context,
                                  String prefName , int value){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(prefName, value).apply();
    }
    public static int getPrefInt(Context context,
                                 String prefName, int defValue){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(prefName, defValue);
    }

    //值为浮点型
    public static void setPrefFloat(Context context,
                                    String prefName , float value){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putFloat(prefName, value).apply();
    }
    public static float getPrefFloat(Context context,
                                     String prefName, float defValue){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(prefName, defValue);
    }
    //值为长整型
    public static void setSettingLong(Context context,
                                      String prefName , long value){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        // setSettingLong pairs with getPrefLong; both use the key exactly as passed, with no
        // prefix.
        preferences.edit().putLong(prefName, value).apply();
    }
    public static long getPrefLong(Context context,
                                     String prefName, long defValue){
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(prefName, defValue);
    }

    /**
     * 清理本地保存变量
     */
    public static void clearPreference(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // clear() drops every key in the default store, including those written by each setter in
        // this class; the removal takes effect when apply() runs.
        editor.clear();
        editor.apply();
    }



    /**
     * 设置是否允许4G网络
     */
    public static void setAllow4G(Context context, String id, float position) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is stored as a float under the caller's key, so it must be read back with
        // getAllow4G or getPrefFloat, not a boolean getter.
        sharedPreferences.edit().putFloat(id, position).apply();
    }

    /**
     * 获取是否允许4G网络
     */
    public static float getAllow4G(Context context, String id, float defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getFloat(id, defValue);
    }

    /**
     * 菜单选中位置设置
     */
    public static void setMenuPosition(Context context, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * 菜单选中位置读取
     */
    public static int getMenuPosition(Context context, String id, int defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(id, defValue);
    }
}
