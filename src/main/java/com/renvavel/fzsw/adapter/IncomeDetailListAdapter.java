/*
 * A RecyclerView adapter that lists income records, showing each record's description, time and
 * signed amount in one row. Every bind sets all three texts, writing an empty string when a field
 * is missing, so a recycled row never shows an earlier record's values. The list is held as
 * passed, so the caller must notify the adapter after changing it.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.IncomeBean;
import com.renvavel.fzsw.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's, so a null argument leaves it
     * null, and getItemCount then throws.
     */
    private List<IncomeBean> list = new ArrayList<>();

    public IncomeDetailListAdapter(Context mContext, List<IncomeBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves the adding to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_income_detail_layout
                , parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder only creates this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        IncomeBean incomeBean = list.get(position);
        String name = incomeBean.getDes();
        String time = incomeBean.getAddtime();
        String profit = incomeBean.getPrice();
        String type = incomeBean.getType();

        if (!StringUtils.isEmpty(name)) {
            viewHolder.tv_incomeName.setText(name);
        } else {
            viewHolder.tv_incomeName.setText("");
        }

        if (!StringUtils.isEmpty(time)) {
            viewHolder.tv_incomeTime.setText(time);
        } else {
            viewHolder.tv_incomeTime.setText("");
        }

        // The sign comes from the type. "4" and "5" show a minus and every other type a plus, e.g.
        // type "4" with price "12.00" shows "-12.00". The price is shown only when both type and
        // price are present, else the amount is cleared. The sign is prepended as text, so a price
        // that already has a sign shows two.
        if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(profit)) {
        	if("4".equals(type)||"5".equals(type)){
        		viewHolder.tv_income.setText("-" + profit);
        	}else{
        		viewHolder.tv_income.setText("+" + profit);
        	}
        } else {
        	viewHolder.tv_income.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count is the current size of the caller's list, read on each call.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_incomeName;
        private TextView tv_incomeTime;
        private TextView tv_income;
        private ImageView img_incomeIcon;

        public ViewHolder(View view) {
            super(view);
            img_incomeIcon = (ImageView) view.findViewById(R.id.img_incomeIcon);
            tv_income = (TextView) view.findViewById(R.id.tv_income);
            tv_incomeName = (TextView) view.findViewById(R.id.tv_incomeName);
            tv_incomeTime = (TextView) view.findViewById(R.id.tv_incomeTime);
        }
    }
}
