/*
 * Shows the signed-in user's invitation code, read from VipUserCache, under a 面对面邀请 title, and
 * closes when the title's back arrow is tapped.
 */
package com.renvavel.fzsw.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;

/**
 * 面对面邀请: the user's invitation code shown large, for a friend beside them to enter.
 */
public class FaceToFaceInviteActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FaceToFaceInviteActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_invite_layout);
        // Must run after setContentView, since initView looks up views that exist only once the
        // layout is inflated.
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("面对面邀请");
        // The code is read each time the screen opens; StringUtils.isEmpty treats null, blank and
        // the text "null" as no code, which shows 暂无邀请码 instead.
        String code = new VipUserCache(this).getUserInvitationCode();
        ((TextView) findViewById(R.id.tv_inviteCode)).setText(StringUtils.isEmpty(code) ? "暂无邀请码" : code);
        findViewById(R.id.img_titleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
