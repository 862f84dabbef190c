/*
 * A RecyclerView adapter for a list of catalog entries that the user reorders by dragging. Rows
 * reuse a batch-delete layout with its check area hidden, and they show name, summary, time, a raw
 * size number and a round cover. A long press on a row passes its holder to
 * IDragListener.startDrag. The adapter itself never moves items in the list.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.drag.IDragListener;
import com.renvavel.fzsw.util.StringUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ManualSortListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CataLogBean> list;
    private IDragListener listener;

    public ManualSortListAdapter(Context context, List<CataLogBean> list, IDragListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_delete
                , parent, false);
        // The drag listener is handed to every holder at creation, so all rows report to the same
        // listener.
        return new ViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null entry skips the bind entirely, so the row keeps whatever an earlier bind showed.
        CataLogBean cataLogBean = list.get(position);
        if (cataLogBean != null) {
            String name = cataLogBean.getResourceName();
            String author = cataLogBean.getResourceSummary();
            long subNum = cataLogBean.getFileSize();
            String time = cataLogBean.getTimeLine();
            String cover = cataLogBean.getResourceCover();
            // The check area is hidden on every bind, so a recycled row never shows it in this
            // list.
            viewHolder.rl_deleteCheck.setVisibility(View.GONE);
            // Empty text fields are skipped, not cleared, so a reused row can still show the
            // previous entry's name, summary or time.
            if (!StringUtils.isEmpty(name)) {
                viewHolder.tv_deleteName.setText(name);
            }

            if (!StringUtils.isEmpty(author)) {
                viewHolder.tv_deleteAuthor.setText(author);
            }

            if (!StringUtils.isEmpty(time)) {
                viewHolder.tv_deleteTime.setText(time);
            }
            // The size shows as the bare long with no unit; for example, 2048 shows "2048".
            viewHolder.tv_deleteSize.setText(String.valueOf(subNum));
            Glide.with(context).load(cover).placeholder(R.drawable.bg_def_audio).into(viewHolder.cirImgIcon);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_deleteName;
        private TextView tv_deleteAuthor;
        private TextView tv_deleteTime;
        private TextView tv_deleteSize;
        private RelativeLayout rl_deleteCheck;
        private CircleImageView cirImgIcon;

        public ViewHolder(View view, final IDragListener listener) {
            super(view);
            rl_deleteCheck = (RelativeLayout) view.findViewById(R.id.rl_deleteCheck);
            tv_deleteName = (TextView) view.findViewById(R.id.tv_deleteName);
            cirImgIcon = (CircleImageView) view.findViewById(R.id.cirImgIcon);
            tv_deleteAuthor = (TextView) view.findViewById(R.id.tv_deleteAuthor);
            tv_deleteSize = (TextView) view.findViewById(R.id.tv_deleteSize);
            tv_deleteTime = (TextView) view.findViewById(R.id.tv_deleteTime);
            // Returning true consumes the long press, so no click is delivered after it. A null
            // listener would throw here on the first long press.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.startDrag(ViewHolder.this);
                    return true;
                }
            });
        }
    }
}
