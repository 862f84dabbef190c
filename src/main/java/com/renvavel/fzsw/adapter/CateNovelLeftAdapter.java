/*
 * Draws the left-hand category column. Each row shows an icon chosen by the category's name, the
 * name itself, and a selection state. The selected flag is read from each CateBean, so the caller
 * marks an entry selected and refreshes the adapter to move the highlight. Rows are inflated once,
 * and their views are cached in a ViewHolder stored as the view tag.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CateBean;

import java.util.ArrayList;
import java.util.List;

public class CateNovelLeftAdapter extends BaseAdapter{

    /**
     * The initial empty list is always replaced by the constructor argument.
     */
    private List<CateBean> list = new ArrayList<>();
    private Context mContext;

    public CateNovelLeftAdapter(Context context, List<CateBean> list) {
        this.mContext = context;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cate_novel_left_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.rl_cateBg = (RelativeLayout) convertView.findViewById(R.id.rl_cateBg);
            viewHolder.view_bar = convertView.findViewById(R.id.view_bar);
            viewHolder.img_cateIcon = (ImageView) convertView.findViewById(R.id.img_cateIcon);
            viewHolder.tv_cateName = (TextView) convertView.findViewById(R.id.tv_cateName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String categoryName = list.get(position).getResourceName();
        String categoryIcon = list.get(position).getResourceCover();
        boolean isCheck = list.get(position).isSelected();
        // Icons are picked by exact, case-sensitive string match on the name. The groups are
        // tested in order, and each group of names maps to one drawable.
        if ("男士".equals(categoryName) || "男生".equals(categoryName)) {
            viewHolder.img_cateIcon.setImageResource(R.drawable.icon_man_little);
        } else if ("出版".equals(categoryName) || "图书".equals(categoryName)||"漫画".equals(categoryName)) {
            viewHolder.img_cateIcon.setImageResource(R.drawable.icon_publish_little);
        } else if ("女生".equals(categoryName)) {
            viewHolder.img_cateIcon.setImageResource(R.drawable.icon_woman_little);
        } else if ("视频".equals(categoryName) || "动漫".equals(categoryName)) {
            viewHolder.img_cateIcon.setImageResource(R.drawable.icon_video);
        } else if ("音频".equals(categoryName)) {
            viewHolder.img_cateIcon.setImageResource(R.drawable.icon_earphone);
        }

        viewHolder.tv_cateName.setText(categoryName);

        // Both branches set the bar's visibility and the row background, so a recycled row never
        // keeps the previous row's highlight. Selected rows show the bar on white; others hide it
        // over color_f8. INVISIBLE keeps the bar's space, so the row's contents do not shift when
        // selection changes.
        if (isCheck) {
            viewHolder.view_bar.setVisibility(View.VISIBLE);
            viewHolder.rl_cateBg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.view_bar.setVisibility(View.INVISIBLE);
            viewHolder.rl_cateBg.setBackgroundColor(mContext.getResources().getColor(R.color.color_f8));
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_cateBg;
        View view_bar;
        ImageView img_cateIcon;
        TextView tv_cateName;
    }
}
