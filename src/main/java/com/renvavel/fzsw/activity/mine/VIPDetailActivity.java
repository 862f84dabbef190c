/*
 * Shows a membership purchase screen: it loads the member plans, the user's membership expiry and
 * the wallet balance from the backend, and lets the user pay for the selected plan. initView reads
 * userId from VipUserCache and starts the profile and plan requests; getYuE runs after it in
 * onCreate because its URL needs that id. Choosing a plan through setPayPrice fills totalPrice,
 * mTargetId and bodyDes, which the pay paths read, while payType set by the three pay buttons
 * picks the path "pay now" takes. Balance payment calls a buy endpoint and then refreshes profile
 * and balance; the Alipay path runs PayTask on a worker thread and hands the result to mHandler.
 */
package com.renvavel.fzsw.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.VipChargeListAdapter;
import com.renvavel.fzsw.bean.VipChargeBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.PayResult;
import com.renvavel.fzsw.utils.StatusBarCompat;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPDetailActivity extends Activity implements View.OnClickListener {

    private TextView tvWxPay, tvZfbPay, tvYuEPay;
    /**
     * Static, so it holds the view assigned by whichever instance ran initView last; setPayPrice
     * writes the plan total into it.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView tvTotalMoney;
    private TextView tvPayNow;
    private RecyclerView rcPayList;
    private ImageView imgTitleBack, imgVipUserIcon;
    private RelativeLayout rlVipBg;
    private TextView tvVipUserName, tvVipIsOpen;
    private VipChargeListAdapter vipChargeListAdapter;
    private IWXAPI api;
    private List<VipChargeBean> vipChargeBeanList = new ArrayList<>();

    /**
     * Starts at 3, so balance payment is the selected method until the user taps another button;
     * onClick dispatches on it and initPaySelect styles the buttons from it.
     */
    private int payType = 3;      //1------wxpay,  2------zfbpay,  3-----yuepay

    /**
     * Null until setPayPrice runs for a plan; the balance check in onClick and the Alipay trade
     * string both read it as a decimal string.
     */
    private String totalPrice;
    /**
     * Both come from the selected plan in setPayPrice: mTargetId goes into the balance-purchase
     * URL and the trade string, bodyDes only into the trade string.
     */
    private String mTargetId, bodyDes;

    /**
     * Tags the message posted from the payV2 worker thread so mHandler can tell the payment result
     * apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    private String phoneNum;

    private String userId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail_layout);

        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.img_vip_userIcon));
        // The image is drawn under a translucent status bar, so the title row is pushed down by
        // the status bar height to stay below it.
        findViewById(R.id.rl_vip_tt).setPadding(0, StatusBarCompat.getStatusBarHeight(this), 0, 0);
        // Must run before getYuE below, because it sets userId, which getYuE formats into its
        // request URL.
        initView();
        api = WXAPIFactory.createWXAPI(this, AppConfig.APPID_WECHAT, false);
        // 将该app注册到微信
        api.registerApp(AppConfig.APPID_WECHAT);
        getYuE();
    }

    /**
     * 初始化View控件
     */
    protected void initView() {
        tvTotalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        tvPayNow = (TextView) findViewById(R.id.tv_payNow);
        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);

        rlVipBg = (RelativeLayout) findViewById(R.id.rl_vip_bg);

        imgVipUserIcon = (ImageView) findViewById(R.id.img_vip_userIcon);
        tvVipUserName = (TextView) findViewById(R.id.tv_vip_userName);
        tvVipIsOpen = (TextView) findViewById(R.id.tv_vip_isOpen);

        tvZfbPay = (TextView) findViewById(R.id.tv_zfbPay);
        tvWxPay = (TextView) findViewById(R.id.tv_wxPay);
        tvYuEPay = (TextView) findViewById(R.id.tv_yuEPay);

        rcPayList = (RecyclerView) findViewById(R.id.rc_payList);

        tvPayNow.setOnClickListener(this);
        imgTitleBack.setOnClickListener(this);

        tvZfbPay.setOnClickListener(this);
        tvWxPay.setOnClickListener(this);
        tvYuEPay.setOnClickListener(this);

        // The adapter gets this same list instance, so loadPayList refills it in place and calls
        // notifyDataSetChanged instead of replacing it.
        vipChargeListAdapter = new VipChargeListAdapter(this, vipChargeBeanList);
        rcPayList.setLayoutManager(new LinearLayoutManager(this));
        rcPayList.setAdapter(vipChargeListAdapter);

        // userId is read here before getUserInfo and loadPayList are started, since the profile
        // request formats it into its URL.
        VipUserCache vipUserCache = new VipUserCache(this);
        userId = vipUserCache.getUserId();
        phoneNum = vipUserCache.getUserPhone();

        getUserInfo();
        loadPayList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_payNow:
                // Payment starts only from this button; the three method buttons below just change
                // payType.
                if (payType == 1) {
                    wxPay();
                } else if (payType == 2) {
                    aliPay();
                } else if (payType == 3) {
                    // Price or balance may not have loaded yet
                    if (!TextUtils.isEmpty(totalPrice) && !TextUtils.isEmpty(amount)
                            && Float.valueOf(amount) >= Float.valueOf(totalPrice)) {
                        // Example: a balance of "30.00" against a price of "25" passes (30 ≥ 25)
                        // and buys with the wallet; while either value is still null, the shortage
                        // toast is shown instead. Both strings must parse as floats for the
                        // comparison.
                        yuEPay();
                    } else {
                        Toast.makeText(this, "余额不足！", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            // Each method button only records the choice and restyles all three buttons; no
            // request is sent.
            case R.id.tv_zfbPay:
                payType = 2;
                initPaySelect();
                break;
            case R.id.tv_wxPay:
                payType = 1;
                initPaySelect();
                break;
            case R.id.tv_yuEPay:
                payType = 3;
                initPaySelect();
                break;
        }
    }

    /**
     * Stores the plan's price, commodity id and name for the pay paths and shows the total with
     * two colours. Example: price "68" gives "总计  68元" (length 7); span 0–2 colours "总计", index 2
     * (the first space) keeps the default colour, and span 3–7 colours the second space, "68" and
     * "元".
     */
    public void setPayPrice(VipChargeBean vipChargeBean) {
        totalPrice = vipChargeBean.getPrice();
        mTargetId = vipChargeBean.getCommodityId();
        bodyDes = vipChargeBean.getCommodityName();
        String totalCount = "总计  " + totalPrice + "元";
        SpannableString spannableString = new SpannableString(totalCount);
        ForegroundColorSpan fcsTitle = new ForegroundColorSpan(getResources().getColor(R.color.color_33));
        ForegroundColorSpan fcsPrice = new ForegroundColorSpan(getResources().getColor(R.color.color_ff50));

        spannableString.setSpan(fcsTitle, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fcsPrice, 3, totalCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotalMoney.setText(spannableString);
    }

    /**
     * Resets every button to the unselected background, text colour and icon, then restyles only
     * the button matching payType; the else branch covers 3 and any other value. setBounds is
     * called before each setCompoundDrawables because that method draws the icon at whatever
     * bounds it already has.
     */
    private void initPaySelect() {
        Drawable drawableZfbLeft = this.getResources().getDrawable(R.mipmap.icon_zfb_unselect);
        Drawable drawableZfbSel = this.getResources().getDrawable(R.mipmap.icon_zfb_selected);

        Drawable drawableWXLeft = this.getResources().getDrawable(R.mipmap.icon_wx_unselect);
        Drawable drawableWXSel = this.getResources().getDrawable(R.mipmap.icon_wx_selected);

        tvZfbPay.setBackgroundResource(R.drawable.bg_corner_pay_btn_unselect);
        tvZfbPay.setTextColor(getResources().getColor(R.color.color_33));
        drawableZfbLeft.setBounds(0, 0, drawableZfbLeft.getMinimumWidth(), drawableZfbLeft.getMinimumHeight());
        tvZfbPay.setCompoundDrawables(drawableZfbLeft, null, null, null);

        tvWxPay.setBackgroundResource(R.drawable.bg_corner_pay_btn_unselect);
        tvWxPay.setTextColor(getResources().getColor(R.color.color_33));
        drawableWXLeft.setBounds(0, 0, drawableWXLeft.getMinimumWidth(), drawableWXLeft.getMinimumHeight());
        tvWxPay.setCompoundDrawables(drawableWXLeft, null, null, null);

        tvYuEPay.setBackgroundResource(R.drawable.bg_corner_pay_btn_unselect);
        tvYuEPay.setTextColor(getResources().getColor(R.color.color_33));
        drawableWXLeft.setBounds(0, 0, drawableWXLeft.getMinimumWidth(), drawableWXLeft.getMinimumHeight());
        tvYuEPay.setCompoundDrawables(drawableWXLeft, null, null, null);

        if (payType == 1) {
            tvWxPay.setBackgroundResource(R.drawable.bg_corner_pay_btn_selected);
            tvWxPay.setTextColor(getResources().getColor(R.color.white));
            drawableWXSel.setBounds(0, 0, drawableWXSel.getMinimumWidth(), drawableWXSel.getMinimumHeight());
            tvWxPay.setCompoundDrawables(drawableWXSel, null, null, null);
        } else if (payType == 2) {
            tvZfbPay.setBackgroundResource(R.drawable.bg_corner_pay_btn_selected);
            tvZfbPay.setTextColor(getResources().getColor(R.color.white));
            drawableZfbSel.setBounds(0, 0, drawableZfbSel.getMinimumWidth(), drawableZfbSel.getMinimumHeight());
            tvZfbPay.setCompoundDrawables(drawableZfbSel, null, null, null);
        } else {
            tvYuEPay.setBackgroundResource(R.drawable.bg_corner_pay_btn_selected);
            tvYuEPay.setTextColor(getResources().getColor(R.color.white));
            drawableWXSel.setBounds(0, 0, drawableWXSel.getMinimumWidth(), drawableWXSel.getMinimumHeight());
            tvYuEPay.setCompoundDrawables(drawableWXSel, null, null, null);
        }
    }

    /**
     * Fetches the plan list; only a response whose "code" is 200 clears the list, and only a
     * non-empty "data" array refills it. A network error or a JSON parse failure leaves the list
     * and the shown price as they were.
     */
    private void loadPayList() {
        String path = "https://backend.example/api/wallet/memberList";
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "MemberChargeListURL=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        vipChargeBeanList.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // fastjson maps each array element onto a VipChargeBean, which
                            // supplies the price, commodity id and name used by setPayPrice.
                            List<VipChargeBean> vipChargeBeanArrayList = JSON.parseArray(jsonArray.toString(), VipChargeBean.class);
                            vipChargeBeanList.addAll(vipChargeBeanArrayList);
                            // The first plan is pre-selected and priced, so totalPrice and
                            // mTargetId are set before the user can tap "pay now".
                            vipChargeBeanList.get(0).setSelected(true);
                            setPayPrice(vipChargeBeanList.get(0));
                            vipChargeListAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void wxPay() {
    }

    private void aliPay() {
        // Joins the selected plan's fields as key=value pairs with "&", inserting the values as
        // they are, e.g. "target_id=7&body=X&total_amount=68".
        payV2("target_id=" + mTargetId + "&body=" + bodyDes + "&total_amount=" + totalPrice);
    }

    private void yuEPay() {
        // String.format writes a null userId or mTargetId as the text "null" in the query.
        String path = String.format("https://backend.example/api/wallet/buyMember?userId=%s&commodityId=%s", userId, mTargetId);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                AppUtils.showToast(VIPDetailActivity.this, "支付失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // fastjson's getIntValue yields 0 when "code" is absent, so a response without it
                // counts as a failed payment.
                boolean paid = JSON.parseObject(response).getIntValue("code") == 200;
                AppUtils.showToast(VIPDetailActivity.this, paid ? "支付成功" : "支付失败");
                if (paid) {
                    // After a successful purchase both the membership state and the wallet label
                    // are re-fetched so the screen shows the new expiry and the reduced balance.
                    getUserInfo();
                    getYuE();
                }
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the payment flow ends, so it runs on a new thread and the result
     * map travels back to the main thread inside a Message handled by mHandler.
     */
    public void payV2(final String strTrade) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VIPDetailActivity.this);
                Map<String, String> result = alipay.payV2(strTrade, true);
                Log.i("info", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built during field initialisation, which happens on the main thread, so the Handler binds to
     * the main looper and handleMessage can update views and show toasts.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    Log.i("info", "resultStatus==" + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        try {
                            AppUtils.showToast(VIPDetailActivity.this, "支付成功");
                            // Only the membership state is refreshed here; the wallet balance is
                            // not re-fetched after an Alipay payment.
                            getUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        AppUtils.showToast(VIPDetailActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false leaves the message unconsumed; this Handler has no handleMessage
            // override, so nothing further happens with it.
            return false;
        }
    });
    /**
     * Wallet balance as a string, written by getYuE and read by the balance check in onClick; null
     * until the balance response arrives.
     */
    private String amount;


    /**
     * Reads the user's name and membership expiry; "member" holds the expiry as a millisecond
     * timestamp in string form, and an empty value leaves the VIP display untouched.
     */
    private void getUserInfo() {
        String path = String.format("https://backend.example/api/login/getUser?id=%s", userId);

        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "GetUserInfoURL=" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {

                        JSONObject dataJson = jsonObject.optJSONObject("data");

                        if (dataJson != null) {

                            String uName = dataJson.optString("userName");
                            String mId = dataJson.optString("member");
                            if (!StringUtils.isEmpty(uName)) {
                                tvVipUserName.setText(uName);
                            }
                            if (!StringUtils.isEmpty(mId)) {
                                long vipEndTime = Long.parseLong(mId);

                                VipUserCache vipUserCache = new VipUserCache(VIPDetailActivity.this);

                                long currentTim = System.currentTimeMillis();
                                // An expiry earlier than the current time means the membership has
                                // lapsed; the flag is written to both the AppConfig singleton and
                                // VipUserCache so the VIP state is stored outside this screen, and
                                // the background and label switch to the unopened style.
                                if (currentTim > vipEndTime) {
                                    AppConfig.getInstance().isVip = false;
                                    vipUserCache.setIsVIP(false);
                                    rlVipBg.setBackgroundResource(R.mipmap.icon_vip_info_bg);
                                    tvVipIsOpen.setText("暂未开通VIP会员");
                                } else {
                                    AppConfig.getInstance().isVip = true;
                                    vipUserCache.setIsVIP(true);
                                    rlVipBg.setBackgroundResource(R.mipmap.icon_vip_open_bg);
                                    // The raw timestamp string is turned into display text by
                                    // AppUtils.strToDateY and shown with "到期" after it.
                                    String date = AppUtils.strToDateY(mId);
                                    tvVipIsOpen.setText(date + "到期");
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the wallet balance; the value is kept in the amount field for the balance check and
     * also shown on the balance-payment button. Errors and non-200 codes leave the previous value.
     */
    private void getYuE() {
        String path = String.format("https://backend.example/api/wallet/balance?userId=%s", userId);

        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "GetBalanceURL=" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");

                        if (dataJson != null) {
                            String amount = dataJson.optString("amount");
                            // The local variable shadows the field, so the field is written
                            // through the qualified VIPDetailActivity.this.
                            VIPDetailActivity.this.amount = amount;
                            tvYuEPay.setText("余额(" + amount + "元)");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
