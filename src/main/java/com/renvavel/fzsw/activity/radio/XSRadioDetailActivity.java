/*
 * Shows the detail screen for one audio radio item, identified by the "parentId" extra. initView
 * wires the title bar and action buttons and builds a three-tab pager whose fragments all receive
 * the same bundle. It then reads the local record state for the id from ShenJiDataManager and
 * fires two HTTP GETs: one for the program directory, which fills courseBeanList, and one for the
 * item detail, which fills mGoodsBean and the header views. mGoodsBean stays null until the detail
 * response parses, and the shelf and share buttons check it before acting.
 */
package com.renvavel.fzsw.activity.radio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.ViewPagerFragmentAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.fragment.GoodsDetailFragment;
import com.renvavel.fzsw.fragment.VideoDetailFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.XSRadioRelativeListFragment;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.ShareUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.fzsw.views.CustomViewPager;
import com.renvavel.fzsw.views.RollTextView;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有声电台的详情信息
 */

public class XSRadioDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Detail parsed from the bookDetail response. It stays null until a response arrives with code
     * 200 and a data object, which is why the shelf and share clicks guard on it.
     */
    private GoodsBean mGoodsBean;
    /**
     * Item id from the "parentId" extra. It is used as bookId in both requests, as the key for
     * every ShenJiDataManager call, and is handed on to the download screen.
     */
    private String radioId;

    private RollTextView tv_title;
    private ImageView nivGoodsDetailBookCover;
    private TextView tvBookTitle;
    private TextView tvRadioAuthor;
    private TextView tvCateName;
    private TextView tvBookReadNum;
    private TextView tvAddShelf;
    private TextView tvRadioShare;
    private TextView tvRadioDownLoad;
    private SlidingTabLayout stbRadio;
    private CustomViewPager vpRadioDetail;

    /**
     * Local record status from getPublicationIsExist. A value of 0 means no record exists for
     * radioId; the detail callback and the shelf click use it to choose between inserting a record
     * and updating one.
     */
    private int pubState;
    private String isAdd;
    /**
     * Program directory built from the first page of bookDirectories; a response with code 200
     * empties it before refilling it.
     */
    private ArrayList<CataLogBean> courseBeanList = new ArrayList<>();

    /**
     * initView reads the same "parentId" key, so this is how the id reaches the screen. For
     * example, start(ctx, "42") leads to radioId "42" and bookId=42 in both URLs.
     */
    public static void start(Context context, String parentId) {
        Intent starter = new Intent(context, XSRadioDetailActivity.class);
        starter.putExtra("parentId", parentId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xs_radio_detail_layout);
        // initView must run after setContentView, because every findViewById in it looks up views
        // in that layout.
        initView();
    }

    @Override
    protected void initView() {
        radioId = getIntent().getStringExtra("parentId");
        ImageView imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tv_title = (RollTextView) findViewById(R.id.tv_title);
        ImageView imgTitleMore = (ImageView) findViewById(R.id.img_titleMore);
        imgTitleBack.setOnClickListener(this);
        imgTitleMore.setOnClickListener(this);
        nivGoodsDetailBookCover = (ImageView) findViewById(R.id.niv_goods_detail_book_cover);
        tvBookTitle = (TextView) findViewById(R.id.tv_bookTitle);
        tvRadioAuthor = (TextView) findViewById(R.id.tv_radioAuthor);
        tvCateName = (TextView) findViewById(R.id.tv_cateName);
        tvBookReadNum = (TextView) findViewById(R.id.tv_bookReadNum);
        tvAddShelf = (TextView) findViewById(R.id.tv_addShelf);
        tvRadioShare = (TextView) findViewById(R.id.tv_radioShare);
        tvRadioDownLoad = (TextView) findViewById(R.id.tv_radioDownLoad);
        tvAddShelf.setOnClickListener(this);
        tvRadioShare.setOnClickListener(this);
        tvRadioDownLoad.setOnClickListener(this);
        stbRadio = (SlidingTabLayout) findViewById(R.id.stbRadio);
        vpRadioDetail = (CustomViewPager) findViewById(R.id.vp_radioDetail);

        List<String> mTitles = new ArrayList<>();
        //详情fragment
        Bundle bundle = new Bundle();
        // All three fragments share this one bundle, so each receives the same bookId and the type
        // "15".
        bundle.putString("bookId", radioId);
        bundle.putString("type", "15");
        GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
        goodsDetailFragment.setArguments(bundle);
        //节目
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        videoDetailFragment.setArguments(bundle);
        //找相似
        XSRadioRelativeListFragment xsRadioRelativeListFragment = new XSRadioRelativeListFragment();
        xsRadioRelativeListFragment.setArguments(bundle);

        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(goodsDetailFragment);
        mFragments.add(videoDetailFragment);
        mFragments.add(xsRadioRelativeListFragment);

        mTitles.add("详情");
        mTitles.add("节目");
        mTitles.add("找相似");

        // Fragments and titles are paired by index, so both lists must keep the same length and
        // order.
        ViewPagerFragmentAdapter mAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragments, mTitles);
        vpRadioDetail.setAdapter(mAdapter);
        stbRadio.setViewPager(vpRadioDetail);
        // Index 1 is the second page, the program list, so the screen opens there rather than on
        // the detail page.
        vpRadioDetail.setCurrentItem(1);//默认选中节目tab

        // Read before either request starts, so the detail callback can tell whether a local
        // record must be created.
        pubState = ShenJiDataManager.getPublicationIsExist(this, radioId);
        isAdd = ShenJiDataManager.getPublicationIsAddShelf(this, radioId);

        // The directory and detail requests run independently; neither waits on the other, and
        // their responses may come back in either order.
        initPlayer();

        loadRadioData();//读取有声电台的详情信息


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_addShelf:
                if (mGoodsBean != null) {
                    // Re-read instead of trusting the value cached in initView, so the branch sees
                    // any record the detail callback has inserted since then.
                    pubState = ShenJiDataManager.getPublicationIsExist(this, radioId);
                    if (pubState == 0) {
                        //本地还没有该电台的记录
                        mGoodsBean.state = 2;
                        mGoodsBean.setIsAddShelf("true");//标记为已添加书架
                        ShenJiDataManager.createNewPublication(this, mGoodsBean);

                    } else {

                        // An existing record, such as the one the detail callback saves with
                        // isAddShelf "false", only has its flag switched.
                        ShenJiDataManager.updateIsAddShelf(this, radioId, "true");
                    }

                    // Turning off clicks stops a repeat add; the detail callback does the same
                    // when the server reports bookcase 1.
                    tvAddShelf.setText("已添加书架");
                    tvAddShelf.setClickable(false);
                } else {
                    Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_radioShare:
                //分享
                if (mGoodsBean != null) {
                    showShareDilaog();
                } else {
                    Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_radioDownLoad:
                //跳转到下载页面
                Intent intent = new Intent(this, SelectVideoToDownloadActivity2.class);
                intent.putExtra("radioId", radioId);
                intent.putExtra("type", "radio");
                startActivity(intent);
                break;
        }
    }

    /**
     * 展示分享框
     */
    private void showShareDilaog() {
        //把对话框移到屏幕的下方
        Dialog dialog = new Dialog(mContext, R.style.dialog_share);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        View inflate = View.inflate(mContext, R.layout.dialog_invite_friend_share, null);
        LinearLayout ll_wechat_friend_share_icon = (LinearLayout) inflate.findViewById(R.id.ll_wechat_friend_share_icon);
        LinearLayout ll_wechat_comment_share_icon = (LinearLayout) inflate.findViewById(R.id.ll_wechat_comment_share_icon);
        LinearLayout ll_qq_share_icon = (LinearLayout) inflate.findViewById(R.id.ll_qq_share_icon);
        LinearLayout ll_qrcode_share_icon = (LinearLayout) inflate.findViewById(R.id.ll_qrcode_share_icon);
        // Two of the four entries are hidden, leaving the two entries that call ShareUtils.share.
        ll_qq_share_icon.setVisibility(View.GONE);//隐藏qq分享按钮
        ll_qrcode_share_icon.setVisibility(View.GONE);//隐藏二维码分享按钮

        // Both visible entries pass the same title, URL and cover from mGoodsBean and differ only
        // in the platform name string. mGoodsBean is non-null here because onClick checks it
        // before opening this dialog, and the code never sets it back to null.
        ll_wechat_friend_share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信好友
                ShareUtils.share(mGoodsBean.getName(), "分享内容", mGoodsBean.getShareUrl(), mGoodsBean.getCoverImg(), "Wechat", XSRadioDetailActivity.this);
            }
        });
        ll_wechat_comment_share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信朋友圈
                ShareUtils.share(mGoodsBean.getName(), "分享内容", mGoodsBean.getShareUrl(), mGoodsBean.getCoverImg(), "WechatMoments", XSRadioDetailActivity.this);
            }
        });
        ll_qq_share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //QQ好友

            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 加载有声电台数据
     */
    private void loadRadioData() {
        // The device identifier goes into the query string as macId, alongside the item id.
        String macId = SystemUtils.getIMEI(mContext);
        String url = String.format("http://api.example/api/listFont/bookDetail?bookId=%s&macId=%s", radioId, macId);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //请求失败
                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObjects = new JSONObject(response);
                    // optInt returns 0 when code is missing, so such a response is ignored like
                    // any other non-200 reply.
                    int code = jsonObjects.optInt("code");
                    if (code == 200) {
                        JSONObject jsonObject = jsonObjects.optJSONObject("data");
                        // optJSONObject returns null when data is missing or is not an object; in
                        // that case nothing is parsed and mGoodsBean keeps its previous value.
                        GoodsBean goodsBean = jsonObject == null ? null : JSON.parseObject(jsonObject.toString(), GoodsBean.class);
                        if (goodsBean != null) {
                            mGoodsBean = goodsBean;
                            String name = goodsBean.getName();
                            String author = goodsBean.getAuthor();
                            String coverImg = goodsBean.getCoverImg();
                            String fileUrl = goodsBean.getFileUrl();
                            String publisher = goodsBean.getPublisher();
                            String space1 = goodsBean.getSpace1();
                            String summary = goodsBean.getSummary();
                            String catName = goodsBean.getCatName();
                            String readCount = goodsBean.getReadCount();
                            //根据加入书架情况，调整页面显示
                            int bookcase = goodsBean.getBookcase();
                            if (bookcase == 1) {
                                //调整为已添加书架
                                tvAddShelf.setText("已添加书架");
                                tvAddShelf.setClickable(false);
                            }


                            // Each field is applied only when it is non-empty, so blank values
                            // leave whatever the layout already shows.
                            if (!TextUtils.isEmpty(name)) {
                                tvBookTitle.setText(name);
                                tv_title.setText(name);
                            }
                            if (!TextUtils.isEmpty(catName)) {
                                tvCateName.setText(catName);
                            }
                            if (!TextUtils.isEmpty(readCount)) {
                                // For example, readCount "120" is shown as 120 followed by the
                                // listener suffix.
                                tvBookReadNum.setText(readCount + "人收听");
                            }
                            if (!TextUtils.isEmpty(author)) {
                                tvRadioAuthor.setText("主播：" + author);
                            }
                            // Glide rejects loads tied to a destroyed activity, so a late response
                            // after the screen closes skips the cover image.
                            if (!TextUtils.isEmpty(coverImg) && !isDestroyed()) {
                                Glide.with(XSRadioDetailActivity.this).load(coverImg).placeholder(R.mipmap.icon_re_video_default).into(nivGoodsDetailBookCover);
                            }
                            //本地还没有该电台的记录时，保存一条未加入书架的记录
                            if (pubState == 0) {
                                // This uses pubState from initView. If no record existed then, one
                                // is saved marked as off the shelf, so a later shelf click finds
                                // it and only updates the flag.
                                mGoodsBean.state = 2;
                                mGoodsBean.setIsAddShelf("false");//标记为未添加书架
                                ShenJiDataManager.createNewPublication(XSRadioDetailActivity.this, mGoodsBean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the header keeps its layout defaults.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载节目目录
     */
    private void initPlayer() {
        // Requests only the first page of the directory, with start=0 and pageSize=20, and type
        // "0".
        String s = String.format("http://api.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20", radioId, "0");
        OkHttpUtils.get().url(s).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Empty bodies are skipped before parsing, which leaves courseBeanList unchanged.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObjects = new JSONObject(response);
                        int code = jsonObjects.optInt("code");
                        if (code == 200) {
                            // The list is emptied as soon as code is 200, so a successful response
                            // with no data array, or an empty one, leaves it empty.
                            courseBeanList.clear();
                            JSONArray jsonArray = jsonObjects.optJSONArray("data");
                            if (jsonArray != null) {
                                List<CataLogBean> list = JSON.parseArray(jsonArray.toString(), CataLogBean.class);
                                if (list != null && list.size() > 0) {
                                    courseBeanList.addAll(list);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, before the clear, so a
                        // parse error leaves the list as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
