/*
 * Lists the books of one second-level category and lets the user re-query them with a sort choice
 * and per-group filters, each shown in a drop-down popup. loadBookListFilter clears the list,
 * builds POST parameters from the selected sort and the chosen filters in filterHM, and refills
 * the list from the response; the first response that carries sort options also loads them and
 * selects the first. The filter groups come from a separate GET, made when the filter popup opens
 * while its list is still empty. The popups write the shared selection fields (orderList,
 * orderSelected, filterHM), and every reload reads them.
 */
package com.renvavel.fzsw.activity.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.FilterChildListAdapter;
import com.renvavel.fzsw.adapter.FilterOrderListAdapter;
import com.renvavel.fzsw.adapter.GoodsListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.bean.FilterBean;
import com.renvavel.fzsw.bean.FilterParentBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.views.MyGridView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:分类筛选列表
 */
public class CategoryFilterActivity extends BaseActivity implements View.OnClickListener {

    private GoodsListAdapter adapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipeTarget;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated in onScrolled and compared in onScrollStateChanged, which gets no position of its
     * own.
     */
    private int lastVisibleItem;//最后可见item的位置

    private ImageView imgTitleBack;
    private TextView tvTitle;
    private RelativeLayout rlCateOrder;
    private TextView tvCateOrder;
    private ImageView imgCateOrder;
    private TextView tvCateHot;
    private RelativeLayout rlCateFilter;
    private TextView tvCateFilter;
    private ImageView imgCateFilter;

    private PopupWindow orderPop;
    private ListView lvCateOrderList;
    private FilterOrderListAdapter orderListAdapter;
    private PopupWindow filterPop;
    private RecyclerView rcCateFilterList;
    private FilterParentListAdapter filterParentListAdapter;

    private List<AppCommentItemBean> cateList = new ArrayList<>();
    /**
     * Filled once, from the first list response that carries sort options; each item's selected
     * flag drives the highlight in the sort popup.
     */
    private List<FilterBean> orderList = new ArrayList<>();//排序数据集合
    private List<FilterParentBean> filterParentList = new ArrayList<>();//分类筛选数据集合
    /**
     * Keyed by filter group name and holding at most one chosen option per group;
     * loadBookListFilter looks entries up by fixed group names.
     */
    private HashMap<String, FilterBean> filterHM = new HashMap<>();//选中的筛选

    /**
     * Null until the first response or a user choice; while it is null, requests send rankType
     * "1".
     */
    private FilterBean orderSelected;//选中的排序
    /**
     * Sent as classificationId unless a "分类" filter overrides it, and used as the parameter when
     * fetching the filter groups.
     */
    private String cateId;//二级分类id

