/*
 * Runs the same paged keyword search, narrowed by a three-tab category bar whose selected label is
 * kept in cate and turned into a bookType number when loadData builds the request. The first page
 * loads with an empty keyword while the tabs are built. After that, selecting a tab, the search
 * button, the keyboard search action and pull-to-refresh each reset page to 0 and reload with the
 * current text, while scrolling to the last row asks for the next 20 rows. Responses carry the
 * rows as a data array, which replaces the list on page 0 and is appended to it otherwise.
 */
package com.renvavel.fzsw.activity.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.SearchResultListAdapter;
import com.renvavel.fzsw.bean.SearchGoodsBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the search-bar buttons and as the refresh listener for the
 * swipe layout.
 */
public class SearchByCateActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private TabLayout tabSearchCate;
    private TextView btnSearchSearch;
    private ImageView btnSearchDelete;
    private EditText etSearchSearch;
    private SwipeToLoadLayout swipeToLoadLayout;
    private SearchResultListAdapter listAdapter;
    private RecyclerView rvSearchResult;
    /**
     * Zero-based page index shared by the listeners and the response callback; the request's start
     * is page * 20.
     */
    private int page = 0;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Adapter position of the last visible row, updated in onScrolled and compared with the item
     * count when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Same instance the adapter displays; it is cleared or appended in place and then redrawn with
     * notifyDataSetChanged.
     */
    private List<SearchGoodsBean> searchGoodsBeanList = new ArrayList<>();
    private TextView tvEmpty;
    /**
     * Label of the selected tab; it starts as the first tab's label so the initial load matches
     * the tab shown as selected.
     */
    private String cate = "书籍";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_cate);
        // initView must follow setContentView because it looks up views from this layout.
        initView();
    }

    @Override
    protected void initView() {
        btnSearchSearch = (TextView) findViewById(R.id.btn_search_search);
        btnSearchDelete = (ImageView) findViewById(R.id.btn_search_delete);
        etSearchSearch = (EditText) findViewById(R.id.et_search_search);
        tvEmpty = findViewById(R.id.tv_empty);
        tabSearchCate = (TabLayout) findViewById(R.id.tab_searchCate);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        rvSearchResult = findViewById(R.id.swipe_target);

        listAdapter = new SearchResultListAdapter(this, searchGoodsBeanList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        rvSearchResult.setLayoutManager(linearLayoutManager);
        rvSearchResult.addItemDecoration(new MyItemDecoration());
        rvSearchResult.setAdapter(listAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        // Posted so it runs after the layout is attached, leaving the indicator off at start.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });
        rvSearchResult.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load-more: each time scrolling stops on the last row, page is incremented
                    // and the next 20 are requested after 1000 ms, if every page asked for so far
                    // came back full.
                    if (lastVisibleItem + 1 == listAdapter.getItemCount()) {

                        Handler handler = new Handler();
                        // The full-page check runs when the delayed task fires, so rows that
                        // arrived during the delay are counted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // E.g. page 0 with 20 rows: 20 == 1 * 20, so page becomes 1 and
                                // start=20 is requested; a first page of 12 rows fails the check
                                // and nothing more loads.
                                if (searchGoodsBeanList.size() == (page + 1) * 20) {
                                    page++;
                                    loadData(etSearchSearch.getText().toString());
                                }
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current on every scroll so the idle check sees the final position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        btnSearchSearch.setOnClickListener(this);
        btnSearchDelete.setOnClickListener(this);

        etSearchSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the delete icon and the label onClick runs as a search;
                // empty text hides the icon and sets the label that closes the screen.
                if (etSearchSearch.getText().toString().length() > 0) {
                    btnSearchSearch.setText("搜索");
                    btnSearchDelete.setVisibility(View.VISIBLE);
                } else {
                    btnSearchSearch.setText("取消");
                    btnSearchDelete.setVisibility(View.GONE);
                }
            }
        });
        etSearchSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the search key and restarts from page 0; other actions return false and
                // fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 0;
                    loadData(etSearchSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // These labels are also the values loadData compares cate against, so changing one here
        // changes which bookType it sends.
        List<String> tabList = new ArrayList<>();
        tabList.add("书籍");
        tabList.add("音频");
        tabList.add("视频");

        // The listener is added only after this loop, so the selection that the first addTab makes
        // fires no onTabSelected; the first page is loaded explicitly when i is 0, with an empty
        // keyword and the default cate.
        for (int i = 0; i < tabList.size(); i++) {
            TabLayout.Tab tab = tabSearchCate.newTab();
            tab.setText(tabList.get(i));
            tabSearchCate.addTab(tab);
            if (i == 0) {
                loadData("");
            }
        }
        tabSearchCate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Ignores a tab with null or empty text; otherwise the new category restarts from
                // page 0 with whatever keyword is typed.
                if (tab.getText() != null) {
                    String s = tab.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        cate = s;
                        page = 0;
                        loadData(etSearchSearch.getText().toString());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so it does not reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at the first page; the old rows stay until that response clears
        // them.
        page = 0;
        loadData(etSearchSearch.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_search:
                String serach_flag = btnSearchSearch.getText().toString();
                // The label decides the action: a search restarts at page 0 in the current
                // category, and the other label closes the screen.
                if ("搜索".equals(serach_flag)) {
                    page = 0;
                    loadData(etSearchSearch.getText().toString());
                } else if ("取消".equals(serach_flag)) {
                    finish();
                }

                break;
            case R.id.btn_search_delete:
                // Emptying the field fires afterTextChanged, which hides this icon and switches
                // the button label.
                etSearchSearch.setText("");
                break;
        }
    }

    private void loadData(String keyWords) {
        // Clears any earlier empty-state message before the new request goes out.
        tvEmpty.setVisibility(View.GONE);
        // Maps the selected tab to the server's bookType id
        String cateType = "0";
        // A cate that matches none of the three labels keeps bookType 0.
        if ("音频".equals(cate)) {
            cateType = "15";
        } else if ("视频".equals(cate)) {
            cateType = "14";
        } else if ("书籍".equals(cate)) {
            cateType = "13";
        }
        // E.g. the second tab on page 1 sends bookType=15 and start=20.
        String url = String.format("http://api.example/api/front/selectBook?bookName=%s&bookType=%s&start=%s&pageSize=20&shelfId=2&keyWrods=1",
                keyWords, cateType, page * 20);
        Log.i("info", "url===" + url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("info", "error=" + e.toString());
                        // Stops the refresh indicator on failure too, so a pull-to-refresh does
                        // not stay spinning; a page that failed to load is asked for again.
                        swipeToLoadLayout.setRefreshing(false);
                        if (page > 0) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Stopped before parsing, so the indicator also stops when the body is
                            // not valid JSON.
                            swipeToLoadLayout.setRefreshing(false);
                            JSONObject jsonObject = new JSONObject(response);
                            // Any other code leaves the list, the empty view and page unchanged.
                            if (jsonObject.optInt("code") == 200) {
                                // Only a first-page result replaces the list; later pages append.
                                if (page == 0) {
                                    searchGoodsBeanList.clear();
                                }
                                // Here the rows are the data field itself, an array; a data value
                                // that is not an array adds nothing and skips the redraw.
                                JSONArray dataArr = jsonObject.optJSONArray("data");
                                if (dataArr != null) {
                                    String dataStr = dataArr.toString();
                                    List<SearchGoodsBean> goodsBeanList = JSON.parseArray(dataStr, SearchGoodsBean.class);
                                    if (goodsBeanList != null && goodsBeanList.size() > 0) {
                                        searchGoodsBeanList.addAll(goodsBeanList);
                                    } else {
                                        // An empty first page shows the empty-state view; an empty
                                        // later page adds nothing, so load-more's full-page check
                                        // then fails.
                                        if (page == 0) {
                                            tvEmpty.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
