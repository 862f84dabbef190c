package com.renvavel.fzsw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvavel.fzsw.activity.mine.VIPDetailActivity;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the VIP screen (state, plans, balance, pay methods, paying) and the WeChat Pay result screen. */
@Config(qualifiers = "w360dp-h720dp")
public class VipTest extends AppTestCase {

    private VIPDetailActivity vipScreen() {
        VIPDetailActivity a = start(VIPDetailActivity.class, null);
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.rc_payList)).getChildCount() == 3
                && text(a, R.id.tv_yuEPay).startsWith("余额(") && !text(a, R.id.tv_vip_userName).isEmpty());
        return a;
    }

    private static boolean highlighted(VIPDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.white);
    }

    private static void payNow(VIPDetailActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.tv_payNow).performClick();
    }

    @Test
    public void newUserSeesPlansAndCannotPayFromAnEmptyBalance() {
        String phone = TaskTest.newUser(this);
        VIPDetailActivity a = vipScreen();
        assertEquals("书友" + phone.substring(7), text(a, R.id.tv_vip_userName));
        assertEquals("暂未开通VIP会员", text(a, R.id.tv_vip_isOpen));
        assertEquals("余额(0.00元)", text(a, R.id.tv_yuEPay));
        RecyclerView plans = a.findViewById(R.id.rc_payList);
        assertEquals("月度会员", text(plans.getChildAt(0), R.id.tv_commodityName));
        assertEquals("季度会员", text(plans.getChildAt(1), R.id.tv_commodityName));
        assertEquals("年度会员", text(plans.getChildAt(2), R.id.tv_commodityName));
        assertTrue(plans.getChildAt(0).isSelected());
        assertEquals("总计  18.00元", text(a, R.id.tv_totalMoney));
        assertTrue(highlighted(a, R.id.tv_yuEPay));
        assertFalse(highlighted(a, R.id.tv_zfbPay));

        plans.getChildAt(1).performClick();
        waitUntil(() -> plans.getChildAt(1).isSelected());
        assertFalse(plans.getChildAt(0).isSelected());
        assertEquals("总计  45.00元", text(a, R.id.tv_totalMoney));

        payNow(a);
        assertEquals("余额不足！", ShadowToast.getTextOfLatestToast());
        assertFalse(log().contains("buyMember?userId=" + new VipUserCache(app).getUserId()));
    }

    @Test
    public void alipayAnswersUnpaidAndNothingChanges() {
        TaskTest.newUser(this);
        VIPDetailActivity a = vipScreen();
        a.findViewById(R.id.tv_zfbPay).performClick();
        assertTrue(highlighted(a, R.id.tv_zfbPay));
        assertFalse(highlighted(a, R.id.tv_yuEPay));
        String id = new VipUserCache(app).getUserId();
        int reloads = log().split("getUser\\?id=" + id + " ").length;
        payNow(a);
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂未开通VIP会员", text(a, R.id.tv_vip_isOpen));
        assertEquals(reloads, log().split("getUser\\?id=" + id + " ").length);
        assertFalse(log().contains("buyMember?userId=" + id));
    }

    @Test
    public void balancePaysThePlanAndMovesTheEndDate() {
        login("13800000000", "123456");
        VIPDetailActivity a = vipScreen();
        waitUntil(() -> text(a, R.id.tv_vip_isOpen).endsWith("到期"));
        BigDecimal before = new BigDecimal(text(a, R.id.tv_yuEPay).replaceAll("[^0-9.]", ""));
        LocalDate end = LocalDate.parse(text(a, R.id.tv_vip_isOpen).replace("到期", ""));
        assertTrue("10001 needs 18.00 for the plan", before.compareTo(new BigDecimal("18.00")) >= 0);
        assertEquals("总计  18.00元", text(a, R.id.tv_totalMoney));

        payNow(a);
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        String left = "余额(" + before.subtract(new BigDecimal("18.00")) + "元)";
        waitUntil(() -> text(a, R.id.tv_yuEPay).equals(left));
        waitUntil(() -> text(a, R.id.tv_vip_isOpen).equals(end.plusDays(30) + "到期"));
    }

    /** Starts the WeChat Pay result screen as WeChat does, with a pay answer of this code. */
    private WXPayEntryActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent().putExtras(b);
        String content = "weixin://sendresp?appid=" + AppConfig.APPID_WECHAT;
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        shadowOf(app).clearBroadcastIntents();
        return start(WXPayEntryActivity.class, i);
    }

    @Test
    public void weChatPayAnswerIsRelayed() {
        int[][] answers = {{0, 0}, {-2, 1}, {-1, -1}};
        String[] toasts = {"支付成功", "用户取消", "支付错误"};
        for (int k = 0; k < answers.length; k++) {
            WXPayEntryActivity a = payAnswer(answers[k][0]);
            assertTrue(a.isFinishing());
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals(AppConfig.WECHAT_ACTION, sent.getAction());
            assertEquals(answers[k][1], sent.getIntExtra("resullt", 99));
        }
    }
}
