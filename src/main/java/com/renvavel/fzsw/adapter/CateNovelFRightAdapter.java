/*
 * Binds categories to recycled rows that show a cover, the category name, and a count followed by
 * a fixed suffix. Each row view is inflated once, and its child views are cached in a ViewHolder
 * kept as the view tag. Every getView call then reuses that holder, writes the texts, resizes the
 * cover by resource type, and loads the cover URL via Glide with a placeholder.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CateBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class CateNovelFRightAdapter extends BaseAdapter {
    private List<CateBean> list;
    private Context context;

    public CateNovelFRightAdapter(Context context, List<CateBean> list) {
        this.context = context;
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_first_right_layout, null);
            holder = new ViewHolder();

            holder.img_cateIcon = (ImageView) convertView.findViewById(R.id.img_cateIcon);
            holder.tv_cateName = (TextView) convertView.findViewById(R.id.tv_cateName);
            holder.tv_cateSecondName = (TextView) convertView.findViewById(R.id.tv_cateSecondName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CateBean cate = list.get(position);
        if (cate != null) {
            String cateName = cate.getResourceName();//分类名字
            String cateIcon = cate.getResourceCover();//分类封面
            int cateCount = cate.getResourceCount();//分类数量

            if (!TextUtils.isEmpty(cateName)) {
                holder.tv_cateName.setText(cateName);
            }
            // The count is joined to the literal suffix, so a count of 12 shows as 12 followed by
            // that suffix. This text is set even when the name is empty.
            holder.tv_cateSecondName.setText(cateCount + "册");
            setCoverSize(holder.img_cateIcon, cate.getResourceType());
            Glide.with(context).load(cateIcon).placeholder(R.mipmap.icon_re_book_default).into(holder.img_cateIcon);
        }

        return convertView;
    }

    /**
     * Types 502 and 503 get a square cover of d_53 by d_53. Any other type, including null, gets
     * d_53 wide by d_63 tall. The cast needs the image's parent to be a RelativeLayout. With a
     * null context the params are left untouched.
     */
    private void setCoverSize(ImageView img, String resourceType) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
        if (context != null) {
            // Calling equals on the literal keeps a null resourceType from throwing and sends it
            // to the else branch.
            if ("502".equals(resourceType) || "503".equals(resourceType)) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.d_53);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.d_53);
            } else {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.d_53);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.d_63);
            }
            img.setLayoutParams(layoutParams);
        }
    }

    class ViewHolder {
        ImageView img_cateIcon;
        TextView tv_cateName, tv_cateSecondName;
    }
}
