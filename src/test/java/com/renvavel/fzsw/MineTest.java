/*
 * Robolectric tests for the mine tab of MainActivity and the screens it opens: login gating, entry
 * targets, settings and cache, wallet, withdrawal, history lists and feedback. mineTab keeps
 * MainActivity in an ActivityController so returnTo can replay the lifecycle of a return from
 * startActivityForResult. rows and withdraw reach views a plain click cannot: rows binds
 * RecyclerView rows by hand, and withdraw clicks a grid item through a view built by its adapter.
 * Most tests log in first, then wait on text that only appears once the server reply has been
 * applied.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.renvavel.fzsw.activity.FeedBackActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.AboutUsActivity;
import com.renvavel.fzsw.activity.mine.AgreementActivity;
import com.renvavel.fzsw.activity.mine.FaceToFaceInviteActivity;
import com.renvavel.fzsw.activity.mine.InviteFriendActivity;
import com.renvavel.fzsw.activity.mine.MyCollectionAndHistoryActivity;
import com.renvavel.fzsw.activity.mine.MyFriendActivity;
import com.renvavel.fzsw.activity.mine.MyPurchaseActivity;
import com.renvavel.fzsw.activity.mine.MyWalletActivity;
import com.renvavel.fzsw.activity.mine.SettingActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.mine.WithDrawActivity;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.util.FileUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.VipUserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.renvavel.fzsw.LoginTest.toast;
import static com.renvavel.fzsw.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 我的 tab, J18 wallet and withdrawal, J20 history, J21 settings, J22 feedback. Seed users of
 * these tests: 9601 (read only here) and 9602 (withdraws).
 */
public class MineTest extends AppTestCase {

    private ActivityController<MainActivity> mineTab() {
        // setup() runs create, start and resume. The extra index 3 selects the tab holding the
        // user name and the coin and cash counters. idle() then lets posted work run before tests
        // read views.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", 3)).setup();
        idle();
        return c;
    }

    /** Back on the main screen from the screen it started for a result, as Android returns. */
    private void returnTo(ActivityController<MainActivity> c, Intent asked, int result) {
        // The main screen is paused and stopped first, as while another screen is on top. The
        // result is delivered while it is stopped, and only then is it restarted and resumed,
        // matching the order in which Android delivers a result before onResume.
        c.pause().stop();
        shadowOf(c.get()).receiveResult(asked, result, null);
        c.restart().resume();
        idle();
    }

    @Test
    public void loggedOutEntriesOpenLoginThenMineShowsTheUser() {
        ActivityController<MainActivity> c = mineTab();
        MainActivity main = c.get();
        assertEquals("立即登录", text(main, R.id.tv_userName));
        // Each of these views must, while logged out, start LoginSecondActivity for a result
        // instead of its own screen.
        int[] gated = {R.id.img_userIcon, R.id.tv_userReadTime, R.id.fl_jinbi, R.id.fl_xianjin, R.id.img_redPackageAD,
                R.id.rl_yq, R.id.rl_yqRedPackage, R.id.rl_tiXian, R.id.btn_personal_withDraw, R.id.btn_personal_ftf,
                R.id.btn_personal_friend, R.id.btn_personal_history, R.id.btn_personal_collection, R.id.rl_feedback, R.id.rl_login};
        Intent asked = null;
        for (int id : gated) {
            main.findViewById(id).performClick();
            IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginSecondActivity.class.getName(), r.intent.getComponent().getClassName());
            // Only the low 16 bits of the request code are compared, so higher bits added when a
            // request is routed through the support library do not break the match.
            assertEquals(111, r.requestCode & 0xffff);
            // Every gated click starts the same login intent, so the last one is kept and used to
            // build the login screen below.
            asked = r.intent;
        }

