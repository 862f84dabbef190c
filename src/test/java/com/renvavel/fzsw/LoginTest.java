/*
 * Robolectric tests that drive the sign-up, password, SMS-code, account and WeChat login screens
 * by typing into fields and clicking views. They then check toasts, which activity starts or
 * finishes, the log text returned by log(), and the user stored in VipUserCache. The helpers type
 * and toast are static so MineTest can import them. register and weChatLogin chain screens in the
 * order the app needs, waiting on the log or on isFinishing before each next step. Several tests
 * log in as the seed users 9601 and 9602 with the passwords shown here.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.renvavel.fzsw.activity.LoginNewActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.LongInActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.BindPhoneNumActivity;
import com.renvavel.fzsw.activity.mine.ForgetPWActivity;
import com.renvavel.fzsw.activity.mine.RegisterActivity;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: sign-up, the login screens, forgotten password, WeChat login and binding a phone. */
public class LoginTest extends AppTestCase {

    /**
     * Casts the found view to EditText, so an id that names any other kind of view fails with a
     * ClassCastException rather than typing nothing.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A new cache object is built on every call, so each assertion reads through a fresh instance
     * rather than one held from before the action.
     */
    private VipUserCache user() {
        return new VipUserCache(app);
    }

    /** Signs up on the register screen that the login screen opens, with the code the server printed. */
    private void register(String phone, String pw) {
        // Starts from the password login screen so the register screen is reached through the same
        // tv_register click a user makes, and startNext must return a RegisterActivity.
        LoginSecondActivity login = start(LoginSecondActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        Activity reg = startNext(login);
        assertTrue(reg instanceof RegisterActivity);
        type(reg, R.id.et_loginPhoneNum, phone);
        reg.findViewById(R.id.tv_getCode).performClick();
        // The code is read only after the log mentions one for this exact phone; reading it
        // earlier could find no code or one for another number.
        waitUntil(() -> log().contains("SMS code for " + phone));
        type(reg, R.id.et_loginCode, smsCode(phone));
        type(reg, R.id.et_input_pw, pw);
        type(reg, R.id.et_sure_pw, pw);
        reg.findViewById(R.id.tv_sureRegister).performClick();
        // Registration counts as accepted only when the screen finishes; if the server refuses,
        // this wait does not end.
        waitUntil(reg::isFinishing);
    }

    @Test
    public void signUpThenLogInKeepsTheUser() {
        // Signs up a fresh number, then logs in with it. The shown nickname is expected to end
        // with the phone's last four digits: 13916160001 gives 书友0001.
        register("13916160001", "pw6001");
        login("13916160001", "pw6001");
        assertFalse(user().getUserId().isEmpty());
        assertEquals("13916160001", user().getUserPhone());
        // The extra index 3 opens the main screen on the tab that shows tv_userName.
        Activity main = start(MainActivity.class, new Intent().putExtra("index", 3));
        assertEquals("书友0001", text(main, R.id.tv_userName));
    }

    @Test
    public void loginRefusalsKeepNoUser() {
        LoginSecondActivity login = start(LoginSecondActivity.class, null);
        // The log length is saved before the clicks, so substring(before) looks only at requests
        // made after this point.
        int before = log().length();
        login.findViewById(R.id.tv_loginBtn).performClick();
        // With both fields empty, only the phone check fires. Filling the phone alone then
        // produces the password prompt, and neither click may send a userLogin request.
        assertEquals("请填写手机号", toast());
        type(login, R.id.et_loginPhoneNum, "13900009602");
        login.findViewById(R.id.tv_loginBtn).performClick();
        assertEquals("请填写密码", toast());
        idle();
        assertFalse(log().substring(before).contains("userLogin"));

        type(login, R.id.et_loginPw, "wrong");
        login.findViewById(R.id.tv_loginBtn).performClick();
        // The constant is compared first, so the check does not throw while toast() has nothing to
        // return yet.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // After a wrong password the screen stays open and the stored user id stays empty.
        assertEquals("", user().getUserId());
    }

    @Test
    public void vipFlagFollowsTheMembershipEnd() {
        // Logging in as 9601 sets AppConfig.isVip. A later login as 9602 must clear it again, so
        // the flag is reset per login rather than only ever set.
        login("13900009601", "961961");
        assertTrue(AppConfig.getInstance().isVip);
        login("13900009602", "962962");
        assertFalse(AppConfig.getInstance().isVip);
        assertEquals("提现者", user().getNickName());
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        // The account is registered first so the forgotten-password flow has an existing phone
        // whose password it can replace.
        register("13916160002", "old6002");
        LoginSecondActivity login = start(LoginSecondActivity.class, null);
        login.findViewById(R.id.tv_forgetPW).performClick();
        Activity forget = startNext(login);
        assertTrue(forget instanceof ForgetPWActivity);
        type(forget, R.id.et_loginPhoneNum, "13916160002");
        // register already printed one code for this phone, so a plain contains check would pass
        // at once. Counting split parts works instead: one earlier line gives 2 parts, and the new
        // code makes 3.
        int codes = log().split("SMS code for 13916160002").length;
        forget.findViewById(R.id.tv_getCode).performClick();
        waitUntil(() -> log().split("SMS code for 13916160002").length > codes);
        type(forget, R.id.et_loginCode, smsCode("13916160002"));
        type(forget, R.id.et_input_pw, "new6002");
        type(forget, R.id.et_sure_pw, "new6002");
        forget.findViewById(R.id.tv_sure).performClick();
        waitUntil(forget::isFinishing);

        // Logging in with the new password proves the old one was replaced.
        login("13916160002", "new6002");
        assertEquals("13916160002", user().getUserPhone());
    }

    @Test
    public void smsLoginNeedsTheRightCode() {
        LoginNewActivity sms = start(LoginNewActivity.class, null);
        type(sms, R.id.et_loginPhoneNum, "13916160003");
        sms.findViewById(R.id.tv_getCode).performClick();
        waitUntil(() -> log().contains("SMS code for 13916160003"));
        String code = smsCode("13916160003");
        // Picks a code that cannot equal the real one: if the sent code is 000000 the wrong one is
        // 111111, otherwise it is 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(sms, R.id.et_loginCode, wrong);
        sms.findViewById(R.id.tv_loginBtn).performClick();
        // Waits for the server's 403 reply to this exact code before asserting, then idles so the
        // app has handled that reply.
        waitUntil(() -> log().contains("encode=" + wrong + " -> {\"code\":403"));
        idle();
        assertFalse(sms.isFinishing());
        assertEquals("", user().getUserId());

        // The same screen then accepts the correct code, finishes, and stores the user 书友0003.
        type(sms, R.id.et_loginCode, code);
        sms.findViewById(R.id.tv_loginBtn).performClick();
        waitUntil(sms::isFinishing);
        assertEquals("书友0003", user().getNickName());
    }

    @Test
    public void accountSignUpAndLogin() {
        LongInActivity longIn = start(LongInActivity.class, null);
        // Clicking login with an empty account field shows the account prompt without leaving the
        // screen.
        longIn.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入账号", toast());
        longIn.findViewById(R.id.btn_login_register).performClick();
        Activity reg = startNext(longIn);
        type(reg, R.id.et_re_account, "b6account");
        type(reg, R.id.et_re_nickName, "账号君");
        type(reg, R.id.et_re_password, "acc123");
        // The two password fields differ on purpose, so the first register click must stop at the
        // mismatch toast; fixing the second field lets the next click register.
        type(reg, R.id.et_re_password2, "acc124");
        reg.findViewById(R.id.btn_re_register).performClick();
        assertEquals("密码不一致", toast());
        type(reg, R.id.et_re_password2, "acc123");
        reg.findViewById(R.id.btn_re_register).performClick();
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", toast());

        // Back on the still-open login screen, the new account and password log in and store the
        // chosen nickname.
        type(longIn, R.id.et_login_account, "b6account");
        type(longIn, R.id.et_login_password, "acc123");
        longIn.findViewById(R.id.btn_login_login).performClick();
        waitUntil(longIn::isFinishing);
        assertEquals("账号君", user().getNickName());
        assertFalse(user().getUserId().isEmpty());
    }

    @Test
    public void weChatLoginThenBindPhone() {
        LoginSecondActivity login = start(LoginSecondActivity.class, null);
        int before = log().length();
        // No WeChat user property is set here, so the click counts as cancelled: no wxreg request
        // is sent and the screen stays open.
        login.findViewById(R.id.imgWXLogin).performClick(); // no WeChat user: cancelled
        idle();
        assertFalse(log().substring(before).contains("wxreg"));
        assertFalse(login.isFinishing());

        // With a WeChat user that has no bound phone, the login posts to wxreg, stores the WeChat
        // nickname, and asks for a binding by starting BindPhoneNumActivity with the openId extra.
        weChatLogin(login, "openid=o-b6-login,unionid=u-b6,nickname=Ann,icon=http://files.example/img/a.png,gender=1");
        assertTrue(log().contains("POST app.example/api/login/wxreg"));
        assertEquals("Ann", user().getNickName());
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(BindPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o-b6-login", next.getStringExtra("openId"));

        // Binding sends an SMS code, then a bindingPhone request carrying the stored user id and
        // the phone, and the phone ends up in the cache.
        Activity bind = startNext(login);
        type(bind, R.id.et_loginPhoneNum, "13916160004");
        bind.findViewById(R.id.tv_getCode).performClick();
        waitUntil(() -> log().contains("SMS code for 13916160004"));
        type(bind, R.id.et_loginCode, smsCode("13916160004"));
        bind.findViewById(R.id.tv_sure).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("13916160004", user().getUserPhone());
        assertTrue(log().contains("bindingPhone?userId=" + user().getUserId() + "&phone=13916160004"));
    }

    @Test
    public void weChatLoginOfABoundUserTakesItsPhone() {
        // The app is first logged in as 9602, so the later asserts show the WeChat login replaced
        // that user.
        login("13900009602", "962962");
        LoginSecondActivity login = start(LoginSecondActivity.class, null);
        // This openid belongs to seed user 9601, which already has a phone, so the login switches
        // to 9601 and starts no binding screen.
        weChatLogin(login, "openid=wx-openid-9601,unionid=u-9601,nickname=Bo,icon=http://files.example/img/b.png,gender=0");
        assertEquals("9601", user().getUserId());
        assertEquals("13900009601", user().getUserPhone());
        assertEquals(null, shadowOf(login).peekNextStartedActivity()); // no binding asked
    }

    /** Logs in by WeChat on the login screen as the given WeChat user, and waits for the screen to close. */
    private static void weChatLogin(LoginSecondActivity login, String weChatUser) {
        // The WeChat user is set only for this one click and cleared in finally even if the wait
        // fails. Otherwise a leftover value would turn later clicks, such as the cancelled one
        // above, into logins.
        System.setProperty("sharesdk.wechat.user", weChatUser);
        try {
            login.findViewById(R.id.imgWXLogin).performClick();
            waitUntil(login::isFinishing);
        } finally {
            System.clearProperty("sharesdk.wechat.user");
        }
    }

    @Test
    public void weChatShareResultIsShown() {
        // Builds the extras WXEntryActivity receives for a share response with ERR_OK. The
        // activity is expected to show the success toast and finish straight away.
        Bundle extras = new Bundle();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", "weixin://sendresp");
        extras.putInt("_mmessage_sdkVersion", 1);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://sendresp", 1, "com.tencent.mm"));
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent().putExtras(extras));
        assertEquals("分享成功", toast());
        assertTrue(entry.isFinishing());
    }
}
