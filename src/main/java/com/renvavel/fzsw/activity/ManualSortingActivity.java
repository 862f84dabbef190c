/*
 * Lets the user reorder the finished course downloads of one GoodsBean and saves the new order.
 * The start helper passes the bean as a serializable extra. initView loads its list from
 * CourseDownDataManager into catalogBeans, which the adapter displays and the touch callbacks
 * reorder in place. Tapping complete writes each item's index as its stored order and closes the
 * screen; cancel closes without writing anything.
 */
package com.renvavel.fzsw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.ManualSortListAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.drag.IDragListener;
import com.renvavel.fzsw.drag.ListTouchHelper;
import com.renvavel.fzsw.drag.OnItemTouchCallbackListener;
import com.renvavel.fzsw.drag.TouchCallback;
import com.renvavel.fzsw.util.CourseDownDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 详情页面手动课程排序
 */
public class ManualSortingActivity extends BaseActivity implements View.OnClickListener, OnItemTouchCallbackListener, IDragListener {

    private RecyclerView rcSortList; //列表
    private ListTouchHelper touchHelper; //itemTouch帮助类

    private GoodsBean mGoodsBean; //从详情页面传递过来的数据
    /**
     * onMove and onSwiped change this list in place, and sortAndSaveList saves indices in its
     * current order.
     */
    private List<CataLogBean> catalogBeans = new ArrayList<>(); //课程集合
    private ManualSortListAdapter sortListAdapter; //适配器

    public static void start(Context context, GoodsBean goodsBean){
        Intent startIntent = new Intent(context, ManualSortingActivity.class);
        startIntent.putExtra("goodsBean",goodsBean);
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_sorting);
        initView();
    }

    @Override
    protected void initView() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_sortCancel);
        TextView tvComplete = (TextView) findViewById(R.id.tv_sortComplete);

        tvCancel.setOnClickListener(this);
        tvComplete.setOnClickListener(this);

        mGoodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");

        //初始化列表
        rcSortList = (RecyclerView) findViewById(R.id.rc_sortList);
        // Without a bean, no adapter or touch helper is created, so sortListAdapter and
        // touchHelper stay null.
        if (mGoodsBean != null) {
            List<CataLogBean> list =
                    CourseDownDataManager.initCourseListByDone(this, mGoodsBean.getId());
            if (list != null && list.size() > 0) {
                catalogBeans.addAll(list);
            }

            sortListAdapter = new ManualSortListAdapter(mContext,catalogBeans,this);
            rcSortList.setLayoutManager(new LinearLayoutManager(this));
            //设置适配器
            rcSortList.setAdapter(sortListAdapter);
            //设置拖动排序、滑动删除属性
            touchHelper = new ListTouchHelper(new TouchCallback(this));
            // Automatic drag and swipe are both turned off, so a drag only begins when startDrag
            // is called through IDragListener.
            touchHelper.setEnableDrag(false);
            touchHelper.setEnableSwipe(false);
            //设置关联
            touchHelper.attachToRecyclerView(rcSortList);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_sortCancel: //取消按钮
                finish();
                break;
            case R.id.tv_sortComplete: //完成按钮
                sortAndSaveList();
                break;
        }
    }

    /**
     * Position i becomes the stored order. For example, after swapping the first two items of A,
     * B, C the list is B, A, C, so B gets 0, A gets 1 and C gets 2. An item removed by onSwiped is
     * no longer in the list and gets no update.
     */
    private void sortAndSaveList() {
        //按当前列表顺序保存排序
        for (int i = 0; i < catalogBeans.size(); i++) {
            CataLogBean sortBean = catalogBeans.get(i);
            CourseDownDataManager.upDateOrder(mContext,sortBean.getResourceId(),i);

        }

        finish();
    }

    /**
     * 滑动删除回调处理
     */
    @Override
    public void onSwiped(int adapterPosition) {

        // Out-of-range positions are ignored. The item is removed from the list before
        // notifyItemRemoved, so the adapter already sees the new size when it is notified.
        if (catalogBeans != null && adapterPosition >= 0 && adapterPosition < catalogBeans.size()) {
            catalogBeans.remove(adapterPosition);
            //通知适配器进行相关处理
            sortListAdapter.notifyItemRemoved(adapterPosition);
        }

    }

    /**
     * 位置交换处理
     */
    @Override
    public boolean onMove(int srcPosition, int targetPosition) {

        // An empty list, or any index outside 0..size-1, rejects the move and leaves the list
        // unchanged.
        if (catalogBeans == null || catalogBeans.size() == 0) {
            return false;
        }

        if (srcPosition < 0 || srcPosition >= catalogBeans.size() || targetPosition < 0 || targetPosition >= catalogBeans.size()) {
            return false;
        }

        // The data is swapped before notifyItemMoved, so the list and the display stay in the same
        // order.
        Collections.swap(catalogBeans, srcPosition, targetPosition);
        //刷新适配器
        sortListAdapter.notifyItemMoved(srcPosition, targetPosition);

        return true;
    }

    /**
     * 长按拖动--排序监听器
     * */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        //震动一下
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 70 ms, then passes the holder to touchHelper to start the drag.
        vib.vibrate(70);

        //开启拖动排序
        touchHelper.startDrag(viewHolder);

    }

}
