package com.wxx.autollayoutibrary.autolayout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the screen-adaptation library's base activity (not served by any registry):
 * keeps the activity and its context for subclasses and lets them style the status bar.
 * Each screen calls its own initView() once its layout and extras are in place.
 */
public abstract class AutoLayoutActivity extends AppCompatActivity {
    protected Activity mActivity;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setStatusBar();
    }

    protected abstract void initView();

    protected void setStatusBar() {
    }
}
