/*
 * Shows the download manager screen: a ViewPager whose adapter gets one category title, "音频", plus
 * two title-bar actions. The back icon closes the screen, and the download icon opens
 * SelectVideoToDownloadActivity1 with type radio so the user can pick more items to download.
 */
package com.renvavel.fzsw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.video.SelectVideoToDownloadActivity1;
import com.renvavel.fzsw.adapter.DownLoadPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadBookActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager vpDownLoad;
    private List<String> cateList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadBookActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_book);
        initView();
    }

    @Override
    protected void initView() {
        ImageView img_downBack = findViewById(R.id.img_downBack);
        ImageView img_shelfDown = findViewById(R.id.img_shelfDown);
        img_downBack.setOnClickListener(this);
        img_shelfDown.setOnClickListener(this);


        vpDownLoad = findViewById(R.id.vp_downLoad);
        cateList.add("音频");
        // cateList holds a single title here, and the adapter receives it along with the fragment
        // manager.
        DownLoadPagerAdapter downLoadPagerAdapter = new DownLoadPagerAdapter(getSupportFragmentManager(), cateList);
        vpDownLoad.setAdapter(downLoadPagerAdapter);
        vpDownLoad.setCurrentItem(0);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_downBack://返回
                finish();
                break;
            case R.id.img_shelfDown://下载
                // The type extra tells the picker to list radio content.
                Intent intent = new Intent(this, SelectVideoToDownloadActivity1.class);
                intent.putExtra("type","radio");
                startActivity(intent);
                break;


        }
    }
}
