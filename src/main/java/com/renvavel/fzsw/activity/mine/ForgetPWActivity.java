/*
 * Resets a forgotten password through two GET requests on one client. The code button sends the
 * phone for an SMS and locks itself for 60 seconds; the confirm button checks phone, code and two
 * matching passwords before sending them. Both go through get, whose flag tells the reply handler
 * which request it serves, and only the reset reply is parsed. Replies arrive on OkHttp threads,
 * so toasts and finish are posted to the UI thread.
 */
package com.renvavel.fzsw.activity.mine;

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
 * 忘记密码: phone, the SMS code, a new password. The SMS request and the reset share one client,
 * so the session cookie of the first goes with the second.
 */
public class ForgetPWActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private EditText etPw;
    private EditText etSurePw;
    private TextView tvGetCode;
    private CountDownTimer countDownTimer;
    /**
     * Holds only the latest reply's cookies: replaced whole in saveFromResponse and copied for
     * each request.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            cookies.clear();
            cookies.addAll(list);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return new ArrayList<>(cookies);
        }
    }).build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_layout);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("忘记密码");
        etPhone = (EditText) findViewById(R.id.et_loginPhoneNum);
        etCode = (EditText) findViewById(R.id.et_loginCode);
        etPw = (EditText) findViewById(R.id.et_input_pw);
        etSurePw = (EditText) findViewById(R.id.et_sure_pw);
        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.img_titleBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is trimmed but the passwords below are not, so spaces in a password are kept.
        String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_getCode:
                if (TextUtils.isEmpty(phone)) {
                    show("请输入手机号");
                    return;
                }
                // Started before the request, so even a failed send keeps the button locked until
                // the countdown ends.
                startCount();
                get(String.format("http://backend.example/api/login/sendMessagePSW?phone=%s", Uri.encode(phone)), false);
                break;
            case R.id.tv_sure:
                String code = etCode.getText().toString().trim();
                String pw = etPw.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    show("请输入手机号");
                } else if (TextUtils.isEmpty(code)) {
                    show("请填写验证码");
                } else if (TextUtils.isEmpty(pw) || TextUtils.isEmpty(etSurePw.getText().toString())) {
                    show("请填写密码");
                } else if (!pw.equals(etSurePw.getText().toString())) {
                    show("两次密码不一致");
                } else {
                    get(String.format("http://backend.example/api/login/forgetPassword?phone=%s&encode=%s&password=%s",
                            Uri.encode(phone), Uri.encode(code), Uri.encode(pw)), true);
                }
                break;
        }
    }

    private void startCount() {
        tvGetCode.setEnabled(false);
        // 60 000 ms in 1000 ms ticks; the label shows whole seconds left and onFinish enables the
        // button again.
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

    /** reset: the reply is that of the new password; otherwise of the SMS request. */
    private void get(String url, final boolean reset) {
        client.newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(reset ? "修改失败" : "验证码发送失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read in both cases, which consumes and closes the body; for the SMS request it
                // is then dropped.
                String body = response.body().string();
                if (!reset) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    // The message is data.message when data exists, else the top-level msg.
                    String message = data != null ? data.optString("message") : json.optString("msg");
                    // Success needs all three: code 200, a data object and result equal to the
                    // string "0". Code 200 with result "1" shows the message as a failure.
                    if (json.optInt("code") == 200 && data != null && "0".equals(data.optString("result"))) {
                        show(TextUtils.isEmpty(message) ? "密码修改成功" : message);
                        // finish is posted because this runs on an OkHttp thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        show(TextUtils.isEmpty(message) ? "修改失败" : message);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON counts as a failed reset.
                    show("修改失败");
                }
            }
        });
    }

    private void show(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForgetPWActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when no code was requested; cancelling stops ticks on a finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
