/*
 * Binds each TaskBean of one task group to a row that shows its title, description, reward and
 * action button. A tap on the button is routed by comparing the button's text with a fixed set of
 * titles. Most matches open another screen. The sign-in title scrolls the hosting
 * TaskCenterActivity to the top. The bind-phone title opens a dialog whose confirm button checks
 * the phone and code before calling bindPhoneNum. Any other title opens WebViewActivity with the
 * task's URL when it has one.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.WebViewActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.FaceToFaceInviteActivity;
import com.renvavel.fzsw.activity.mine.InputRedCodeActivity;
import com.renvavel.fzsw.activity.mine.MyWalletActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.mine.WithDrawActivity;
import com.renvavel.fzsw.bean.TaskBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.UIUtils;
import com.renvavel.fzsw.utils.ValidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TaskChildListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to start activities, build the dialog and show toasts; the sign-in branch casts it to
     * TaskCenterActivity, so it must be one whenever a sign-in row can be tapped.
     */
    private Context context;
    /**
     * Held by reference, and getItemCount and onBindViewHolder read it directly, so changes the
     * caller makes appear only after the adapter is notified.
     */
    private List<TaskBean> list;

    public TaskChildListAdapter(Context context, List<TaskBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_child_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final TaskBean taskBean = list.get(position);
        // A null entry skips all binding, so a recycled row keeps the text and click listener left
        // by its previous binding.
        if (taskBean != null) {
            String title = taskBean.getTitle();
            String content = taskBean.getContent();
            // A null button title becomes empty so the equals calls in the click listener cannot
            // throw; an empty title then reaches the final URL branch.
            final String buttontitle = taskBean.getButtontitle() == null ? "" : taskBean.getButtontitle();
            String integral = taskBean.getIntegral();
            taskBean.getStatus();
            // Each text is set only when non-empty, so an empty field leaves the recycled row's
            // previous text in place.
            if (!StringUtils.isEmpty(title)) {
                viewHolder.tv_taskTitle.setText(title);
            }
            if (!StringUtils.isEmpty(content)) {
                viewHolder.tv_taskContent.setText(content);
            }
            if (!StringUtils.isEmpty(buttontitle)) {
                viewHolder.tv_taskAction.setText(buttontitle);
            }

            if (!StringUtils.isEmpty(integral)) {
                // The reward is prefixed with a plus sign, e.g. integral 50 displays as +50.
                viewHolder.tv_jiangli.setText("+"+integral);
            }
            // A new listener is attached on every bind and captures this binding's buttontitle and
            // taskBean, so a recycled row acts on the task it currently shows.
            viewHolder.tv_taskAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Titles are compared exactly and in order, and the first equal one wins;
                    // several different titles lead to the same MainActivity launch.
                    if (buttontitle.equals("签到")) {
                        ((TaskCenterActivity)context).scrollToTop();
                    } else if (buttontitle.equals("拆红包")) {

                    } else if (buttontitle.equals("晒收入")) {
                        MyWalletActivity.start(context,"现金");
                    } else if (buttontitle.equals("填写邀请码")) {
                        InputRedCodeActivity.start(context);
                    } else if (buttontitle.equals("邀请码奖励")) {

                    } else if (buttontitle.equals("浏览")) {
                        // Opens MainActivity with the extra index set to 1; the news, video and
                        // share-article titles below build the same intent.
                        Intent intent=new Intent(context, MainActivity.class);
                        intent.putExtra("index", 1);
                        context.startActivity(intent);
                    } else if (buttontitle.equals("新闻浏览")) {
                        Intent intent=new Intent(context, MainActivity.class);
                        intent.putExtra("index", 1);
                        context.startActivity(intent);
                    }else if (buttontitle.equals("视频浏览")) {
                        Intent intent=new Intent(context, MainActivity.class);
                        intent.putExtra("index", 1);
                        context.startActivity(intent);
                    } else if (buttontitle.equals("点击得金币")) {

                    } else if (buttontitle.equals("分享文章")) {
                        Intent intent=new Intent(context, MainActivity.class);
                        intent.putExtra("index", 1);
                        context.startActivity(intent);
                    } else if (buttontitle.equals("金币大转盘")) {

                    } else if (buttontitle.equals("邀请好友")) {
                        FaceToFaceInviteActivity.start(context);
                    } else if (buttontitle.equals("提现")) {
                        WithDrawActivity.start(context);
                    }else if ("绑定手机号".equals(buttontitle)){
                        doShowAddPhoneNumber(viewHolder);
                    }
                    else {
                        // Fallback for every other title: the task's URL and title are passed to
                        // WebViewActivity, and nothing happens when the URL is empty.
                        if (!TextUtils.isEmpty(taskBean.getUrl())) {
                            Intent intent = new Intent(context,WebViewActivity.class);
                            intent.putExtra("newsUrl",taskBean.getUrl());
                            intent.putExtra("title",taskBean.getTitle());
                            context.startActivity(intent);
                        }

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each later bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_taskIcon;
        private TextView tv_taskTitle;
        private TextView tv_taskContent;
        private TextView tv_jiangli;
        private TextView tv_taskAction;

        public ViewHolder(View itemView) {
            super(itemView);
            img_taskIcon = (ImageView) itemView.findViewById(R.id.img_taskIcon);
            tv_taskAction = (TextView) itemView.findViewById(R.id.tv_taskAction);
            tv_taskTitle = (TextView) itemView.findViewById(R.id.tv_taskTitle);
            tv_jiangli = (TextView) itemView.findViewById(R.id.tv_jiangli);
            tv_taskContent = (TextView) itemView.findViewById(R.id.tv_taskContent);
        }
    }

    /**
     * 显示添加手机号的对话框
     */
    private void doShowAddPhoneNumber(final ViewHolder viewHolder) {
        final Map<String, String> map = new HashMap<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("绑定手机号");
        // Inflated with a null root because setView places it inside the dialog's own container.
        View view = View.inflate(context, R.layout.dialog_bind_phone_number, null);

        final EditText mEtPhone = (EditText) view.findViewById(R.id.et_phone);
        final EditText mEtPhoneCode = (EditText) view.findViewById(R.id.et_phone_number_code);
        TextView tv_send_proof = (TextView) view.findViewById(R.id.tv_send_proof);
        // An invalid number gets a toast and returns before any request is made; otherwise a GET
        // asks the server for a verification code, with the phone as a query parameter.
        tv_send_proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEtPhone.getText().toString().trim();
                if (!ValidUtils.isMobileNO(phone)) {
                    UIUtils.toast(context, "请输入正确的手机号!");
                    return;
                }
                OkHttpUtils.get()
                        .url(String.format("http://api.example/api/login/sendMessagePSW?phone=%s", phone))
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
            }
        });
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Passed null only so the button exists. Its click handler is replaced in onShow, which
        // skips AlertDialog's automatic dismiss, so the dialog stays open while the input is
        // invalid or the bind request is running.
        builder.setPositiveButton("确定", null);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is attached inside onShow.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone is checked again because it may have changed since the code
                        // was requested; the code only has to be non-empty.
                        String phone = mEtPhone.getText().toString().trim();
                        if (!ValidUtils.isMobileNO(phone)) {
                            UIUtils.toast(context, "请输入正确的手机号!");
                            return;
                        }
                        String codeText = mEtPhoneCode.getText().toString().trim();
                        if (TextUtils.isEmpty(codeText)) {
                            UIUtils.toast(context, "验证码不能为空!");
                            return;
                        }
                        //校验通过，绑定手机号
                        bindPhoneNum(phone,codeText,alertDialog,viewHolder);
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Sends the user id from VipUserCache with the phone and code as query parameters. A JSON
     * reply with code 200 shows a success toast and dismisses the dialog. Any other code shows the
     * server's msg, or a default failure text, and leaves the dialog open for another try. A reply
     * that is not JSON is logged and also leaves the dialog open.
     */
    private void bindPhoneNum(String mobile, String code, final AlertDialog dialog, final ViewHolder viewHolder) {
        String userId = new VipUserCache(context).getUserId();

        OkHttpUtils.get()
                .url(String.format("http://api.example/api/customtask/bindingPhone?userId=%s&phone=%s&encode=%s",userId,mobile,code))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when code is absent, so a reply without it counts as a
                    // failure.
                    if (jsonObject.optInt("code") != 200) {
                        UIUtils.toast(context, jsonObject.optString("msg", "绑定失败"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                UIUtils.toast(context,"绑定成功！");
                dialog.dismiss();
            }
        });
    }
}
