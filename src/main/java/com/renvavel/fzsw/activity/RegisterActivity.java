/*
 * Collects an account, a nickname and two password entries and checks them in order. It then sends
 * a registration GET request whose query carries the three values plus createType=2. The back
 * button and the register button each have their own anonymous listener. On a 200 response with a
 * data object, the server's message is shown as a toast, and result "0" closes the screen. Nothing
 * is cached or returned to the caller.
 */
package com.renvavel.fzsw.activity;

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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 * */
public class RegisterActivity extends BaseActivity{

    private EditText etReAccount;
    private EditText etReNickName;
    private EditText etRePassword;
    private EditText etRePassword2;
    private TextView btnReRegister;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_include_vvp_register);
        initView();
    }

    /**
     * In the shared title bar, the search and share icons are hidden, leaving only back and the
     * title in use.
     */
    @Override
    protected void initView() {

        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        TextView  tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView imgTitleSearch = (ImageView) findViewById(R.id.img_titleSearch);
        ImageView imgTitleShare = (ImageView) findViewById(R.id.img_titleShare);


        //返回按钮
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        tvTitle.setText("注册");
        //隐藏两个分享、和搜索按钮
        imgTitleSearch.setVisibility(View.GONE);
        imgTitleShare.setVisibility(View.GONE);

        etReAccount = (EditText) findViewById(R.id.et_re_account);
        etReNickName = (EditText) findViewById(R.id.et_re_nickName);
        etRePassword = (EditText) findViewById(R.id.et_re_password);
        etRePassword2 = (EditText) findViewById(R.id.et_re_password2);

        btnReRegister = (TextView) findViewById(R.id.btn_re_register);

        btnReRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // The checks run in a fixed order and stop at the first failure, so only one toast
        // appears. For example, an empty nickname together with mismatched passwords reports only
        // the missing nickname.
        String loginName = etReAccount.getText().toString();
        String nickName = etReNickName.getText().toString();
        String password = etRePassword.getText().toString();
        String repassword = etRePassword2.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(this,"请填写账号",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this,"请填写昵称",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this,"请填写密码",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(repassword)) {
            Toast.makeText(this,"请确认密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // This match test runs only after both passwords are non-empty. It is an exact,
        // case-sensitive comparison, so "abc" and "abc " count as different.
        if (!password.equals(repassword)){
            Toast.makeText(this,"密码不一致",Toast.LENGTH_SHORT).show();
            return ;
        }

        // Each user value is Uri.encode'd so that spaces, & or = stay within its own parameter.
        // createType is always sent as the fixed value 2.
        OkHttpUtils.get().url(String.format("http://app.example/api/login/registeredUser?loginName=%s&nickName=%s&password=%s&createType=2",
                Uri.encode(loginName),Uri.encode(nickName),Uri.encode(password))).
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure is only logged; the form stays filled so the user can tap
                // register again.
                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "Register_URL=" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // A code other than 200, a missing data object or unparsable JSON all leave
                    // the screen open with no message.
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String result = data.optString("result");
                            String message = data.optString("message");
                            // The message is shown whether or not registration succeeded; only
                            // result "0" closes the screen.
                            Toast.makeText(RegisterActivity.this,message,Toast.LENGTH_SHORT).show();
                            //注册成功，关闭注册界面
                            if ("0".equals(result)) {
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
