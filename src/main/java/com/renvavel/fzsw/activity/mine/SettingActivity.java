/*
 * Shows a settings screen that reports the sizes of the app's external cache and download folders,
 * lets the user clear the cache, toggles the ALLOW_4G preference, opens the agreement and about
 * pages, and logs out. Folder sizes are recomputed in onResume, so they refresh each time the
 * screen comes back to the front. The toggle's value lives in preferences and is mirrored in a
 * field that flips on each click. Clearing the cache deletes the files first; then a worker thread
 * waits briefly and posts to a handler that resets the shown size.
 */
package com.renvavel.fzsw.activity.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.FileUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout btnSettingCache;
    private RelativeLayout btnSettingAgreement;
    private RelativeLayout btnSettingAboutUs;
    private RelativeLayout btnSettingLogout;
    private RelativeLayout btnSettingDownLoad;
    private Dialog dialog;
    private Switch swSetting;
    private boolean isAllow4GDown;
    private TextView tvSettingCacheSize;
    private TextView tvSettingDownLoadSize;

    /**
     * 递归求取目录大小
     */
    public static long getFolderSize(File f) throws Exception {
        // Adds up file lengths depth-first. Any exception, such as a null listing when f is not a
        // readable directory, is printed and the sum so far is returned. Example: a folder holding
        // a 10-byte file and a subfolder with a 5-byte file gives 15.
        long size = 0;
        try {
            File flist[] = f.listFiles();
            for (File file : flist) {
                if (file.isDirectory()) {
                    size = size + getFolderSize(file);
                } else {
                    size = size + file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imgBack=findViewById(R.id.img_back);
        TextView tvTitle=findViewById(R.id.tv_title);
        ImageView imgTitleSearch = findViewById(R.id.img_titleSearch);
        ImageView imgTitleShare = findViewById(R.id.img_titleShare);
        imgBack.setOnClickListener(v -> {
            finish();
        });
        imgTitleSearch.setVisibility(View.GONE);
        imgTitleShare.setVisibility(View.GONE);
        tvTitle.setText("设置");
        // The user id is read once when the view is built; an empty id hides the logout row.
        VipUserCache vipUserCache = new VipUserCache(this);
        String userId = vipUserCache.getUserId();
        btnSettingCache = (RelativeLayout) findViewById(R.id.btn_setting_cache);
        tvSettingCacheSize = (TextView) findViewById(R.id.tv_setting_cache_size);

        swSetting = (Switch) findViewById(R.id.sw_setting);
        btnSettingAgreement = (RelativeLayout) findViewById(R.id.btn_setting_agreement);
        btnSettingAboutUs = (RelativeLayout) findViewById(R.id.btn_setting_about_us);
        btnSettingLogout = (RelativeLayout) findViewById(R.id.btn_setting_logout);
        btnSettingDownLoad = (RelativeLayout) findViewById(R.id.btn_setting_downLoad);
        tvSettingDownLoadSize = (TextView) findViewById(R.id.tv_setting_downLoad_size);

        btnSettingCache.setOnClickListener(this);
        btnSettingAgreement.setOnClickListener(this);
        btnSettingAboutUs.setOnClickListener(this);
        btnSettingLogout.setOnClickListener(this);
        btnSettingDownLoad.setOnClickListener(this);

        // Falls back to false when the preference was never saved, and the switch is set to match
        // before its listener is attached.
        isAllow4GDown = getToggleButton(AppConfig.ALLOW_4G);
        setToggleButton(swSetting, isAllow4GDown);

        if (StringUtils.isEmpty(userId)) {
            btnSettingLogout.setVisibility(View.GONE);
        } else {
            btnSettingLogout.setVisibility(View.VISIBLE);
        }

        // Uses a click listener rather than a checked-change listener: the field is flipped first,
        // then written both to preferences and back to the switch, which keeps all three in step.
        swSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllow4GDown = !isAllow4GDown;
                saveToggleButton(swSetting, AppConfig.ALLOW_4G, isAllow4GDown);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A size of 0, as for an empty or missing folder, leaves the label unchanged rather
            // than writing a zero.
            long size = getFolderSize(getApplicationContext().getExternalCacheDir());
            if (size > 0) {
                String formetFileSize = FileUtils.getFormatSize(size);
                if (!StringUtils.isEmpty(formetFileSize)) {
                    tvSettingCacheSize.setText(formetFileSize);
                }
            }
            // The download folder is measured the same way, from the root path held by AppConfig.
            long downLoadSize = getFolderSize(new File(AppConfig.getInstance().PATH_APP_ROOT));
            if (downLoadSize > 0) {
                String formetFileSize = FileUtils.getFormatSize(downLoadSize);
                if (!StringUtils.isEmpty(formetFileSize)) {
                    tvSettingDownLoadSize.setText(formetFileSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the cache, agreement, about-us and logout rows are handled; a click on any other
     * registered view, such as the download row, falls through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_cache:
                deleteCache();
                break;
            case R.id.btn_setting_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting_about_us:
                Intent intent2 = new Intent(this, AboutUsActivity.class);
                startActivity(intent2);
                break;
            // Clears the stored user, resets the VIP flag in the shared config, and returns result
            // code 122 so the calling screen can react after this one closes.
            case R.id.btn_setting_logout:
                VipUserCache vipUserCache = new VipUserCache(this);
                vipUserCache.clean();
                AppConfig.getInstance().isVip = false;
                setResult(122);
                finish();
                break;
        }
    }

    /**
     * Returns false when the key was never stored.
     */
    private boolean getToggleButton(String name) {
        return PreferencesUtil.getPrefBoolean(mContext, name, false);
    }

    private void saveToggleButton(Switch sw, String name, boolean flag) {
        PreferencesUtil.setPrefBoolean(mContext, name, flag);
        setToggleButton(sw, flag);
    }

    private void setToggleButton(Switch sw, boolean flag) {
        if (flag) {
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
    }

    private void deleteCache() {
        // The deletion finishes before the thread starts; the thread only adds a 1.5 second pause
        // before the handler sets the label to 0KB.
        FileUtils.delFolder(getExternalCacheDir().getAbsolutePath());
        //清理完成
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * Created on the main thread, so what 0 sent from the worker thread updates the cache label on
     * the UI thread; any other what value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tvSettingCacheSize.setText("0KB");
                    break;
            }

        }

    };

}
