/*
 * Screen for deleting one goods item's downloaded episodes in bulk. It loads the finished
 * downloads for the passed GoodsBean from CourseDownDataManager and shows them in a RecyclerView.
 * The selected flag on each bean, deleteSelectedList and isSelectedAll are shared by the
 * activity's buttons and the adapter's row taps, and both sides keep them in step. Delete removes
 * each ticked bean through CourseDownDataManager.deleteCourse and from the displayed list, then
 * clears the selection.
 */
package com.renvavel.fzsw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.DownFileUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.views.RollTextView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BatchDeleteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_titleBack;
    private TextView tvSdSize;
    private ImageView imgSelectAll;
    private TextView tvSelectCancel;
    private RecyclerView rcDeleteList;
    private TextView tvSelectSize;
    private TextView tvDelete;
    /**
     * Holds the same bean objects as cataLogBeans, so removing one of them from the shown list
     * matches by the bean itself.
     */
    private List<CataLogBean> deleteSelectedList = new ArrayList<>();
    private BatchDeleteAdapter batchDeleteAdapter;
    private GoodsBean goodsBean;
    /**
     * The same list object is passed to the adapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<CataLogBean> cataLogBeans = new ArrayList<>();
    /**
     * True when every row is ticked; it drives the selected state of the select-all icon.
     */
    private boolean isSelectedAll = false;

    /**
     * The bean is read back in initView with getSerializableExtra.
     */
    public static void start(Context context, GoodsBean goodsBean) {
        Intent intent = new Intent(context, BatchDeleteActivity.class);
        intent.putExtra("goodsBean", goodsBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_delete);
        // Called after setContentView because it looks up views in that layout.
        initView();
    }

    @Override
    protected void initView() {
        img_titleBack = (ImageView) findViewById(R.id.img_titleBack);
        RollTextView tvTitle = (RollTextView) findViewById(R.id.tv_title);
        tvTitle.setText("批量删除");
        img_titleBack.setOnClickListener(this);

        goodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");

        tvSdSize = (TextView) findViewById(R.id.tv_SDSize);
        imgSelectAll = (ImageView) findViewById(R.id.img_selectAll);
        tvSelectCancel = (TextView) findViewById(R.id.tv_selectCancel);
        rcDeleteList = (RecyclerView) findViewById(R.id.rc_deleteList);
        tvSelectSize = (TextView) findViewById(R.id.tv_selectSize);
        tvDelete = (TextView) findViewById(R.id.tv_delete);

        imgSelectAll.setOnClickListener(this);
        tvSelectCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        long systemAvailable = DownFileUtils.getSystemAvailable();
        // Shows whatever number getSystemAvailable returns, followed by "G".
        tvSdSize.setText("可用空间" + systemAvailable + "G");
        // Without a goodsBean no adapter is set, so the list stays blank.
        if (goodsBean != null) {
            List<CataLogBean> cataLogBeanList = CourseDownDataManager.initCourseListByDone(this, goodsBean.getId());
            // A null or empty result leaves cataLogBeans empty.
            if (cataLogBeanList != null && cataLogBeanList.size() > 0) {
                cataLogBeans.addAll(cataLogBeanList);
            }
            batchDeleteAdapter = new BatchDeleteAdapter(mContext, cataLogBeans);
            rcDeleteList.setLayoutManager(new LinearLayoutManager(mContext));
            rcDeleteList.setAdapter(batchDeleteAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.img_titleBack:
                finish();
                break;
            //选择全部/取消全选
            case R.id.img_selectAll:
                // Toggling puts every row and deleteSelectedList in the same state. Selecting all
                // copies the whole list, and clearing all empties it.
                isSelectedAll = !isSelectedAll;
                setAllCheck(isSelectedAll);
                imgSelectAll.setSelected(isSelectedAll);
                if (isSelectedAll) {
                    deleteSelectedList.clear();
                    deleteSelectedList.addAll(cataLogBeans);
                    // The delete button is shown as active only when selecting all.
                    tvDelete.setBackgroundResource(R.color.color_ff50);
                    tvDelete.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    deleteSelectedList.clear();
                }
                break;
            //取消
            case R.id.tv_selectCancel:
                // Works like clearing select-all: every row is unticked and the selection is
                // emptied.
                setAllCheck(false);
                isSelectedAll = false;
                imgSelectAll.setSelected(false);
                deleteSelectedList.clear();
                break;
            //删除
            case R.id.tv_delete:
                Log.i("info", "deleteList===" + deleteSelectedList.toString());
                // For example, with 5 rows and 2 ticked, each ticked bean is deleted from storage
                // and taken out of the list. That leaves 3 rows with nothing ticked.
                if (deleteSelectedList.size() > 0) {
                    for (int i = 0; i < deleteSelectedList.size(); i++) {
                        CataLogBean cataLogBean = deleteSelectedList.get(i);
                        CourseDownDataManager.deleteCourse(mContext, cataLogBean);
                        // Removing from cataLogBeans while looping over deleteSelectedList is fine
                        // because they are separate lists.
                        cataLogBeans.remove(cataLogBean);
                    }
                    deleteSelectedList.clear();
                    batchDeleteAdapter.notifyDataSetChanged();
                    isSelectedAll = false;
                    imgSelectAll.setSelected(false);
                } else {
                    // With nothing ticked, only a toast appears and nothing is deleted.
                    Toast.makeText(mContext, "请先选择分集", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 批量勾选
     *
     * @param isCheck
     */
    private void setAllCheck(boolean isCheck) {
        // Sets each bean's flag, then one refresh redraws all the check icons.
        for (int i = 0; i < cataLogBeans.size(); i++) {
            cataLogBeans.get(i).setSelected(isCheck);
        }
        batchDeleteAdapter.notifyDataSetChanged();
    }


    /**
     * Binds rows from the activity's cataLogBeans and writes row taps back into the activity's
     * selection state.
     */
    public class BatchDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CataLogBean> list;
        private Context context;

        public BatchDeleteAdapter(Context context, List<CataLogBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_delete, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            CataLogBean cataLogBean = list.get(position);
            if (cataLogBean != null) {
                String resourceName = cataLogBean.getResourceName();
                String resourceSummary = cataLogBean.getResourceSummary();
                long fileSize = cataLogBean.getFileSize();
                String timeLine = cataLogBean.getTimeLine();
                String resourceCover = cataLogBean.getResourceCover();
                boolean isSelected = cataLogBean.isSelected();
                // Empty text fields are skipped, so a recycled row keeps whatever text it had
                // before.
                if (!StringUtils.isEmpty(resourceName)) {
                    viewHolder.tv_deleteName.setText(resourceName);
                }
                if (!StringUtils.isEmpty(resourceSummary)) {
                    viewHolder.tv_deleteAuthor.setText(resourceSummary);
                }
                if (!StringUtils.isEmpty(timeLine)) {
                    viewHolder.tv_deleteTime.setText(timeLine);
                }
                // The raw size number is shown as it is, so 2048 displays as "2048".
                viewHolder.tv_deleteSize.setText(String.valueOf(fileSize));
                Glide.with(context).load(resourceCover)
                        .placeholder(R.drawable.bg_def_audio)
                        .into(viewHolder.cirImgIcon);
                viewHolder.img_deleteCheck.setSelected(isSelected);
                viewHolder.rl_deleteCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isSelected was captured when the row was bound. Because
                        // notifyDataSetChanged rebinds every row, the next tap reads the updated
                        // value.
                        cataLogBean.setSelected(!isSelected);
                        notifyDataSetChanged();
                        if (cataLogBean.isSelected()) {
                            deleteSelectedList.add(cataLogBean);
                        } else {
                            deleteSelectedList.remove(cataLogBean);
                        }
                        // Select-all is on once the ticked count reaches the row count. With 3
                        // rows, ticking the third after two others turns it on.
                        if (deleteSelectedList.size() < cataLogBeans.size()) {
                            isSelectedAll = false;
                        } else {
                            isSelectedAll = true;
                        }
                        imgSelectAll.setSelected(isSelectedAll);

                        // The delete button looks active only while at least one row is ticked.
                        if (deleteSelectedList.size() > 0) {
                            tvDelete.setBackgroundResource(R.color.color_ff50);
                            tvDelete.setTextColor(context.getResources().getColor(R.color.white));
                        } else {
                            tvDelete.setBackgroundResource(R.color.white);
                            tvDelete.setTextColor(context.getResources().getColor(R.color.text_gray));
                        }
                        // The count is updated on every row tap.
                        tvSelectSize.setText("已选" + deleteSelectedList.size() + "首声音");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout rl_deleteCheck;
            private TextView tv_deleteName;
            private ImageView img_deleteCheck;
            private CircleImageView cirImgIcon;
            private TextView tv_deleteAuthor;
            private TextView tv_deleteSize;
            private TextView tv_deleteTime;

            public ViewHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused when the holder is rebound.
                rl_deleteCheck = (RelativeLayout) itemView.findViewById(R.id.rl_deleteCheck);
                tv_deleteName = (TextView) itemView.findViewById(R.id.tv_deleteName);
                img_deleteCheck = (ImageView) itemView.findViewById(R.id.img_deleteCheck);
                cirImgIcon = (CircleImageView) itemView.findViewById(R.id.cirImgIcon);
                tv_deleteAuthor = (TextView) itemView.findViewById(R.id.tv_deleteAuthor);
                tv_deleteSize = (TextView) itemView.findViewById(R.id.tv_deleteSize);
                tv_deleteTime = (TextView) itemView.findViewById(R.id.tv_deleteTime);
            }
        }
    }
}
