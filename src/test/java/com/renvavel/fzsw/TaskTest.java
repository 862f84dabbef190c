/*
 * Runs the task center, the invite screens and the friends screen against the test servers. Most
 * flows need a logged-in user, which newUser creates through the sign-up screen: it asks for an
 * SMS code, reads that code back with smsCode, registers, and then logs in. Views are located by
 * exact text with a depth-first search over the decor view. tapTask expands a task row by clicking
 * the parent of its title, then taps the button that appears. Results are checked through
 * started-activity intents, the latest toast and log().
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavel.fzsw.activity.WebViewActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.FaceToFaceInviteActivity;
import com.renvavel.fzsw.activity.mine.InputRedCodeActivity;
import com.renvavel.fzsw.activity.mine.InviteFriendActivity;
import com.renvavel.fzsw.activity.mine.MyFriendActivity;
import com.renvavel.fzsw.activity.mine.MyWalletActivity;
import com.renvavel.fzsw.activity.mine.RegisterActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.mine.WithDrawActivity;
import com.renvavel.fzsw.util.VipUserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the task center (sign-in, task sections and their buttons), the invite screens and the friends screen. */
public class TaskTest extends AppTestCase {

    /** Signs up a new phone on the sign-up screen, logs in with it and returns it. */
    static String newUser(AppTestCase t) {
        // nextInt gives 0 to 99999999, zero-padded to eight digits, so 42 becomes 15900000042,
        // always 11 digits.
        String phone = "159" + String.format("%08d", new Random().nextInt(100000000));
        RegisterActivity r = t.start(RegisterActivity.class, null);
        ((EditText) r.findViewById(R.id.et_loginPhoneNum)).setText(phone);
        r.findViewById(R.id.tv_getCode).performClick();
        // The code is read only after the log shows it was sent to this phone.
        waitUntil(() -> log().contains("SMS code for " + phone));
        ((EditText) r.findViewById(R.id.et_loginCode)).setText(smsCode(phone));
        ((EditText) r.findViewById(R.id.et_input_pw)).setText("pw1234");
        ((EditText) r.findViewById(R.id.et_sure_pw)).setText("pw1234");
        r.findViewById(R.id.tv_sureRegister).performClick();
        // The sign-up screen finishing is what marks a successful registration.
        waitUntil(r::isFinishing);
        t.login(phone, "pw1234");
        return phone;
    }

    /** The first text view under the view with exactly this text (and this id, unless 0), or null. */
    static TextView find(View v, int id, String text) {
        // A view matches on its exact text, and on the id unless id is 0. The view itself is
        // tested before its children, so the first match in depth-first order is returned.
        if (v instanceof TextView && (id == 0 || v.getId() == id) && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // The instanceof test in the loop condition makes a non-group view skip its children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), id, text);
            if (t != null) return t;
        }
        return null;
    }

