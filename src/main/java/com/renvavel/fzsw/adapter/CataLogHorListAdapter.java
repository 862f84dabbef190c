/*
 * Shows one numbered cell per catalogue entry in a RecyclerView, numbering from 1 by position.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CataLogHorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext ;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list and shows later
     * changes to it only after a notify call.
     */
    private List<CataLogBean> list = new ArrayList<>() ;

    public CataLogHorListAdapter(Context mContext, List<CataLogBean> list) {
        this.mContext = mContext;
        this.list = list ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the item layout's own layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xs_play_list_layout, parent, false);
        ViewHolder holder = new ViewHolder(view) ;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder ;
        // The number is written only when the entry has a name; position 0 shows "1" and position
        // 4 shows "5".
        if(!StringUtils.isEmpty(list.get(position).getResourceName())){
            String str = ""+(position+1) ;
            vh.tv_xuanji.setText(str);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_xuanji ;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_xuanji = (TextView) itemView.findViewById(R.id.tv_xuanji) ;
        }
    }
}
