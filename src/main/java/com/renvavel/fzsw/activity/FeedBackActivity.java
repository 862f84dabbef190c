/*
 * Collects free-text feedback, caps it at maxNum characters while showing a live
 * remaining-character counter, and posts it as a form to the feedback endpoint. initView wires the
 * title, the back button, the submit button and a TextWatcher on the content field, and every
 * click goes through onClick. Submit is accepted only when the trimmed text is non-empty;
 * submitData then sends the cached user id with the trimmed text. The screen closes only when the
 * server's JSON code is 200.
 */
package com.renvavel.fzsw.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.SubmitFeedBackBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.GsonUtils;
import com.renvavel.fzsw.utils.ToastUtils;
import com.renvavel.fzsw.views.RollTextView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtContent;
    /**
     * A single limit used in two places: onTextChanged truncates to it, and afterTextChanged
     * subtracts the current length from it to get the remaining-count label.
     */
    private int maxNum = 300;//初始化可输入的最大数字
    private ImageView img_titleBack;
    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();//声明一个缓存
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    @Override
    protected void initView() {
        img_titleBack = (ImageView) findViewById(R.id.img_titleBack);
        RollTextView tv_titleOfAllPage = (RollTextView) findViewById(R.id.tv_title);
        //设置标题
        tv_titleOfAllPage.setText("意见反馈");
        img_titleBack.setOnClickListener(this);

        // Declared final because the anonymous TextWatcher below captures it to update the counter
        // on every edit.
        final TextView tvNum = (TextView) findViewById(R.id.tv_num);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limit is tested against the trimmed length, but the cut is applied to the
                // raw text. Because the raw length is at least the trimmed length, which here is
                // over maxNum, substring(0, maxNum) cannot run past the end. For example, 305
                // characters are cut to the first 300.
                if (s.toString().trim().length() > maxNum) {
                    // setText fires this watcher again. On that second pass the length is exactly
                    // maxNum, which is not greater than maxNum, so the truncation does not repeat.
                    // The caret is then placed at the end of the kept text.
                    mEtContent.setText(s.toString().substring(0, maxNum));
                    mEtContent.setSelection(maxNum);
                    Toast.makeText(FeedBackActivity.this, "最多输入" + maxNum + "字", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw, untrimmed length, so leading or trailing spaces count here even
                // though the limit check ignores them. With 120 characters typed, the label reads
                // "180".
                tvNum.setText((maxNum - mEtContent.getText().toString().length()) + "");
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Trimming first means input made only of spaces or newlines is rejected with a
                // prompt, just like an empty field.
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    ToastUtils.show("请输入反馈意见");
                    return;
                }
                submitData();
                break;
            case R.id.img_titleBack:
                finish();
                break;
        }
    }

    private void submitData() {
        // The user id comes from the local user cache that the login screens fill; it is sent
        // alongside the trimmed content as form fields.
        String userId = new VipUserCache(mActivity).getUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("content", mEtContent.getText().toString().trim());
        // postForm
        OkHttpUtils.post()
                .url("http://api.example/api/notice/feedbackAdd")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("提交返回","结果："+e.getMessage());
                        // Request failures show the exception message directly to the user, and
                        // the screen stays open so they can retry.
                        ToastUtils.show(e.getMessage());

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("提交返回","结果："+response.toString());
                        // An empty body is ignored. A parsed body with any code other than 200
                        // also leaves the screen open without a message.
                        if (!TextUtils.isEmpty(response)) {
                            SubmitFeedBackBean bean = GsonUtils.getInstance().toBean(response, SubmitFeedBackBean.class);
                            int code = bean.getCode();
                            if (code == 200){
                                ToastUtils.show("提交成功");
                                finish();
                            }

                        }
                    }
                });
    }

}
