package com.renvavel.fzsw.config;

import com.renvavel.fzsw.app.App;

/**
 * The app's settings: its database, where it keeps downloads, the keys of its preferences and
 * the WeChat registration.
 */
public class AppConfig {
    /** Preference key: downloads and playing are allowed over the mobile network. */
    public static final String ALLOW_4G = "allow_4g";
    public static final String APPID_WECHAT = "wx0000000000000000";
    /** Broadcast action that carries the WeChat Pay result. */
    public static final String WECHAT_ACTION = "com.renvavel.fzsw.WECHAT_PAY_RESULT";
    /** Shows the task and reward entries. */
    public static boolean isOpen = true;

    private static AppConfig instance;

    public String DBName = "fzsw.db";
    public String PATH_APP_ROOT;
    public String PATH_APP_BOOK;
    public String PATH_APP_VIDEO;
    public boolean isVip;

    private AppConfig() {
        PATH_APP_ROOT = App.getInstance().getExternalFilesDir(null).getAbsolutePath();
        PATH_APP_BOOK = PATH_APP_ROOT + "/book";
        PATH_APP_VIDEO = PATH_APP_ROOT + "/video";
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
