/*
 * A detail tab that fetches one book's data and fills five text lines. onCreateView binds the
 * views before it reads the arguments and starts the request, so the callbacks find the views
 * already set. Without arguments nothing is loaded and the views keep their layout text. The reply
 * is parsed in two steps: org.json checks the code and takes out data, then fastjson maps that
 * object to GoodsBean. show picks the author label from type, and setLine hides any line whose
 * value is empty.
 */
package com.renvavel.fzsw.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * The 详情 tab of a book, audio or video detail screen: its author, publisher, category, length
 * and summary, loaded from bookDetail. Arguments: "bookId", "type".
 */
public class GoodsDetailFragment extends Fragment {
    private TextView tvAuthor, tvPublisher, tvCate, tvWords, tvSummary;
    /**
     * The type argument as text; only "15" and "17" change the output, switching the author label
     * to 主播.
     */
    private String type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        tvAuthor = (TextView) view.findViewById(R.id.gd_tv_author);
        tvPublisher = (TextView) view.findViewById(R.id.gd_tv_publisher);
        tvCate = (TextView) view.findViewById(R.id.gd_tv_cate);
        tvWords = (TextView) view.findViewById(R.id.gd_tv_words);
        tvSummary = (TextView) view.findViewById(R.id.gd_tv_summary);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            loadData(args.getString("bookId"));
        }
        return view;
    }

    private void loadData(String bookId) {
        OkHttpUtils.get()
                .url(String.format("http://books.example/api/listFont/bookDetail?bookId=%s&macId=%s",
                        bookId, SystemUtils.getIMEI(getContext())))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The request can finish after the fragment has left its activity, and
                        // isAdded guards the view update in that case.
                        if (isAdded()) {
                            tvSummary.setText("加载失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject data = root.optJSONObject("data");
                            // Needs all three: still attached, code 200 and a data object.
                            // Otherwise the screen is left as it was, with no error text.
                            if (isAdded() && root.optInt("code") == 200 && data != null) {
                                show(JSON.parseObject(data.toString(), GoodsBean.class));
                            }
                        } catch (JSONException e) {
                            // Only failures to parse the outer JSON land here, and nothing is
                            // shown to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void show(GoodsBean bean) {
        boolean audio = "15".equals(type) || "17".equals(type);
        setLine(tvAuthor, audio ? "主播：" : "作者：", bean.getAuthor());
        setLine(tvPublisher, "出版社：", bean.getPublisher());
        setLine(tvCate, "分类：", bean.getCatName());
        setLine(tvWords, "字数：", bean.getWordCount());
        // Falls back to 暂无简介 when the summary is null or empty.
        tvSummary.setText(TextUtils.isEmpty(bean.getSummary()) ? "暂无简介" : bean.getSummary());
    }

    private void setLine(TextView view, String label, String value) {
        // A null or empty value hides the line. The text is still set, so a null value reads e.g.
        // 字数：null but stays hidden.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setText(label + value);
    }
}