    /**
     * Puts the category under the "secondCate" key, which is the key initView reads back.
     */
    public static void start(Context context, CateBean cateBean){
        Intent intent=new Intent(context,CategoryFilterActivity.class);
        intent.putExtra("secondCate",cateBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_filter_layout);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),50);
        initView();
    }

    @Override
    protected void initView() {
        // The category from start() supplies the id used by both requests and the title text.
        CateBean cateBean= (CateBean) getIntent().getSerializableExtra("secondCate");
        cateId=cateBean.getResourceId();

        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        String name=cateBean.getResourceName();
        // An empty name leaves whatever title the layout defines.
        if(!StringUtils.isEmpty(name))tvTitle.setText(name);

        rlCateOrder = (RelativeLayout) findViewById(R.id.rl_cateOrder);
        tvCateOrder = (TextView) findViewById(R.id.tv_cateOrder);
        imgCateOrder = (ImageView) findViewById(R.id.img_cateOrder);

        tvCateHot = (TextView) findViewById(R.id.tv_cateHot);

        rlCateFilter = (RelativeLayout) findViewById(R.id.rl_cateFilter);
        tvCateFilter = (TextView) findViewById(R.id.tv_cateFilter);
        imgCateFilter = (ImageView) findViewById(R.id.img_cateFilter);

        imgTitleBack.setOnClickListener(this);
        rlCateOrder.setOnClickListener(this);
        tvCateHot.setOnClickListener(this);
        rlCateFilter.setOnClickListener(this);


        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (RecyclerView) findViewById(R.id.swipe_target);

        //设置LinearLayoutManager
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);//设置是否从底部开始布局
        linearLayoutManager.setReverseLayout(false); //设置是否翻转布局
        swipeTarget.setLayoutManager(linearLayoutManager);
        swipeTarget.addItemDecoration(new MyItemDecoration());//添加自定义分割线
        // The adapter is built over cateList itself; loadBookListFilter clears and refills that
        // same list and then notifies, so the field must keep pointing at this list.
        adapter = new GoodsListAdapter(this, cateList);
        swipeTarget.setAdapter(adapter);

        // The first request runs with rankType "1" and the screen's category id only; its response
        // also supplies the sort options.
        loadBookListFilter();

        // Pull-to-refresh is turned off; a new query happens only through the sort and filter
        // popups.
        swipeToLoadLayout.setRefreshEnabled(false);//不支持刷新

        //监听RecyclerView的滑动事件
        swipeTarget.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断是否停止滑动
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {//判断是否滑动到底部
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1000);
                }
            }

            //当在滑动时获取到当现实的最后一个item的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cached on every scroll step because the idle-state callback cannot ask for it.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.rl_cateOrder:
                showOrderPop(view);
                break;
            case R.id.rl_cateFilter:
                showFilterPop(view);
                break;
        }
    }

    /**
     * Toggles the sort popup: a click while it shows dismisses it; otherwise a new PopupWindow and
     * list adapter are built over the current orderList, so the options reflect any reassignment
     * of that field.
     */
    private void showOrderPop(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_cate_order_list_layout, null, false);
        if (orderPop != null && orderPop.isShowing()) {
            orderPop.dismiss();
        } else {
            // The focusable flag and the background drawable together let a touch outside the
            // popup or the back key close it.
            orderPop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //点击外部关闭。
            orderPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            orderPop.setOutsideTouchable(true);
            orderPop.setTouchable(true);
            //设置PopupWindow显示在按钮下面
            orderPop.showAsDropDown(view, 0, 0);

            lvCateOrderList = (ListView) popupView.findViewById(R.id.lv_cateOrderList);

            orderListAdapter = new FilterOrderListAdapter(mContext, orderList);
            lvCateOrderList.setAdapter(orderListAdapter);
            lvCateOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Single choice: all flags are cleared, the tapped option is marked and stored
                    // as orderSelected, and then the book list is reloaded from scratch. Before
                    // the first response, orderList is empty and the popup shows no rows.
                    for (FilterBean bean : orderList) {
                        bean.setSelected(false);
                    }
                    orderList.get(i).setSelected(true);
                    orderSelected = orderList.get(i);
                    tvCateOrder.setText(orderSelected.getMetaName());
                    orderPop.dismiss();
                    loadBookListFilter();
                }
            });
        }
    }

    /**
     * Same toggle as the sort popup. Each opening builds a new adapter over the same
     * filterParentList, so selection flags and filterHM entries carry over between openings.
     */
    private void showFilterPop(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_cate_filter_list_layout, null, false);
        if (filterPop != null && filterPop.isShowing()) {
            filterPop.dismiss();
        } else {
            filterPop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //点击外部关闭。
            filterPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            filterPop.setOutsideTouchable(true);
            filterPop.setTouchable(true);
            //设置PopupWindow显示在按钮下面
            filterPop.showAsDropDown(view, 0, 0);

            rcCateFilterList = (RecyclerView) popupView.findViewById(R.id.rc_cateFilterList);
            rcCateFilterList.setLayoutManager(new LinearLayoutManager(this));
            filterParentListAdapter = new FilterParentListAdapter(mContext, filterParentList);
            rcCateFilterList.setAdapter(filterParentListAdapter);

            TextView tv_sureFilter = (TextView) popupView.findViewById(R.id.tv_sureFilter);
            tv_sureFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Filters take effect only on this confirm; taps on options just update
                    // filterHM, and closing the popup any other way leaves the list unchanged.
                    filterPop.dismiss();
                    loadBookListFilter();
                }
            });

            // The groups are fetched only while the list is empty; a response with no groups
            // leaves it empty, so the next opening fetches again. This runs after the adapter is
            // created, which the response callback needs.
            if(filterParentList.size()<=0){
                getFilterList();
            }
        }
    }

    //筛选父条目列表适配器
    public class FilterParentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<FilterParentBean> list;

        public FilterParentListAdapter(Context context, List<FilterParentBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cate_filter_pop_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            FilterParentBean bean = list.get(position);
            if (bean != null) {
                String name = bean.getMetaName();
                final List<FilterBean> filterList = bean.getMetaList();

                // A final copy of the group name, so the grid's click listener can use it as the
                // filterHM key.
                final String parentName=name;

                if (!StringUtils.isEmpty(name))
                    viewHolder.tv_cateFilterName.setText(name);

                // A group with no options binds only its name and gets no grid adapter.
                if (filterList != null && filterList.size() > 0) {
                    final FilterChildListAdapter childListAdapter =new FilterChildListAdapter(context,filterList);
                    viewHolder.mgv_cateFilterList.setAdapter(childListAdapter);
                    viewHolder.mgv_cateFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {//一个父条目下只能选中一个
                            if(filterList.get(i).isSelected()){
                                filterList.get(i).setSelected(false);
                                filterHM.remove(parentName);
                            }else {
                                for(FilterBean bean:filterList){
                                    bean.setSelected(false);
                                }
                                filterList.get(i).setSelected(true);
                                filterHM.put(parentName,filterList.get(i));
                            }

                            childListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rl_cateFilterName;
            private TextView tv_cateFilterName;
            private MyGridView mgv_cateFilterList;
            private ImageView img_cateFilterDrop;

            public ViewHolder(View itemView) {
                super(itemView);
                rl_cateFilterName = (RelativeLayout) itemView.findViewById(R.id.rl_cateFilterName);
                tv_cateFilterName = (TextView) itemView.findViewById(R.id.tv_cateFilterName);
                mgv_cateFilterList = (MyGridView) itemView.findViewById(R.id.mgv_cateFilterList);
                img_cateFilterDrop = (ImageView) itemView.findViewById(R.id.img_cateFilterDrop);
            }
        }
    }


    /**
     * Clears the list and refreshes the view at once, so old results disappear while the request
     * runs.
     */
    private void loadBookListFilter(){
        cateList.clear();
        adapter.notifyDataSetChanged();

        Map<String,String> params = new HashMap<>();
        if(orderSelected!=null){
            params.put("rankType",orderSelected.getMetaValue());
        }else {
            params.put("rankType","1");
        }

        // Only the groups "图书更新时间", "图书字数", "出版形式", "标签" and "分类" are read here, each mapped to
        // its own request parameter; a selection in a group with any other name adds nothing to
        // the request.
        if(filterHM.get("图书更新时间")!=null)
            params.put("time",filterHM.get("图书更新时间").getMetaValue());

        if(filterHM.get("图书字数")!=null)
            params.put("startWordCount",filterHM.get("图书字数").getMetaValue());

        if(filterHM.get("出版形式")!=null)
            params.put("orderType",""+filterHM.get("出版形式").getMetaId());

        if(filterHM.get("标签")!=null)
            params.put("bookKeywords",filterHM.get("标签").getWord());

        // A chosen "分类" option replaces the screen's own category id; without one, cateId is sent.
        if(filterHM.get("分类")!=null){
            params.put("classificationId",""+filterHM.get("分类").getCatId());
        }else {
            params.put("classificationId",cateId);
        }

        OkHttpUtils.post().url("http://books.example/api/listFont/bookListByClassId").params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code=json.optInt("code");
                    // Any other code leaves the list as cleared above.
                    if(code==200){
                         JSONObject dataObj=json.optJSONObject("data");

                         JSONArray orderArr=dataObj.optJSONArray("bookLimit");
                         // Sort options are parsed only while orderList is empty, so the first
                         // response that has them fixes them. The first option becomes selected
                         // and its name is shown. The field is reassigned here, and this works
                         // because showOrderPop reads orderList again each time it builds the
                         // popup.
                         if(orderList.size()<=0&&orderArr!=null&&orderArr.length()>0){
                             orderList=JSON.parseArray(orderArr.toString(),FilterBean.class);
                             orderList.get(0).setSelected(true);
                             tvCateOrder.setText(orderList.get(0).getMetaName());
                             orderSelected=orderList.get(0);
                         }

                         JSONArray array=dataObj.optJSONArray("resourceList");
                         // A missing or empty resourceList leaves the list empty, but the notify
                         // below still runs so the view matches.
                         if(array!=null&&array.length()>0){
                             List<AppCommentItemBean> beanList= JSON.parseArray(array.toString(),AppCommentItemBean.class);
                             cateList.addAll(beanList);
                         }
                         adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });

    }

    /**
     * Fetches the filter groups for cateId, appends them to filterParentList and notifies the
     * adapter that showFilterPop created.
     */
    private void getFilterList() {
        OkHttpUtils.get().url(String.format("http://books.example/api/listFont/bookBizMetaData?classificationId=%s",cateId))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code=json.optInt("code");
                    if(code==200){
                         JSONArray array=json.optJSONArray("data");
                         if(array!=null&&array.length()>0){
                             List<FilterParentBean> beanList= JSON.parseArray(array.toString(),FilterParentBean.class);
                             filterParentList.addAll(beanList);
                         }
                         // Notifies even when nothing was added, so the popup shows the current
                         // state.
                         filterParentListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }
}
