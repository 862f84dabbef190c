/*
 * Receives WeChat Open SDK callbacks for payments, shows a toast for the outcome and broadcasts
 * the result code under AppConfig.WECHAT_ACTION, so a receiver registered elsewhere in the app can
 * react. The SDK client is created once in onCreate and reused for each later intent. handleIntent
 * dispatches to onReq or onResp on this activity.
 */
package com.renvavel.fzsw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.AppUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate, and onNewIntent depends on it already being set.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConfig.APPID_WECHAT);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled, and other response types get no toast, no broadcast and
        // no finish.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intentWechat = new Intent(AppConfig.WECHAT_ACTION);//action名必须与广播注册的action名相同
            if (baseResp.errCode == 0) {
                AppUtils.showToast(this, "支付成功");
                // The code is carried under the extra key "resullt", and receivers must read it
                // with exactly that key.
                intentWechat.putExtra("resullt", 0);

            } else if (baseResp.errCode == -1) {
                AppUtils.showToast(this, "支付错误");
                intentWechat.putExtra("resullt", -1);

            } else if (baseResp.errCode == -2) {
                AppUtils.showToast(this, "用户取消");
                // User cancel (-2) is broadcast as 1, not -2. Every other code passes through
                // unchanged: for example, -4 gives -4 and an unlisted code 7 gives 7.
                intentWechat.putExtra("resullt", 1);

            } else if (baseResp.errCode == -3) {
                AppUtils.showToast(this, "认证否决");
                intentWechat.putExtra("resullt", -3);

            } else if (baseResp.errCode == -4) {
                AppUtils.showToast(this, "发送失败");
                intentWechat.putExtra("resullt", -4);

            } else if (baseResp.errCode == -5) {
                AppUtils.showToast(this, "不支持的错误");
                intentWechat.putExtra("resullt", -5);

            } else {
                AppUtils.showToast(this, "错误代码" + baseResp.errCode);
                intentWechat.putExtra("resullt", baseResp.errCode);

            }
            // The broadcast is sent before finish, so the receiver gets the code even as this
            // activity closes.
            this.sendBroadcast(intentWechat);
            finish();
        }
    }
}
