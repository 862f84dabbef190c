/*
 * Shows an account-and-password login screen. It checks both fields, sends them to the checkLogin
 * endpoint and stores the returned user id, name, nickname and icon in VipUserCache. initView
 * wires the header back button directly and routes the login and register buttons through onClick.
 * On a 200 response with a data object, the server's message is always shown as a toast. Only
 * result "0" writes the cache, sets result code 111 and finishes.
 */
package com.renvavel.fzsw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.VipUserCache;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LongInActivity extends BaseActivity implements View.OnClickListener {

    private EditText etLoginAccount;
    private EditText etLoginPassword;
    private TextView btnLoginLogin;
    private TextView btnLoginRegister;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_include_vvp_login);
        initView();
    }

    /**
     * In the shared title bar, the search and share icons are hidden, leaving only back and the
     * title visible.
     */
    @Override
    protected void initView() {
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView imgTitleSearch = (ImageView) findViewById(R.id.img_titleSearch);
        ImageView imgTitleShare = (ImageView) findViewById(R.id.img_titleShare);

        //返回按钮
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("登录");
        //隐藏两个分享、和搜索按钮
        imgTitleSearch.setVisibility(View.GONE);
        imgTitleShare.setVisibility(View.GONE);

        etLoginAccount = (EditText) findViewById(R.id.et_login_account);
        etLoginPassword = (EditText) findViewById(R.id.et_login_password);
        btnLoginLogin = (TextView) findViewById(R.id.btn_login_login);
        btnLoginRegister = (TextView) findViewById(R.id.btn_login_register);

        btnLoginLogin.setOnClickListener(this);
        btnLoginRegister.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login_login:
                login();
                break;

            case R.id.btn_login_register:
                // This opens RegisterActivity from this same package, not the one under the mine
                // package.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Both checks run before any request. Either empty field stops the method with a toast.
        String loginName = etLoginAccount.getText().toString();
        String password = etLoginPassword.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(mContext, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The query reads both fields again instead of using loginName and password. The values
        // are the same, because this runs right after the checks on the same thread. Each value is
        // Uri.encode'd so reserved characters stay inside their parameter.
        OkHttpUtils.get().url(String.format("http://app.example/api/login/checkLogin?loginName=%s&password=%s",
                Uri.encode(etLoginAccount.getText().toString()),
                Uri.encode(etLoginPassword.getText().toString()))).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure is only logged; the user sees no message and can tap login
                // again.
                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "Login_URL=" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing data object, like a code other than 200, leaves the screen
                        // unchanged and silent.
                        if (data != null) {
                            String result = data.optString("result");
                            String message = data.optString("message");
                            // The message is shown before result is checked, so it appears for
                            // both success and failure.
                            Toast.makeText(LongInActivity.this, message, Toast.LENGTH_SHORT).show();
                            String userId = data.optString("userId");
                            String userName = data.optString("userName");
                            String email = data.optString("email");
                            String phone = data.optString("phone");
                            String nickName = data.optString("nickName");
                            String userIcon = data.optString("userIcon");
                            VipUserCache mUserCache = new VipUserCache(LongInActivity.this);

                            // Unlike LoginSecondActivity.login, the cache is not cleared here. A
                            // field that is empty or missing in this response is left as it was in
                            // the cache.
                            if ("0".equals(result)) {
                                if (!TextUtils.isEmpty(userId)) {
                                    mUserCache.setUserId(userId);
                                }
                                if (!TextUtils.isEmpty(userName)) {
                                    mUserCache.setUserName(userName);
                                }
                                if (!TextUtils.isEmpty(nickName)) {
                                    mUserCache.setNickName(nickName);
                                }
                                if (!TextUtils.isEmpty(userIcon)) {
                                    mUserCache.setUserIcon(userIcon);
                                }

                                // Result code 111 is set before finish so the launching activity
                                // receives it.
                                setResult(111);

                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
