/*
 * Lists, for one content category, the books that have downloaded content, in a vertical
 * RecyclerView backed by DownLoadParentAdapter. newInstance stores the category under the "type"
 * argument. onCreateView reads it, and initView maps it to a parent id, gets that category's books
 * from ShenJiDataManager and keeps each book for which CourseDownDataManager reports downloads.
 */
package com.renvavel.fzsw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.DownLoadParentAdapter;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.util.CourseDownDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the books of one category that have downloaded content. The list is built anew each time
 * the view is created.
 */
public class DownLoadChildFragment extends Fragment {
    private View root;
    private RecyclerView rcDownLoad;
    private String mType;
    /**
     * Backing list of the adapter; as a fragment field it outlives a rebuilt view, which is why
     * initView clears it before refilling.
     */
    private List<GoodsBean> downLoadList = new ArrayList<>();
    private DownLoadParentAdapter downLoadParentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_down_load_child, container, false);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
        }
        initView(root);
        return root;
    }

    public static DownLoadChildFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        DownLoadChildFragment fragment = new DownLoadChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View root) {
        rcDownLoad = (RecyclerView) root.findViewById(R.id.rc_downLoad);
        rcDownLoad.setLayoutManager(new LinearLayoutManager(getActivity()));
        downLoadParentAdapter = new DownLoadParentAdapter(getActivity(), downLoadList);
        rcDownLoad.setAdapter(downLoadParentAdapter);
        // Keep only the books of the type's category that have downloaded content
        String parentId = "503";
        if ("书籍".equals(mType)) {
            parentId = "500";
        } else if ("视频".equals(mType)) {
            parentId = "502";
        }
        // The list is filled within onCreateView, before the view is returned, so the adapter it
        // was handed already holds the rows when it first lays them out.
        downLoadList.clear();
        List<GoodsBean> mGoodsBean = ShenJiDataManager.initCataBookListByCate(getActivity(), parentId);
        if (mGoodsBean != null && mGoodsBean.size() > 0) {
            for (int i = 0; i < mGoodsBean.size(); i++) {
                String id = mGoodsBean.get(i).getId();
                // The filter keeps the order returned by initCataBookListByCate; a null or empty
                // result leaves the list empty.
                boolean existDatas = CourseDownDataManager.getExistByParent(getContext(), id);
                if (existDatas) {
                    downLoadList.add(mGoodsBean.get(i));
                }
            }
        }
    }
}
