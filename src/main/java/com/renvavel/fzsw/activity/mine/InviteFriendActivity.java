/*
 * Shows the cached invitation code, or 暂无邀请码, and offers two ways to pass it on: a share to WeChat
 * friends through ShareUtils, or the face-to-face screen that shows the same code large.
 */
package com.renvavel.fzsw.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.util.ShareUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;

/**
 * 邀请好友: the user's invitation code, shared to WeChat friends, or shown face to face.
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InviteFriendActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_layout);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("邀请好友");
        // Read once when the screen opens.
        String code = new VipUserCache(this).getUserInvitationCode();
        ((TextView) findViewById(R.id.tv_inviteCode)).setText(StringUtils.isEmpty(code) ? "暂无邀请码" : code);
        findViewById(R.id.img_titleBack).setOnClickListener(this);
        findViewById(R.id.tv_inviteNow).setOnClickListener(this);
        findViewById(R.id.tv_faceToFace).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_inviteNow:
                // Passes null for both extra arguments.
                ShareUtils.shareWechatFriend(this, null, null);
                break;
            case R.id.tv_faceToFace:
                // The face-to-face screen reads the code from the cache itself, so nothing is
                // passed to it.
                FaceToFaceInviteActivity.start(this);
                break;
        }
    }
}
