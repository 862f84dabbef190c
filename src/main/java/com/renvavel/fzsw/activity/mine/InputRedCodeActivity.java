/*
 * Sends the entered invitation code with the cached user id through the OkHttpUtils wrapper and
 * reports the server's answer by toast. A reply with code 200 closes the screen; any other code
 * shows the server's msg, or 邀请码无效 when msg is absent.
 */
package com.renvavel.fzsw.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 填写邀请码: the user enters the invitation code of the friend who invited them.
 */
public class InputRedCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText etInviteCode;

    public static void start(Context context) {
        context.startActivity(new Intent(context, InputRedCodeActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_red_code_layout);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("填写邀请码");
        etInviteCode = findViewById(R.id.et_inviteCode);
        findViewById(R.id.img_titleBack).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_submit:
                // Trimmed, so a code of only spaces is refused before any request.
                String code = etInviteCode.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    UIUtils.toast(this, "请输入邀请码");
                } else {
                    bindInvitationCode(code);
                }
                break;
        }
    }

    private void bindInvitationCode(String code) {
        String url = String.format("http://tasks.example/api/customtask/bindInvitationCode?userId=%s&invitationCode=%s",
                new VipUserCache(this).getUserId(), Uri.encode(code));
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The screen stays open, so the code can be sent again.
                UIUtils.toast(InputRedCodeActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 for a missing code, so only an explicit 200 counts as
                    // success.
                    if (jsonObject.optInt("code") == 200) {
                        UIUtils.toast(InputRedCodeActivity.this, "邀请码填写成功");
                        finish();
                    } else {
                        // The fallback 邀请码无效 applies only when msg is absent from the reply.
                        UIUtils.toast(InputRedCodeActivity.this, jsonObject.optString("msg", "邀请码无效"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is logged, and the screen stays as it is.
                    e.printStackTrace();
                }
            }
        });
    }
}
