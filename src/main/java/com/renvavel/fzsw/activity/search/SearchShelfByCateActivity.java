/*
 * Searches locally stored shelf content by category and keyword, and shows the matches in a list.
 * Three tabs (books, audio, video) pick the category. The selected tab's label is kept in cate,
 * and loadData maps it to a type code, queries ShenJiDataManager and refreshes the adapter. The
 * search box drives one button whose label doubles as its state: with text it reads search and
 * runs the query, and when empty it reads cancel and closes the screen. A first query with an
 * empty keyword runs while the tabs are built, so the books list appears before any input.
 */
package com.renvavel.fzsw.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.ShelfSearchListAdapter;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchShelfByCateActivity extends BaseActivity implements View.OnClickListener {

    //<editor-fold desc="-----分类搜索-----">
    private TextView btnSearchSearch;
    private ImageView btnSearchDelete;
    private EditText etSearchSearch;
    private TextView tvEmpty;
    private TabLayout tabSearchCate;

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView rvSearchResult;
    private ShelfSearchListAdapter shelfListAdapter;
    private List<GoodsBean> shelfList = new ArrayList<GoodsBean>();
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;

    /**
     * Holds the selected tab's label text, not an index. loadData compares it against the three
     * labels, and any other value falls back to the books type code.
     */
    private String cate = "书籍";//0、书籍 1、音频 2、视频
    //</editor-fold>

    public static void start(Context context) {
        // Opens the screen with no extras, and the category starts at books.
        Intent intent = new Intent(context, SearchShelfByCateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_cate);
        initView();
    }

    @Override
    protected void initView() {
        btnSearchSearch = findViewById(R.id.btn_search_search);
        btnSearchDelete = findViewById(R.id.btn_search_delete);
        etSearchSearch = findViewById(R.id.et_search_search);
        tvEmpty = findViewById(R.id.tv_empty);
        tabSearchCate = findViewById(R.id.tab_searchCate);

        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        rvSearchResult = findViewById(R.id.swipe_target);
        // The adapter is built on shelfList, which loadData clears and refills before each
        // notifyDataSetChanged.
        shelfListAdapter = new ShelfSearchListAdapter(SearchShelfByCateActivity.this, shelfList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);//列表再底部开始展示，反转后由上面开始展示
        linearLayoutManager.setReverseLayout(false);//列表翻转
        rvSearchResult.setLayoutManager(linearLayoutManager);
        rvSearchResult.addItemDecoration(new MyItemDecoration());
        rvSearchResult.setAdapter(shelfListAdapter);

        // Posted to the view's message queue, so the refreshing state is switched off only after
        // onCreate has returned.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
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
                // Runs after every edit, including the clear done by the delete icon. Any text
                // sets the button to 搜索 (search) and shows the delete icon, while empty text sets
                // it to 取消 (cancel) and hides the icon. onClick reads this label back to choose
                // its action.
                String string = etSearchSearch.getText().toString();
                if (string.length() > 0) {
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
                // Only the keyboard's search action triggers a query, and returning true consumes
                // it. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData(etSearchSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        List<String> titles = new ArrayList<>();
        titles.add("书籍");
        titles.add("音频");
        titles.add("视频");

        // The tabs are added before the selection listener is attached, so adding the first tab
        // does not reach onTabSelected. The explicit loadData("") on the first pass does the
        // initial load, with cate still set to books.
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabSearchCate.newTab();
            tab.setText(titles.get(i));
            tabSearchCate.addTab(tab);
            if (i == 0) {
                loadData("");
            }
        }

        tabSearchCate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs stores the new label and reruns the current keyword. Reselecting
                // the same tab does nothing, because onTabReselected is empty.
                if (tab.getText() != null) {
                    String cateName = tab.getText().toString();
                    if (!TextUtils.isEmpty(cateName)) {
                        cate = cateName;
                        loadData(etSearchSearch.getText().toString());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_search:
                // The label set in afterTextChanged decides the action: search queries with the
                // box's text, and cancel finishes the activity.
                if ("搜索".equals(btnSearchSearch.getText().toString())) {
                    loadData(etSearchSearch.getText().toString());
                } else if ("取消".equals(btnSearchSearch.getText().toString())) {
                    finish();
                }
                break;
            case R.id.btn_search_delete:
                // Clearing the text triggers afterTextChanged, which flips the button back to
                // cancel and hides this icon.
                etSearchSearch.setText("");
                break;
        }
    }

    private void loadData(String keyWords) {
        // Old results are dropped first, so a null result leaves the list empty rather than stale.
        // Example: picking the audio tab sets cate to 音频, the type becomes 503, and the keyword is
        // passed unchanged, even when it is empty.
        shelfList.clear();
        String type = "500";
        if ("书籍".equals(cate)) {
            type = "500";
        } else if ("音频".equals(cate)) {
            type = "503";
        } else if ("视频".equals(cate)) {
            type = "502";
        }
        ArrayList<GoodsBean> list = ShenJiDataManager.getSearchLocalContent(this, type, keyWords);
        if (list != null) {
            shelfList.addAll(list);
        }
        shelfListAdapter.notifyDataSetChanged();
    }

}
