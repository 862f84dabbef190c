/*
 * Backs a set of home-page category shortcuts built from AppCommentItemBean entries, each shown
 * with an icon and a name. Tapping an entry dispatches on its head type to open a screen for its
 * resource id, go to the task center, or change MainActivity's selection. The task-center path
 * checks the cached user id first and opens LoginSecondActivity instead when it is empty. Row
 * views are reused through a holder stored in each view's tag.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.home.FindParentActivity;
import com.renvavel.fzsw.activity.home.NewBookCateActivity;
import com.renvavel.fzsw.activity.home.RankListActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.app.App;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeCateListAdapter extends BaseAdapter {

    /**
     * Held as an Activity because the click handlers start activities and pass it to the static
     * start helpers.
     */
    private Activity mContext;

    private List<AppCommentItemBean> list = new ArrayList<>();



    public HomeCateListAdapter(Activity contextActivity, List<AppCommentItemBean> carousels) {
        this.mContext = contextActivity;
        this.list = carousels;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_cate_layout, null);
            holder = new ViewHolder();
            holder.rl_homeCate = convertView.findViewById(R.id.rl_homeCate);
            holder.img_homeCate = convertView.findViewById(R.id.img_homeCate);
            holder.tv_homeCateName = convertView.findViewById(R.id.tv_homeCateName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row, including its old click listener, unchanged.
        AppCommentItemBean carouselBook = list.get(position);

        if (carouselBook != null) {
            String resourceCover = carouselBook.getResourceCover();
            String cateName = carouselBook.getResourceName();
            final String headType = carouselBook.getHeadType();
            final String resId = carouselBook.getResourceId();
            // These are null checks only, so an empty cover string is still handed to Glide and an
            // empty name still overwrites the label.
            if (resourceCover != null) {
                Glide.with(mContext).load(resourceCover).placeholder(R.mipmap.btn_book_set_read).into(holder.img_homeCate);
            }
            if(cateName!=null){
                holder.tv_homeCateName.setText(cateName);
            }
            // A new listener is made on each getView and captures this row's head type, resource
            // id and name, replacing the one from the item the view showed before.
            holder.rl_homeCate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mapping: "1" opens FindParentActivity, "2" opens NewBookCateActivity, "3"
                    // opens the task center, "4" the rankings, and "5" switches the main screen. Any
                    // other value does nothing.
                    if("1".equals(headType)){
                        FindParentActivity.start(mContext,resId);
                    }else if("2".equals(headType)){
                        NewBookCateActivity.start(mContext,resId);
                    } else if("3".equals(headType)){
                        // An empty user id from VipUserCache is treated as signed out, so the
                        // login screen opens in place of the task center.
                        if(StringUtils.isEmpty(new VipUserCache(mContext).getUserId())){
                            Intent intent=new Intent(mContext, LoginSecondActivity.class);
                            mContext.startActivity(intent);
                        }else{
                            TaskCenterActivity.start(mContext);
                        }
                    } else if("4".equals(headType)){
                        RankListActivity.start(mContext,resId);
                    } else if("5".equals(headType)){
                        // catPosition is written on the shared App instance before setSelected2 is
                        // called, so anything reading it during that switch already sees 0.
                        App.getInstance().catPosition=0;
                        MainActivity.setSelected2(2,cateName);
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_homeCate;
        ImageView img_homeCate;
        TextView tv_homeCateName;
    }
}
