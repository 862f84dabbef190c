/*
 * Shows each task group as a title above a nested RecyclerView. Every bind builds a new
 * TaskChildListAdapter for the group's TaskBean list. It forms the outer level of a two-level task
 * list, and TaskChildListAdapter handles the rows inside it.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.TaskBean;
import com.renvavel.fzsw.bean.TaskParentBean;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.util.StringUtils;

import java.util.List;

public class TaskParentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TaskParentBean> list;

    public TaskParentListAdapter(Context context, List<TaskParentBean> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_parent_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder =  (ViewHolder) holder;
        String title = list.get(position).getTitle();
        List<TaskBean> taskChildList = list.get(position).getList();
        // A new child adapter is created on every bind instead of being reused, so a recycled row
        // always lists the tasks of the group now at this position.
        TaskChildListAdapter mAdapter = new TaskChildListAdapter(context,taskChildList);
        // An empty title leaves whatever a recycled row showed before.
        if (!StringUtils.isEmpty(title)) {
            viewHolder.tv_taskParentTitle.setText(title);
        }
        // The layout manager is also replaced on every bind, like the child adapter.
        viewHolder.rc_taskList.setLayoutManager(new LinearLayoutManager(context));
        // Recycled rows keep their decorations, so this check stops a second MyItemDecoration from
        // being added and applied twice.
        if (viewHolder.rc_taskList.getItemDecorationCount() == 0) {
            viewHolder.rc_taskList.addItemDecoration(new MyItemDecoration());
        }
        viewHolder.rc_taskList.setAdapter(mAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_taskParentTitle;
        private RecyclerView rc_taskList;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_taskParentTitle = (TextView) itemView.findViewById(R.id.tv_taskParentTitle);
            rc_taskList = (RecyclerView) itemView.findViewById(R.id.rc_taskList);
        }
    }
}
