/*
 * Reads a keyword from its arguments in initView and, when one is given, requests one page of
 * matching books from the server. The response is only written to the log. The count label and
 * result list are looked up but not filled in the code here.
 */
package com.renvavel.fzsw.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.middleware.mvp.BaseFragment;

import okhttp3.Call;

public class SearchResultFragment extends BaseFragment {

    private TextView tvSearchResultCount;
    private RecyclerView rvSearchResult;
    /**
     * Sent directly as the start value and never changed here, so the request always starts at 0.
     */
    private int page = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, null);
    }

    @Override
    protected void initView(View contentView) {

        // Requires an arguments bundle to be set before the view is created; getArguments()
        // returns null otherwise and this call throws.
        String keyWords = getArguments().getString("keyWords");
        Log.i("info", "keyWords=" + keyWords);
        tvSearchResultCount = (TextView) contentView.findViewById(R.id.tv_search_result_count);
        rvSearchResult = (RecyclerView) contentView.findViewById(R.id.rv_search_result);
        // No request is made when StringUtils.isEmpty reports the keyword as empty.
        if (!StringUtils.isEmpty(keyWords)) {
            loadData(keyWords);
        }


    }

    private void loadData(String keyWords) {
        String url = String.format("http://api.example/api/front/selectBook?bookName=%s&bookType=%s&start=%s&pageSize=20&shelfId=2&keyWrods=1",
                keyWords, "", page);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("info", "error=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is logged only; no list or count is updated.
                        Log.i("info", "SearchURL=" + response);
                    }
                });
    }
}
