/*
 * Shows the signed-in user's wallet: three balance figures from one request, plus a tabbed pager
 * of two DetailListFragment detail lists. The type extra, set by start, chooses which pager page
 * opens first. initView builds the pager and tabs, selects the page and then calls loadData.
 * loadData fetches the balance and fills the three text views from the response's data object.
 */
package com.renvavel.fzsw.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.ViewPagerFragmentAdapter;
import com.renvavel.fzsw.fragment.xiaoshuo.DetailListFragment;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包页面
 **/
public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

    private ImageView imgTitleBack;
    private TextView tvTitle;
    private TextView tvXianJin;
    private TextView tvJinBi;
    private TextView tvTiXianYuE;

    private TabLayout tabWallet;
    private ViewPager vpWallet;

    /**
     * Read from the Intent in onCreate before initView, because initView uses it to choose the
     * opening page.
     */
    private String type; // 用于选择显示的tab 为 金币 还是 现金

    /**
     * The type value should be "现金" or "金币" to select a page; any other value opens the first
     * page.
     */
    public static void start(Context context,String type){
        Intent intent = new Intent(context,MyWalletActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_layout);
        type = getIntent().getStringExtra("type");
        initView();



    }

    @Override
    protected void initView() {
        imgTitleBack = findViewById(R.id.img_titleBack);
        tvTitle = findViewById(R.id.tv_title);

        imgTitleBack.setOnClickListener(this);
        tvTitle.setText("我的钱包");


        tvXianJin = findViewById(R.id.tv_xianJin);
        tvJinBi = findViewById(R.id.tv_jinBi);
        tvTiXianYuE = findViewById(R.id.tv_tiXianYuE);

        tabWallet = findViewById(R.id.tab_wallet);
        vpWallet = findViewById(R.id.vp_wallet);

        // titles and fragments are parallel lists, with cash at index 0 and gold at index 1. The
        // pager adapter pairs them by position, and the setCurrentItem calls below depend on this
        // order.
        List<String> titles = new ArrayList<>();
        titles.add("现金明细");
        titles.add("金币明细");

        List<Fragment> fragments = new ArrayList<>();

        fragments.add(DetailListFragment.newInstance("现金"));
        fragments.add(DetailListFragment.newInstance("金币"));

        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragments,titles);
        vpWallet.setAdapter(adapter);
        // Tabs are built from the adapter's page titles, so no tabs are added by hand here.
        tabWallet.setupWithViewPager(vpWallet);

        // Example: type "金币" opens page 1. "现金", null or any other value leaves the pager on page
        // 0, its default.
        if ("金币".equals(type)){
            vpWallet.setCurrentItem(1);
        }else if("现金".equals(type)){

            vpWallet.setCurrentItem(0);
        }

        loadData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_titleBack:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData(){
        VipUserCache vipUserCache = new VipUserCache(mActivity);
        // Sent as the userId query parameter of the balance request.
        final String userId = vipUserCache.getUserId();

        OkHttpUtils.get().url(String.format("http://books.example/api/wallet/balance?userId=%s",userId)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","GetBalanceURL="+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Views change only for code 200 with a data object; otherwise they keep the
                    // text from the layout.
                    if (jsonObject.optInt("code") == 200){
                        JSONObject dataObject = jsonObject.optJSONObject("data");

                        if ( dataObject != null ){
                            String amount = dataObject.optString("amount");
                            String gold = dataObject.optString("gold");
                            String withdrawMoney = dataObject.optString("withdrawMoney");

                            // Each figure is set only when its own isEmpty check passes, so the
                            // other figures still update when one of them is blank.
                            if ( !StringUtils.isEmpty(amount)){
                                tvXianJin.setText(amount);
                            }

                            if ( !StringUtils.isEmpty(gold)){
                                tvJinBi.setText(gold);
                            }

                            if ( !StringUtils.isEmpty(withdrawMoney)){
                                // Example: withdrawMoney "12.5" produces
                                // "已累计赚取现金(元)：12.5元(1000金币≈1元".
                                String tixianYue = "已累计赚取现金(元)："+withdrawMoney+"元(1000金币≈1元";
                                tvTiXianYuE.setText(tixianYue);
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and the balance views keep
                    // their previous text.
                    e.printStackTrace();
                }

            }
        });


    }
}
