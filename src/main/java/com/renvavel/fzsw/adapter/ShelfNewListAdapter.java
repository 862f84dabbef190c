/*
 * Shows the user's shelf entries as book cells and sends each tap to reading, playback or
 * download. For each entry, onBindViewHolder looks up the locally stored GoodsBean by resource id.
 * That lookup fills in the read-progress text and decides what a tap does. Downloaded items open
 * through ReadBookUtil. Types 14, 15 and 17 open the video or radio screens. Other types fetch
 * details in getBookDetail, and then checkDownLoad and downBook choose between reading,
 * downloading and a network warning. A long press turns on the shared isShowDelete flag, which
 * shows delete buttons on every cell for three seconds. deleteShelves removes an entry on the
 * server before dropping it locally.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.AppCommentItemBean;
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
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.middleware.util.LoadingDialog;
import com.renvavel.reader.model.local.BookRepository;
import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShelfNewListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries in display order. This is the caller's list object itself, so deleteShelves removing
     * an entry also changes it for the caller.
     */
    private List<AppCommentItemBean> list;

    private Activity mContext;
    /**
     * Maps a resource id to the progress bar of the cell most recently bound for that id. It is
     * filled during binding and read through getPb.
     */
    private HashMap<String, ProgressBar> pbList = new HashMap<>();

    /**
     * One flag shared by all cells. Each change is followed by notifyDataSetChanged, so every
     * visible cell rebinds and shows or hides its delete button together.
     */
    private boolean isShowDelete = false;

    public ShelfNewListAdapter(Activity context, List<AppCommentItemBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the cell itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_book_shelf_book_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final AppCommentItemBean appCommentItemBean = list.get(position);

        final String bookId = appCommentItemBean.getResourceId();
        // A null result means there is no local record for this book, and the cell then shows the
        // unread label.
        final GoodsBean goodsBean = ShenJiDataManager.getGoodBean(mContext, bookId);
        String coverUrl = appCommentItemBean.getResourceCover();
        String resourceName = appCommentItemBean.getResourceName();
        final String bookType = appCommentItemBean.getBookType();
        if (goodsBean != null) {
            String profress = goodsBean.getProgress();
            if(!StringUtils.isEmpty(profress)) {

                // For type 11, progress is stored as "current,total". For example, "30,120" gives
                // 30/120 = 0.25, which the percent format with two minimum fraction digits renders
                // as 25.00% (the exact text depends on locale).
                if("11".equals(bookType) && profress.contains(",")){
                    String[] progresArr = profress.split(",");
                    if(progresArr.length > 1){
                        int current  =  Integer.parseInt(progresArr[0]);
                        int total = Integer.parseInt(progresArr[1]);
                        double result = (double)current / (double)total;

                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMinimumFractionDigits(2);
                        String format = percentInstance.format(result);
                        viewHolder.tv_bs_book_price.setText("已读：" + format);
                    }
                }else {
                    // Any other type, or a value without a comma, is shown exactly as stored.
                    viewHolder.tv_bs_book_price.setText("已读：" + profress);
                }

            } else {
                // Clearing the text stops a recycled cell from showing the previous book's
                // progress.
                viewHolder.tv_bs_book_price.setText("");
            }
        }else{
            viewHolder.tv_bs_book_price.setText("未读");
        }
        // Recorded on every bind, so after recycling the map keeps the bar of the latest cell
        // bound to each id.
        pbList.put(appCommentItemBean.getResourceId(),viewHolder.bs_pb);


        // Type 14 gets the video flag and type 15 or 17 the audio flag, and both hide the progress
        // text. Every other type hides the flag but keeps its space with INVISIBLE.
        if ("14".equals(bookType)) {
            viewHolder.iv_book_type_flag.setVisibility(View.VISIBLE);
            viewHolder.iv_book_type_flag.setImageResource(R.drawable.book_flag_video);
            viewHolder.tv_bs_book_price.setVisibility(View.GONE);
        }else if("15".equals(bookType) || "17".equals(bookType)){
            viewHolder.iv_book_type_flag.setVisibility(View.VISIBLE);
            viewHolder.iv_book_type_flag.setImageResource(R.drawable.book_flag_audio);
            viewHolder.tv_bs_book_price.setVisibility(View.GONE);

        }else {
            viewHolder.iv_book_type_flag.setVisibility(View.INVISIBLE);
            viewHolder.tv_bs_book_price.setVisibility(View.VISIBLE);


        }


        if (!StringUtils.isEmpty(resourceName)) {
            viewHolder.tv_bs_book_name.setText(resourceName.trim());
        }
        // The same default image is used while loading and when the cover fails to load.
        Glide.with(mContext).load(coverUrl).error(R.mipmap.icon_re_book_default).placeholder(R.mipmap.icon_re_book_default).into(viewHolder.bs_book_cover);

        if(isShowDelete){
            viewHolder.btn_bs_delete.setVisibility(View.VISIBLE);
        }else{
            viewHolder.btn_bs_delete.setVisibility(View.INVISIBLE);
        }

        // Returning true consumes the long press, so the click listener below does not also fire.
        viewHolder.rl_bs_book.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isShowDelete = true;
                notifyDataSetChanged();
                startCount(viewHolder);

                return true;
            }
        });


        // Runs after the type block above, so its mipmap flag images replace the drawable ones set
        // there. It also sizes the cover for the type.
        setCoverSize(viewHolder.bs_book_cover, bookType, viewHolder.iv_book_type_flag);


        viewHolder.rl_bs_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any tap leaves delete mode before the item is opened.
                isShowDelete = false;
                notifyDataSetChanged();


                // A fully downloaded book opens only when a user id is cached. Without one, the
                // login screen opens instead.
                if (goodsBean != null && goodsBean.state == GoodsBean.DOWNLOAD_SUCCESS) {
                    String userId = new VipUserCache(mContext).getUserId();
                    if(!StringUtils.isEmpty(userId)){
                        ReadBookUtil.read(mContext, goodsBean);
                    }else{
                        Intent intent = new Intent(mContext, LoginSecondActivity.class);
                        mContext.startActivity(intent);

                    }

                } else {

                    // Video and audio types open their own screens by id and never go through the
                    // download path.
                    String clickedBookType = list.get(position).getBookType();
                    if ("14".equals(clickedBookType)) {
                        XSVideoPlayActivity.start(mContext, bookId);
                    }else if("15".equals(clickedBookType) || "17".equals(bookType)){

                        XSRadioDetailActivity.start(mContext,bookId);
                    } else {
                        // A book already downloading only shows a wait message, so a second
                        // download is not started.
                        if (goodsBean != null && goodsBean.state == GoodsBean.DOWNLOADING) {
                            AppUtils.showToast(mContext, "正在下载，请稍等");
                        } else {
                            // The loading dialog is dismissed in both callbacks of getBookDetail.
                            LoadingDialog.isLoading(mContext);
                            getBookDetail(appCommentItemBean);

                        }
                    }
                }
            }
        });

        viewHolder.btn_bs_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //确认删除 修改离线书架数据
                isShowDelete = false;
                // The flag is cleared here, but the cells only rebind once the server confirms the
                // delete and notifyDataSetChanged runs.
                deleteShelves(appCommentItemBean, goodsBean,position);



            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds references to the cell's child views, looked up once when the view is created and
     * reused on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_bs_book;
        RelativeLayout bs_bottom_bg;
        ImageView bs_book_cover;
        ImageView bs_book_flag;
        ImageView btn_bs_delete;
        ImageView iv_bs_bottom_btn;
        ImageView iv_book_type_flag;
        TextView tv_add_count;
        TextView tv_bs_bottom_btn;
        TextView tv_bs_book_name;
        TextView tv_bs_book_price;
        ProgressBar bs_pb;

        public ViewHolder(View view) {
            super(view);
            rl_bs_book = (RelativeLayout) view.findViewById(R.id.rl_bs_book);
            bs_bottom_bg = (RelativeLayout) view.findViewById(R.id.bs_bottom_bg);

            bs_book_cover = (ImageView) view.findViewById(R.id.bs_book_cover);
            iv_book_type_flag = (ImageView) view.findViewById(R.id.iv_book_type_flag);
            bs_book_flag = (ImageView) view.findViewById(R.id.bs_book_flag);
            btn_bs_delete = (ImageView) view.findViewById(R.id.btn_bs_delete);
            iv_bs_bottom_btn = (ImageView) view.findViewById(R.id.iv_bs_bottom_btn);
            tv_add_count = (TextView) view.findViewById(R.id.tv_add_count);
            tv_bs_bottom_btn = (TextView) view.findViewById(R.id.tv_bs_bottom_btn);
            tv_bs_book_name = (TextView) view.findViewById(R.id.tv_bs_book_name);
            tv_bs_book_price = (TextView) view.findViewById(R.id.tv_bs_book_price);
            bs_pb = (ProgressBar) view.findViewById(R.id.bs_pb);

        }
    }


    /**
     * Types 14, 15 and 17 get a square cover that uses the width dimension for both sides. Other
     * types use the book width and height, and their flag is hidden. The cast requires the cover's
     * parent to be a FrameLayout.
     */
    private void setCoverSize(ImageView bs_book_img, String bookType, ImageView iv_book_type_flag) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bs_book_img.getLayoutParams();

        if (mContext != null) {
            if ("15".equals(bookType) || "17".equals(bookType)) {
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                bs_book_img.setLayoutParams(layoutParams);
                iv_book_type_flag.setVisibility(View.VISIBLE);
                iv_book_type_flag.setImageResource(R.mipmap.book_flag_audio);
            } else {
                if ("14".equals(bookType)) {
                    layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                    layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                    bs_book_img.setLayoutParams(layoutParams);
                    iv_book_type_flag.setVisibility(View.VISIBLE);
                    iv_book_type_flag.setImageResource(R.mipmap.book_flag_video);
                } else {
                    layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
                    layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_height);
                    bs_book_img.setLayoutParams(layoutParams);
                    iv_book_type_flag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Requests book details by resource id along with the device identifier from
     * SystemUtils.getIMEI. On code 200 it turns the data object into a GoodsBean and passes it to
     * checkDownLoad.
     */
    private void getBookDetail(AppCommentItemBean appCommentItemBean) {

        String macAddress = SystemUtils.getIMEI(mContext);

        OkHttpUtils.get().url(String.format("http://bookstore.example/api/listFont/bookDetail?bookId=%s&macId=%s", appCommentItemBean.getResourceId(), macAddress)).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only closes the dialog, and the user sees no message.
                LoadingDialog.finishLoading();


            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // The dialog is closed first, so it goes away whatever code the server
                    // returns.
                    LoadingDialog.finishLoading();
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");

                    if (code == 200) {
                        JSONObject bookDetailObj = object.optJSONObject("data");
                        // The data object is re-serialized and then parsed by fastjson into a
                        // GoodsBean.
                        GoodsBean bookGoodsBean = JSON.parseObject(bookDetailObj.toString(), GoodsBean.class);

                        if (bookGoodsBean != null) {

                            bookGoodsBean.setType("500");
                            checkDownLoad(bookGoodsBean);

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Opens a book, or starts its download, once its details have been fetched. For type 13 the
     * book opens at once. For other types the result depends on whether a local publication record
     * exists.
     */
    private void checkDownLoad(GoodsBean updateBook) {
        new VipUserCache(mContext).getUserId();
        final String id = updateBook.getId();

        // Type 13 is read without downloading. A reading record is created, or its time refreshed,
        // using the current millis as a string. The book is then saved to the shelf as not
        // downloaded and opened.
        if ("13".equals(updateBook.getBookType())) {
            if (!ShenJiDataManager.getYuedu(mContext, id)) {
                ShenJiDataManager.createYuedu(mContext, updateBook, System.currentTimeMillis() + "");
            } else {
                ShenJiDataManager.updateReadTime(mContext, id, System.currentTimeMillis() + "");
            }
            updateBook.state = GoodsBean.DOWNLOAD_UN;
            updateBook.setIsAddShelf("true");
            ShenJiDataManager.createNewPublication(mContext, updateBook);//加入我的书架
            ReadBookUtil.read(mContext, updateBook);


        } else {
            // A result of 0 downloads only on Wi-Fi, or on 4G when the ALLOW_4G preference is on
            // (it defaults to false). A result of 1 opens the book. Any other value does nothing.
            int yuedutype = ShenJiDataManager.getPublicationIsExist(mContext, id);
            if (yuedutype == 0) {
                boolean is4GDownSwitchOn = PreferencesUtil.getPrefBoolean(mContext, AppConfig.ALLOW_4G, false);
                boolean is4GConnected = NetUtils.is4GConnected(mContext);
                if (NetUtils.isWifiConnected(mContext) || (is4GConnected && is4GDownSwitchOn)) {
                    downBook(updateBook);
                } else {
                    Toast.makeText(mContext, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                }
            } else if (yuedutype == 1) {
                ReadBookUtil.read(mContext, updateBook);

            }

        }


    }

    /**
     * Hides the delete buttons again three seconds after a long press. onTick does nothing. Each
     * long press starts its own timer, and every timer clears the flag when it fires.
     */
    private void startCount(ViewHolder holder) {


        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isShowDelete = false;
                notifyDataSetChanged();
            }
        }.start();

    }

    /**
     * Returns null for an id whose cell has not been bound yet.
     */
    public ProgressBar getPb(String bookId){
        ProgressBar progressBar = pbList.get(bookId);
        return progressBar;
    }

    /**
     * Asks the server to remove the book from the shelf. Local data changes only when the server
     * returns code 200.
     */
    private void deleteShelves(final AppCommentItemBean appCommentItemBean, final GoodsBean goodsBean, final int position) {


        String macAddress = SystemUtils.getIMEI(mContext);

        OkHttpUtils.get().url(String.format("http://bookstore.example/bookcase/bookDel?macId=%s&bookId=%s", macAddress, appCommentItemBean.getResourceId())).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    if (code == 200) {


                        // The stored book, its read record and the publication entry are deleted
                        // only when a local record exists. The list entry is removed in every 200
                        // case.
                        if (goodsBean != null) {
                            BookRepository.getInstance().deleteBook(appCommentItemBean.getResourceId());
                            BookRepository.getInstance().deleteBookRecord(appCommentItemBean.getResourceId());

                            ShenJiDataManager.deletePublication(mContext, goodsBean);
                        }
                        // The entry is removed by object, not by the captured position, because
                        // the position may have shifted since binding.
                        list.remove(appCommentItemBean);

                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Starts a background download for a book whose publication state is 0 or 2. A state of 1
     * opens the book instead, and an empty id does nothing.
     */
    private void downBook(GoodsBean updateBook) {

        final String id = updateBook.getId();
        int yuedutype = ShenJiDataManager.getPublicationIsExist(mContext, id);

        if (!StringUtils.isEmpty(id) && (yuedutype == 0 || yuedutype == 2)) {
            if (!AppUtils.IsCanUseSdCard()) {
                Toast.makeText(mContext, "没有可用的sdcard", Toast.LENGTH_SHORT).show();

            }

            // With no connection, only a toast is shown and no download is started.
            if (!AppUtils.isNetConnected(mContext)) {
                Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();

            } else {
                if (updateBook.getFileUrl() == null) {
                    Toast.makeText(mContext, "下载链接有问题", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If a record already exists, it is reused: it is marked DOWNLOADING, saved, and
                // announced on action_progress with type 100004 and the book id and type.
                GoodsBean bookById = ShenJiDataManager.getBookByID(id);
                if (bookById != null) {
                    BookDownLoadTask task = new BookDownLoadTask(mContext);
                    bookById.state = GoodsBean.DOWNLOADING;
                    ShenJiDataManager.updatePublicationState(mContext, bookById.getId(), bookById.state);

                    Intent action = new Intent("action_progress");
                    action.putExtra("type", 100004);
                    action.putExtra("bookID", bookById.getId());
                    action.putExtra("bookType", bookById.getBookType());
                    mContext.sendBroadcast(action);

                    // From Honeycomb on, executeOnExecutor runs the task on the thread pool so
                    // several downloads can run in parallel.
                    final int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, bookById);
                    } else {
                        task.execute(bookById);
                    }
                } else {

                    // With no record, any old entry is deleted first. The book is then saved as a
                    // DOWNLOADING shelf entry with a reading record, and the whole bean is
                    // broadcast on action_progress.
                    ShenJiDataManager.deletePublication(mContext, updateBook);
                    updateBook.state = GoodsBean.DOWNLOADING;
                    updateBook.setIsAddShelf("true");
                    ShenJiDataManager.createNewPublication(mContext, updateBook);//加入我的书架
                    ShenJiDataManager.createYuedu(mContext, updateBook, System.currentTimeMillis() + "");

                    Intent action = new Intent();
                    action.putExtra("book", updateBook);
                    action.setAction("action_progress");
                    action.putExtra("bookType", updateBook.getBookType());
                    mContext.sendBroadcast(action);


                    BookDownLoadTask task = new BookDownLoadTask(mContext);

                    final int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, updateBook);
                    } else {
                        task.execute(updateBook);
                    }
                }
                // Sets result 200 on the host activity after a download starts in either branch.
                mContext.setResult(200);
            }
        } else if (!StringUtils.isEmpty(id) && yuedutype == 1) {
            ReadBookUtil.read(mContext, updateBook);
        }


    }
}
