/*
 * Searches the server's book list by the typed keyword and shows the results 20 per page in a
 * RecyclerView inside a pull-to-refresh layout. The search button, the keyboard search action and
 * a pull-to-refresh each set page back to 0 and call loadData. Stopping a scroll on the last row
 * asks for page + 1. loadData builds the request from the keyword and page, and its callback
 * clears the shared result list only for page 0, appends the parsed rows and refreshes the
 * adapter. The listeners and the callback share the page counter and the result list, so each
 * response reads page as it stands when the response arrives.
 */
package com.renvavel.fzsw.activity.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both search-bar buttons and as the refresh listener for the swipe
 * layout.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private TextView tvSearchResultCount;
    private RecyclerView rvSearchResult;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView btnSearchSearch;
    private ImageView btnSearchDelete;
    private EditText etSearchSearch;
    private FrameLayout searchContainer;
    private FragmentTransaction fragmentTransaction;
    private SearchPrimaryFragment searchPrimaryFragment;
    private SearchResultFragment searchResultFragment;
    private SearchResultListAdapter listAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list handed to the adapter in initView; rows are cleared and added in place and then
     * notifyDataSetChanged redraws, so this reference must not be replaced.
     */
    private List<SearchGoodsBean> searchGoodsBeanList = new ArrayList<>();
    private TextView tvEmpty;

    /**
     * Adapter position of the last row on screen; it is refreshed on every scroll and read when
     * scrolling goes idle.
     */
    private int lastVisibleItem;
    /**
     * Zero-based page index; loadData sends page * 20 as the start offset.
     */
    private int page = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        // Runs after setContentView because every view it looks up comes from that layout.
        initView();

    }

    @Override
    protected void initView() {
        btnSearchSearch = (TextView) findViewById(R.id.btn_search_search);
        btnSearchDelete = (ImageView) findViewById(R.id.btn_search_delete);
        etSearchSearch = (EditText) findViewById(R.id.et_search_search);
        searchContainer = (FrameLayout) findViewById(R.id.search_container1);
        tvSearchResultCount = (TextView) findViewById(R.id.tv_search_result_count);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        rvSearchResult = findViewById(R.id.swipe_target);
        tvEmpty = findViewById(R.id.tv_empty);

        listAdapter = new SearchResultListAdapter(this, searchGoodsBeanList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        rvSearchResult.setLayoutManager(linearLayoutManager);
        rvSearchResult.addItemDecoration(new MyItemDecoration());
        rvSearchResult.setAdapter(listAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        // Posted so it runs once the layout is attached, which leaves the indicator off until the
        // user pulls.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });
        // Load-more: when scrolling stops with the last row visible, the next page is requested
        // after 1000 ms, if every page asked for so far came back full.
        rvSearchResult.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // True only when the final adapter row is on screen, e.g. 20 rows with last
                    // visible position 19.
                    if (lastVisibleItem + 1 == listAdapter.getItemCount()) {

                        Handler handler = new Handler();
                        // The page check runs when the delayed task fires, not when it is posted,
                        // so it sees any rows that arrived in the meantime.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With page 1 and 40 rows, 40 == (1 + 1) * 20, so page becomes 2
                                // and start 40 is requested; if that page brings 15 rows, 55 is
                                // not (2 + 1) * 20 = 60 and load-more stops.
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
                // Any non-empty text, even spaces, shows the delete icon and sets the label that
                // onClick treats as a search; an empty field sets the label that closes the
                // activity.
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
                // Returning true consumes the search key; other editor actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 0;
                    loadData(etSearchSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    public void onRefresh() {
        // The old rows stay on screen until the first-page response clears them.
        page = 0;
        loadData(etSearchSearch.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_search:
                // The label set in afterTextChanged decides the action. A search starts again
                // from the first page.
                String serach_flag = btnSearchSearch.getText().toString();
                if ("搜索".equals(serach_flag)) {
                    page = 0;
                    loadData(etSearchSearch.getText().toString());
                } else if ("取消".equals(serach_flag)) {
                    finish();
                }

                break;
            case R.id.btn_search_delete:
                // Setting empty text fires afterTextChanged, which hides this icon and switches
                // the button label.
                etSearchSearch.setText("");
                break;
        }
    }

    private void loadData(String keyWords) {
        // Hides any earlier empty-state message before the new request goes out.
        tvEmpty.setVisibility(View.GONE);
        // The start offset is page * 20, e.g. page 2 gives start=40; bookType is left blank in
        // this screen.
        String url = String.format("http://api.example/api/front/selectBook?bookName=%s&bookType=%s&start=%s&pageSize=20&shelfId=2&keyWrods=1",
                keyWords, "", page * 20);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The indicator stops, and a page that failed to load is asked for again
                        // on the next load-more.
                        Log.i("info", "error=" + e.toString());
                        swipeToLoadLayout.setRefreshing(false);
                        if (page > 0) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Stopped before parsing, so the indicator also stops when the body is
                            // not valid JSON and the catch below is taken.
                            swipeToLoadLayout.setRefreshing(false);
                            JSONObject jsonObject = new JSONObject(response);
                            // Any other code leaves the list, the empty view and page as they
                            // were.
                            if (jsonObject.optInt("code") == 200) {
                                // Only a first-page result replaces the list; later pages append
                                // to it.
                                if (page == 0) {
                                    searchGoodsBeanList.clear();
                                }
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null) {
                                    // Rows are read from the book array inside the data object.
                                    String dataStr = dataObj.optJSONArray("book").toString();
                                    List<SearchGoodsBean> goodsBeanList = JSON.parseArray(dataStr, SearchGoodsBean.class);
                                    if (goodsBeanList != null && goodsBeanList.size() > 0) {
                                        searchGoodsBeanList.addAll(goodsBeanList);
                                    } else {
                                        // An empty first page shows the empty-state view. An empty
                                        // later page adds nothing, so the list size no longer
                                        // equals a full page count and load-more stops.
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
