/*
 * Shows the detail page for one book, reached through start() with a book id and type, and lets
 * the user add it to the shelf, read it or share it. initView reads the intent extras and the
 * local publication state, then loadData fetches the book detail, fills the views and chains into
 * loadMuLu, which stores the first page of the catalogue as chapters. Shelf and read taps either
 * record the book locally or call downBook, which queues a BookDownLoadTask. Progress comes back
 * as "action_progress" broadcasts to DownloadProgressReceiver, which updates pubState, the
 * database and the button labels. flagAddShelf tells the receiver which button started the
 * download.
 */
package com.renvavel.fzsw.activity.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.adapter.RelativeGoodsListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.BookDownLoadTask;
import com.renvavel.fzsw.util.NetUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.ReadBookUtil;
import com.renvavel.fzsw.util.ShareUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.fzsw.views.MyGridView;
import com.renvavel.reader.model.bean.BookChapterBean;
import com.renvavel.reader.model.bean.CollBookBean;
import com.renvavel.reader.model.local.BookRepository;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.statusbar.StatusBarUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书本内容详情页
 */
public class XSBookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header, info and statistics labels that loadData fills once the detail response arrives;
     * until then they keep their layout defaults.
     */
    private TextView tvTitle, tvAddShelf, tvIsDone, tvBookTitle, tvBookReadNum, tvBookWordsNum, tvCateName, tvPinglun,
            tvShouCang, tvDuGuo, tvBookDes, tvBookRead, tvGoodsDetailBookSize, tvGoodsDetailPublishRight, tvGoodsDetailBookPage, tvGoodsDetailBookValidPeriod;
    private ImageView nivGoodsDetailBookCover;

    private RatingBar rbBook;

    /**
     * Entry point for other screens; the extras "bookId" and "type" are the ones initView reads
     * back, so those key names must stay in step.
     */
    public static void start(Context activity, String bookId, String bookType) {
        Intent intent = new Intent(activity, XSBookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("type", bookType);
        activity.startActivity(intent);
    }

    /**
     * bookId comes from the intent and keys every database call, request and broadcast match;
     * userId is refreshed in onResume.
     */
    private String bookId, userId;

    private RecyclerView rcAdList;

    /**
     * Book type passed in by the caller; loadData copies it onto mGoodsBean after parsing.
     */
    private String type;
    /**
     * Registered in onCreate and unregistered in onDestroy; nulling it there keeps a second
     * onDestroy pass from unregistering twice.
     */
    private DownloadProgressReceiver receiver;
    /**
     * Matches the download progress broadcasts sent by downBook and the download task; onCreate
     * also adds the "SHARE" action.
     */
    private IntentFilter filter = new IntentFilter("action_progress");
    /**
     * Local publication state from ShenJiDataManager; 0 lets downBook start a download, 1 lets the
     * read button open the reader directly, and the receiver sets it to 0 or 1 as downloads fail
     * or finish.
     */
    private int pubState = 0;
    private ViewGroup layoutRelative;
    private MyGridView mgvRelativeBookList;
    /**
     * Same list instance the adapter holds, so loadData refills it in place and item clicks index
     * into it with the grid position.
     */
    private List<AppCommentItemBean> relativeList = new ArrayList<>();

    private RelativeGoodsListAdapter listAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xs_book_detail_layout);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        setStatusFontColor(true);

        // The receiver is registered before initView so that progress broadcasts for a download
        // started from this page are never missed.
        receiver = new DownloadProgressReceiver();
        // Priority only affects ordered broadcasts, where it puts this receiver ahead of others
        // listening for the same actions.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("SHARE");
        registerReceiver(receiver, filter);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a user id changed while another screen was in front is picked
        // up when this page returns.
        VipUserCache userCache = new VipUserCache(this);
        userId = userCache.getUserId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 设置状态栏字体图标为深色
     */
    private void setStatusFontColor(boolean darkfont) {
        // Applies only from API 24 upward because the check is strictly greater than M;
        // setSystemUiVisibility replaces every existing UI flag rather than adding to them, so
        // passing 0 clears the light-bar flag together with any others.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            if (darkfont) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                this.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    @Override
    protected void initView() {
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgBack.setOnClickListener(this);
        ImageView imgTitleShare = (ImageView) findViewById(R.id.img_titleShare);
        imgTitleShare.setOnClickListener(this);
        ImageView imgTitleSearch = (ImageView) findViewById(R.id.img_titleSearch);
        imgTitleSearch.setOnClickListener(this);
        imgTitleSearch.setVisibility(View.GONE);

        // Both extras may be null when the activity is started without them; bookId is then empty
        // and downBook refuses to run.
        bookId = getIntent().getStringExtra("bookId");
        type = getIntent().getStringExtra("type");
        tvAddShelf = (TextView) findViewById(R.id.tv_addShelf);
        tvBookRead = (TextView) findViewById(R.id.tv_bookRead);
        nivGoodsDetailBookCover = (ImageView) findViewById(R.id.niv_goods_detail_book_cover);
        tvBookTitle = (TextView) findViewById(R.id.tv_bookTitle);
        rbBook = (RatingBar) findViewById(R.id.rb_book);
        tvCateName = (TextView) findViewById(R.id.tv_cateName);
        tvBookWordsNum = (TextView) findViewById(R.id.tv_bookWordsNum);
        tvBookReadNum = (TextView) findViewById(R.id.tv_bookReadNum);
        tvShouCang = (TextView) findViewById(R.id.tv_shouCang);
        tvDuGuo = (TextView) findViewById(R.id.tv_duGuo);
        tvPinglun = (TextView) findViewById(R.id.tv_pinglun);
        tvIsDone = (TextView) findViewById(R.id.tv_isDone);
        tvBookDes = (TextView) findViewById(R.id.tv_bookDes);

        //图书信息
        tvGoodsDetailBookSize = (TextView) findViewById(R.id.tv_goods_detail_book_size);
        tvGoodsDetailPublishRight = (TextView) findViewById(R.id.tv_goods_detail_publish_right);
        tvGoodsDetailBookPage = (TextView) findViewById(R.id.tv_goods_detail_book_page);
        tvGoodsDetailBookValidPeriod = (TextView) findViewById(R.id.tv_goods_detail_book_valid_period);

        tvAddShelf.setOnClickListener(this);
        tvBookRead.setOnClickListener(this);

        layoutRelative = (ViewGroup) findViewById(R.id.layout_relative);
        mgvRelativeBookList = (MyGridView) findViewById(R.id.mgv_relativeBookList);

        // The adapter is attached before any data arrives; loadData later fills relativeList and
        // calls notifyDataSetChanged.
        listAdapter = new RelativeGoodsListAdapter(this, relativeList);
        mgvRelativeBookList.setAdapter(listAdapter);
        mgvRelativeBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Related items open a different screen by book type: 14 goes to the video player,
                // 15 and 17 to the audio detail page, and any other type opens a new instance of
                // this page with the related resource id.
                AppCommentItemBean appCommentItemBean = relativeList.get(position);
                if (appCommentItemBean != null) {
                    String bookType = appCommentItemBean.getBookType();
                    if ("14".equals(bookType)) {
                        //视频
                        XSVideoPlayActivity.start(XSBookDetailActivity.this, appCommentItemBean.getResourceId());
                        return;
                    } else if ("15".equals(bookType) || "17".equals(bookType)) {
                        //音频
                        XSRadioDetailActivity.start(XSBookDetailActivity.this, appCommentItemBean.getResourceId());
                        return;
                    }
                    XSBookDetailActivity.start(XSBookDetailActivity.this, appCommentItemBean.getResourceId(), bookType);
                }
            }
        });

        // Read before loadData so that the bookcase branch in the response handler can already see
        // the local state.
        pubState = ShenJiDataManager.getPublicationIsExist(this, bookId);

        // Starts the detail request; the catalogue request follows only from its success path
        // because it needs collBookBean.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addShelf://加入书架
                // Book type 13, or no detail loaded yet, takes the local-only path: no download,
                // just a publication record saved with state 2 and the shelf flag set; a missing
                // detail shows the data-error toast instead.
                if (mGoodsBean == null || "13".equals(mGoodsBean.getBookType())) {
                    if (mGoodsBean != null) {
                        // State is re-read here so a record created elsewhere since initView is
                        // not written a second time.
                        pubState = ShenJiDataManager.getPublicationIsExist(this, bookId);
                        if (pubState == 0) {
                            mGoodsBean.state = 2;
                            mGoodsBean.setIsAddShelf("true");
                            ShenJiDataManager.createNewPublication(this, mGoodsBean);
                        }
                        tvAddShelf.setText("已添加书架");
                        tvAddShelf.setClickable(false);
                    } else {
                        Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (pubState == 0 || mGoodsBean != null) {

                        // Download is allowed on Wi-Fi, or on a 4G connection when the ALLOW_4G
                        // preference is on; the preference defaults to false, so 4G needs an
                        // explicit opt-in.
                        boolean allow4g = PreferencesUtil.getPrefBoolean(this, AppConfig.ALLOW_4G, false);
                        boolean currentIsWifi = NetUtils.is4GConnected(this);

                        if (NetUtils.isWifiConnected(this) || (currentIsWifi && allow4g)) {

                            // Flag 1 makes downBook and the receiver show progress on the shelf
                            // button and leave the user on this page when the download completes.
                            flagAddShelf = 1;
                            downBook();
                        } else {
                            Toast.makeText(this, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.tv_bookRead://阅读
                if (mGoodsBean == null) {
                    Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
                } else if ("13".equals(mGoodsBean.getBookType())) {
                    // For type 13 the reading record is created the first time and only has its
                    // read time updated afterwards, then the book is saved to the shelf with state
                    // 2 and opened straight away.
                    boolean yuedu = ShenJiDataManager.getYuedu(this, bookId);
                    if (!yuedu) {
                        ShenJiDataManager.createYuedu(this, mGoodsBean, System.currentTimeMillis() + "");
                    } else {
                        ShenJiDataManager.updateReadTime(this, bookId, System.currentTimeMillis() + "");
                    }
                    mGoodsBean.state = 2;
                    mGoodsBean.setIsAddShelf("true");
                    ShenJiDataManager.createNewPublication(this, mGoodsBean);
                    ReadBookUtil.read(this, mGoodsBean);
                } else {
                    // For other types the state is re-read: state 0 starts a download, state 1
                    // opens the reader at once, and any other value, such as 2, leaves the tap
                    // with no action.
                    pubState = ShenJiDataManager.getPublicationIsExist(this, bookId);
                    if (pubState == 0 && mGoodsBean != null) {
                        boolean allow4g = PreferencesUtil.getPrefBoolean(this, AppConfig.ALLOW_4G, false);
                        NetUtils.is4GConnected(this);
                        // Unlike the shelf path, this allows the download whenever the ALLOW_4G
                        // preference is on, whatever the current connection type.
                        if (NetUtils.isWifiConnected(this) || (allow4g)) {
                            // Flag 2 puts progress on the read button and makes the receiver open
                            // the reader once the download finishes.
                            flagAddShelf = 2;
                            downBook();
                        } else {
                            Toast.makeText(this, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                        }
                    } else if (pubState == 1) {
                        //去阅读
                        ReadBookUtil.read(this, mGoodsBean);
                    }
                }
                break;
            case R.id.img_back://返回
                finish();
                break;
            case R.id.img_titleShare://分享
                showShareDilaog();
                break;
            default:
                break;
        }
    }

    private void showShareDilaog() {
        // Bottom-anchored dialog built on each tap; the QQ and QR code entries are hidden, leaving
        // two share targets.
        Dialog mDialog = new Dialog(mContext, R.style.dialog_share);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        View dialogView = View.inflate(mContext, R.layout.dialog_invite_friend_share, null);
        LinearLayout wechatFriend = (LinearLayout) dialogView.findViewById(R.id.ll_wechat_friend_share_icon);
        LinearLayout wechatComment = (LinearLayout) dialogView.findViewById(R.id.ll_wechat_comment_share_icon);
        LinearLayout qq = (LinearLayout) dialogView.findViewById(R.id.ll_qq_share_icon);
        LinearLayout qrcode = (LinearLayout) dialogView.findViewById(R.id.ll_qrcode_share_icon);

        qq.setVisibility(View.GONE);
        qrcode.setVisibility(View.GONE);

        // Both targets pass the book name, share URL and cover image to ShareUtils with a platform
        // name, so they expect mGoodsBean to have been set by loadData.
        wechatFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.share(mGoodsBean.getName(), "分享内容", mGoodsBean.getShareUrl(), mGoodsBean.getCoverImg(), "Wechat", XSBookDetailActivity.this);
            }
        });

        //朋友圈
        wechatComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.share(mGoodsBean.getName(), "分享内容", mGoodsBean.getShareUrl(), mGoodsBean.getCoverImg(), "WechatMoments", XSBookDetailActivity.this);
            }
        });


        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mDialog.setContentView(dialogView);
        mDialog.show();

    }

    /**
     * Parsed detail from loadData; null until the response arrives, which the click handlers check
     * before most uses.
     */
    private GoodsBean mGoodsBean;
    /**
     * Holds id, cover, author and title from the detail response; loadMuLu adds the chapter list
     * to it.
     */
    private CollBookBean collBookBean;//封装目录

    private void loadData() {
        // The device identifier is sent with the book id as query parameters; request errors are
        // only logged, so the page keeps its default views.
        String macId = SystemUtils.getIMEI(mContext);
        OkHttpUtils.get()
                .url(String.format("http://reader.example/api/listFont/bookDetail?bookId=%s&macId=%s",
                        bookId, macId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("info", "error=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject objectRoot = new JSONObject(response);
                            // Any code other than 200 leaves every view untouched and skips the
                            // catalogue request.
                            int code = objectRoot.optInt("code");
                            if (code == 200) {
                                JSONObject objectData = objectRoot.optJSONObject("data");
                                // fastjson maps the "data" object onto GoodsBean; the intent's
                                // type is then stored on it so later database records carry it.
                                GoodsBean goodsBean = JSON.parseObject(objectData.toString(), GoodsBean.class);
                                if (goodsBean != null) {
                                    mGoodsBean = goodsBean;
                                    mGoodsBean.setType(type);
                                    String title = goodsBean.getName();
                                    String author = goodsBean.getAuthor();
                                    String icon = goodsBean.getCoverImg();
                                    goodsBean.getFileUrl();
                                    String publisher = goodsBean.getPublisher();
                                    goodsBean.getSpace1();

                                    String summary = goodsBean.getSummary();

                                    goodsBean.getType();
                                    String messNum = goodsBean.getCommentCount();
                                    String collectionNum = goodsBean.getFavoriteCount();
                                    String readCount = goodsBean.getReadCount();

                                    String bookScore = goodsBean.getStartNum();
                                    String catName = goodsBean.getCatName();
                                    String wordCount = goodsBean.getWordCount();

                                    int orderType = goodsBean.getOrderType();
                                    int bookcase = goodsBean.getBookcase();

                                    // A bookcase value of 1 marks the shelf button as added and
                                    // unclickable and sets the read label.
                                    if (bookcase == 1) {
                                        tvAddShelf.setText("已添加书架");
                                        tvAddShelf.setClickable(false);
                                        if (pubState == 1) {
                                            tvBookRead.setText("阅读");
                                        }
                                        tvBookRead.setText("阅读");
                                    }

                                    // orderType 20 selects the completed label; every other value,
                                    // including 0, shows the serialising label.
                                    if (orderType == 20) {
                                        tvIsDone.setText("完结");
                                    } else {
                                        tvIsDone.setText("连载");
                                    }
                                    if (!TextUtils.isEmpty(summary)) {
                                        // The prefix is joined before ToDBC converts the text, and
                                        // the span then colours indices 0 to 3 of the result, the
                                        // bracketed label, leaving the colon and summary in the
                                        // view's own colour.
                                        String desc = "[简介]：" + summary;
                                        desc = AppUtils.ToDBC(desc);
                                        SpannableString spannableString = new SpannableString(desc);
                                        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_28)),
                                                0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        tvBookDes.setText(spannableString);
                                    }
                                    if (!TextUtils.isEmpty(messNum)) {
                                        tvPinglun.setText(messNum);
                                    }
                                    if (!TextUtils.isEmpty(collectionNum)) {
                                        tvShouCang.setText(collectionNum);
                                    }
                                    if (!TextUtils.isEmpty(readCount)) {
                                        tvDuGuo.setText("共" + readCount + "人读过");
                                    }
                                    if (!TextUtils.isEmpty(publisher)) {
                                        tvGoodsDetailPublishRight.setText("出版社：" + publisher);
                                    }
                                    if (!TextUtils.isEmpty(catName)) {
                                        tvCateName.setText(catName);
                                    }
                                    if (!TextUtils.isEmpty(wordCount)) {
                                        // Word counts that are not plain integers or exceed the
                                        // int range throw NumberFormatException here; the label
                                        // then keeps its layout text.
                                        try {
                                            StringBuffer wordC = Utils.formatNum(Integer.parseInt(wordCount));
                                            tvBookWordsNum.setText("字数：" + wordC.toString());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // An empty score leaves the rating at 0; otherwise the string
                                    // is parsed as a float, for example "4.5" gives four and a
                                    // half stars.
                                    float bookScores = 0;
                                    if (!TextUtils.isEmpty(bookScore)) {
                                        bookScores = Float.parseFloat(bookScore);
                                    }
                                    rbBook.setRating(bookScores);

                                    if (!TextUtils.isEmpty(title)) {
                                        tvBookTitle.setText(title);
                                        tvTitle.setText(title);
                                    }
                                    if (!TextUtils.isEmpty(author)) {
                                        tvBookReadNum.setText(author + "（著）");
                                    }
                                    // The response can arrive after the activity is destroyed, and
                                    // Glide rejects loads started for a destroyed activity, hence
                                    // the isDestroyed check.
                                    if (!TextUtils.isEmpty(icon) && !isDestroyed()) {

                                        Glide.with(XSBookDetailActivity.this)
                                                .load(icon)
                                                .placeholder(R.mipmap.icon_re_book_default)
                                                .into(nivGoodsDetailBookCover);
                                    }

                                    // A non-empty related list replaces relativeList's contents
                                    // and shows the section; null or empty hides it.
                                    List<AppCommentItemBean> goodsBeanList = goodsBean.getRelatedList();
                                    if (goodsBeanList != null && goodsBeanList.size() > 0) {
                                        layoutRelative.setVisibility(View.VISIBLE);
                                        relativeList.clear();
                                        relativeList.addAll(goodsBeanList);
                                        listAdapter.notifyDataSetChanged();
                                    } else {
                                        layoutRelative.setVisibility(View.GONE);
                                    }

                                    // collBookBean is built before loadMuLu runs because the
                                    // catalogue callback attaches its chapters to it.
                                    collBookBean = new CollBookBean();
                                    collBookBean.set_id(bookId);
                                    collBookBean.setCover(icon);
                                    collBookBean.setAuthor(author);
                                    collBookBean.setTitle(title);
                                    loadMuLu();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Set to 1 by the shelf button and 2 by the read button before downBook; the receiver reads it
     * to pick which label to update and whether to open the reader.
     */
    private int flagAddShelf = 1;

    private void downBook() {
        // Only states 0 and 2 with a non-empty bookId go on to download; with state 1 and a loaded
        // detail the book is opened instead, and every other case returns without doing anything.
        if (StringUtils.isEmpty(bookId) || (pubState != 0 && pubState != 2)) {
            if (StringUtils.isEmpty(bookId) || pubState != 1 || mGoodsBean == null) {
                return;
            }
            ReadBookUtil.read(this, mGoodsBean);
            return;
        }
        if (!AppUtils.IsCanUseSdCard()) {
            Toast.makeText(mContext, "没有可用的sdcard", Toast.LENGTH_SHORT).show();
        }
        // No network or a null file URL stops here with a toast, before any button label or
        // database record changes.
        if (!AppUtils.isNetConnected(this)) {
            Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else if (mGoodsBean.getFileUrl() == null) {
            Toast.makeText(this, "下载链接有问题", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The loading label goes on the button that started the download, and both buttons are
            // disabled so a second tap cannot queue another task.
            if (flagAddShelf == 1) {
                tvAddShelf.setText("加载中");
            } else {
                tvBookRead.setText("加载中");
            }
            tvBookRead.setClickable(false);
            tvAddShelf.setClickable(false);

            // When a stored record exists, its state is reset to 0 in the database and a broadcast
            // with type 100004 and the book id is sent before the task runs on that stored record;
            // this page's receiver has no case for 100004, so it ignores it.
            GoodsBean bookByID = ShenJiDataManager.getBookByID(bookId);
            if (bookByID != null) {
                BookDownLoadTask task = new BookDownLoadTask(this);
                bookByID.state = 0;
                ShenJiDataManager.updatePublicationState(this, bookByID.getId(), bookByID.state);
                Intent intent = new Intent("action_progress");
                intent.putExtra("type", 100004);
                intent.putExtra("bookID", bookByID.getId());
                intent.putExtra("bookType", bookByID.getBookType());
                sendBroadcast(intent);

                // From API 11 the task runs on the pooled executor, so several book downloads can
                // proceed side by side.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, bookByID);
                } else {
                    task.execute(bookByID);
                }
            } else {
                // Without a stored record, any old publication record is removed, a fresh one is
                // written with state 0 and the shelf flag, and a reading record is added, so the
                // download has a database row to update.
                ShenJiDataManager.deletePublication(this, mGoodsBean);
                mGoodsBean.state = 0;
                mGoodsBean.setIsAddShelf("true");
                ShenJiDataManager.createNewPublication(this, mGoodsBean);
                ShenJiDataManager.createYuedu(this, mGoodsBean, System.currentTimeMillis() + "");

                // This broadcast carries the whole bean under "book" and no "bookID" extra, so
                // this page's receiver skips it.
                Intent intent = new Intent();
                intent.putExtra("book", mGoodsBean);
                intent.setAction("action_progress");
                intent.putExtra("bookType", mGoodsBean.getBookType());
                sendBroadcast(intent);


                BookDownLoadTask task = new BookDownLoadTask(this);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, mGoodsBean);
                } else {
                    task.execute(mGoodsBean);
                }
            }
            // Result code 200 is set once a download has been queued.
            setResult(200);
        }
    }

    /**
     * Handles progress broadcasts only for this page's bookId; broadcasts for other books, or
     * without a book id, fall through untouched.
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String bookID = intent.getStringExtra("bookID");
            int type = intent.getIntExtra("type", 0);
            double currentRate = intent.getDoubleExtra("currentRate", 0);
            if (!StringUtils.isEmpty(bookID) && bookID.equals(bookId)) {
                switch (type) {
                    // Code 100003 returns the page to state 0, deletes the publication record,
                    // shows the reload label and re-enables the read button so the user can try
                    // again.
                    case 100003:
                        pubState = 0;
                        tvBookRead.setText("重新加载");
                        ShenJiDataManager.deletePublication(XSBookDetailActivity.this, mGoodsBean);
                        tvBookRead.setClickable(true);
                        break;
                    // Code 100002 moves the page and the database record to state 1 and shows the
                    // added and read labels; only flag 2 also opens the reader, and the shelf
                    // button stays disabled in both cases.
                    case 100002:
                        pubState = 1;
                        ShenJiDataManager.updatePublicationState(XSBookDetailActivity.this, bookId, 1);
                        if (flagAddShelf == 1) {
                            tvAddShelf.setText("已添加书架");
                            tvAddShelf.setClickable(false);
                            tvBookRead.setText("阅读");
                        } else {
                            tvAddShelf.setText("已添加书架");
                            tvAddShelf.setClickable(false);
                            tvBookRead.setText("阅读");
                            ReadBookUtil.read(XSBookDetailActivity.this, mGoodsBean);
                        }
                        tvBookRead.setClickable(true);
                        break;
                    // Code 100001 shows currentRate on the button chosen by flagAddShelf; the
                    // percent formatter multiplies by 100 and rounds, so a rate of 0.456 appears
                    // as 46% in a typical locale, and the value is expected as a fraction between
                    // 0 and 1.
                    case 100001: {
                        if (flagAddShelf == 1) {
                            tvAddShelf.setText("加载中");
                        } else {
                            tvBookRead.setText("加载中");
                        }
                        try {
                            NumberFormat nt = NumberFormat.getPercentInstance();
                            nt.setMinimumFractionDigits(0);

                            if (flagAddShelf == 1) {
                                tvAddShelf.setText(String.valueOf(nt.format(currentRate)));
                            } else {
                                tvBookRead.setText(String.valueOf(nt.format(currentRate)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Raw catalogue entries from the latest successful loadMuLu response; cleared each time the
     * server answers with code 200.
     */
    private List<CataLogBean> cataLogBeanList = new ArrayList<>();
    /**
     * Chapters built from the catalogue entries; this same list is attached to collBookBean and
     * saved to local storage.
     */
    private List<BookChapterBean> chapterBeanList = new ArrayList<>();

    private void loadMuLu() {
        // Requests at most the first 20 catalogue entries, since the query fixes start at 0 and
        // pageSize at 20; request errors are ignored and leave both lists as they were.
        OkHttpUtils.get()
                .url(String.format("http://reader.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20",
                        bookId, "0"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject objectRoot = new JSONObject(response);
                            Log.i("info", "rrrrrrrr=" + response);
                            int code = objectRoot.optInt("code");
                            if (code == 200) {
                                // The catalogue list is cleared before parsing, but
                                // chapterBeanList is only cleared once a non-empty array arrives,
                                // so an empty response keeps the previous chapters.
                                cataLogBeanList.clear();
                                JSONArray array = objectRoot.optJSONArray("data");
                                if (array != null) {
                                    List<CataLogBean> arr = JSON.parseArray(array.toString(), CataLogBean.class);
                                    if (arr != null && arr.size() > 0) {
                                        cataLogBeanList.addAll(arr);

                                        chapterBeanList.clear();
                                        // Each entry maps to one chapter carrying this bookId,
                                        // with resourceId as the chapter id, resourceName as the
                                        // title and resourceUrl as the link, keeping the server's
                                        // order.
                                        for (int i = 0; i < arr.size(); i++) {
                                            BookChapterBean item = new BookChapterBean();
                                            item.setBookId(bookId);
                                            item.setId(arr.get(i).getResourceId());
                                            item.setTitle(arr.get(i).getResourceName());
                                            item.setLink(arr.get(i).getResourceUrl());
                                            chapterBeanList.add(item);
                                        }
                                        //目录保存到本地
                                        collBookBean.setBookChapters(chapterBeanList);
                                        // Chapters are attached to collBookBean first and then
                                        // written asynchronously through BookRepository, so this
                                        // callback does not wait for the save.
                                        BookRepository.getInstance()
                                                .saveBookChaptersWithAsync(chapterBeanList);


                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
