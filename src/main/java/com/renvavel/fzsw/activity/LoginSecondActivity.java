/*
 * Shows a phone-and-password login form and a WeChat login button, and writes the logged-in user's
 * profile into VipUserCache. Every click goes through onClick. The form path checks both fields
 * and calls login, which sends a GET request. When the response has code 200 and data.result "0",
 * login clears the cache, stores each non-empty field, derives the VIP flag from the member expiry
 * and finishes with result code 111. The WeChat path runs auth, whose MyPlatformActionListener
 * builds a profile map on the UI thread and passes it to weChatLogin. weChatLogin posts that map
 * and caches the returned profile in the same way.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.mine.BindPhoneNumActivity;
import com.renvavel.fzsw.activity.mine.ForgetPWActivity;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.builder.PostFormBuilder;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 * */
public class LoginSecondActivity extends BaseActivity implements View.OnClickListener {

    private EditText etLoginPhoneNum; //登录账号
    private EditText etLoginPw; //登录密码

    private ImageView imgTitleBack;
    private TextView tvTitle;

    private TextView tvLoginBtn; //登录按钮
    private TextView tvRegister; //注册按钮
    private TextView tvForgetPW; //忘记密码按钮

    private ImageView wxLogin; //微信登录图片按钮

    //微信相关参数
    public static final String WECHAT_UNIONID = "unionid";//微信组标识
    /**
     * The WECHAT_* constants are the form parameter names posted by weChatLogin.
     * MyPlatformActionListener puts one entry under each of them, and weChatLogin reads the openid
     * entry back out of the same map.
     */
    public static final String WECHAT_OPENID = "openid"; //微信标识
    public static final String WECHAT_SEX = "sex";
    public static final String WECHAT_PROVINCE = "province";
    public static final String WECHAT_CITY = "city";
    public static final String WECHAT_COUNTRY = "country";
    public static final String WECHAT_HEADIMGURL = "headimgurl";
    public static final String WECHAT_NICKNAME = "nickname";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks its views up in this layout, so it must run after setContentView.
        setContentView(R.layout.activity_login_second_layout);
        initView();
    }

    /**
     * Binds the views and makes this activity the click listener for all five clickable views, so
     * the switch on view id in onClick decides what each one does.
     */
    @Override
    protected void initView() {
        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("登录");

        etLoginPhoneNum = (EditText) findViewById(R.id.et_loginPhoneNum);
        etLoginPw = (EditText) findViewById(R.id.et_loginPw);
        tvLoginBtn = (TextView) findViewById(R.id.tv_loginBtn);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForgetPW = (TextView) findViewById(R.id.tv_forgetPW);

        wxLogin = (ImageView) findViewById(R.id.imgWXLogin);

        imgTitleBack.setOnClickListener(this);
        tvLoginBtn.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPW.setOnClickListener(this);
        wxLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_titleBack: //返回按钮
                finish();
                break;
            case R.id.tv_loginBtn: //登录按钮点击

                // Both fields are read exactly as typed. Each check below returns early with a
                // toast, so login only runs when StringUtils.isEmpty is false for both.
                String userName = etLoginPhoneNum.getText().toString();
                String passWord = etLoginPw.getText().toString();

                //判断
                if (StringUtils.isEmpty(userName)) {
                    Toast.makeText(this,"请填写手机号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(passWord)) {
                    Toast.makeText(this,"请填写密码",Toast.LENGTH_SHORT).show();
                    return;
                }

                //登录
                login(userName,passWord);
                break;

            case R.id.imgWXLogin: //微信登录按钮
                // Only starts the third-party authorization. The outcome arrives later in
                // MyPlatformActionListener, not here.
                auth(Wechat.NAME);
                break;
            case R.id.tv_register: //注册按钮
                startActivity(new Intent(this, com.renvavel.fzsw.activity.mine.RegisterActivity.class));
                break;
            case R.id.tv_forgetPW: //忘记密码按钮
                startActivity(new Intent(this, ForgetPWActivity.class));
                break;
        }
    }

    /**
     * Sends the credentials as query parameters in a GET URL. Each value goes through Uri.encode,
     * so characters such as &, = or spaces in a phone number or password stay inside their own
     * parameter. The anonymous StringCallback handles the result.
     */
    private void login(String loginPhone,String loginPw) {

        OkHttpUtils.get().url(String.format("http://app.example/api/login/userLogin?phone=%s&password=%s",
                Uri.encode(loginPhone),Uri.encode(loginPw)))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                    // A transport failure only shows a generic failure toast; the screen stays
                    // open so the user can tap login again.
                    Toast.makeText(LoginSecondActivity.this,"登录失败",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","LoginSecondURL="+response);
                try {
                    // There are three outcomes. A code other than 200 shows a generic failure
                    // toast. Code 200 with a result other than "0" shows the server's message.
                    // Result "0" caches the profile and closes the screen. A body that cannot be
                    // parsed as JSON is only printed through printStackTrace.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");

                        // optString returns an empty string when result is absent, so a missing
                        // result takes the error-message branch.
                        String result = data.optString("result");

                        if ("0".equals(result)) {
                            String userId = data.optString("userId");
                            String userName = data.optString("userName");
                            String email = data.optString("email");
                            String userPhone = data.optString("phone");
                            String nickName = data.optString("nickName");
                            String amount = data.optString("amount");
                            String gold = data.optString("gold");
                            String invitationCode = data.optString("invitationcode");
                            String readDate = data.optString("readDate");
                            String userIcon = data.optString("userIcon");
                            String member = data.optString("member");//会员到期时间

                            VipUserCache mUserCache = new VipUserCache(LoginSecondActivity.this);
                            // The cache is cleared first, so a field that is missing or empty in
                            // this response cannot keep a value from the previously cached user.
                            // Each setter below runs only for a non-empty value.
                            mUserCache.clean();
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
                            if (!TextUtils.isEmpty(amount)) {
                                mUserCache.setUserAmount(amount);
                            }
                            if (!TextUtils.isEmpty(gold)) {
                                mUserCache.setUserGold(gold);
                            }
                            if (!TextUtils.isEmpty(invitationCode)) {
                                mUserCache.setUserInvitationCode(invitationCode);
                            }
                            if (!TextUtils.isEmpty(readDate)) {
                                mUserCache.setUserReadDate(readDate);
                            }
                            if (!TextUtils.isEmpty(userPhone)) {
                                mUserCache.setUserPhone(userPhone);//存储当前用户手机号
                            }

                            //获取当前存储的用户手机号
                           String curPhone = mUserCache.getUserPhone();

                            //判断是否为 vip 用户
                            if (!StringUtils.isEmpty(member)) {
                                // member is read as an epoch time in milliseconds and compared
                                // with System.currentTimeMillis. For example, if now is 5000 and
                                // member is 3000, then now > member, so both flags become false.
                                // If member is 5000, the strict comparison makes both flags true.
                                // When member is empty, neither the AppConfig flag nor the cached
                                // flag is written.
                                long timeLong = Long.parseLong(member);
                                //当前的时间大于会员到期时间， 则为过期 vip
                                if (System.currentTimeMillis() > timeLong) {
                                    // The in-memory flag on the AppConfig singleton and the flag
                                    // in VipUserCache are always set together, so the two agree
                                    // after a login.
                                    AppConfig.getInstance().isVip = false;
                                    mUserCache.setIsVIP(false);
                                } else { //未过期 vip
                                    AppConfig.getInstance().isVip = true;
                                    mUserCache.setIsVIP(true);
                                }
                            }

                            // Result code 111 is set only on this success path, and it comes
                            // before finish so the launching activity receives it.
                            setResult(111);
                            finish();

                        } else {
                            // The message text comes from the data object and is shown exactly as
                            // the server sent it.
                            String message = data.optString("message");
                            Toast.makeText(LoginSecondActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(LoginSecondActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }





    //通过ShareSDK进行第三方授权，获取用户信息
    void auth(String type) {
        // Any still-valid earlier authorization is removed first, so each tap goes through a fresh
        // authorization before showUser asks for the profile.
        Platform wechat = ShareSDK.getPlatform(type);
        if (wechat.isAuthValid()) {
            Log.i("info", "isAuthValid");
            wechat.removeAccount(true);
        }
        // The listener is attached before showUser so the callback for this request reaches
        // MyPlatformActionListener.
        wechat.setPlatformActionListener(new MyPlatformActionListener(type));
        wechat.SSOSetting(false);
        wechat.showUser(null);
    }

    //微信登录
    private void weChatLogin(final HashMap<String, String> msgMap){
        // openid is read up front and captured by the callback, so it can be passed to the
        // phone-binding screen when the returned account has no phone.
        final String openId = msgMap.get("openid");
        // Every entry of msgMap is sent as a form field of the POST, using the WECHAT_* keys as
        // parameter names.
        PostFormBuilder builder = OkHttpUtils.post().url("http://app.example/api/login/wxreg");
        builder.params(msgMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure is only logged: no toast appears and the login screen stays open.
                Log.i("info","WeChatLoginURLError="+e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","WeChatLoginURL="+response);
                try {
                    // Only code 200 with result "0" changes any state. Any other code or result,
                    // and unparsable JSON, is ignored with no feedback to the user.
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    //返回数据成功
                    if (code == 200){
                        JSONObject data = json.optJSONObject("data");
                        String result = data.optString("result");
                        String userId = data.optString("userId");
                        String userName = data.optString("userName");
                        String email = data.optString("email");
                        String userPhone = data.optString("phone");
                        String nickName = data.optString("nickName");
                        String amount = data.optString("amount");
                        String gold = data.optString("gold");
                        String invitationCode = data.optString("invitationcode");
                        String readDate = data.optString("readDate");
                        String userIcon = data.optString("userIcon");

                        VipUserCache mUserCache = new VipUserCache(LoginSecondActivity.this);
                        //result为0表示操作成功
                        if ("0".equals(result)) {
                            // This follows the same clear-then-set-if-non-empty sequence as login,
                            // but it derives no VIP flag and sets no result code.
                            mUserCache.clean();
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
                            if (!TextUtils.isEmpty(amount)) {
                                mUserCache.setUserAmount(amount);
                            }
                            if (!TextUtils.isEmpty(gold)) {
                                mUserCache.setUserGold(gold);
                            }
                            if (!TextUtils.isEmpty(invitationCode)) {
                                mUserCache.setUserInvitationCode(invitationCode);
                            }
                            if (!TextUtils.isEmpty(readDate)) {
                                mUserCache.setUserReadDate(readDate);
                            }
                            if (!TextUtils.isEmpty(userPhone)) {
                                mUserCache.setUserPhone(userPhone);//存储当前用户手机号
                            }

                            //未绑定手机号时跳转到绑定界面
                            if (TextUtils.isEmpty(userPhone)) {
                                BindPhoneNumActivity.start(LoginSecondActivity.this.mActivity, openId);
                            }

                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 回调接口
     */
    class MyPlatformActionListener implements PlatformActionListener {
        String mName;
        public MyPlatformActionListener(String name){
            mName = name;
        }

        @Override
        public void onComplete(Platform plat, int i, HashMap<String, Object> res) {
            // runOnUiThread moves the map building and the weChatLogin call onto the main thread.
            // db is declared final so the Runnable can capture it.
            final PlatformDb db = plat.getDb();
            Log.i("info","从微信哪里获取的数据为："+plat.getDb().exportData());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // City, country and province are always sent as empty strings. The icon,
                    // nickname, openid, gender and unionid values come from the PlatformDb entries
                    // of the authorized account.
                    map.put(WECHAT_CITY, "");
                    map.put(WECHAT_COUNTRY, "");
                    map.put(WECHAT_PROVINCE, "");
                    map.put(WECHAT_HEADIMGURL, db.get("icon"));
                    map.put(WECHAT_NICKNAME, db.get("nickname"));
                    map.put(WECHAT_OPENID, db.get("openid"));
                    // A gender of "0" is sent as "2", and any other value is sent as "1".
                    map.put(WECHAT_SEX, db.get("gender").equals("0") ? "2" : "1");
                    map.put(WECHAT_UNIONID, db.get("unionid"));
                    weChatLogin(map);
                }
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Both errors and cancellations are only logged, which leaves the login screen open
            // with no message.
            Log.i("info","登录错误："+throwable.toString());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.i("info","登录取消");
        }
    }
}
