/*
 * Shows a list of FilterBean entries as selectable chips in a BaseAdapter-backed list, reusing row
 * views through a holder kept in each view's tag. Each row shows the first non-empty of the
 * category name, word and meta name. Its background and text colour follow the bean's selected
 * flag, so callers change selection by flipping isSelected on the shared list and then refreshing
 * the adapter.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.FilterBean;
import com.renvavel.fzsw.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterChildListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The initial empty list is replaced by the constructor argument, so the adapter reads the
     * caller's own list and shows edits to it after notifyDataSetChanged.
     */
    private List<FilterBean> list = new ArrayList<FilterBean>();


    public FilterChildListAdapter(Context context, List<FilterBean> wds) {
        this.mContext = context;
        this.list = wds;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay tied to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflating only when no recycled view is passed in keeps the findViewById lookups to once
        // per row view; the holder stored in the tag is read back on later calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_with_draw_money_layout, null);
            holder = new ViewHolder();
            holder.rl_wd_money = convertView.findViewById(R.id.rl_wd_money);
            holder.tv_wd_money = convertView.findViewById(R.id.tv_wd_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FilterBean filterBean = list.get(position);

        // A null entry skips all binding, leaving the recycled view's previous text and colours in
        // place.
        if (filterBean != null) {
            String metaName = filterBean.getMetaName();
            String cateName = filterBean.getCatName();
            String word = filterBean.getWord();
            boolean selected = filterBean.isSelected();
            Log.i("info", "cateName==" + cateName);
            // Priority is category name, then word, then meta name; e.g. a bean with an empty
            // cateName and word "abc" shows "abc". If all three are empty the text is not touched,
            // so a reused row keeps its old label.
            if (!StringUtils.isEmpty(cateName)) {
                holder.tv_wd_money.setText(cateName);
            } else if (!StringUtils.isEmpty(word)) {
                holder.tv_wd_money.setText(word);
            } else if (!StringUtils.isEmpty(metaName)) {
                holder.tv_wd_money.setText(metaName);
            }

            // Both branches set background and text colour, so a recycled row never keeps the look
            // of an item with the other selection state.
            if (selected) {
                holder.rl_wd_money.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_login_btn));
                holder.tv_wd_money.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.rl_wd_money.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_login_btn2));
                holder.tv_wd_money.setTextColor(mContext.getResources().getColor(R.color.color_6));
            }
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_wd_money;
        TextView tv_wd_money;
    }
}
