/*
 * Shows one book's detail page, fetches its metadata from the book-detail endpoint, and handles
 * adding the book to the shelf, downloading it and opening it for reading. initView reads the
 * stored state from ShenJiDataManager into pubState and sets the button labels from it. loadData
 * then fills mGoodsBean asynchronously, and the click handlers need that bean before they can
 * shelve or download. downBook records the publication, broadcasts on "action_progress" and starts
 * a BookDownLoadTask. The inner receiver, registered in onCreate and unregistered in onDestroy,
 * turns progress, finish and failure broadcasts for this bookId into updates of pubState, the
 * database and the left button.
 */
package com.renvavel.fzsw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.ViewPagerFragmentAdapter;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.fragment.GoodsDetailFragment;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.BookDownLoadTask;
import com.renvavel.fzsw.util.NetUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.ReadBookUtil;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.fzsw.views.CustomViewPager;
import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back and share title icons, the shelf button, the left action button and the cover all route
 * their clicks to onClick.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the detail returned by loadData and stays null until a request succeeds with code 200;
     * until then, shelving and downloading only show a data-error toast.
     */
    private GoodsBean mGoodsBean;
    private ImageView ivGoodsDetailBookTypeFlag;
    private TextView tvGoodsDetailBookName;
    private TextView tvGoodsDetailBookAuthor;
    private TextView tvGoodsDetailBookCurPrice;
    private TextView tvGoodsDetailBookOriPrice;
    private TextView btnGoodsDetailBookActionLeft;
    private TextView btnGoodsDetailBookActionRight;
    private TextView btnGoodsDetailBookActionAddShelf;
    private TextView tvGoodsDetailBookCountText;

    private ImageView ivGoodsDetailBookBlur;
    private ConstraintLayout tabGoodsDetailBook;
    private TabLayout stlGoodsDetailBook;
    private CustomViewPager pagerGoodsDetailBookMain;
    private ImageView nivGoodsDetailBookCover;

    /**
     * initView sets this from the database, downBook moves it to 3, and the receiver sets it to 1
     * or 0. onClick downloads only in state 0 or 2 and reads only in state 1, so in state 3 the
     * left button does nothing while a download runs.
     */
    private int pubState = 0;// 0:收录 1：下载到本机2：添加书架3：加载中
    private IntentFilter filter;

    private DownloadProgressReceiver receiver;
    /**
     * Refreshed on every onResume; an empty value sends the user to the login screen instead of
     * downloading or reading.
     */
    private String userId;

    private ImageView img_back;
    private TextView tv_title;

    /**
     * Comes from the start() extras; it keys every database lookup and filters incoming broadcasts
     * in the receiver.
     */
    private String bookId;
    /**
     * Passed to the detail fragment, and copied onto mGoodsBean once loading succeeds.
     */
    private String type;

    /**
     * Supplies the two extras that initView reads; if an extra is missing, bookId or type is null.
     */
    public static void start(Context context, String bookId, String type) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("type", type);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_good_detail_book);
        // The receiver is registered before any download can begin, so the broadcasts sent by
        // downBook and the task reach it; the priority matters only for ordered broadcasts.
        receiver = new DownloadProgressReceiver();
        filter = new IntentFilter("action_progress");
        filter.setPriority(Integer.MAX_VALUE);
        // SHARE is accepted too, but onReceive drops any intent whose bookID extra does not equal
        // this bookId.
        filter.addAction("SHARE");
        registerReceiver(receiver, filter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a second unregister, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }


    @Override
    protected void initView() {
        bookId = getIntent().getStringExtra("bookId");
        type = getIntent().getStringExtra("type");
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        ImageView img_titleSearch = findViewById(R.id.img_titleSearch);
        ImageView img_titleShare = findViewById(R.id.img_titleShare);
        img_back.setOnClickListener(this);
        // The search icon is hidden on this screen, so only back and share remain active in the
        // title bar.
        img_titleSearch.setMaxWidth(1);
        img_titleSearch.setVisibility(View.GONE);
        img_titleShare.setOnClickListener(this);

        nivGoodsDetailBookCover = findViewById(R.id.niv_goods_detail_book_cover);
        ivGoodsDetailBookTypeFlag = findViewById(R.id.iv_goods_detail_book_type_flag);
        btnGoodsDetailBookActionAddShelf = findViewById(R.id.btn_goods_detail_book_action_add_shelf);
        tvGoodsDetailBookCountText = findViewById(R.id.tv_goods_detail_book_count_text);
        tvGoodsDetailBookAuthor = findViewById(R.id.tv_goods_detail_book_author);
        tvGoodsDetailBookName = findViewById(R.id.tv_goods_detail_book_name);
        tvGoodsDetailBookCurPrice = findViewById(R.id.tv_goods_detail_book_cur_price);
        tvGoodsDetailBookOriPrice = findViewById(R.id.tv_goods_detail_book_ori_price);
        btnGoodsDetailBookActionLeft = findViewById(R.id.btn_goods_detail_book_action_left);
        btnGoodsDetailBookActionRight = findViewById(R.id.btn_goods_detail_book_action_right);
        ivGoodsDetailBookBlur = findViewById(R.id.iv_goods_detail_book_blur);
        tabGoodsDetailBook = findViewById(R.id.tab_goods_detail_book);
        stlGoodsDetailBook = findViewById(R.id.stl_goods_detail_book);
        pagerGoodsDetailBookMain = findViewById(R.id.pager_goods_detail_book_main);

        // The pager holds one fragment under a single "详情" tab; the fragment receives the same
        // bookId and type as this activity.
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(fragment);

        List<String> titleList = new ArrayList<>();
        titleList.add("详情");
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);

        pagerGoodsDetailBookMain.setAdapter(adapter);
        stlGoodsDetailBook.setupWithViewPager(pagerGoodsDetailBookMain);

        // These are defaults shown before the stored state is applied: the shelf button is
        // visible, the left button says load and the price says free.
        btnGoodsDetailBookActionAddShelf.setVisibility(View.VISIBLE);
        btnGoodsDetailBookActionLeft.setText("加载");
        tvGoodsDetailBookCurPrice.setText("免费");


        btnGoodsDetailBookActionAddShelf.setOnClickListener(this);
        btnGoodsDetailBookActionLeft.setOnClickListener(this);
        nivGoodsDetailBookCover.setOnClickListener(this);

        // The stored state decides the labels. 1 means stored and shelved, so shelving is disabled
        // and the left button reads; 2 means shelved but not downloaded; 0 keeps the load label.
        // Any other value keeps the defaults above.
        pubState = ShenJiDataManager.getPublicationIsExist(this, bookId);
        if (pubState == 0) {
            btnGoodsDetailBookActionLeft.setText("加载");
        } else if (pubState == 1) {
            btnGoodsDetailBookActionAddShelf.setText("已添加书架");
            btnGoodsDetailBookActionAddShelf.setClickable(false);
            btnGoodsDetailBookActionLeft.setText("阅读");
        } else if (pubState == 2) {
            btnGoodsDetailBookActionAddShelf.setText("已添加书架");
            btnGoodsDetailBookActionAddShelf.setClickable(false);
            btnGoodsDetailBookActionLeft.setText("加载");
        }
        // The fetch runs after the labels are set, so the stored state shows first and the
        // metadata fills in when the response arrives.
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so returning from LoginSecondActivity picks up a user who just
        // logged in.
        VipUserCache cache = new VipUserCache(this);
        userId = cache.getUserId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goods_detail_book_action_add_shelf:
                // Adding needs the loaded bean. State 2 marks it shelved but not downloaded, the
                // value initView treats as shelved; pubState is not touched, so the left button
                // still offers a download.
                if (mGoodsBean != null) {
                    mGoodsBean.state = 2;
                    ShenJiDataManager.createNewPublication(this, mGoodsBean);
                    btnGoodsDetailBookActionAddShelf.setText("已添加书架");
                    btnGoodsDetailBookActionAddShelf.setClickable(false);
                } else {
                    Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
                }
                break;
            // Tapping the cover behaves exactly like the left button.
            case R.id.niv_goods_detail_book_cover:
            case R.id.btn_goods_detail_book_action_left://加载
                // Without a login the login screen opens; userId is checked again in onResume when
                // the user comes back.
                if (StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(mContext, LoginSecondActivity.class);
                    startActivity(intent);
                } else {
                    // A download needs state 0 or 2 and a loaded bean; in state 3 neither branch
                    // runs.
                    if ((pubState == 0 || pubState == 2) && mGoodsBean != null) {
                        // 4G counts only when the saved preference is true, and it defaults to
                        // false. For example, on 4G with the preference unset, the toast is shown
                        // instead of a download.
                        boolean allow_4g = PreferencesUtil.getPrefBoolean(
                                BookDetailActivity.this, AppConfig.ALLOW_4G, false);
                        boolean is4GConnected = NetUtils.is4GConnected(BookDetailActivity.this);
                        // 仅在 WiFi 下，或允许 4G 下载且当前为 4G 网络时执行下载
                        if (NetUtils.isWifiConnected(BookDetailActivity.this) || (allow_4g && is4GConnected)) {
                            downBook();
                        } else {
                            Toast.makeText(BookDetailActivity.this, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else if (pubState == 1) {
                        // If the detail request has not finished yet, the bean stored in the
                        // database is used for reading.
                        ReadBookUtil.read(this, mGoodsBean != null ? mGoodsBean : ShenJiDataManager.getGoodBean(this, bookId));
                    }
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_titleShare:
                Utils.showShare(this);
                break;
        }
    }

    private void loadData() {
        // The device IMEI is sent as macId together with bookId in the query string.
        String macId = SystemUtils.getIMEI(mContext);
        String url = String.format("http://books.example/api/listFont/bookDetail?bookId=%s&macId=%s", bookId, macId);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; the page keeps its default labels and
                        // mGoodsBean stays null.
                        Log.i("info", "error=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("info", "RecourceDetail_URL=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Responses with any code other than 200 are dropped without a
                            // message.
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject data = jsonObject.optJSONObject("data");

                                // fastjson maps the data object onto GoodsBean; its type is then
                                // overwritten with the one from the intent.
                                GoodsBean goodsBean = JSON.parseObject(data.toString(), GoodsBean.class);
                                if (goodsBean != null) {
                                    mGoodsBean = goodsBean;
                                    mGoodsBean.setType(type);
                                    String name = goodsBean.getName();
                                    String author = goodsBean.getAuthor();
                                    String coverImg = goodsBean.getCoverImg();
                                    String fileUrl = goodsBean.getFileUrl();
                                    String publisher = goodsBean.getPublisher();
                                    String space1 = goodsBean.getSpace1();
                                    String summary = goodsBean.getSummary();
                                    // Each field is written only when non-empty, so blank values
                                    // keep the layout's text; the name also becomes the title bar
                                    // text.
                                    if (!TextUtils.isEmpty(name)) {
                                        tvGoodsDetailBookName.setText(name);
                                        tv_title.setText(name);
                                    }
                                    if (!TextUtils.isEmpty(author)) {
                                        tvGoodsDetailBookAuthor.setText(author);
                                    }

                                    // Glide shows the default book image until the cover has
                                    // loaded.
                                    if (!TextUtils.isEmpty(coverImg)) {
                                        Glide.with(BookDetailActivity.this)
                                                .load(coverImg)
                                                .placeholder(R.mipmap.icon_re_book_default)
                                                .into(nivGoodsDetailBookCover);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is printed and otherwise ignored.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Starts downloading the current book and sets pubState to 3. It reuses the stored publication
     * row when one exists; otherwise it replaces the row with a fresh one built from mGoodsBean.
     */
    private void downBook() {
        // 详情尚未加载完成时无法下载
        if (mGoodsBean == null) {
            Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("info", "mGoodsBean=" + mGoodsBean.toString());
        // Only states 0 and 2 with a non-empty bookId go on to download. State 1 opens the reader,
        // and any other state or an empty bookId returns without doing anything.
        if (StringUtils.isEmpty(bookId) || (pubState != 0 && pubState != 2)) {
            // 如果已经下载到本地，点击直接阅读
            if (StringUtils.isEmpty(bookId) || pubState != 1) {
                return;
            }

            if (mGoodsBean != null) {
                ReadBookUtil.read(this, mGoodsBean);
            }

            return;
        }
        // A missing SD card only shows a toast; the method still continues to the network check.
        if (!AppUtils.IsCanUseSdCard()) {
            Toast.makeText(mContext, "没有可用的sdcard", Toast.LENGTH_SHORT).show();
        }
        if (!AppUtils.isNetConnected(this)) {
            Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Only a null fileUrl stops here; an empty string passes through to the task.
            if (mGoodsBean.getFileUrl() == null){
                Toast.makeText(BookDetailActivity.this, "下载链接有问题", Toast.LENGTH_SHORT).show();
                return;
            }
            // The label changes at once; progress broadcasts later replace it with a percentage.
            btnGoodsDetailBookActionLeft.setText("加载中");
            // When a row exists, its state is reset to 0 in the database and a type 100004
            // broadcast carrying the id is sent. This activity's receiver has no case for 100004
            // and ignores it.
            GoodsBean book = ShenJiDataManager.getBookByID(bookId);
            if (book != null) {
                BookDownLoadTask task = new BookDownLoadTask(this);
                book.state = 0;// 待加载状态
                ShenJiDataManager.updatePublicationState(this, book.getId(), book.state);

                Intent intent = new Intent("action_progress");
                intent.putExtra("type", 100004);
                intent.putExtra("bookID", book.getId());
                sendBroadcast(intent);
                // THREAD_POOL_EXECUTOR lets several downloads run in parallel, whereas execute on
                // API 11 and later runs tasks one at a time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // 任务切换支持线程池技术
                    task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, book);
                } else {
                    task.execute(book);
                }
            } else {
                // When no row exists, any old entry for the bean is deleted and recreated with
                // state 0. A reading record stamped with the current milliseconds as a string is
                // also created, and the bean is broadcast under the "book" extra. That intent has
                // no bookID extra, so this activity's own receiver returns early on it.
                ShenJiDataManager.deletePublication(BookDetailActivity.this, mGoodsBean);
                mGoodsBean.state = 0;// 待加载状态
                ShenJiDataManager.createNewPublication(BookDetailActivity.this, mGoodsBean);
                ShenJiDataManager.createYuedu(this, mGoodsBean, System.currentTimeMillis() + "");
                Intent intent = new Intent();
                intent.putExtra("book", mGoodsBean);
                intent.setAction("action_progress");
                sendBroadcast(intent);

                BookDownLoadTask task = new BookDownLoadTask(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // 任务切换支持线程池技术
                    task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, mGoodsBean);
                } else {
                    task.execute(mGoodsBean);
                }
            }
            // pubState is set after the task starts, so later clicks are ignored by onClick;
            // setResult gives the caller result code 200 once this activity finishes.
            pubState = 3;// 加载中
            setResult(200);
        }
    }

    /**
     * Gets download broadcasts for every book and acts only on those for this bookId. The local
     * variable type shadows the activity's type field.
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bookID = intent.getStringExtra("bookID");
            int type = intent.getIntExtra("type", 0);
            double currentRate = intent.getDoubleExtra("currentRate", 0);

            if (StringUtils.isEmpty(bookID) || !bookID.equals(bookId)) {
                return;
            }

            switch (type) {
                // 100001 is progress: the left button shows the download percentage.
                case 100001:
                    btnGoodsDetailBookActionLeft.setText("加载中");
                    try {
                        // 百分比
                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        // currentRate is a fraction, and the percent format rounds it to a whole
                        // percent; in a typical locale, 0.456 shows as 46%.
                        percentFormat.setMinimumFractionDigits(0);
                        btnGoodsDetailBookActionLeft
                                .setText(String.valueOf(percentFormat.format(currentRate)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 100002 means finished: the stored state becomes 1, the label becomes read and
                // the reader opens at once with mGoodsBean.
                case 100002:
                    pubState = 1;
                    ShenJiDataManager.updatePublicationState(BookDetailActivity.this,
                            bookId, 1);
                    btnGoodsDetailBookActionLeft.setText("阅读");
                    ReadBookUtil.read(BookDetailActivity.this, mGoodsBean);// 直接阅读
                    break;
                // 100003 means failed: pubState 0 lets the left button download again, and the
                // publication row is removed.
                case 100003:
                    pubState = 0;
                    btnGoodsDetailBookActionLeft.setText("重新加载");
                    ShenJiDataManager.deletePublication(
                            BookDetailActivity.this, mGoodsBean);
                    break;
            }
        }

    }
}
