/*
 * Renders FilterBean entries as a list of names with a check mark beside the selected ones. Rows
 * are inflated once and reused through a holder kept in the view's tag. The meta name gives the
 * label and isSelected drives the check icon and text colour, so selection is changed in the
 * backing list and followed by a refresh.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.FilterBean;
import com.renvavel.fzsw.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterOrderListAdapter extends BaseAdapter {

    private Context mContext;

    private List<FilterBean> list = new ArrayList<FilterBean>();


    public FilterOrderListAdapter(Context context, List<FilterBean> wds) {
        this.mContext = context;
        // Keeps a reference to the caller's list, so changes made to it appear after the adapter
        // is notified.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cate_order_pop_layout, null);
            holder = new ViewHolder();
            holder.img_cateOrderCheck = convertView.findViewById(R.id.img_cateOrderCheck);
            holder.tv_cateOrderName = convertView.findViewById(R.id.tv_cateOrderName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FilterBean filterBean = list.get(position);

        // A null entry leaves the recycled row exactly as it was.
        if (filterBean != null) {
            String metaName = filterBean.getMetaName();
            boolean selected = filterBean.isSelected();
            // An empty meta name leaves the previous label, which shows when a row view is reused
            // for another item.
            if (!StringUtils.isEmpty(metaName)) {
                holder.tv_cateOrderName.setText(metaName);
            }
            // The check icon resource is set only in the selected branch; the other branch just
            // hides the icon.
            if (selected) {
                holder.img_cateOrderCheck.setVisibility(View.VISIBLE);
                holder.img_cateOrderCheck.setImageResource(R.mipmap.ic_download_ok);
                holder.tv_cateOrderName.setTextColor(mContext.getResources().getColor(R.color.color_39));
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // or not they are checked.
                holder.img_cateOrderCheck.setVisibility(View.INVISIBLE);
                holder.tv_cateOrderName.setTextColor(mContext.getResources().getColor(R.color.color_6));
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img_cateOrderCheck;
        TextView tv_cateOrderName;
    }
}
