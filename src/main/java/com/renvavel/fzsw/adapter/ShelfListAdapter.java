/*
 * Shows shelf items as list rows with a cover, a name and a read-progress label. Type codes choose
 * the flag icon and the cover size. A tap opens the reader, the login screen, the video player or
 * the radio detail screen, depending on download state and type. A long press shows a delete
 * button, which a three-second timer hides again; tapping that button removes the item from the
 * stores and from the backing list. pbList maps each bound item id to its row's ProgressBar so
 * callers can get it through getPb.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.ReadBookUtil;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.reader.model.local.BookRepository;
import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小说书架的 listview适配器
 */

public class ShelfListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, keeping the reference, so
     * removals made here also change the caller's list.
     */
    private List<GoodsBean> list = new ArrayList<>();

    private Activity mContext;

    /**
     * Filled on every bind and never cleared here, so an id keeps pointing at the ProgressBar of
     * the last row that showed it, even after that row is recycled for another item.
     */
    private HashMap<String, ProgressBar> pbList = new HashMap<>();

    public ShelfListAdapter(Activity context, List<GoodsBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable once an item is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A fresh row is inflated once and its child lookups are cached in a ViewHolder stored as
        // the tag; recycled rows take the cached holder back.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.holder_book_shelf_book_item, null);
            holder = new ViewHolder();

            holder.rl_bs_book = (RelativeLayout) view.findViewById(R.id.rl_bs_book);
            holder.bs_bottom_bg = (RelativeLayout) view.findViewById(R.id.bs_bottom_bg);

            holder.bs_book_cover = (ImageView) view.findViewById(R.id.bs_book_cover);
            holder.iv_book_type_flag = (ImageView) view.findViewById(R.id.iv_book_type_flag);

            holder.bs_book_flag = (ImageView) view.findViewById(R.id.bs_book_flag);
            holder.btn_bs_delete = (ImageView) view.findViewById(R.id.btn_bs_delete);
            holder.iv_bs_bottom_btn = (ImageView) view.findViewById(R.id.iv_bs_bottom_btn);

            holder.tv_add_count = (TextView) view.findViewById(R.id.tv_add_count);
            holder.tv_bs_bottom_btn = (TextView) view.findViewById(R.id.tv_bs_bottom_btn);

            holder.tv_bs_book_name = (TextView) view.findViewById(R.id.tv_bs_book_name);
            holder.tv_bs_book_price = (TextView) view.findViewById(R.id.tv_bs_book_price);
            holder.bs_pb = (ProgressBar) view.findViewById(R.id.bs_pb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        String coverPic = list.get(position).getCoverImg();
        String bookName = list.get(position).getName();
        String progress = list.get(position).getProgress();
        final String type = list.get(position).getBookType();
        pbList.put(list.get(position).getId(), holder.bs_pb);

        // "14" shows the video flag and "15" or "17" the audio flag, and both hide the progress
        // label. Any other type hides the flag with INVISIBLE, which still reserves its space, and
        // shows the label. setCoverSize later sets the flag again.
        if ("14".equals(type)) {
            holder.iv_book_type_flag.setVisibility(View.VISIBLE);
            holder.iv_book_type_flag.setImageResource(R.drawable.book_flag_video);
            holder.tv_bs_book_price.setVisibility(View.GONE);
        } else if ("15".equals(type) || "17".equals(type)) {
            holder.iv_book_type_flag.setVisibility(View.VISIBLE);
            holder.iv_book_type_flag.setImageResource(R.drawable.book_flag_audio);
            holder.tv_bs_book_price.setVisibility(View.GONE);
        } else {
            holder.iv_book_type_flag.setVisibility(View.INVISIBLE);
            holder.tv_bs_book_price.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(bookName)) {
            holder.tv_bs_book_name.setText(bookName.trim());
        } else {
            holder.tv_bs_book_name.setText("");
        }
        // Clearing Glide on a recycled ImageView cancels any earlier pending load, so it cannot
        // overwrite the default cover that is set next.
        if (!StringUtils.isEmpty(coverPic)) {
            Glide.with(mContext).load(coverPic).error(R.mipmap.icon_re_book_default).into(holder.bs_book_cover);
        } else {
            Glide.clear(holder.bs_book_cover);
            holder.bs_book_cover.setImageResource(R.mipmap.icon_re_book_default);
        }
        // For type "11", progress is "curr,max" and is shown as a percent with at least two
        // fraction digits, so "30,120" gives 0.25 and "25.00%". For "5,", split drops the trailing
        // empty part and leaves one element, so the label keeps the text from its previous
        // binding. Other types show the raw string.
        if (!StringUtils.isEmpty(progress)) {
            if ("11".equals(type) && progress.contains(",")) {
                String[] split = progress.split(",");
                if (split.length > 1) {
                    int curr = Integer.parseInt(split[0]);
                    int max = Integer.parseInt(split[1]);
                    double lastProgress = (double) curr / (double) max;
                    NumberFormat nt = NumberFormat.getPercentInstance();
                    nt.setMinimumFractionDigits(2);
                    String progressStr = nt.format(lastProgress);
                    holder.tv_bs_book_price.setText("已读：" + progressStr);
                }

            } else {
                holder.tv_bs_book_price.setText("已读：" + progress);
            }
        } else {
            holder.tv_bs_book_price.setText("");
        }

        // Returning true consumes the long press, so the click listener does not also fire. The
        // button's visibility is not reset in getView, so it survives the notifyDataSetChanged
        // rebind until startCount hides it.
        holder.rl_bs_book.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                holder.btn_bs_delete.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
                startCount(holder);
                return true;
            }
        });

        setCoverSize(holder.bs_book_cover, type, holder.iv_book_type_flag);


        // Listeners are set again on every bind, so the captured position always matches the item
        // this row currently shows.
        holder.rl_bs_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.btn_bs_delete.setVisibility(View.GONE);
                // A downloaded item opens in the reader only when VipUserCache holds a user id;
                // otherwise the login screen opens. Items not downloaded go to the video or radio
                // screen by type, show a toast while downloading, or open the reader.
                if (list.get(position).state == GoodsBean.DOWNLOAD_SUCCESS) {
                    if (!StringUtils.isEmpty(new VipUserCache(mContext).getUserId())) {
                        ReadBookUtil.read(mContext, list.get(position));
                    } else {
                        Intent intent = new Intent(mContext, LoginSecondActivity.class);
                        mContext.startActivity(intent);
                    }
                } else {
                    String itemType = list.get(position).getBookType();
                    if ("14".equals(itemType)) {
                        XSVideoPlayActivity.start(mContext, list.get(position).getId());

                    } else if ("15".equals(itemType) || "17".equals(type)) {
                        XSRadioDetailActivity.start(mContext, list.get(position).getId());

                    } else {
                        if (list.get(position).state == GoodsBean.DOWNLOADING) {
                            AppUtils.showToast(mContext, "正在下载，请稍等");
                        } else {
                            ReadBookUtil.read(mContext, list.get(position));
                        }
                    }

                }
            }
        });

        // The item is deleted from BookRepository (book and record) and from ShenJiDataManager
        // before it is removed from the list by index. The rebind then gives the later rows new
        // captured positions.
        holder.btn_bs_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.btn_bs_delete.setVisibility(View.GONE);
                BookRepository.getInstance().deleteBook(list.get(position).getId());
                BookRepository.getInstance().deleteBookRecord(list.get(position).getId());
                ShenJiDataManager.deletePublication(mContext, list.get(position));
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * The cast requires the cover's parent to be a FrameLayout. Audio and video covers become
     * square, with width_xs used for both sides; others use book width and height. These mipmap
     * flag icons replace the drawables set in getView. With a null mContext nothing changes.
     */
    private void setCoverSize(ImageView imageView, String type, ImageView imageViewFlag) {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        if (mContext != null) {
            if ("15".equals(type) || "17".equals(type)) {
                // 电台试听
                params.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                params.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                imageView.setLayoutParams(params);
                imageViewFlag.setVisibility(View.VISIBLE);
                imageViewFlag.setImageResource(R.mipmap.book_flag_audio);
            } else if ("14".equals(type)) {
                // 视频试听
                params.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                params.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                imageView.setLayoutParams(params);
                imageViewFlag.setVisibility(View.VISIBLE);
                imageViewFlag.setImageResource(R.mipmap.book_flag_video);
            } else {
                params.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
                params.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_height);
                imageView.setLayoutParams(params);
                imageViewFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void startCount(final ViewHolder holder) {
        // The timer runs 3000 ms with 1000 ms ticks that do nothing. Each long press starts a new
        // timer without cancelling older ones, so the first to finish hides the button. By then
        // the holder may show another item.
        CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                holder.btn_bs_delete.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        };
        countDownTimer.start();

    }

    /**
     * Caches child views of one row so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout rl_bs_book;
        RelativeLayout bs_bottom_bg;
        ImageView bs_book_cover; // 书籍封面
        ImageView iv_book_type_flag;
        ImageView bs_book_flag;
        ImageView btn_bs_delete;
        ImageView iv_bs_bottom_btn;
        TextView tv_add_count;
        TextView tv_bs_bottom_btn;
        TextView tv_bs_book_name; // 书籍名称
        TextView tv_bs_book_price;
        ProgressBar bs_pb;
    }

    /**
     * Returns the ProgressBar last bound for this item id, or null if no row has shown it.
     */
    public ProgressBar getPb(String bookId) {
        return pbList.get(bookId);
    }

}
