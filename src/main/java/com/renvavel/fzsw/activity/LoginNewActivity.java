/*
 * Signs a user in either by phone number plus SMS code, or through WeChat authorization via
 * ShareSDK, and in both cases stores the returned profile in VipUserCache. The phone path runs in
 * order: the get-code click records currentPhone, starts a 60-second countdown and requests the
 * code; the login click then sends that recorded phone with the typed code. The two phone requests
 * use separate OkHttpClients whose cookie jars both read and write the shared cookieStore, so
 * cookies saved by the code request are replayed on the login check. Both paths finish with
 * setResult(111) once the reply has code 200 and data.result "0".
 */
package com.renvavel.fzsw.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.VipUserCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView imgTitleBack;
    private EditText etLoginPhoneNum;
    private TextView tvGetCode;
    private EditText etLoginCode;
    private TextView tvLoginBtn;
    private ImageView wxLogin;
    /**
     * Set only when the get-code button is clicked with a non-empty field. The login button reuses
     * this value rather than re-reading the phone field, so edits made after requesting the code
     * are not sent.
     */
    private String currentPhone;
    /**
     * Shared by the cookie jars of both phone-login clients. Whatever one saves, the other loads,
     * which is what carries the session from the code request to the login check.
     */
    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();//声明一个缓存


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new_layout);
        initView();
    }

    @Override
    protected void initView() {
        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("登录");
        etLoginPhoneNum = (EditText) findViewById(R.id.et_loginPhoneNum);
        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        etLoginCode = (EditText) findViewById(R.id.et_loginCode);
        tvLoginBtn = (TextView) findViewById(R.id.tv_loginBtn);
        wxLogin = (ImageView) findViewById(R.id.imgWXLogin);
        imgTitleBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvLoginBtn.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getCode:
                // The number is taken as typed: only emptiness is checked, with no format or
                // length validation before the request.
                currentPhone = etLoginPhoneNum.getText().toString();
                if (TextUtils.isEmpty(currentPhone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    //点击获取验证码后 这个控间变为60秒倒计时，倒计时结束后可以重新获取
                    startCount();
                    //获取验证码
                    getVerifyCode(currentPhone);
                }
                break;
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_loginBtn:
                String code = etLoginCode.getText().toString();
                // If get-code was never clicked, currentPhone is still null, and String.format in
                // postMsgCode writes the text "null" into the phone parameter.
                postMsgCode(currentPhone, code);
                break;
            case R.id.imgWXLogin:
                auth(Wechat.NAME);
                break;
        }
    }

    /**
     * 点击获取验证码后 这个控间变为60秒倒计时，倒计时结束后可以重新获取
     */
    private void startCount() {
        // Runs for 60,000 ms and ticks every 1,000 ms. With 42,300 ms left, integer division shows
        // "已发送(42)".
        new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the button disabled for the whole countdown so another code cannot be
                // requested until onFinish re-enables it.
                tvGetCode.setEnabled(false);
                tvGetCode.setText("已发送(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
            }
        }.start();
    }

    private void getVerifyCode(String currentPhone) {
        // A new client is built on every call. Session continuity therefore comes only from
        // cookieStore, not from any state kept inside the client.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                //为OkHttpClient设置Cookie
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        //获取到cookie后存入cookieStore
                        cookieStore.put(HttpUrl.parse("http://api.example/"), cookies);

                        for (Cookie cookie : cookies) {
                            System.out.println("cookie Name:" + cookie.name());
                            System.out.println("cookie Path:" + cookie.path());
                        }

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        //这里将保存的session取出 放入到请求中
                        List<Cookie> cookies = cookieStore.get(HttpUrl.parse("http://api.example/"));
                        if (cookies == null) {
                            System.out.println("没加载到cookie");
                        }
                        // Returns an empty list instead of null when nothing is stored yet, so the
                        // first request simply carries no cookies.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        // The phone number is placed straight into the query string through String.format with no
        // URL encoding.
        String url = String.format("http://api.example/api/login/sendMessagePSW?phone=%s", currentPhone);
        final Request mRequest = new Request.Builder().get().url(url).build();
        Call mCall = mOkHttpClient.newCall(mRequest);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback runs on OkHttp's dispatcher thread; string() reads the whole body
                // at once, and it can be read only once.
                String responseStr = response.body().string();
                Log.i("info", "responseStr22=" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    jsonObject.optInt("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Checks the SMS code: it sends the phone recorded at get-code time together with the typed
     * code, carrying any cookies saved earlier in cookieStore.
     */
    private void postMsgCode(String currentPhone, String code) {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                //为OkHttpClient设置Cookie
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        //获取到cookie后存入cookieStore
                        cookieStore.put(HttpUrl.parse("http://api.example/"), cookies);

                        for (Cookie cookie : cookies) {
                            System.out.println("cookie Name:" + cookie.name());
                            System.out.println("cookie Path:" + cookie.path());
                        }

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        //这里将保存的session取出 放入到请求中
                        List<Cookie> cookies = cookieStore.get(HttpUrl.parse("http://api.example/"));
                        if (cookies == null) {
                            System.out.println("没加载到cookie");
                        }
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        // Both values go into the query string unencoded. An empty code is sent as is, because
        // onClick does not check it.
        String url = String.format("http://api.example/api/login/thirdcheckLogin?phone=%s&encode=%s", currentPhone, code);
        final Request mRequest = new Request.Builder().get().url(url).build();
        Call mCall = mOkHttpClient.newCall(mRequest);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("info", "fail==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Log.i("info", "responseStr=" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Success needs two checks: the top-level code must be 200, and data.result
                    // must be "0". Any other combination leaves the screen open without a message.
                    int optInt = jsonObject.optInt("code");
                    if (optInt == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String result = data.optString("result");
                        String userId = data.optString("userId");
                        String userName = data.optString("userName");
                        String email = data.optString("email");
                        String phone = data.optString("phone");
                        String nickName = data.optString("nickName");
                        String userAmount = data.optString("amount");
                        String userGold = data.optString("gold");
                        String userInvitationCode = data.optString("invitationcode");
                        String userReadDate = data.optString("readDate");
                        String userIcon = data.optString("userIcon");
                        //把数据放进缓存里面
                        //获取 VipUserCache
                        final VipUserCache cache = new VipUserCache(LoginNewActivity.this);
                        // Each cached field is overwritten only when the reply has a non-empty
                        // value. A missing or blank field keeps whatever was cached before, and
                        // email and phone are not written.
                        if ("0".equals(result)) {
                            //值不为空在更新
                            if (!TextUtils.isEmpty(userId)) {
                                //存储userId
                                cache.setUserId(userId);
                            }
                            if (!TextUtils.isEmpty(userName)) {
                                cache.setUserName(userName);
                            }
                            if (!TextUtils.isEmpty(nickName)) {
                                cache.setNickName(nickName);
                            }
                            if (!TextUtils.isEmpty(userIcon)) {
                                cache.setUserIcon(userIcon);
                            }
                            if (!TextUtils.isEmpty(userAmount)) {
                                cache.setUserAmount(userAmount);
                            }
                            if (!TextUtils.isEmpty(userGold)) {
                                cache.setUserGold(userGold);
                            }
                            if (!TextUtils.isEmpty(userInvitationCode)) {
                                cache.setUserInvitationCode(userInvitationCode);
                            }
                            if (!TextUtils.isEmpty(userReadDate)) {
                                cache.setUserReadDate(userReadDate);
                            }
                            //登录成功回调
                            setResult(111);
                            LoginNewActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 自己代码中引入微信登录
     */


    // 第三方自己代码中添加微信登录************
    public static final String WECHAT_OPENID = "openid";
    /**
     * These keys are used when reading from ShareSDK's PlatformDb. Only nickname, openid and
     * unionid are read through them; the icon and gender are read with literal keys.
     */
    public static final String WECHAT_NICKNAME = "nickname";
    public static final String WECHAT_SEX = "sex"; // 性别1：男；2：女
    public static final String WECHAT_PROVINCE = "province";
    public static final String WECHAT_CITY = "city";
    public static final String WECHAT_COUNTRY = "country";
    public static final String WECHAT_HEADIMGURL = "headimgurl";// 头像
    public static final String WECHAT_UNIONID = "unionid";
    // 第三方自己代码中添加微信登录************

    void auth(String platformName) {
        // An existing valid authorization is removed first, so every tap goes through a fresh
        // WeChat authorization instead of reusing the old one.
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform.isAuthValid()) {
            Log.i("info", "isAuthValid");
            platform.removeAccount(true);
        }
        PlatformActionListener listener = new MyPlatformActionListener(platformName);
        platform.setPlatformActionListener(listener);
        platform.SSOSetting(false);
        // Asks the platform for the authorized user's profile; the result arrives in
        // MyPlatformActionListener.onComplete, where the PlatformDb holds the fields used below.
        platform.showUser(null);
    }

    /**
     * Bridges ShareSDK callbacks to weChatLogin. Errors and cancellation are only logged, so the
     * login screen stays open in those cases.
     */
    class MyPlatformActionListener implements PlatformActionListener {
        String mName;

        public MyPlatformActionListener(String name) {
            mName = name;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            final PlatformDb db = platform.getDb();
            Log.i("info", "从微信哪里获取的数据为：" + platform.getDb().exportData());
            // 第三方自己代码添加
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String icon = db.get("icon");
                    String nickname = db.get(WECHAT_NICKNAME);
                    String openid = db.get(WECHAT_OPENID);
                    String sex = db.get("gender");
                    String unionid = db.get(WECHAT_UNIONID);
                    HashMap<String,String> params = new HashMap<>();
                    // Location fields are always sent as empty strings; only the avatar, nickname,
                    // ids and sex come from WeChat.
                    params.put("city","");
                    params.put("country","");
                    params.put("province","");
                    params.put("headimgurl",icon);
                    params.put("nickname",nickname);
                    params.put("openid",openid);
                    // A gender of "0" is sent as "2", and any other value is sent as "1".
                    params.put("sex",sex.equals("0") ? "2" : "1");
                    params.put("unionid",unionid);
                    weChatLogin(params);

                }
            });

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.i("info", "登录错误：" + throwable.toString());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.i("info", "登录取消");
        }
    }

    /**微信授权登录成功接口*/
    private void weChatLogin(HashMap<String,String> params){
        // Registers or logs in the WeChat user on the server using the form params built in
        // onComplete; the reply is handled exactly like the phone-login reply.
        OkHttpUtils.post()
                .url("http://api.example/api/login/wxreg")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("info","WeChatLoginURLError=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("info","WeChatLoginURL=" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int optInt = jsonObject.optInt("code");
                            // Same two-step success test as postMsgCode: code 200 and data.result
                            // "0".
                            if (optInt == 200){
                                JSONObject data = jsonObject.optJSONObject("data");
                                String result = data.optString("result");
                                String userId = data.optString("userId");
                                String userName = data.optString("userName");
                                String email = data.optString("email");
                                String phone = data.optString("phone");
                                String nickName = data.optString("nickName");
                                String userAmount = data.optString("amount");
                                String userGold = data.optString("gold");
                                String userInvitationCode = data.optString("invitationcode");
                                String userReadDate = data.optString("readDate");
                                String userIcon = data.optString("userIcon");
                                //把数据放进缓存里面
                                //获取 VipUserCache
                                final VipUserCache cache = new VipUserCache(LoginNewActivity.this);
                                // Only non-empty fields overwrite the cache, the same as in the
                                // phone path, so a partial profile keeps the earlier cached
                                // values.
                                if ("0".equals(result)) {
                                    //值不为空在更新
                                    if (!TextUtils.isEmpty(userId)) {
                                        //存储userId
                                        cache.setUserId(userId);
                                    }
                                    if (!TextUtils.isEmpty(userName)){
                                        cache.setUserName(userName);
                                    }
                                    if (!TextUtils.isEmpty(nickName)) {
                                        cache.setNickName(nickName);
                                    }
                                    if (!TextUtils.isEmpty(userIcon)){
                                        cache.setUserIcon(userIcon);
                                    }
                                    if (!TextUtils.isEmpty(userAmount)) {
                                        cache.setUserAmount(userAmount);
                                    }
                                    if (!TextUtils.isEmpty(userGold)) {
                                        cache.setUserGold(userGold);
                                    }
                                    if (!TextUtils.isEmpty(userInvitationCode)) {
                                        cache.setUserInvitationCode(userInvitationCode);
                                    }
                                    if (!TextUtils.isEmpty(userReadDate)) {
                                        cache.setUserReadDate(userReadDate);
                                    }
                                    //登录成功回调
                                    setResult(111);
                                    LoginNewActivity.this.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
