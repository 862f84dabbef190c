/*
 * Listens for download progress broadcasts and updates the matching row of a list of CataLogBean
 * items. It searches the data for the item whose resource id equals the broadcast id, then fetches
 * that row's view holder from the visible children. By progress type it then shows a percentage,
 * marks the item complete and removes it, or shows a paused state. Progress and state are saved
 * through CourseDownDataManager. setAdapter must be called first; until then every broadcast is
 * ignored.
 */
package com.renvavel.fzsw.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.CourseDownLoadAdapter;
import com.renvavel.fzsw.bean.CataLogBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class BookDownloadProgressReceiver  extends BroadcastReceiver {

    private ListView listView;

    private List<CataLogBean> datas;

    /**
     * Set by the search in onReceive, with -1 meaning the broadcast matched no item.
     */
    private int position=-1;
    public BookDownloadProgressReceiver(Context context)
    {
    }
    public void setAdapter(ListView listView,List<CataLogBean>adapterDatas)
    {
        this.listView=listView;
        this.datas=adapterDatas;

    }

    @Override

    public void onReceive(Context context, Intent intent) {
        if(intent==null)
            return ;


        if(listView==null||datas==null)
            return;
        // With no rows drawn there is no view holder to update.
        if(listView.getChildCount()<=0)
            return;
        String bookID=intent.getStringExtra("CourseID");
        int progressType=intent.getIntExtra("type",0);
        double currentProgress=intent.getDoubleExtra("currentRate",0D);
        long downSize=intent.getLongExtra("fileDownSize",0L);
        int size=datas.size();
        // The search stops at the first match, so with duplicate ids only the first item is
        // updated.
        for(int i=0;i<size;i++)
        {
            if(bookID.equals(datas.get(i).getResourceId()))
            {
                position=i;
                break;
            }
            position=-1;
        }

        if(position==-1)
        {
            return;
        }
        CourseDownLoadAdapter.ViewHolder holder=null;
        try {
            // The child index is the position minus the first visible position. For example,
            // position 7 with row 5 first on screen is child 2. A row past the last visible child
            // has no view, so getTag throws, and the catch returns.
            int visiblePostion=listView.getFirstVisiblePosition();

            if(position<visiblePostion)
                return;

            holder=(CourseDownLoadAdapter.ViewHolder)listView.getChildAt(position-visiblePostion).getTag();
        }catch (Exception error)
        {
            error.printStackTrace();
            return;
        }
        if(holder==null)
            return;


        // Rounds to two decimals, written with a dot whatever the device's locale so that it
        // parses back. For example, a rate of 0.123456 becomes 12.35.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Parsed back to a double. The progress bar then takes the integer part, so 12.35 shows as
        // 12.
        double percent = Double.valueOf(df.format(currentProgress * 100));
        switch (progressType)
        {
            // Shows the percentage, stores the byte count on the item, and saves both.
            case 100001:
                if(listView!=null)
                {

                    holder.tv_study_progress.setVisibility(View.VISIBLE);
                    holder.tv_study_progress.setText(percent+"%");
                    holder.pb_progress.setProgress((int)percent);

                }
                if(position>=0&&position<datas.size())
                {
                    datas.get(position).setVideoDownSize(downSize);
                }
                CourseDownDataManager.upDateVideoDownLoadProgress(context,bookID,percent,downSize);
                break;
            case 100002:
                // The item is removed from the list in place and the adapter is told to redraw.
                if(listView!=null) {
                    holder.rl_controller_box.setVisibility(View.GONE);
                    holder.tv_status.setText("下载完成");
                    holder.tv_study_progress.setVisibility(View.GONE);
                    holder.pb_progress.setVisibility(View.GONE);



                    if(position>=0&&position<datas.size()) {
                        datas.get(position).setVideoDownSize(downSize);
                        datas.get(position).setVideoState(CataLogBean.DOWNLOAD_SUCCESS);
                    }
                    // The finished item leaves the backing list after its state is set to 1, and
                    // the list redraws its rows.
                    datas.remove(position);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                    CourseDownDataManager.upDateVideoState(context,bookID,CataLogBean.DOWNLOAD_SUCCESS);
                }
                break;
            // Marks the item CONNECT_ERROR and shows the paused state. When the percentage is 0 it
            // returns before saving, leaving the stored progress unchanged.
            case 100003:

                if(position>=0&&position<datas.size()) {
                    datas.get(position).setVideoDownSize(downSize);
                    datas.get(position).setVideoState(CataLogBean.CONNECT_ERROR);
                }
                holder.tv_status.setText("暂停");
                holder.iv_controller.setImageResource(R.drawable.cache_start);
                if(percent==0)
                    return;

                CourseDownDataManager.upDateVideoDownLoadProgress(context,bookID,percent,downSize);
                break;
            // Same as 100003, plus a failure toast. A 0 percentage returns before the toast is
            // shown.
            case 10005:


                if(position>=0&&position<datas.size()) {
                    datas.get(position).setVideoDownSize(downSize);
                    datas.get(position).setVideoState(CataLogBean.CONNECT_ERROR);
                }
                holder.tv_status.setText("暂停");
                holder.iv_controller.setImageResource(R.drawable.cache_start);
                if(percent==0)
                    return;

                CourseDownDataManager.upDateVideoDownLoadProgress(context,bookID,percent,downSize);

                Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
                break;
                default:
                    break;


        }


    }
}
