package com.renvavel.fzsw.http;

import android.os.Handler;
import android.os.Looper;

import com.renvavel.fzsw.http.builder.GetBuilder;
import com.renvavel.fzsw.http.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the app's http calls: builds a GET or a form POST, runs it on OkHttp's threads
 * and hands the result to the callback on the main thread.
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }
}
