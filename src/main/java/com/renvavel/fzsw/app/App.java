package com.renvavel.fzsw.app;

import android.app.Application;

import com.renvavel.fzsw.db.ShenJiDataBase;
import com.renvavel.middleware.util.AppManager;

/**
 * The application: reached from anywhere through getInstance().
 */
public class App extends Application {
    private static App instance;

    /** The category that the 分类 tab selects when it is shown. */
    public int catPosition;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Runs once the storage request is answered: creates the local tables, which live in the
     * app's own storage either way.
     */
    public void initialize(boolean storageGranted) {
        ShenJiDataBase.initDataBase(AppManager.getActivityManager().currentActivity());
    }
}
