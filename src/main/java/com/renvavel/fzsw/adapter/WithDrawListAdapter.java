/*
 * Fills a list or grid widget from a list of WithDrawBean, one TextView per amount showing the
 * money followed by 元. Each row is coloured by its bean's selected flag. Callers change the
 * selection on the beans themselves and then notify the adapter to redraw.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.WithDrawBean;

import java.util.List;

/**
 * The amounts grid of the withdraw screen; the chosen amount is highlighted.
 */
public class WithDrawListAdapter extends BaseAdapter {
    private Context context;
    private List<WithDrawBean> list;

    public WithDrawListAdapter(Context context, List<WithDrawBean> list) {
        this.context = context;
        // Kept by reference, not copied, so getCount and getView always read the caller's current
        // list.
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and the cast holds only while the item layout's root
        // view is a TextView.
        TextView tvMoney = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_with_draw_layout, parent, false));
        WithDrawBean bean = list.get(position);
        tvMoney.setText(bean.getMoney() + "元");
        // Both background and text colour are set on every bind, because a recycled row may still
        // carry the selected look of another amount.
        tvMoney.setBackgroundResource(bean.isSelected() ? R.color.blue : R.color.color_f8);
        tvMoney.setTextColor(context.getResources().getColor(bean.isSelected() ? R.color.white : R.color.color_33));
        return tvMoney;
    }
}
