/*
 * Fills a ListView of playlist entries, each row showing name, duration, progress, play count and
 * either a running playback animation or the entry's order number. Rows are reused through a
 * ViewHolder kept in the view's tag, so each bind has to set every visible field.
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
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;
import com.renvavel.fzsw.views.VoicePlayingIcon;

import java.util.ArrayList;
import java.util.List;

public class CataLogListAdapter extends BaseAdapter{
    private Context mContext ;
    /**
     * Replaced by the constructor's list; getCount and getView read the caller's list directly.
     */
    private List<CataLogBean> list = new ArrayList<>() ;
    public CataLogListAdapter(Context mContext,List<CataLogBean> list){
        this.mContext = mContext ;
        this.list = list ;
    }


    @Override
    public int getCount() {
        return list.size() ;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when entries are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null ;
        // A new row is inflated and its child views looked up once; a reused row gets them back
        // from its tag.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_play_list,null) ;
            viewHolder = new ViewHolder() ;
            viewHolder.tvSerialNumber = convertView.findViewById(R.id.tvSerialNumber) ;
            viewHolder.tv_playListName = convertView.findViewById(R.id.tv_playListName) ;
            viewHolder.img_lock = convertView.findViewById(R.id.img_lock) ;
            viewHolder.tv_timeLength = convertView.findViewById(R.id.tv_timeLength) ;
            viewHolder.vpi = convertView.findViewById(R.id.vpi) ;
            viewHolder.tv_playCount = convertView.findViewById(R.id.tv_playCount) ;
            viewHolder.tv_selectionTimeLength = convertView.findViewById(R.id.tv_selectionTimeLength) ;
            viewHolder.tv_playingProgress = convertView.findViewById(R.id.tv_playingProgress) ;
            viewHolder.tv_downLoadNow = convertView.findViewById(R.id.tv_downLoadNow) ;
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag() ;
        }
        // Started for every row here, then started again or stopped below according to the entry's
        // status.
        viewHolder.vpi.start();
        CataLogBean catelogBean = list.get(position) ;
        if(catelogBean!=null){
            int orderNumber = catelogBean.getOrderNumber();
            String resourceName = catelogBean.getResourceName();
            String resourceUrl = catelogBean.getResourceUrl();
            int playCount = catelogBean.getPlayCount();
            // Duration comes from getTimeLine and progress from getPlayProgress, shown in
            // tv_timeLength and tv_playingProgress.
            String timeLength = catelogBean.getTimeLine();
            String timeLen = catelogBean.getPlayProgress();
            String playStatus = catelogBean.getCoursePlayStatus();
            // Empty name, duration and progress are cleared, so a reused row keeps nothing of the
            // previous item's text.
            if(!StringUtils.isEmpty(resourceName)){
                viewHolder.tv_playListName.setText(resourceName);
            }else{
                viewHolder.tv_playListName.setText("");
            }
            // The play count passes through Utils.formatNum before display.
            viewHolder.tv_playCount.setText(Utils.formatNum(playCount));
            if(!StringUtils.isEmpty(timeLength)){
                viewHolder.tv_timeLength.setText(timeLength);
            }else{
                viewHolder.tv_timeLength.setText("");
            }
            if(!StringUtils.isEmpty(timeLen)){
                viewHolder.tv_playingProgress.setText(timeLen);
            }else{
                viewHolder.tv_playingProgress.setText("");
            }
            // Status "0" shows the animated icon in place of the number; any other value, null
            // included, stops it and shows orderNumber, so 3 shows "3". INVISIBLE keeps the icon's
            // space in the row, while GONE removes the number's.
            if("0".equals(playStatus)){
                viewHolder.vpi.setVisibility(View.VISIBLE);
                viewHolder.tvSerialNumber.setVisibility(View.GONE);
                viewHolder.vpi.start();
            }else{
                viewHolder.vpi.setVisibility(View.INVISIBLE);
                viewHolder.tvSerialNumber.setVisibility(View.VISIBLE);
                viewHolder.vpi.stop();
                viewHolder.tvSerialNumber.setText(String.valueOf(orderNumber));
            }
            viewHolder.tv_downLoadNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;
    }

    /**
     * Holds a row's child views so a reused row needs no findViewById calls.
     */
    class ViewHolder{
        TextView tvSerialNumber ;//序号
        TextView tv_playListName ;//名称
        ImageView img_lock ;//锁
        TextView tv_timeLength ;//时长
        VoicePlayingIcon vpi ;//播放波纹
        TextView tv_playCount ;//播放次数
        TextView tv_selectionTimeLength ;//校正时长
        TextView tv_playingProgress ;//播放进度
        TextView tv_downLoadNow ;//下载到本地
    }
}
