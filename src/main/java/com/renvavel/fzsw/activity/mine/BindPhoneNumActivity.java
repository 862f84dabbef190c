/*
 * Binds a phone number to the signed-in account in two network steps. Getting the code sends the
 * phone for an SMS and locks the button for 60 seconds; confirming sends user id, phone, code and
 * the openId passed in at start. Both calls complete on OkHttp threads, so every message goes
 * through show, which posts a toast to the UI thread. A reply with code 200 stores the phone in
 * the user cache and closes the screen; any other reply shows the server's msg or a fallback.
 */
package com.renvavel.fzsw.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.util.VipUserCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号 for a user signed in with WeChat: phone and SMS code, bound to that user (the user id
 * kept by the WeChat login, and its openid). The SMS request and the binding share one client, so
 * the session cookie of the first goes with the second.
 */
public class BindPhoneNumActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    /**
     * Read from the start extra in onCreate.
     */
    private String openId;
    private CountDownTimer countDownTimer;
    /**
     * Written from OkHttp threads when replies arrive and read when requests are built.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            // Each reply replaces the whole store, so the next request sends only the latest
            // reply's cookies, whatever the host.
            cookies.clear();
            cookies.addAll(list);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // A copy, so OkHttp never holds the list that the next reply clears.
            return new ArrayList<>(cookies);
        }
    }).build();

    public static void start(Activity activity, String openId) {
        Intent intent = new Intent(activity, BindPhoneNumActivity.class);
        intent.putExtra("openId", openId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_layout);
        openId = getIntent().getStringExtra("openId");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("绑定手机号");
        etPhone = (EditText) findViewById(R.id.et_loginPhoneNum);
        etCode = (EditText) findViewById(R.id.et_loginCode);
        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.img_titleBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, the back arrow too; trimmed, so a phone of only spaces counts as
        // empty.
        final String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_getCode:
                if (TextUtils.isEmpty(phone)) {
                    show("请输入手机号");
                    return;
                }
                // The lockout starts before the request and is not undone on failure, so a failed
                // send still waits the full 60 seconds.
                startCount();
                client.newCall(new Request.Builder().get().url(String.format(
                        "http://api.example/api/login/sendMessagePSW?phone=%s", Uri.encode(phone))).build())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                show("验证码发送失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is never read; closing it frees the connection, and the
                                // only outcome reported is a network failure.
                                response.close();
                            }
                        });
                break;
            case R.id.tv_sure:
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    show("请输入手机号");
                } else if (TextUtils.isEmpty(code)) {
                    show("请填写验证码");
                } else {
                    bind(phone, code);
                }
                break;
        }
    }

    private void bind(final String phone, String code) {
        // The id saved in the user cache; the server ties phone and openId to it.
        String userId = new VipUserCache(this).getUserId();
        String url = String.format("http://api.example/api/customtask/bindingPhone?userId=%s&phone=%s&encode=%s&openId=%s",
                Uri.encode(userId), Uri.encode(phone), Uri.encode(code), Uri.encode(openId));
        client.newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show("绑定失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body; this callback runs on an OkHttp thread, not
                // the UI thread.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt gives 0 when code is missing, so a reply without it counts as a
                    // failure.
                    if (json.optInt("code") == 200) {
                        new VipUserCache(BindPhoneNumActivity.this).setUserPhone(phone);
                        show("绑定成功");
                        // finish is posted to the UI thread because this callback runs elsewhere.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        String msg = json.optString("msg");
                        // A missing or empty msg falls back to 绑定失败.
                        show(TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                    }
                } catch (JSONException e) {
                    show("绑定失败");
                }
            }
        });
    }

    private void startCount() {
        tvGetCode.setEnabled(false);
        // 60 000 ms in ticks of 1000 ms: the label counts whole seconds down from about 60, and
        // onFinish enables the button again.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText("已发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
            }
        }.start();
    }

    private void show(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BindPhoneNumActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when no code was requested; cancelling stops ticks from touching the label after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
