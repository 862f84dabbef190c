/*
 * Backs a list or grid of categories with recycled rows that show a cover image and a label.
 * getView inflates the row layout only when no recycled view is passed in, and stores the child
 * views in a ViewHolder set as the view's tag. It then binds the entry at that position: it fixes
 * the cover size, loads the cover URL through Glide with a default placeholder, and sets the label
 * conditionally.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class CateNovelChildAdapter extends BaseAdapter {
    private List<CateBean> list;
    private Context context;

    public CateNovelChildAdapter(Context context, List<CateBean> list) {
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
        // A null convertView means there is no recycled row to reuse. Otherwise the tag already
        // holds the ViewHolder made at first inflation, so findViewById runs once per row view
        // rather than once per bind.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_second_layout, null);
            holder = new ViewHolder();

            holder.img_cateIcon = (ImageView) convertView.findViewById(R.id.img_cateIcon);
            holder.tv_cate1 = (TextView) convertView.findViewById(R.id.tv_cate1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CateBean cate = list.get(position);
        if (cate != null) {
            String cateName = cate.getResourceName();//分类名字
            String cateIcon = cate.getResourceCover();//分类封面
            String resourceType = cate.getResourceType();//分类类型
            int cateCount = cate.getResourceCount();//分类数量

            if (!TextUtils.isEmpty(cateName)) {
            }
            setCoverSize(holder.img_cateIcon, resourceType);
            Glide.with(context).load(cateIcon).placeholder(R.mipmap.icon_re_book_default).into(holder.img_cateIcon);

            String fcate = cate.getResourceName();
            List<CateBean.ClassifyData> mCateList = cate.getKnowledgeKistsResourceList();
            // The label is written only when the child list exists, is non-empty, and its first
            // child has a non-empty name. The text written is the parent category's own name, not
            // the child's.
            if (mCateList != null) {
                if (mCateList.size() > 0 ) {
                    if (!StringUtils.isEmpty(mCateList.get(0).getResourceName()))
                        holder.tv_cate1.setText(fcate);
                }
            }
        }

        return convertView;
    }

    /**
     * Sets the cover to the v40 width and v50 height dimension resources. The cast needs the
     * image's parent to be a LinearLayout, or it throws ClassCastException. With a null context
     * the layout params are left as they were.
     */
    private void setCoverSize(ImageView img, String resourceType) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        if (context != null) {
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.v40);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.v50);
            img.setLayoutParams(layoutParams);
        }
    }

    class ViewHolder {
        ImageView img_cateIcon;
        TextView tv_cate1;
    }
}
