/*
 * Drives a sign-up screen: the user enters a phone number to request a verification code over
 * HTTP, then fills in the code, a password twice and an invite code, and submits the registration.
 * Each request builds its own OkHttp client, but their cookie jars share one in-memory map, so a
 * cookie set by the code request is sent back with the registration request. Registration
 * responses are parsed on OkHttp's background thread, and their messages are posted to a Handler
 * so the toast appears on the main thread. The code request has to come first, because it stores
 * the phone number that registration sends.
 */
package com.renvavel.fzsw.activity.mine;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgTitleBack;
    private TextView tvTitle;
    private EditText etLoginPhoneNum;
    private TextView tvGetCode;
    private EditText etLoginCode;
    private EditText etInputPw;
    private EditText etSurePw;
    private EditText etInviteCode;
    private String currentPhone;
    private TextView tvSureRegister;
    /**
     * Both request methods file cookies here under one fixed key, so the next request replays
     * whatever list the last response saved; the map belongs to this activity instance and starts
     * empty in a new one.
     */
    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();
    /**
     * Bound to the thread that constructs the activity, the main thread, so a Message posted from
     * a network callback shows its toast on the UI thread; msg.obj must be a String or the cast
     * fails.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String msgStr= (String) msg.obj;
            Toast.makeText(RegisterActivity.this, msgStr, Toast.LENGTH_SHORT).show();
            return false;
        }
    });


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        initView();
    }

    @Override
    protected void initView() {
        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("注册");
        etLoginPhoneNum = (EditText) findViewById(R.id.et_loginPhoneNum);
        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        etLoginCode = (EditText) findViewById(R.id.et_loginCode);
        etInputPw = (EditText) findViewById(R.id.et_input_pw);
        etSurePw = (EditText) findViewById(R.id.et_sure_pw);
        etInviteCode = (EditText) findViewById(R.id.et_inviteCode);
        tvSureRegister = (TextView) findViewById(R.id.tv_sureRegister);

        tvGetCode.setOnClickListener(this);
        tvSureRegister.setOnClickListener(this);
        imgTitleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_getCode:
                // Kept in a field because the register branch reuses this value instead of reading
                // the phone box again, so registration sends the number as it was when the code
                // was requested.
                currentPhone = etLoginPhoneNum.getText().toString();
                if (TextUtils.isEmpty(currentPhone)){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else {
                    // The countdown starts before the request is sent and does not depend on its
                    // outcome, so the button stays disabled for the full 60 seconds either way.
                    startCount();
                    //发送验证码
                    getVerifyCode(currentPhone);
                }
                break;
            case R.id.tv_sureRegister:
                String verifyCode = etLoginCode.getText().toString();
                String inputPw = etInputPw.getText().toString();
                String surePw = etSurePw.getText().toString();
                String invitaCode = etInviteCode.getText().toString();
                // Checks run in order and stop at the first failure: code present, both passwords
                // present, then equal; for example "abc" and "abd" pass the first two checks and
                // fail only the third. The invite code is sent as typed, even when empty.
                if (StringUtils.isEmpty(verifyCode)){
                    Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(inputPw)||StringUtils.isEmpty(surePw)){
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!inputPw.equals(surePw)){
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
               // 发送请求给服务器，
                postMsgCode(currentPhone,verifyCode,inputPw,invitaCode);

                break;
            case R.id.img_titleBack:
               finish();
                break;
        }
    }

    /**
     * CountDownTimer calls onTick once right after start and then about every second; the label
     * shows whole seconds by integer division, so 59400 ms left shows 59. onFinish re-enables the
     * button with a new label.
     */
    private void startCount() {
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setEnabled(false);
                tvGetCode.setText("已发送("+millisUntilFinished/1000+")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
            }
        }.start();

    }

    private void getVerifyCode(String num) {
        // The jar ignores the url argument and files every cookie list under one fixed backend
        // URL, replacing the stored list rather than merging into it.
        OkHttpClient build = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                //保存服务端返回的cookie
                cookieStore.put(HttpUrl.parse("http://backend.example/"), cookies);
                for (Cookie cookie : cookies) {
                    System.out.println("cookie Name:" + cookie.name());
                    System.out.println("cookie Path:" + cookie.path());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                //返回对应服务端的cookie
                List<Cookie> cookies = cookieStore.get(HttpUrl.parse("http://backend.example/"));
                if (cookies == null) {
                    System.out.println("没加载到cookie");
                }
                // Returns an empty list instead of null when nothing has been saved yet, because
                // OkHttp expects a non-null list from loadForRequest.
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        }).build();

        // 接口地址
        String url = String.format("http://backend.example/api/login/sendMessagePSW?phone=%s", Uri.encode(num));

        // Uri.encode percent-escapes the phone number inside the query string; enqueue returns at
        // once and runs the call on OkHttp's dispatcher thread.
        Request request = new Request.Builder().get().url(url).build();
        Call call = build.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so a response body can be consumed
                // only once.
                String responseStr = response.body().string();
                Log.i("info", "responseStr22=" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    jsonObject.optInt("status");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Sends the registration as a GET with all four fields percent-escaped in the query, using the
     * same cookie handling as getVerifyCode, so the server receives the session cookie set by the
     * code request.
     */
    private void postMsgCode(String phone,String code,String pw1,String invaCode) {
        OkHttpClient build = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                //保存服务端返回的cookie
                cookieStore.put(HttpUrl.parse("http://backend.example/"), cookies);
                for (Cookie cookie : cookies) {
                    System.out.println("cookie Name:" + cookie.name());
                    System.out.println("cookie Path:" + cookie.path());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                //返回对应服务端的cookie
                List<Cookie> cookies = cookieStore.get(HttpUrl.parse("http://backend.example/"));
                if (cookies == null) {
                    System.out.println("没加载到cookie");
                }
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        }).build();

        // 接口地址
        String url = String.format("http://backend.example/api/login/registeredUser?phone=%s&encode=%s&password=%s&invitationcode=%s",
                Uri.encode(phone), Uri.encode(code), Uri.encode(pw1), Uri.encode(invaCode));

        Request request = new Request.Builder().get().url(url).build();
        Call call = build.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("info", "fail==" +e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Log.i("info", "responseStr=" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Only code 200 reaches the data object; there, a result of "0" closes the
                    // screen and any other result only shows the server's message, while any other
                    // code shows a generic failure toast. Example:
                    // {"code":200,"data":{"result":"0","message":"ok"}} toasts "ok" and finishes.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String result = data.optString("result");
                        String message = data.optString("message");
                        // Each toast gets a fresh Message whose obj carries the text, matching the
                        // String cast in the handler.
                        Message msg=new Message();
                        msg.obj=message;
                        handler.sendMessage(msg);
                        if ("0".equals(result)) {
                            finish();
                        }
                    } else {
                        Message msg=new Message();
                        msg.obj="注册失败";
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
