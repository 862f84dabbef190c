/*
 * Shows the splash layout, requests storage permissions and creates a VipUserCache, then opens the
 * main screen after two seconds. A background thread sleeps and sends message 1 to handler, which
 * starts MainActivity on the main thread.
 */
package com.renvavel.fzsw.activity.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.util.PermissionManager;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SharedPreUtils;
import com.renvavel.middleware.util.AppManager;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    private FrameLayout flAdContainer;
    private LinearLayout llBottomS;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spl);
        AppManager.getActivityManager().addActivity(this);
        PermissionManager.storageGroup(mActivity);
        initView();
    }

    @Override
    protected void initView() {
        flAdContainer = findViewById(R.id.fl_ad_container);
        llBottomS = findViewById(R.id.ll_bottomS);
        new VipUserCache(this);
        SharedPreUtils.getInstance().getBoolean("isOpenAd", false);
        // Wait two seconds, then open the main screen
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the trace is printed and the message is still
                    // sent, so the main screen opens early rather than not at all.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * The handler is a field, so it exists before the thread starts. It is created without a
     * Looper, so it binds to the thread that constructs the activity, the main thread. Returning
     * false lets default handling continue.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                MainActivity.start(mContext);
            }
            return false;
        }
    });

}
