/*
 * Lists the downloaded episodes of one album, passed in as a serialized GoodsBean, along with its
 * cover, name and author. initView binds the adapter to cataLogBeans once. initData runs on every
 * onResume and refills that same list from CourseDownDataManager, so changes made in the sorting,
 * batch-delete or download screens show up when the user returns. Clicks open those screens with
 * the album, or reverse the shown order in place.
 */
package com.renvavel.fzsw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.radio.SelectVideoToDownloadActivity2;
import com.renvavel.fzsw.adapter.DownLoadDetailListAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载专辑列表详情
 */
public class DownLoadAlbumDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView imgDownDCover;

    private TextView tvDownDName;
    private TextView tvDownDAuthor;
    private TextView tvRadioPlayTimes;
    private TextView tvDownDMore;

    private TextView tvDownDNum;
    private TextView tvPaiXu;
    private ImageView imgDownPlayState;
    private TextView tvPlayingSelection;

    private RecyclerView rcDownDList;
    private DownLoadDetailListAdapter detailListAdapter;
    /**
     * Shared with the adapter and only ever cleared and refilled, never replaced, so
     * notifyDataSetChanged picks up the new items.
     */
    private ArrayList<CataLogBean> cataLogBeans = new ArrayList<>();

    /**
     * Read from the "goodsBean" extra; if it is null, initData leaves every view as laid out.
     */
    private GoodsBean goodsBean;

    private TextView tvManualSorting;
    private TextView tvBatchDeletion;


    /**
     * Set to this activity in onCreate and passed to the start() helpers of the sorting and
     * deletion screens.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_album_details);
        mContext = this;
        // Must be read before initView and onResume run, since initData and the click handlers use
        // it.
        goodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");
        initView();
    }


    @Override
    protected void initView() {
        ImageView imgTitleBack = findViewById(R.id.img_titleBack);
        tvTitle = findViewById(R.id.tv_title);
        imgTitleBack.setOnClickListener(this);

        imgDownDCover = findViewById(R.id.img_downDCover);
        tvDownDName = findViewById(R.id.tv_downDName);
        tvDownDAuthor = findViewById(R.id.tv_downDAuthor);
        tvRadioPlayTimes = findViewById(R.id.tv_radioPlayTimes);
        tvDownDMore = findViewById(R.id.tv_downDMore);
        tvDownDNum = findViewById(R.id.tv_downDNum);
        tvPaiXu = findViewById(R.id.tv_paiXu);

        imgDownPlayState = findViewById(R.id.img_downPlayState);
        tvPlayingSelection = findViewById(R.id.tv_playingSelection);

        // 更多
        tvDownDMore.setOnClickListener(this);

        // 排序
        tvPaiXu.setOnClickListener(this);

        tvManualSorting = findViewById(R.id.tvManualSorting);//手动排序
        tvBatchDeletion = findViewById(R.id.tvBatchDeletion);//批量删除

        tvManualSorting.setOnClickListener(this);
        tvBatchDeletion.setOnClickListener(this);


        rcDownDList = findViewById(R.id.rc_downDList);
        rcDownDList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound once to the shared list; the items arrive later in initData.
        detailListAdapter = new DownLoadDetailListAdapter(this, cataLogBeans);
        rcDownDList.setAdapter(detailListAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here, rather than only in onCreate, refreshes the list after returning from
        // screens that change the downloads.
        initData();
    }

    private void initData() {
        if (goodsBean != null) {
            String name = goodsBean.getName();
            String author = goodsBean.getAuthor();
            String coverImg = goodsBean.getCoverImg();

            if (!StringUtils.isEmpty(name)) {
                tvDownDName.setText(name);
                tvTitle.setText(name);
            }
            if (!StringUtils.isEmpty(author)) {
                tvDownDAuthor.setText(author);
            }
            if (!StringUtils.isEmpty(coverImg)) {
                Glide.with(this).load(coverImg).placeholder(R.drawable.bg_def_audio).into(imgDownDCover);
            }


            // Only finished downloads for this album id are fetched. A null or empty result leaves
            // the list empty, so the count reads "已下载0集"; with 5 items it reads "已下载5集".
            List<CataLogBean> cataLogBeanList = CourseDownDataManager.initCourseListByDone(this, goodsBean.getId());
            cataLogBeans.clear();
            if (cataLogBeanList != null && cataLogBeanList.size() > 0)
                cataLogBeans.addAll(cataLogBeanList);
            detailListAdapter.notifyDataSetChanged();

            tvDownDNum.setText("已下载" + cataLogBeans.size() + "集");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;

            case R.id.tv_downDMore://更多
                Intent intent = new Intent(this, SelectVideoToDownloadActivity2.class);
                // The download picker receives the album id as radioId, with type radio.
                intent.putExtra("radioId", goodsBean.getId());
                intent.putExtra("type", "radio");
                startActivity(intent);
                break;

            case R.id.tv_paiXu:

                // The label flips between 正序 and 倒序, and any other text becomes 正序; the list is
                // reversed in place either way. A later onResume reloads the list in the manager's
                // order without changing the label.
                String paiXu = tvPaiXu.getText().toString();
                if ("正序".equals(paiXu)) {
                    tvPaiXu.setText("倒序");
                } else {
                    tvPaiXu.setText("正序");
                }
                Collections.reverse(cataLogBeans);
                detailListAdapter.notifyDataSetChanged();

                break;


            case R.id.tvManualSorting://手动排序
                ManualSortingActivity.start(mContext,goodsBean);
                break;
            case R.id.tvBatchDeletion://批量删除
                BatchDeleteActivity.start(mContext,goodsBean);
                break;
        }
    }


}
