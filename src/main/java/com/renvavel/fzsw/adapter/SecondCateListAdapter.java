/*
 * Lists second-level categories in a RecyclerView, each row a title plus a grid of its child
 * entries from CateBean. Clicking the title or any child opens CategoryDetailListActivity with the
 * whole CateBean and a position extra: 0 for the title, or the child's grid index plus one for a
 * child. Each bind builds a new CateChildListAdapter for the row's grid.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.category.CategoryDetailListActivity;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.views.MyGridView;

import java.io.Serializable;
import java.util.List;

/**
 * 二级分类的adapter
 */
public class SecondCateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CateBean> list;
    private Context context;

    public SecondCateListAdapter(Context context, List<CateBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_second_cate_layout, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        String resourceName = list.get(position).getResourceName();
        // May be null or empty; the grid branch below checks for both.
        final List<CateBean.ClassifyData> knowledgeKistsResourceList = list.get(position).getKnowledgeKistsResourceList();

        // The name is set only when non-empty; an empty name leaves the text the view already
        // holds.
        if (!TextUtils.isEmpty(resourceName)) {
            myHolder.tv_secondCateName.setText(resourceName);
        }

        //点击标题显示全部
        myHolder.tv_secondCateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryDetailListActivity.class);
                // The cast needs CateBean to be Serializable, or it throws ClassCastException when
                // the title is clicked.
                intent.putExtra("secondCate",(Serializable) list.get(position));
                intent.putExtra("position", 0);//0表示点击标题，不是子标签
                context.startActivity(intent);
            }
        });

        // The grid adapter and listener are set only when children exist. For a null or empty
        // child list both are removed, so a recycled holder keeps nothing of the previous row.
        if (knowledgeKistsResourceList != null && knowledgeKistsResourceList.size() > 0) {
            // A new child adapter is built on each bind, since the grid's contents change with the
            // row.
            CateChildListAdapter adapter = new CateChildListAdapter(context, knowledgeKistsResourceList);
            myHolder.myGVSecondCate.setAdapter(adapter);
            myHolder.myGVSecondCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int chilPos, long id) {

                    Intent intent = new Intent(context, CategoryDetailListActivity.class);
                    intent.putExtra("secondCate",(Serializable) list.get(position));
                    // Offset by one so child indexes never collide with the title's 0: the third
                    // child, chilPos 2, is sent as 3.
                    intent.putExtra("position", chilPos + 1);
                    context.startActivity(intent);
                }
            });
        } else {
            myHolder.myGVSecondCate.setAdapter(null);
            myHolder.myGVSecondCate.setOnItemClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the title view and the child grid, looked up once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_secondCateName;
        private MyGridView myGVSecondCate;

        public ViewHolder(View view) {
            super(view);
            tv_secondCateName = (TextView) view.findViewById(R.id.tv_secondCateName);
            myGVSecondCate = (MyGridView) view.findViewById(R.id.myGVSecondCate);
        }
    }


}
