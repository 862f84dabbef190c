/*
 * Receives callbacks from the WeChat Open SDK for this app's id, turns the result code of a share
 * into a short toast and then closes itself. On creation and on each new intent, the launching
 * intent is handed to the SDK, which calls back onReq or onResp on this activity.
 */
package com.renvavel.fzsw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The third argument of false turns off the SDK's signature check for this client.
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.APPID_WECHAT, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        // For example, ERR_USER_CANCEL gives the cancelled text, while ERR_COMM, ERR_SENT_FAILED,
        // ERR_UNSUPPORT and any unlisted code all share the one generic text.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝";
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            default:
                result = "分享返回";
                break;

        }
        AppUtils.showToast(this, result);
        // Runs after every response the SDK delivers, so the activity closes whatever the outcome.
        finish();
    }
}
