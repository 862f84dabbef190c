/*
 * Lets the user withdraw cash in preset amounts and link a WeChat account when the server asks for
 * one. On creation it reads the user id from the local cache and fills a fixed list of six amounts
 * into a grid. It then requests the cash and gold balances. Tapping an amount marks it selected,
 * asks for confirmation and sends a withdrawal request. A response code of 231 opens a prompt that
 * runs ShareSDK WeChat authorization, and the returned profile fields are posted to the binding
 * endpoint. Every request embeds the userId field, which initView sets before any request is made.
 */
package com.renvavel.fzsw.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.WithDrawListAdapter;
import com.renvavel.fzsw.bean.WithDrawBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//提现
public class WithDrawActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Opens this screen from any Context; it takes no extras, because all state is loaded from the
     * user cache and the server.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WithDrawActivity.class);
        context.startActivity(intent);
    }

    //返回
    private ImageView imgTitleBack;
    private TextView tvTitle;

    //金币提现
    private TextView tvJbDetail;
    private TextView tvJinBiDetailNum;
    private MyGridView mgvJinbiTiXian;

    //现金提现
    private TextView tvInviteNow;
    private TextView tvMoneyDetail;
    private TextView tvMoneyDetailNum;
    private MyGridView mgvMoneyTiXian;
    private TextView withDrawHistory;

    /**
     * Set once in initView from VipUserCache and formatted into the balance, withdrawal and
     * binding URLs, so a null or empty id goes into those query strings as-is.
     */
    private String userId;
    /**
     * Holds the six preset amounts. It is shared with drawMoneyListAdapter, and the item-click
     * handler changes each entry's selected flag before refreshing the grid.
     */
    private List<WithDrawBean> wdMoneyList = new ArrayList<>();

    //微信返回属性
    public static final String WECHAT_CITY = "city";
    public static final String WECHAT_COUNTRY = "country";
    public static final String WECHAT_HEADIMGURL = "headimgurl";
    public static final String WECHAT_NICKNAME = "nickname";
    public static final String WECHAT_OPENID = "openid";
    public static final String WECHAT_PROVINCE = "province";
    public static final String WECHAT_SEX = "sex";
    public static final String WECHAT_UNIONID = "unionid";
    private WithDrawListAdapter drawMoneyListAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_layout);
        initView();
    }

    @Override
    protected void initView() {
        // The user id must be read before loadData runs at the end of this method, because the
        // balance URL is built from it.
        VipUserCache vipUserCache = new VipUserCache(mActivity);
        userId = vipUserCache.getUserId();

        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("提现");

        tvJbDetail = (TextView) findViewById(R.id.tv_jbDetail);
        tvJinBiDetailNum = (TextView) findViewById(R.id.tv_jinBiDetailNum);
        mgvJinbiTiXian = (MyGridView) findViewById(R.id.mgv_jinbiTiXian);

        tvInviteNow = (TextView) findViewById(R.id.tv_inviteNow);
        tvMoneyDetail = (TextView) findViewById(R.id.tv_moneyDetail);
        tvMoneyDetailNum = (TextView) findViewById(R.id.tv_moneyDetailNum);
        mgvMoneyTiXian = (MyGridView) findViewById(R.id.mgv_moneyTiXian);
        withDrawHistory = (TextView) findViewById(R.id.tv_withDrawHistory);

        // The five title and link views share this activity's onClick, which tells them apart by
        // view id.
        imgTitleBack.setOnClickListener(this);
        tvJbDetail.setOnClickListener(this);
        tvInviteNow.setOnClickListener(this);
        tvMoneyDetail.setOnClickListener(this);
        withDrawHistory.setOnClickListener(this);

        //现金列表
        loadWithDrawList();
        // The list is filled just before the adapter is built, so the grid gets its six entries
        // from the first layout.
        drawMoneyListAdapter = new WithDrawListAdapter(this, wdMoneyList);
        mgvMoneyTiXian.setAdapter(drawMoneyListAdapter);
        mgvMoneyTiXian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every entry's flag before setting the tapped one, so at most one amount
                // shows as selected.
                for (int i = 0; i < wdMoneyList.size(); i++) {
                    wdMoneyList.get(i).setSelected(false);
                }
                wdMoneyList.get(position).setSelected(true);
                drawMoneyListAdapter.notifyDataSetChanged();
                // This is the amount string from the tapped bean. For example, position 2 gives
                // "9", and the dialog asks 确认提现9元？
                final String money = wdMoneyList.get(position).getMoney();

                new AlertDialog.Builder(WithDrawActivity.this)
                        .setTitle("提示")
                        .setMessage("确认提现" + money + "元？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the withdrawal only after confirmation. Cancelling just
                                // closes the dialog, and the amount stays highlighted.
                                withDraw(money);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create()
                        .show();
            }
        });
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Both the cash-detail link and the history link open the wallet screen with the "现金"
        // argument; the gold-detail link passes "金币" instead.
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_jbDetail:
                MyWalletActivity.start(mActivity, "金币");
                break;
            case R.id.tv_inviteNow:
                InviteFriendActivity.start(mActivity);
                break;
            case R.id.tv_moneyDetail:
                MyWalletActivity.start(mActivity, "现金");
                break;
            case R.id.tv_withDrawHistory:
                MyWalletActivity.start(mActivity, "现金");
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // userId is substituted unencoded into the query string with String.format.
        String loginURL = String.format("http://backend.example/api/wallet/balance?userId=%s", userId);
        OkHttpUtils.get().url(loginURL).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "GetBalanceURL=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when "code" is missing, so only an explicit 200 updates the
                    // labels. A missing or empty amount or gold value leaves its label unchanged.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {

                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String amount = dataObject.optString("amount");
                            String gold = dataObject.optString("gold");
                            if (!StringUtils.isEmpty(amount))
                                tvMoneyDetailNum.setText("现金余额：" + amount);
                            if (!StringUtils.isEmpty(gold))
                                tvJinBiDetailNum.setText("金币余额：" + gold);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    private void withDraw(String _amount) {
        // The amount string from the grid, such as "15", is placed directly into the query next to
        // userId.
        String withDrawURL = String.format("http://backend.example/api/weixin/withdrawals?userId=%s&amount=%s", userId, _amount);
        OkHttpUtils.get().url(withDrawURL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("info", "WithDrawURLError=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "WithDrawURL" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // A non-empty server message is shown as a toast here whatever the code is.
                    // The branch below then acts on the code.
                    if (!StringUtils.isEmpty(msg)) {
                        Toast.makeText(WithDrawActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    if (code == 231) {
                        //微信没有绑定，需要先绑定微信
                        showBandingWXDialog();
                    } else {
                        // For every code other than 231, the message also goes to
                        // AppUtils.showToast, including when it is empty.
                        AppUtils.showToast(WithDrawActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //提醒绑定微信信息
    private void showBandingWXDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请先绑定微信！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        auth(Wechat.NAME);//微信登录
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();

    }

    private void loadWithDrawList() {
        // Clearing first means a repeated call leaves exactly six entries rather than appending
        // duplicates. Every entry gets type "2" and an amount string from "1" to "50".
        wdMoneyList.clear();
        //[1,5,9,15,30,50]
        WithDrawBean wBean1 = new WithDrawBean();
        wBean1.setMoney("1");
        wBean1.setType("2");
        WithDrawBean wBean2 = new WithDrawBean();
        wBean2.setMoney("5");
        wBean2.setType("2");
        WithDrawBean wBean3 = new WithDrawBean();
        wBean3.setMoney("9");
        wBean3.setType("2");
        WithDrawBean wBean4 = new WithDrawBean();
        wBean4.setMoney("15");
        wBean4.setType("2");
        WithDrawBean wBean5 = new WithDrawBean();
        wBean5.setMoney("30");
        wBean5.setType("2");
        WithDrawBean wBean6 = new WithDrawBean();
        wBean6.setMoney("50");
        wBean6.setType("2");

        wdMoneyList.add(wBean1);
        wdMoneyList.add(wBean2);
        wdMoneyList.add(wBean3);
        wdMoneyList.add(wBean4);
        wdMoneyList.add(wBean5);
        wdMoneyList.add(wBean6);
    }

    //网络授权登录
    void auth(String platName) {
        // Looks up the platform by name; the bind dialog passes Wechat.NAME here.
        Platform wechat = ShareSDK.getPlatform(platName);
        // An existing valid authorization is removed first, so showUser below goes through
        // authorization again instead of reusing the stored account.
        if (wechat.isAuthValid()) {
            Log.i("info", "isAuthValid");
            wechat.removeAccount(true);
        }
        wechat.setPlatformActionListener(new MyPlatformActionListener(platName));
        wechat.SSOSetting(false);
        // Fetches the user profile and reports the outcome to the listener registered above. Only
        // onComplete leads to a binding request; errors and cancels are just logged.
        wechat.showUser(null);//获取用户资料
    }

    /**
     * Keeps the platform name it was built with, but the callbacks below read everything from the
     * Platform argument and do not use mName.
     */
    class MyPlatformActionListener implements PlatformActionListener {

        String mName;

        public MyPlatformActionListener(String name) {
            this.mName = name;
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // The PlatformDb is captured as final so the UI-thread runnable below can read the
            // profile fields after this callback returns.
            final PlatformDb db = platform.getDb();
            Log.i("info", "从微信哪里获取的数据为：" + platform.getDb().getUserId());
            // Parameter building and the bind request are posted to the UI thread, not run inside
            // the ShareSDK callback.
            WithDrawActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<>();
                    // City, country and province are sent as empty strings. The other keys come
                    // from the PlatformDb under ShareSDK names, for example "icon" is sent as
                    // headimgurl.
                    params.put(WECHAT_CITY, "");
                    params.put(WECHAT_COUNTRY, "");
                    params.put(WECHAT_PROVINCE, "");
                    params.put(WECHAT_HEADIMGURL, db.get("icon"));
                    params.put(WECHAT_NICKNAME, db.get("nickname"));
                    params.put(WECHAT_OPENID, db.get("openid"));
                    // Maps the profile gender: "0" is sent as "2" and any other value as "1". For
                    // example, a gender of "0" becomes sex=2.
                    params.put(WECHAT_SEX, db.get("gender").equals("0") ? "2" : "1");
                    params.put(WECHAT_UNIONID, db.get("unionid"));
                    weChatLogin(params);
                }
            });


        }

        @Override
        public void onError(Platform platform, int i, Throwable t) {
            Log.i("info", "登录错误：" + t.toString());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.i("info", "登录取消");
        }
    }


    private void weChatLogin(HashMap<String, String> params) {
        // The profile fields go in the POST form body, while userId travels in the query string
        // like the other requests.
        String loginUrl = String.format("http://backend.example/api/weixin/wxBinding?userId=%s", userId);
        OkHttpUtils.post().url(loginUrl).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("info", "WeChatLoginURLError=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "WeChatLoginURL=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Only code 200 shows the fixed success toast. Any other code shows the
                    // server's msg, and optString makes that an empty string if msg is absent.
                    if (code == 200) {
                        Toast.makeText(WithDrawActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WithDrawActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
