/*
 * Shows the user's account screen. On every resume it fills the name, avatar, balances and invite
 * code from the local VipUserCache, then asks the wallet balance endpoint for fresh figures and
 * overwrites the balance and read-time texts when the answer arrives. One click handler serves all
 * the rows: it reads the cached user id at click time and sends a logged-out user to the login
 * screen (request code 111), otherwise to that row's screen. Returning from login (111) or
 * settings (122) re-reads the cache. The Activity captured in onAttach is the context for the
 * cache and every intent, so it must be set before onResume or any click.
 */
package com.renvavel.fzsw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.FeedBackActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.mine.FaceToFaceInviteActivity;
import com.renvavel.fzsw.activity.mine.InviteFriendActivity;
import com.renvavel.fzsw.activity.mine.MyCollectionAndHistoryActivity;
import com.renvavel.fzsw.activity.mine.MyFriendActivity;
import com.renvavel.fzsw.activity.mine.MyWalletActivity;
import com.renvavel.fzsw.activity.mine.SettingActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.mine.VIPDetailActivity;
import com.renvavel.fzsw.activity.mine.WithDrawActivity;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.views.GlideCircleTransform;
import com.renvavel.middleware.mvp.BaseFragment;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    private TextView tvTime;
    private TextView tvXianjinNum;
    private TextView tvJinbiNum;
    private TextView tvRedPackageCode;
    private ImageView imgRedPackageAD;
    private RelativeLayout rlYq;
    private RelativeLayout rlYqRedPackage;
    private RelativeLayout rlTiXian;
    private RelativeLayout btnPersonalPinglun;
    private RelativeLayout btnPersonalHistory;
    private RelativeLayout btnPersonalMessage;
    private FrameLayout flJinbi;
    private FrameLayout flXianjin;
    private FrameLayout flTime;
    /**
     * Filled by setLoginState from the cache. upLoadIcon uses it as the "id" form field; onClick
     * and getUserInfo read their own fresh copy instead.
     */
    private String userId;
    private String userName;
    /**
     * Captured in onAttach and used as the Context for VipUserCache, intents and the static start
     * helpers of the target screens.
     */
    private Activity mActivity;
    private ImageView ivPersonalUserHead;
    private TextView tvPersonalAccount;
    private RelativeLayout rlLogin;
    private RelativeLayout btnPersonalSetting;
    private RelativeLayout btnPersonalCollection;
    private RelativeLayout btnPersonalFriend;
    private RelativeLayout btnPersonalWithDraw;
    private TextView tvUserReadTime;
    private RelativeLayout rlVipDetail;
    private RelativeLayout btnPersonalFtf;
    private Switch swSetting;
    private TextView tvXianjinChange;
    private TextView tvJinbiChange;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that later lifecycle and click code has a Context without calling getActivity()
        // each time.
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_layout, null);
        // initView runs here, so every view field is assigned before onResume touches them.
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        ((TextView)view.findViewById(R.id.tv_title)).setText("我的");
        rlLogin = (RelativeLayout) view.findViewById(R.id.rl_login);
        ivPersonalUserHead = (ImageView) view.findViewById(R.id.img_userIcon);
        tvPersonalAccount = (TextView) view.findViewById(R.id.tv_userName);
        tvUserReadTime = (TextView) view.findViewById(R.id.tv_userReadTime);
        tvRedPackageCode = (TextView) view.findViewById(R.id.tv_redPackageCode);
        rlVipDetail = (RelativeLayout) view.findViewById(R.id.rl_vipDetail);
        // Local only, because the task area is toggled once below by AppConfig.isOpen and is never
        // touched again.
        LinearLayout mLayoutTask = (LinearLayout) view.findViewById(R.id.ll_task);

        //Wallet
        flJinbi = (FrameLayout) view.findViewById(R.id.fl_jinbi);
        tvJinbiNum = (TextView) view.findViewById(R.id.tv_jinbiNum);
        tvJinbiChange = (TextView) view.findViewById(R.id.tv_jinbiChange);
        flXianjin = (FrameLayout) view.findViewById(R.id.fl_xianjin);
        tvXianjinNum = (TextView) view.findViewById(R.id.tv_xianjinNum);
        tvXianjinChange = (TextView) view.findViewById(R.id.tv_xianjinChange);
        flTime = (FrameLayout) view.findViewById(R.id.fl_time);
        tvTime = (TextView) view.findViewById(R.id.tv_time);


        //Invite
        imgRedPackageAD = (ImageView) view.findViewById(R.id.img_redPackageAD);
        rlYq = (RelativeLayout) view.findViewById(R.id.rl_yq);
        rlYqRedPackage = (RelativeLayout) view.findViewById(R.id.rl_yqRedPackage);
        rlTiXian = (RelativeLayout) view.findViewById(R.id.rl_tiXian);


        //ButtonLayout
        btnPersonalPinglun = (RelativeLayout) view.findViewById(R.id.btn_personal_pinglun);
        btnPersonalHistory = (RelativeLayout) view.findViewById(R.id.btn_personal_history);
        btnPersonalMessage = (RelativeLayout) view.findViewById(R.id.btn_personal_message);
        btnPersonalCollection = (RelativeLayout) view.findViewById(R.id.btn_personal_collection);
        btnPersonalSetting = (RelativeLayout) view.findViewById(R.id.btn_personal_setting);
        btnPersonalFriend = (RelativeLayout) view.findViewById(R.id.btn_personal_friend);
        btnPersonalWithDraw = (RelativeLayout) view.findViewById(R.id.btn_personal_withDraw);
        btnPersonalFtf = (RelativeLayout) view.findViewById(R.id.btn_personal_ftf);
        swSetting = (Switch) view.findViewById(R.id.sw_setting);


        // Every clickable row uses this fragment as its listener, so onClick tells them apart by
        // view id.
        rlLogin.setOnClickListener(this);
        ivPersonalUserHead.setOnClickListener(this);
        tvUserReadTime.setOnClickListener(this);
        btnPersonalMessage.setOnClickListener(this);
        btnPersonalPinglun.setOnClickListener(this);
        btnPersonalHistory.setOnClickListener(this);
        btnPersonalCollection.setOnClickListener(this);
        btnPersonalSetting.setOnClickListener(this);
        rlVipDetail.setOnClickListener(this);
        btnPersonalFriend.setOnClickListener(this);
        btnPersonalWithDraw.setOnClickListener(this);
        btnPersonalFtf.setOnClickListener(this);

        // The feedback row is not stored in a field; only its click is wired, and onClick handles
        // it by id.
        view.findViewById(R.id.rl_feedback).setOnClickListener(this);
        flJinbi.setOnClickListener(this);
        flXianjin.setOnClickListener(this);
        flTime.setOnClickListener(this);
        rlYq.setOnClickListener(this);
        rlYqRedPackage.setOnClickListener(this);
        rlTiXian.setOnClickListener(this);
        imgRedPackageAD.setOnClickListener(this);
        // Only the task area depends on the flag. The VIP detail row is GONE in both branches.
        if (AppConfig.isOpen) {
            mLayoutTask.setVisibility(View.VISIBLE);
            rlVipDetail.setVisibility(View.GONE);
        } else {
            mLayoutTask.setVisibility(View.GONE);
            rlVipDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached values are shown first so the screen is filled at once; getUserInfo is
        // asynchronous and overwrites the balances later when its response arrives.
        setLoginState();
        getUserInfo();
    }

    private void getUserInfo() {
        // Read from the cache on each call, not from the field, and put into the query string
        // through %s.
        String userId = new VipUserCache(mActivity).getUserId();
        String url = String.format("http://api.example/api/wallet/balance?userId=%s",userId);
        // The callback runs on the UI thread and sets TextViews directly.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String s, int i) {
                Log.i("info", "GetBalanceURL=" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Views change only when the code is 200 and a "data" object is present. Any
                    // other code, a missing object or a JSONException leaves the texts as
                    // setLoginState left them.
                    int code = jsonObject.optInt("code");
                    if (code == 200){
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null){
                            // optString returns an empty string when a key is missing, so the
                            // isEmpty checks below keep the cached text in that case.
                            String amount = data.optString("amount");
                            String gold = data.optString("gold");
                            // A missing key gives 0, which falls into the "0分钟" branch below.
                            long readTime = data.optLong("readTime");//ms

                            if (!StringUtils.isEmpty(amount)){
                                tvXianjinNum.setText(amount);
                            }
                            if (!StringUtils.isEmpty(gold)){
                                tvJinbiNum.setText(gold);
                            }
                            // Whole minutes by integer division: 150000 ms gives 2 and shows
                            // "2分钟". Anything up to 60000 ms, including exactly one minute, shows
                            // "0分钟".
                            if (readTime > 60 * 1000){
                                int min = (int) (readTime / (60 * 1000));
                                tvTime.setText(min + "分钟");
                            }else {
                                tvTime.setText("0分钟");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Call call, Exception e, int i) {

            }
        });
    }

    /**
     * Decides the logged-in state from whether the cached user id is non-empty, and resets the
     * header and balance views to match. Called from onResume and from onActivityResult.
     */
    private void setLoginState() {
        VipUserCache vipUserCache = new VipUserCache(mActivity);
        userId = vipUserCache.getUserId();
        userName = vipUserCache.getUserName();
        if (!TextUtils.isEmpty(userId)){//已经登录
            String nickName = vipUserCache.getNickName();
            String userIcon = vipUserCache.getUserIcon();
            String userAmount = vipUserCache.getUserAmount();
            String userGold = vipUserCache.getUserGold();
            String invitationCode = vipUserCache.getUserInvitationCode();
            String userReadTime = vipUserCache.getUserReadDate();
            tvRedPackageCode.setVisibility(View.VISIBLE);
            // Display name falls back from nickname to user name. If both are empty the account
            // text is hidden; the logged-out branch makes it visible again.
            if (!TextUtils.isEmpty(nickName)){
                tvPersonalAccount.setText(nickName);
            }else if (!TextUtils.isEmpty(userName)){
                tvPersonalAccount.setText(userName);
            }else {
                tvPersonalAccount.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userAmount)){
                // Cached cash balance gets the "元" suffix. The server value in getUserInfo is
                // written without it.
                tvXianjinNum.setText(userAmount+"元");
            }
            if (!TextUtils.isEmpty(userGold)){
                tvJinbiNum.setText(userGold);
            }
            if (!TextUtils.isEmpty(userReadTime)){
                // The return value is not used, and tvUserReadTime is not changed here.
                AppUtils.strToDate(userReadTime);
            }
            tvRedPackageCode.setText("红包码："+invitationCode);
            // With no icon URL the previous image stays in the view. With one, Glide shows the
            // default head as placeholder and crops the loaded image to a circle.
            if (!TextUtils.isEmpty(userIcon)) {
                Glide.with(getContext())
                        .load(userIcon)
                        .placeholder(R.drawable.ic_member_head_def)
                        .bitmapTransform(new GlideCircleTransform(getContext())).into(ivPersonalUserHead);
            }

        } else {
            // Logged out: default avatar, hidden invite code, a login prompt, and empty balance
            // and time texts, so figures from an earlier session are not left on screen.
            ivPersonalUserHead.setImageResource(R.drawable.ic_member_head_def);
            tvRedPackageCode.setVisibility(View.GONE);
            tvPersonalAccount.setVisibility(View.VISIBLE);
            tvPersonalAccount.setText("立即登录");
            tvXianjinNum.setText("");
            tvJinbiNum.setText("");
            tvTime.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Read from the cache on each click, so a login or logout done on another screen takes
        // effect without waiting for setLoginState.
        String userId = new VipUserCache(mActivity).getUserId();
        switch (v.getId()) {
            case R.id.rl_login:
                // Logged in, this row does nothing; only the avatar and other rows lead elsewhere.
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    // Request code 111 is matched in onActivityResult so the header refreshes when
                    // the login screen returns.
                    startActivityForResult(intent, 111);
                }
                break;
            // Logged-in users tapping the avatar go to settings, launched without a result code,
            // unlike the settings row which uses 122.
            case R.id.img_userIcon:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    intent = new Intent(mActivity, SettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_vipDetail:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    intent = new Intent(mActivity,VIPDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_userReadTime:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    // The same screen serves read time, history and collection; only the "title"
                    // extra differs. It is started through the Activity, so no result returns to
                    // this fragment.
                    intent = new Intent(mActivity, MyCollectionAndHistoryActivity.class);
                    intent.putExtra("title", "累计阅读");
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.fl_jinbi:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    // Both balance tiles open the same wallet screen and differ only in the label
                    // passed.
                    MyWalletActivity.start(mActivity, "金币");
                }
                break;
            case R.id.fl_xianjin:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    MyWalletActivity.start(mActivity, "现金");
                }
                break;
            // The ad image and the invite row lead to the same invite screen.
            case R.id.img_redPackageAD:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    InviteFriendActivity.start(mActivity);
                }
                break;
            case R.id.rl_yq:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    InviteFriendActivity.start(mActivity);
                }
                break;
            // This row opens the task center, not the invite screen.
            case R.id.rl_yqRedPackage:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    TaskCenterActivity.start(mActivity);
                }
                break;
            // Two ids share one branch, so both rows open the withdraw screen.
            case R.id.rl_tiXian:
            case R.id.btn_personal_withDraw:
                if (StringUtils.isEmpty(userId)){
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    WithDrawActivity.start(mActivity);
                }
                break;
            case R.id.btn_personal_ftf:
                if (StringUtils.isEmpty(userId)){
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    FaceToFaceInviteActivity.start(mActivity);
                }
                break;

            case R.id.btn_personal_friend:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity,LoginSecondActivity.class);
                    startActivityForResult(intent,111);
                }else{
                    MyFriendActivity.start(mActivity);
                }
                break;
            case R.id.btn_personal_history:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity,LoginSecondActivity.class);
                    startActivityForResult(intent,111);
                }else{
                    intent = new Intent(mActivity, MyCollectionAndHistoryActivity.class);
                    intent.putExtra("title", "浏览历史");
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.btn_personal_collection:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    intent = new Intent(mActivity, MyCollectionAndHistoryActivity.class);
                    intent.putExtra("title", "我的收藏");
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.rl_feedback:
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(mActivity, LoginSecondActivity.class);
                    startActivityForResult(intent, 111);
                }else{
                    intent = new Intent(mActivity, FeedBackActivity.class);
                    startActivity(intent);
                }
                break;
            // The only row with no login check. Request code 122 makes onActivityResult re-read
            // the cache on return, so changes made in settings show up.
            case R.id.btn_personal_setting:
                intent = new Intent(mActivity, SettingActivity.class);
                startActivityForResult(intent, 122);
                break;
        }
    }

    /**
     * Posts a multipart form with the cached userId and the file "111.jpg" from the external
     * storage root. The call is asynchronous and runs on an OkHttp thread. Both callbacks only log
     * and touch no views.
     */
    private void upLoadIcon() {
        final OkHttpClient client = new OkHttpClient();
        File file = new File(Environment.getExternalStorageDirectory() + "/111.jpg");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", userId)
                .addFormDataPart("userIcon", file.getName(),
                        RequestBody.create(MediaType.parse("media/type"), file))
                ;

        MultipartBody mBody = builder.build();


        Request request = new Request.Builder().url("http://192.168.36.104:86/api/login/updateUser")
                .post(mBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("info", "失败=" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("info", "成功=" + response);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
            case 122:
                setLoginState();
                break;
        }

    }


}