        // The login screen is built from the intent the main screen asked with, so its result code
        // can be handed back through returnTo.
        LoginSecondActivity login = Robolectric.buildActivity(LoginSecondActivity.class, asked).setup().get();
        type(login, R.id.et_loginPhoneNum, "13900009601");
        type(login, R.id.et_loginPw, "961961");
        login.findViewById(R.id.tv_loginBtn).performClick();
        waitUntil(login::isFinishing);
        returnTo(c, asked, shadowOf(login).getResultCode());
        // Waiting on the reading time is the sign that user data has loaded after the return. Only
        // then are the name, coins, cash, red-packet code and icon checked.
        waitUntil(() -> "90分钟".equals(text(main, R.id.tv_time)));
        assertEquals("小书虫", text(main, R.id.tv_userName));
        assertEquals("2600", text(main, R.id.tv_jinbiNum));
        assertEquals("18.50", text(main, R.id.tv_xianjinNum));
        assertEquals("红包码：RV9601", text(main, R.id.tv_redPackageCode));
        // The icon's tag holding a Glide Request shows that image loading was started for the
        // user's picture.
        assertTrue(main.findViewById(R.id.img_userIcon).getTag() instanceof com.bumptech.glide.request.Request);
    }

    @Test
    public void loggedInEntriesOpenTheirScreens() {
        login("13900009601", "961961");
        MainActivity main = mineTab().get();
        // Each row holds the view id and the expected activity class. An optional third and fourth
        // element give an extra key and the value it must carry, as in type 金币 for the coin
        // wallet.
        Object[][] entries = {
                {R.id.fl_jinbi, MyWalletActivity.class, "type", "金币"}, {R.id.fl_xianjin, MyWalletActivity.class, "type", "现金"},
                {R.id.rl_tiXian, WithDrawActivity.class}, {R.id.btn_personal_withDraw, WithDrawActivity.class},
                {R.id.rl_yq, InviteFriendActivity.class}, {R.id.img_redPackageAD, InviteFriendActivity.class},
                {R.id.btn_personal_ftf, FaceToFaceInviteActivity.class}, {R.id.rl_yqRedPackage, TaskCenterActivity.class},
                {R.id.btn_personal_friend, MyFriendActivity.class},
                {R.id.tv_userReadTime, MyCollectionAndHistoryActivity.class, "title", "累计阅读"},
                {R.id.btn_personal_history, MyCollectionAndHistoryActivity.class, "title", "浏览历史"},
                {R.id.btn_personal_collection, MyCollectionAndHistoryActivity.class, "title", "我的收藏"},
                {R.id.rl_feedback, FeedBackActivity.class}, {R.id.img_userIcon, SettingActivity.class},
                {R.id.btn_personal_setting, SettingActivity.class}};
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // Rows of length two have no extra to check, so index 2 and 3 are read only on longer
            // rows.
            if (e.length > 2) {
                assertEquals(e[3], next.getStringExtra((String) e[2]));
            }
        }
    }

    @Test
    public void logOutInSettingsEmptiesMine() {
        login("13900009601", "961961");
        ActivityController<MainActivity> c = mineTab();
        MainActivity main = c.get();
        waitUntil(() -> "90分钟".equals(text(main, R.id.tv_time)));
        main.findViewById(R.id.btn_personal_setting).performClick();
        IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result with request code 122. Its result is then replayed into
        // the main screen the same way as the login result above.
        assertEquals(122, r.requestCode & 0xffff);
        Intent asked = r.intent;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, asked).setup().get();
        setting.findViewById(R.id.btn_setting_logout).performClick();
        assertTrue(setting.isFinishing());
        returnTo(c, asked, shadowOf(setting).getResultCode());
        assertEquals("", new VipUserCache(app).getUserId());
        assertEquals("立即登录", text(main, R.id.tv_userName));
        // The three texts are joined and compared with the empty string, so the coins, cash and
        // reading time must all be blank after logout.
        assertEquals("", text(main, R.id.tv_jinbiNum) + text(main, R.id.tv_xianjinNum) + text(main, R.id.tv_time));
    }

    @Test
    public void settingsCacheAnd4GSwitchAgreementAbout() throws Exception {
        // Writes a 4096-byte file under the external cache dir, so the settings screen has a known
        // size to show. The expected text comes from FileUtils.getFormatSize(4096) rather than a
        // hard-coded string.
        File page = new File(app.getExternalCacheDir(), "pages/p.bin");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[4096]);
        SettingActivity setting = start(SettingActivity.class, null);
        assertEquals(FileUtils.getFormatSize(4096), text(setting, R.id.tv_setting_cache_size));
        setting.findViewById(R.id.btn_setting_cache).performClick();
        // Clearing the cache must show 0KB and also delete the file from disk.
        waitUntil(() -> "0KB".equals(text(setting, R.id.tv_setting_cache_size)));
        assertFalse(page.exists());

        Switch allow4G = setting.findViewById(R.id.sw_setting);
        assertFalse(allow4G.isChecked());
        // The switch starts off. One click stores ALLOW_4G as true, and a freshly started settings
        // screen reading it as checked shows the value is persisted, not only held by the view.
        allow4G.performClick();
        assertTrue(PreferencesUtil.getPrefBoolean(app, AppConfig.ALLOW_4G, false));
        assertTrue(((Switch) start(SettingActivity.class, null).findViewById(R.id.sw_setting)).isChecked());

        setting.findViewById(R.id.btn_setting_agreement).performClick();
        Activity agreement = startNext(setting);
        assertTrue(agreement instanceof AgreementActivity);
        assertEquals("用户协议", text(agreement, R.id.tv_title));
        setting.findViewById(R.id.btn_setting_about_us).performClick();
        Activity about = startNext(setting);
        assertTrue(about instanceof AboutUsActivity);
        // The about screen's version text must match BuildConfig.VERSION_NAME with the 版本 prefix.
        assertEquals("版本 " + BuildConfig.VERSION_NAME, text(about, R.id.tv_version));
    }

    /** The rows of a detail page of the wallet, as "name sign+amount". */
    private List<String> rows(MyWalletActivity wallet, int tab, int count) {
        // getItem(tab) must hand back a fragment whose view already exists, or page.getView() is
        // null. Tab 0 holds cash rows and tab 1 coin rows.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) wallet.findViewById(R.id.vp_wallet)).getAdapter()).getItem(tab);
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Waits until exactly count rows are loaded, so a list that never fills or grows past
        // count makes the test fail instead of reading partial data.
        waitUntil(() -> adapter.getItemCount() == count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Rows are created and bound by hand with view type 0, so every row's text can be read
            // even when it is off screen. Each row yields name, a space, then the signed amount.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            out.add(text(row.itemView, R.id.tv_incomeName) + " " + text(row.itemView, R.id.tv_income));
        }
        return out;
    }

    @Test
    public void walletShowsBalancesAndBothDetailTabs() {
        login("13900009601", "961961");
        MyWalletActivity wallet = start(MyWalletActivity.class, new Intent().putExtra("type", "金币"));
        waitUntil(() -> "2600".equals(text(wallet, R.id.tv_jinBi)));
        assertEquals("18.50", text(wallet, R.id.tv_xianJin));
        assertTrue(text(wallet, R.id.tv_tiXianYuE).contains("40.00"));
        // Opening the wallet with type 金币 selects page 1, the coin tab, and its rows are whole
        // numbers while page 0 shows cash with two decimals.
        assertEquals(1, ((ViewPager) wallet.findViewById(R.id.vp_wallet)).getCurrentItem());
        assertEquals(List.of("阅读奖励 +3.50", "提现到微信 -10.00", "开通月卡会员 -15.00"), rows(wallet, 0, 3));
        assertEquals(List.of("签到奖励 +20", "阅读奖励 +100"), rows(wallet, 1, 2));
    }

    /** Taps the amount at that place of the grid and confirms it. */
    private void withdraw(WithDrawActivity screen, int position, String amount) {
        GridView grid = screen.findViewById(R.id.mgv_moneyTiXian);
        // performItemClick needs the item view, so the adapter builds one for that position.
        // Position 0 is the 1-yuan amount and position 5 the 50-yuan amount.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Each withdrawal asks for confirmation first; the message must name the amount before the
        // positive button is clicked.
        assertEquals("确认提现" + amount + "元？", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void withdrawBindsWeChatThenLowersTheBalance() {
        login("13900009602", "962962");
        WithDrawActivity screen = start(WithDrawActivity.class, null);
        waitUntil(() -> "现金余额：10.00".equals(text(screen, R.id.tv_moneyDetailNum)));
        // The grid offers six amounts to choose from.
        assertEquals(6, ((GridView) screen.findViewById(R.id.mgv_moneyTiXian)).getAdapter().getCount());
        withdraw(screen, 0, "1");
        // User 9602 has no WeChat binding yet, so the first withdrawal is stopped by a dialog that
        // asks to bind first.
        waitUntil(() -> "请先绑定微信！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The WeChat user is set only while the bind dialog is confirmed and cleared in finally,
        // so it cannot leak into later tests.
        System.setProperty("sharesdk.wechat.user", "openid=o-b6-withdraw,unionid=u-b6w,nickname=Bob,icon=http://files.example/img/b.png,gender=0");
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "绑定成功".equals(toast()));
        } finally {
            System.clearProperty("sharesdk.wechat.user");
        }
        withdraw(screen, 0, "1");
        waitUntil(() -> toast().startsWith("提现申请已提交"));
        // A new screen reloads the balance from the server: 10.00 minus the 1 withdrawn gives
        // 9.00.
        WithDrawActivity again = start(WithDrawActivity.class, null);
        waitUntil(() -> "现金余额：9.00".equals(text(again, R.id.tv_moneyDetailNum)));
    }

    @Test
    public void withdrawAboveTheBalanceIsRefused() {
        login("13900009601", "961961");
        WithDrawActivity screen = start(WithDrawActivity.class, null);
        waitUntil(() -> "现金余额：18.50".equals(text(screen, R.id.tv_moneyDetailNum)));
        // Position 5 asks for 50, above the 18.50 balance, so the request is refused with a toast
        // that names the current balance.
        withdraw(screen, 5, "50");
        waitUntil(() -> "余额不足，当前余额18.50元".equals(toast()));
    }

    @Test
    public void historyListsReadBooksInPagesAndOpensOne() {
        login("13900009601", "961961");
        Activity history = start(MyCollectionAndHistoryActivity.class, new Intent().putExtra("title", "浏览历史"));
        assertEquals("浏览历史", text(history, R.id.tv_title));
        RecyclerView list = history.findViewById(R.id.swipe_target);
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0); // laid out, so it can scroll
        list.smoothScrollToPosition(19);
        // Scrolling to the last of the 20 loaded rows loads the next page, which brings 6 more for
        // 26 in all.
        waitUntil(() -> list.getAdapter().getItemCount() == 26);
        // The list is scrolled back to the top so a view holder for position 0 exists before its
        // book row is clicked.
        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_book).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(XSBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1310", detail.getStringExtra("bookId"));
        // pulled to refresh, each list is scrolled before its reply comes
        ((OnRefreshListener) history).onRefresh();
        // The list is scrolled while the refresh reply is still pending. The count must settle at
        // 20 again, so a refresh replaces the list rather than appending a page to it.
        list.scrollBy(0, 2000);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);

        Activity purchase = start(MyPurchaseActivity.class, null);
        RecyclerView read = purchase.findViewById(R.id.swipe_target);
        // The purchase list gets the same check: its first page has 20 rows, and a refresh while
        // scrolled leaves 20, not more.
        waitUntil(() -> read.getAdapter().getItemCount() == 20);
        ((OnRefreshListener) purchase).onRefresh();
        read.scrollBy(0, 2000);
        waitUntil(() -> read.getAdapter().getItemCount() == 20);
    }

    @Test
    public void feedbackIsStoredAndEmptyTextRefused() {
        login("13900009601", "961961");
        FeedBackActivity feedback = start(FeedBackActivity.class, null);
        int before = log().length();
        // Submitting empty text shows the prompt and sends nothing.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入反馈意见", toast());
        EditText content = feedback.findViewById(R.id.et_content);
        // Builds a 301-character string of one repeated character. The field must cut it to 300
        // and show the limit toast, and no feedbackAdd request may appear in the log after before.
        content.setText(new String(new char[301]).replace('\0', '长'));
        assertEquals("最多输入300字", toast());
        assertEquals(300, content.length());
        idle();
        assertFalse(log().substring(before).contains("feedbackAdd"));

        type(feedback, R.id.et_content, "夜里读书时字体偏小，盼望能调大字号"); // its reply: over 160 bytes, under 120 characters
        feedback.findViewById(R.id.tv_submit).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("提交成功", toast());
        // The stored feedback must appear in the log exactly once. Equal first and last indexes
        // show that the single submit was not sent twice.
        String stored = "Feedback from 9601: 夜里读书时字体偏小，盼望能调大字号";
        assertTrue(log().contains(stored));
        assertEquals(log().indexOf(stored), log().lastIndexOf(stored)); // once
    }
}
