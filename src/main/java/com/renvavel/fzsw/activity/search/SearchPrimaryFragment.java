/*
 * Inflates the search start layout and, in initView, looks up a keyword area, a clear label and a
 * history list; it attaches no listeners and loads no data.
 */
package com.renvavel.fzsw.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.middleware.mvp.BaseFragment;

public class SearchPrimaryFragment extends BaseFragment {

    private LinearLayout llSearchPrimaryKeyWord;
    private TextView tvSearchClear;
    private ListView lvHistoryList;

    @Override
    public void onAttach(Context context) {
        // Only forwards to the base class.
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is returned unattached and the root's layout
        // attributes are not resolved against a container.
        return inflater.inflate(R.layout.fragment_search_primary, null);
    }

    @Override
    protected void initView(View contentView) {
        llSearchPrimaryKeyWord = (LinearLayout) contentView.findViewById(R.id.ll_search_primary_key_word);
        tvSearchClear = (TextView) contentView.findViewById(R.id.tv_search_clear);
        lvHistoryList = (ListView) contentView.findViewById(R.id.lv_historyList);
    }
}