    static TextView find(View v, String text) {
        return find(v, 0, text);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Opens the task row with this title and taps the button below it. */
    private static void tapTask(Activity a, String title, String button) {
        ((View) find(root(a), R.id.tv_task_title, title).getParent()).performClick();
        // The button's text is looked up only under the button id, because a row's title and
        // button can share the same text.
        waitUntil(() -> find(root(a), R.id.tv_task_button, button) != null);
        find(root(a), R.id.tv_task_button, button).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private TaskCenterActivity taskCenter() {
        TaskCenterActivity a = start(TaskCenterActivity.class, null);
        // The 晒收入 row appearing is taken as the sign that the task list has loaded.
        waitUntil(() -> find(root(a), "晒收入") != null);
        return a;
    }

    @Test
    public void signInAndTaskSections() {
        newUser(this);
        TaskCenterActivity a = taskCenter();
        ViewGroup signView = a.findViewById(R.id.sv_sign_view);
        assertEquals("签到", text(a, R.id.tv_sign_day));
        // Each day cell puts the day and its state on two lines.
        assertEquals("第1天\n未签", ((TextView) signView.getChildAt(0)).getText().toString());

        LinearLayout sections = a.findViewById(R.id.ll_container);
        assertEquals(3, sections.getChildCount());
        assertEquals("新手任务", text(sections.getChildAt(0), R.id.tv_task_desc));
        assertEquals("日常任务", text(sections.getChildAt(1), R.id.tv_task_desc));
        assertEquals("高佣任务", text(sections.getChildAt(2), R.id.tv_task_desc));
        assertNotNull(find(sections.getChildAt(0), "填写邀请码"));
        assertNotNull(find(sections.getChildAt(1), "阅读书籍"));
        assertNotNull(find(sections.getChildAt(2), "夏日活动"));
        // A row's description is not shown until that row is clicked.
        assertNull(find(root(a), "今天读任意一本书"));
        ((View) find(root(a), "阅读书籍").getParent()).performClick();
        waitUntil(() -> find(root(a), "今天读任意一本书") != null);
        assertNotNull(find(sections.getChildAt(1), "浏览"));

        a.findViewById(R.id.fl_signToday).performClick();
        waitUntil(() -> "已签到".equals(text(a, R.id.tv_sign_day)));
        assertEquals("第1天\n已签", ((TextView) signView.getChildAt(0)).getText().toString());
        assertEquals("第2天\n未签", ((TextView) signView.getChildAt(1)).getText().toString());

        // Signed: the row no longer signs again.
        int signs = log().split("customtask\\?id=").length;
        a.findViewById(R.id.fl_signToday).performClick();
        idle();
        assertEquals(signs, log().split("customtask\\?id=").length);
    }

    @Test
    public void taskButtonsOpenTheirScreens() {
        newUser(this);
        TaskCenterActivity a = taskCenter();
        NestedScrollView scroll = a.findViewById(R.id.nestScrollView);
        scroll.scrollTo(0, 400);
        assertTrue(scroll.getScrollY() > 0);
        // The scroll view is scrolled down first, so the return to 0 shows that the sign-in task
        // scrolls back to the top.
        tapTask(a, "每日签到", "签到");
        assertEquals(0, scroll.getScrollY());

        // Each pair is a row title and its button text. All of these routes must open MainActivity
        // with index 1.
        String[][] routes = {{"阅读书籍", "浏览"}, {"分享文章", "分享文章"}, {"观看课程", "视频浏览"}};
        for (String[] r : routes) {
            tapTask(a, r[0], r[1]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("index", -1));
        }
        tapTask(a, "晒收入", "晒收入");
        Intent wallet = shadowOf(a).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("现金", wallet.getStringExtra("type"));
        tapTask(a, "填写邀请码", "填写邀请码");
        assertEquals(InputRedCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapTask(a, "邀请好友", "邀请好友");
        assertEquals(FaceToFaceInviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapTask(a, "提现到微信", "提现");
        assertEquals(WithDrawActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapTask(a, "夏日活动", "去看看");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.example/page/activity-summer.html", page.getStringExtra("newsUrl"));
        assertEquals("夏日活动", page.getStringExtra("title"));
    }

    @Test
    public void bindPhoneDialogChecksTheNumberAndItsCode() {
        newUser(this);
        String userId = new VipUserCache(app).getUserId();
        TaskCenterActivity a = taskCenter();
        tapTask(a, "绑定手机号", "绑定手机号");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText phone = dialog.findViewById(R.id.et_phone);
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // A 7-digit number is rejected before any request is made, and so is a valid number
        // without a code. The log check confirms nothing reached bindingPhone.
        phone.setText("1380000");
        ok.performClick();
        assertEquals("请输入正确的手机号!", toast());
        // The 158 prefix keeps this number distinct from the 159 numbers that newUser signs up.
        String other = "158" + String.format("%08d", new Random().nextInt(100000000));
        phone.setText(other);
        ok.performClick();
        assertEquals("验证码不能为空!", toast());
        assertFalse(log().contains("bindingPhone?userId=" + userId));

        // The number is bound only with the code the server sent to it.
        dialog.findViewById(R.id.tv_send_proof).performClick();
        waitUntil(() -> log().contains("SMS code for " + other));
        String code = smsCode(other);
        EditText codeField = dialog.findViewById(R.id.et_phone_number_code);
        // Appending 0 makes the code wrong. The server must refuse it and the dialog must stay
        // open.
        codeField.setText(code + "0");
        ok.performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        assertTrue(dialog.isShowing());
        codeField.setText(code);
        ok.performClick();
        waitUntil(() -> "绑定成功！".equals(toast()));
        assertFalse(dialog.isShowing());
        // The binding is accepted only when the log shows a request with this user, phone and
        // code, answered with code 200.
        assertTrue(log().contains("bindingPhone?userId=" + userId + "&phone=" + other + "&encode=" + code + " -> {\"code\":200"));
    }

    @Test
    public void invitationCodeTakenOnceAndFriendsListed() {
        String inviter = newUser(this);
        InviteFriendActivity invite = start(InviteFriendActivity.class, null);
        String code = text(invite, R.id.tv_inviteCode);
        // The invite code is RV followed by the user id.
        assertEquals("RV" + new VipUserCache(app).getUserId(), code);
        invite.findViewById(R.id.tv_faceToFace).performClick();
        assertEquals(code, text(startNext(invite), R.id.tv_inviteCode));

        // The expected friend name is 书友 plus the phone's last four digits, so 15900001234 gives
        // 书友1234.
        String invitee = "书友" + newUser(this).substring(7);
        String ownCode = "RV" + new VipUserCache(app).getUserId();
        // A controller is built here so the task center can be paused while the code input screen
        // is in front and resumed afterwards.
        ActivityController<TaskCenterActivity> center = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        TaskCenterActivity a = center.get();
        waitUntil(() -> find(root(a), "填写邀请码") != null);
        tapTask(a, "填写邀请码", "填写邀请码");
        center.pause();
        Activity input = startNext(a);
        EditText et = input.findViewById(R.id.et_inviteCode);
        View submit = input.findViewById(R.id.tv_submit);
        // An invalid code and the user's own code must each leave the input screen open with their
        // own toast.
        for (String[] wrong : new String[][]{{"RV0", "邀请码无效"}, {ownCode, "不能填写自己的邀请码"}}) {
            et.setText(wrong[0]);
            submit.performClick();
            waitUntil(() -> wrong[1].equals(toast()));
            assertFalse(input.isFinishing());
        }
        et.setText(code);
        submit.performClick();
        waitUntil(input::isFinishing);
        assertEquals("邀请码填写成功", toast());

        // Back on the task center: every new-user task is done, so that section goes.
        center.resume();
        View newSection = ((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(0);
        waitUntil(() -> newSection.getVisibility() == View.GONE);

        // A second, separate submission of a valid code must be refused once a code has been
        // taken.
        Activity again = start(InputRedCodeActivity.class, null);
        ((EditText) again.findViewById(R.id.et_inviteCode)).setText(code);
        again.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> "已填写过邀请码".equals(toast()));
        assertFalse(again.isFinishing());

        // The test logs back in as the inviter, because the friend list is that user's. The
        // invitee appears on the first tab only, and the second tab shows the empty label.
        login(inviter, "pw1234");
        MyFriendActivity friends = start(MyFriendActivity.class, null);
        waitUntil(() -> find(root(friends), invitee) != null);
        assertEquals(View.GONE, friends.findViewById(R.id.tv_empty).getVisibility());
        ((TabLayout) friends.findViewById(R.id.tab_myFriend)).getTabAt(1).select();
        waitUntil(() -> friends.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertNull(find(root(friends), invitee));
    }

    @Test
    public void friendTabsListInviteesAndSleepers() {
        // For this fixed account, one friend is listed only on the first tab and another on both,
        // so the empty label stays hidden on the second tab.
        login("13800000000", "123456");
        MyFriendActivity friends = start(MyFriendActivity.class, null);
        waitUntil(() -> find(root(friends), "老王") != null);
        assertNotNull(find(root(friends), "书友阿静"));
        ((TabLayout) friends.findViewById(R.id.tab_myFriend)).getTabAt(1).select();
        waitUntil(() -> find(root(friends), "老王") == null);
        assertNotNull(find(root(friends), "书友阿静"));
        assertEquals(View.GONE, friends.findViewById(R.id.tv_empty).getVisibility());
    }
}
