/*
 * Shows the detail screen for one item, identified by the id and type passed in the launching
 * Intent, and lets the user put it on the shelf or start playback. initView binds the views and
 * builds two pages that receive the same id and type. It then reads the shelf state from
 * ShenJiDataManager and requests the item details over HTTP. A successful response fills
 * mGoodsBean, the texts and the cover. The click handler needs mGoodsBean, so until then the shelf
 * and play actions only show an error toast. userId is re-read in onResume and gates playback
 * behind login.
 */
package com.renvavel.fzsw.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.PlayCourseActivity;
import com.renvavel.fzsw.activity.radio.RadioPlayActivity;
import com.renvavel.fzsw.adapter.ViewPagerFragmentAdapter;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.fragment.GoodsDetailFragment;
import com.renvavel.fzsw.fragment.VideoDetailFragment;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.fzsw.views.CustomViewPager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Item id from the Intent; used as the shelf lookup key, the bookId request parameter and the
     * bookId argument of both pages.
     */
    private String videoId;
    /**
     * Set only by a successful detail response; while it is null, every action that needs the item
     * shows the "数据错误" (data error) toast instead.
     */
    private GoodsBean mGoodsBean;

    private TextView tvTitle;
    private ImageView ivGoodsDetailBookTypeFlag;
    private TextView tvGoodsDetailBookAuthor;
    private TextView tvGoodsDetailBookName;
    private TextView btnGoodsDetailBookActionAddShelf;
    private ImageView ivGoodsDetailBookBlur;
    private ImageView nivGoodsDetailBookCover;
    private TextView tvGoodsDetailBookCountText;
    private TextView tvGoodsDetailBookCurPrice;
    private TextView tvGoodsDetailBookOriPrice;

    private TextView btnGoodsDetailBookActionLeft;
    private TextView btnGoodsDetailBookActionRight;
    private TabLayout stlGoodsDetailBook;
    private CustomViewPager pagerGoodsDetailBookMain;
    private ConstraintLayout tabGoodsDetailBook;

    /**
     * Item type from the Intent; "15" and "17" change the flag icon and pick the audio player, and
     * it is copied onto mGoodsBean after parsing so the bean handed to ShenJiDataManager carries
     * the launch type.
     */
    private String type;
    /**
     * Read from VipUserCache on every resume, so coming back from the login screen picks up a
     * newly signed-in user; an empty value means playback opens the login screen instead.
     */
    private String userId;

    /**
     * The extra keys "videoId" and "type" must match the ones initView reads, or both fields
     * arrive as null.
     */
    public static void start(Context context, String videoId, String type) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_good_detail_book);
        // Called right after setContentView because every lookup in initView needs the inflated
        // layout.
        initView();
    }

    @Override
    protected void initView() {

        type = getIntent().getStringExtra("type");
        videoId = getIntent().getStringExtra("videoId");
        // Header wiring: back closes the screen, share calls Utils.showShare and the search icon
        // is hidden.
        ImageView img_back = (ImageView) this.findViewById(R.id.img_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        ImageView img_titleSearch = (ImageView) this.findViewById(R.id.img_titleSearch);
        ImageView img_titleShare = (ImageView) this.findViewById(R.id.img_titleShare);
        img_back.setOnClickListener(this);
        img_titleSearch.setMaxWidth(1);
        img_titleSearch.setVisibility(View.GONE);
        img_titleShare.setOnClickListener(this);

        nivGoodsDetailBookCover = (ImageView) this.findViewById(R.id.niv_goods_detail_book_cover);
        // The cast holds only while the cover's parent in this layout is a RelativeLayout;
        // getDimension returns pixels as a float, and the int cast truncates it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nivGoodsDetailBookCover.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.book_detail_book_height);
        layoutParams.height = (int) getResources().getDimension(R.dimen.book_detail_book_width);
        nivGoodsDetailBookCover.setLayoutParams(layoutParams);

        ivGoodsDetailBookTypeFlag = this.findViewById(R.id.iv_goods_detail_book_type_flag);
        // The flag is shown for every type; only "15" and "17" swap in the audio image, other
        // types keep the image the layout gives it.
        ivGoodsDetailBookTypeFlag.setVisibility(View.VISIBLE);
        if ("15".equals(type) || "17".equals(type)) {
            ivGoodsDetailBookTypeFlag.setImageResource(R.drawable.book_flag_audio);
        }
        btnGoodsDetailBookActionAddShelf = this.findViewById(R.id.btn_goods_detail_book_action_add_shelf);
        tvGoodsDetailBookCountText = this.findViewById(R.id.tv_goods_detail_book_count_text);
        tvGoodsDetailBookAuthor = this.findViewById(R.id.tv_goods_detail_book_author);
        tvGoodsDetailBookName = this.findViewById(R.id.tv_goods_detail_book_name);
        tvGoodsDetailBookCurPrice = this.findViewById(R.id.tv_goods_detail_book_cur_price);
        tvGoodsDetailBookOriPrice = this.findViewById(R.id.tv_goods_detail_book_ori_price);
        btnGoodsDetailBookActionLeft = this.findViewById(R.id.btn_goods_detail_book_action_left);
        btnGoodsDetailBookActionRight = this.findViewById(R.id.btn_goods_detail_book_action_right);
        ivGoodsDetailBookBlur = this.findViewById(R.id.iv_goods_detail_book_blur);
        tabGoodsDetailBook = this.findViewById(R.id.tab_goods_detail_book);
        stlGoodsDetailBook = this.findViewById(R.id.stl_goods_detail_book);
        pagerGoodsDetailBookMain = this.findViewById(R.id.pager_goods_detail_book_main);

        tabGoodsDetailBook.setVisibility(View.VISIBLE);

        List<String> titles = new ArrayList<>();
        // Both pages get the same Bundle, so they see identical bookId and type arguments; the
        // fragment order must match titles, giving tab 0 "详情" (details) and tab 1 "目录"
        // (catalogue).
        GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", videoId);
        bundle.putString("type", type);
        goodsDetailFragment.setArguments(bundle);
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        videoDetailFragment.setArguments(bundle);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(goodsDetailFragment);
        fragments.add(videoDetailFragment);
        titles.add("详情");
        titles.add("目录");
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        pagerGoodsDetailBookMain.setAdapter(adapter);
        // The tabs are built from the adapter's page titles, so this call has to come after
        // setAdapter.
        stlGoodsDetailBook.setupWithViewPager(pagerGoodsDetailBookMain);

        // Fixed texts: the left button reads "播放" (play) and the price reads "免费" (free); nothing
        // later in this class changes them.
        btnGoodsDetailBookActionAddShelf.setVisibility(View.VISIBLE);
        btnGoodsDetailBookActionLeft.setText("播放");
        tvGoodsDetailBookCurPrice.setText("免费");
        btnGoodsDetailBookActionAddShelf.setOnClickListener(this);
        btnGoodsDetailBookActionLeft.setOnClickListener(this);
        nivGoodsDetailBookCover.setOnClickListener(this);
        // A stored state of 2 is the value the shelf and play clicks write, so an item saved
        // earlier opens with the button disabled and reading "已添加书架" (added to shelf).
        pubState = ShenJiDataManager.getPublicationIsExist(this, videoId);
        if (pubState == 2) {
            btnGoodsDetailBookActionAddShelf.setText("已添加书架");
            btnGoodsDetailBookActionAddShelf.setClickable(false);
        }
        // Runs last, so every view the callback writes to is already assigned.
        loadVideoData();
    }

    /**
     * Field initializers run when the object is built, before onCreate, so this 0 never overwrites
     * the value initView reads, even though it is declared after that method.
     */
    private int pubState = 0;

    @Override
    protected void onResume() {
        super.onResume();
        VipUserCache vipUserCache = new VipUserCache(this);
        userId = vipUserCache.getUserId();
    }

    private void loadVideoData() {
        // The device id from SystemUtils.getIMEI goes into the query as macId, next to the item
        // id, through String.format.
        String macId = SystemUtils.getIMEI(mContext);
        OkHttpUtils
                .get()
                .url(String.format("http://books.example/api/listFont/bookDetail?bookId=%s&macId=%s", videoId, macId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; the screen keeps the defaults from initView
                        // and mGoodsBean stays null.
                        Log.i("info", "error=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resJson = new JSONObject(response);
                            // optInt gives 0 when "code" is missing, so such a response is ignored
                            // like any other code that is not 200.
                            int code = resJson.optInt("code");
                            if (code == 200) {
                                JSONObject data = resJson.optJSONObject("data");
                                // The "data" object is turned back into a string and parsed by
                                // fastjson into a GoodsBean.
                                GoodsBean goodsBean = JSON.parseObject(data.toString(), GoodsBean.class);
                                if (null != goodsBean) {
                                    mGoodsBean = goodsBean;
                                    mGoodsBean.setType(type);
                                    String title = goodsBean.getName();
                                    String author = goodsBean.getAuthor();
                                    String image = goodsBean.getCoverImg();
                                    String payurl = goodsBean.getFileUrl();
                                    String shuju = goodsBean.getPublisher();
                                    String youxiaoshu = goodsBean.getSpace1();
                                    String summary = goodsBean.getSummary();
                                    // Each value is written only when non-empty, so a blank name,
                                    // author or cover leaves what the layout already shows; the
                                    // name fills both the title bar and the detail name.
                                    if (!TextUtils.isEmpty(title)) {
                                        tvGoodsDetailBookName.setText(title);
                                        tvTitle.setText(title);
                                    }
                                    if (!TextUtils.isEmpty(author)) {
                                        tvGoodsDetailBookAuthor.setText(author);
                                    }

                                    if (!TextUtils.isEmpty(image)) {
                                        // The placeholder shows while Glide loads the cover, and
                                        // stays if the load gives nothing.
                                        Glide.with(VideoActivity.this).load(image).placeholder(R.mipmap.icon_re_video_default).into(nivGoodsDetailBookCover);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_titleShare:
                Utils.showShare(this);
                break;
            // Adding to the shelf does not check userId; it sets state 2 before saving, the value
            // initView and the play path later read back as already on the shelf.
            case R.id.btn_goods_detail_book_action_add_shelf:
                if (mGoodsBean != null) {
                    mGoodsBean.state = 2;
                    ShenJiDataManager.createNewPublication(this, mGoodsBean);
                    btnGoodsDetailBookActionAddShelf.setText("已添加书架");
                    btnGoodsDetailBookActionAddShelf.setClickable(false);
                } else {
                    Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
                }
                break;
            // The play button and the cover share one action.
            case R.id.btn_goods_detail_book_action_left: case R.id.niv_goods_detail_book_cover:
                if (mGoodsBean != null) {
                    if (!StringUtils.isEmpty(userId)) {
                        // Read again from storage because the shelf click saves without updating
                        // pubState, so an item just added by that button is not saved a second
                        // time here.
                        pubState = ShenJiDataManager.getPublicationIsExist(this, videoId);
                        if (pubState != 2) {
                            mGoodsBean.state = 2;
                            ShenJiDataManager.createNewPublication(this, mGoodsBean);
                            btnGoodsDetailBookActionAddShelf.setText("已添加书架");
                            btnGoodsDetailBookActionAddShelf.setClickable(false);
                        }
                        // If getYuedu finds a record, its time is updated, otherwise one is
                        // created; both store the current epoch milliseconds as a decimal string.
                        if (!ShenJiDataManager.getYuedu(this, mGoodsBean.getId())) {
                            ShenJiDataManager.createYuedu(this, mGoodsBean, System.currentTimeMillis() + "");
                        } else {
                            ShenJiDataManager.updateReadTime(this, mGoodsBean.getId(), System.currentTimeMillis() + "");
                        }

                        // types 15 and 17 are played as audio
                        if ("15".equals(type) || "17".equals(type)) {
                            // The audio player gets the id, title and cover URL, while
                            // PlayCourseActivity gets only the id under the same "parentId" key.
                            Intent intent = new Intent(this, RadioPlayActivity.class);
                            intent.putExtra("parentId", mGoodsBean.getId());
                            intent.putExtra("title", mGoodsBean.getName());
                            intent.putExtra("coverUrl", mGoodsBean.getCoverImg());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, PlayCourseActivity.class);
                            intent.putExtra("parentId", mGoodsBean.getId());
                            startActivity(intent);
                        }
                    } else {
                        // Without a user id nothing is recorded and the login screen opens.
                        startActivity(new Intent(this, LoginSecondActivity.class));
                    }
                } else {
                    Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
