/*
 * Drives a three-level expandable task list: header rows, task rows with a completion checkbox and
 * reward, and content rows with an action button. The constructor pairs each level with a layout,
 * and convert passes each row to that level's presenter, casting the item to the bean class for
 * its level. Header and task rows expand or collapse on tap. The action button's label picks the
 * screen to open, and one label opens a dialog that requests a code and binds a phone number
 * through two HTTP GETs. expandAll, remove and their helpers keep the flat mData list in step with
 * each IExpandable's sub-item list.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.WebViewActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.FaceToFaceInviteActivity;
import com.renvavel.fzsw.activity.mine.InputRedCodeActivity;
import com.renvavel.fzsw.activity.mine.MyWalletActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.mine.WithDrawActivity;
import com.renvavel.fzsw.bean.task.TaskItemBean;
import com.renvavel.fzsw.bean.task.TaskItemContentBean;
import com.renvavel.fzsw.bean.task.TaskTitleBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.UIUtils;
import com.renvavel.fzsw.utils.ValidUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class TaskAdapter extends BaseAdsAdapter<MultiItemEntity> {

    /**
     * These values are both the view types given to addItemType and the cases switched on in
     * convert, so all three must stay in step.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public static final int TYPE_LEVEL_2 = 2;
    /**
     * Host screen for dialogs, toasts and screen starts; the check-in label casts it to
     * TaskCenterActivity, so that label needs that host.
     */
    protected final Activity mBaseActivity;
    protected String mCurTaskId;

    /**
     * One presenter per level is created once and reused for every row; each row's values reach it
     * only through init's arguments.
     */
    protected final TypeLevel0Presenter mTypeLevel0Presenter;
    protected final TypeLevel1Presenter mTypeLevel1Presenter;
    protected final TypeLevel2Presenter mTypeLevel2Presenter;


    public TaskAdapter(Activity mBaseActivity, List<MultiItemEntity> data) {
        super(data);
        this.mBaseActivity= mBaseActivity;
        mTypeLevel0Presenter = new TypeLevel0Presenter();
        mTypeLevel1Presenter = new TypeLevel1Presenter();
        mTypeLevel2Presenter = new TypeLevel2Presenter();
        addItemType(TYPE_LEVEL_0, R.layout.item_task_title);
        addItemType(TYPE_LEVEL_1, R.layout.item_task_second_title);
        addItemType(TYPE_LEVEL_2, R.layout.item_task_third_content);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, MultiItemEntity item) {
        // The base adapter's own binding runs first, then the level-specific binding below.
        super.convert(viewHolder,item);
        // A type outside 0–2 binds nothing more, and each level must hold its matching bean class
        // or the cast throws ClassCastException.
        switch (viewHolder.getItemViewType()) {
            case TYPE_LEVEL_0:
                mTypeLevel0Presenter.init(viewHolder, (TaskTitleBean) item,this);
                break;
            case TYPE_LEVEL_1:
                mTypeLevel1Presenter.init(viewHolder, (TaskItemBean) item,this);
                break;
            case TYPE_LEVEL_2:
                mTypeLevel2Presenter.init(viewHolder, (TaskItemContentBean) item);
                break;
        }
    }

    public void onResume(){

    }

    @Override
    public int expandAll(int position, boolean animate, boolean shouldNotify) {
        int expandAll = 0;

        // Adapter positions include header rows, while mData does not, so the header count is
        // subtracted.
        int adjustPostion = position - getHeaderLayoutCount();
        boolean adjustSuccess = adjustPostion + 1 < mData.size();
        MultiItemEntity curItem = adjustSuccess ? getItem(adjustPostion + 1) : null;
        //只要是Node类型的就可以展开
        IExpandable parentExpandable = getExpandableItem(adjustPostion);
        // A row that is not expandable, or that has no children, returns 0 and sends no
        // notification.
        if (parentExpandable == null || !hasSubItems(parentExpandable)) {
            return 0;
        }
        // expand takes an adapter position, so the header count is added back; its own
        // notification is turned off so that this method notifies once below.
        expandAll = expand(adjustPostion + getHeaderLayoutCount(), false, false);

        //继续找里面的数据
        for (int i = adjustPostion + 1; i < mData.size(); i++) {
            MultiItemEntity item = getItem(i);
            if (item == curItem) {
                break;
            }
            isExpandable(item);
        }
        if (shouldNotify) {
            // The animated path inserts the range just after the parent, and the plain path
            // refreshes everything.
            if (animate) {
                notifyItemRangeInserted(adjustPostion + getHeaderLayoutCount() + 1, expandAll);
            } else {
                notifyDataSetChanged();
            }
        }
        return expandAll;
    }

    /**
     * Returns the item as an IExpandable, or null when isExpandable rejects it.
     */
    private IExpandable getExpandableItem(int position) {

        MultiItemEntity item = getItem(position);

        if (isExpandable(item)) {
            return (IExpandable) item;
        }
        return null;
    }

    /**
     * True only for a non-null node whose sub-item list is non-null and has at least one entry.
     */
    private boolean hasSubItems(IExpandable parentExpandable) {
        boolean hasSubItems = false;
        if (parentExpandable != null) {
            List childList = parentExpandable.getSubItems();
            if (childList != null && childList.size() > 0) {
                hasSubItems = true;
            }
        } else {
            return false;
        }
        return hasSubItems;
    }

    public class TypeLevel0Presenter {
        public void init(final BaseViewHolder viewHolder, final TaskTitleBean bean, final TaskAdapter adapter) {
            // The arrow is reset on every bind so a recycled holder shows this bean's expanded
            // state.
            viewHolder.setImageResource(R.id.iv_arrow, bean.isExpanded() ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
            viewHolder.setText(R.id.tv_title, bean.getTitle());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isExpanded()) {
                        // getAdapterPosition is read at click time, so rows shifted by earlier
                        // expands or collapses still toggle the right node.
                        adapter.collapse(viewHolder.getAdapterPosition());
                    } else {
                        adapter.expand(viewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public class TypeLevel1Presenter {
        public void init(final BaseViewHolder viewHolder, final TaskItemBean bean, final TaskAdapter adapter) {
            viewHolder.setImageResource(R.id.iv_arrow, bean.isExpanded() ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
            ((CheckBox)viewHolder.getView(R.id.cb_is_complete)).setChecked(bean.isComplete());
            viewHolder.setText(R.id.tv_task_title, bean.getTitle());
            viewHolder.setText(R.id.tv_task_money, bean.getIntegral());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isExpanded()) {
                        adapter.collapse(viewHolder.getAdapterPosition());
                    } else {
                        adapter.expand(viewHolder.getAdapterPosition());
                    }
                }
            });

        }
    }


    public class TypeLevel2Presenter {

        /**
         * Binds a content row. Its button acts by its label: exact matches first, then a
         * "contains" test for the reading label. Any other label falls back to opening the bean's
         * URL. An empty label does nothing.
         */
        public void init(final BaseViewHolder viewHolder, final TaskItemContentBean bean) {

            viewHolder.setText(R.id.tv_task_content, bean.getContent());
            viewHolder.setText(R.id.tv_task_button, bean.getButtonContent());
            // The label is taken once at bind time, and the click handler decides by this value.
            final String buttontitle = bean.getButtonContent();

            viewHolder.getView(R.id.tv_task_button).setOnClickListener(new View.OnClickListener() {  //任务按钮点击
                @Override
                public void onClick(View v) {
                    Log.i("info","getButtonContent="+bean.getButtonContent());
                    if(!StringUtils.isEmpty(buttontitle)){
                        // The check-in label does not navigate; it scrolls the host
                        // TaskCenterActivity to the top.
                        if(buttontitle.equals("签到")){
                            ((TaskCenterActivity)mBaseActivity).scrollToTop();

                        }else if(buttontitle.equals("拆红包")){

                        }else if(buttontitle.equals("晒收入")){
                            MyWalletActivity.start(mBaseActivity,"现金");
                        }else if(buttontitle.equals("填写邀请码")){
                            InputRedCodeActivity.start(mBaseActivity);

                        }else if(buttontitle.equals("邀请码奖励")){


                        }else if(buttontitle.equals("浏览")){
                            // The browsing, reading, video, news and share labels all open
                            // MainActivity with the extra "index" set to 1.
                            Intent intent = new Intent(mBaseActivity, MainActivity.class);
                            intent.putExtra("index", 1);
                            mBaseActivity.startActivity(intent);

                    }else if(buttontitle.contains("阅读")){
                            Intent intent = new Intent(mBaseActivity, MainActivity.class);
                            intent.putExtra("index", 1);
                            mBaseActivity.startActivity(intent);

                        }else if(buttontitle.equals("视频浏览")){
                            Intent intent = new Intent(mBaseActivity, MainActivity.class);
                            intent.putExtra("index", 1);
                            mBaseActivity.startActivity(intent);

                        }else if(buttontitle.equals("新闻浏览")){
                            Intent intent = new Intent(mBaseActivity, MainActivity.class);
                            intent.putExtra("index", 1);
                            mBaseActivity.startActivity(intent);

                        }else if(buttontitle.equals("点击得金币")){

                        }else if(buttontitle.equals("分享文章")){

                            Intent intent = new Intent(mBaseActivity, MainActivity.class);
                            intent.putExtra("index", 1);
                            mBaseActivity.startActivity(intent);

                        }else if(buttontitle.equals("金币大转盘")){

                        }else if(buttontitle.equals("邀请好友")){

                            FaceToFaceInviteActivity.start(mBaseActivity);

                        }else if(buttontitle.equals("提现")){
                            WithDrawActivity.start(mBaseActivity);

                        }else if("绑定手机号".equals(buttontitle)){
                            doShowAddPhoneNumber(viewHolder);
                        }else if(!TextUtils.isEmpty(bean.getUrl())){
                            Intent intent = new Intent(mBaseActivity, WebViewActivity.class);
                            intent.putExtra("newsUrl",bean.getUrl());
                            intent.putExtra("title",bean.getTitle());
                            mBaseActivity.startActivity(intent);
                        }

                    }

                }
            });

        }
    }

    /**
     * Builds the phone-binding dialog. Its send-code view requests a code for a valid number, and
     * its confirm button checks both fields before bindPhoneNum is called.
     */
    private void doShowAddPhoneNumber(final BaseViewHolder viewHolder) {
        final HashMap<String,String> para = new HashMap<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle("绑定手机号");
        View inflate = View.inflate(mBaseActivity, R.layout.dialog_bind_phone_number,null);
        final EditText mEtPhone = (EditText) inflate.findViewById(R.id.et_phone);
        final EditText mEtPhoneCode = (EditText) inflate.findViewById(R.id.et_phone_number_code);
        final TextView tv_number_code = (TextView) inflate.findViewById(R.id.tv_send_proof);
        tv_number_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number must pass ValidUtils.isMobileNO before any request is sent; the code
                // request's response is not read.
                if(!ValidUtils.isMobileNO(mEtPhone.getText().toString().trim())){
                    UIUtils.toast(mBaseActivity,"请输入正确的手机号!");
                    return;
                };
                OkHttpUtils.get().url(String.format("http://api.example/api/login/sendMessagePSW?phone=%s",
                        mEtPhone.getText().toString().trim())).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }
                });
            }
        });

        builder.setView(inflate);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // No listener is given here because AlertDialog's own handler dismisses on click; the
        // button's listener is replaced once shown, so failed checks keep the dialog open.
        builder.setPositiveButton("确定",null);   // 在showListener中进行控制

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton is called inside onShow because the button exists only after the
                // dialog is created and shown.
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = mEtPhone.getText().toString().trim();
                        // The number is checked again because it may have been edited after the
                        // code was sent.
                        if(!ValidUtils.isMobileNO(phone)){
                            UIUtils.toast(mBaseActivity,"请输入正确的手机号!");
                            return;
                        };
                        String checkCode = mEtPhoneCode.getText().toString().trim();
                        if(TextUtils.isEmpty(checkCode)){
                            UIUtils.toast(mBaseActivity,"验证码不能为空!");
                            return;
                        };

                        // The dialog is passed along so it is dismissed only once binding
                        // succeeds.
                        bindPhoneNum(phone,checkCode,alertDialog);
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Sends the cached user id, the phone and the code as query parameters. A response whose JSON
     * "code" is 200 shows a success toast and dismisses the dialog. Any other code shows the
     * server's "msg", or a default failure text. A body that is not JSON returns with no toast and
     * leaves the dialog open.
     */
    private void bindPhoneNum(String phone, String checkCode, final AlertDialog alertDialog) {
        String userId = new VipUserCache(mBaseActivity).getUserId();
        OkHttpUtils.get().url(String.format("http://api.example/api/customtask/bindingPhone?userId=%s&phone=%s&encode=%s",
                userId,phone,checkCode)).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when "code" is absent, so a reply without it counts
                            // as a failure.
                            if (jsonObject.optInt("code") != 200) {
                                UIUtils.toast(mBaseActivity, jsonObject.optString("msg", "绑定失败"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        UIUtils.toast(mBaseActivity,"绑定成功！");
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }
                });


    }


    @Override
    public void remove(@IntRange(from = 0) int position) {
        if (mData != null &&
                position >= 0 &&
                position < mData.size()) {

            MultiItemEntity item = mData.get(position);
            if (item instanceof IExpandable) {
                removeAllChild((IExpandable) item, position);

            }
            removeDataFromParent(item);
            super.remove(position);
        }
    }

    /**
     * Only an expanded node has child rows in mData, so a collapsed node removes nothing here.
     * Each remove(position + 1) shifts the next child into that index, and remove recurses through
     * expanded children. Example: an expanded node at 2 with 3 children removes index 3 three
     * times.
     */
    protected void removeAllChild(IExpandable item, int position) {
        //递归移除
        if (item.isExpanded()) {
            //取得子节点，依次递归移除。
            List subItems = item.getSubItems();
            if (subItems != null && subItems.size() != 0) {
                // The size is read before the loop because each removal also deletes that child
                // from this sub-item list through removeDataFromParent, shrinking it.
                int subItemSize = subItems.size();
                for (int i = 0; i < subItemSize; i++) {
                    remove(position + 1);
                }
            }
        }
    }

    protected void removeDataFromParent(MultiItemEntity entity) {
        //从父容器里将自己清除。
        int parentPos = getParentPosition(entity);
        // Top-level rows have no parent position, which is negative, so only children are detached
        // from a parent's sub-item list.
        if (parentPos >= 0) {
            IExpandable iExpandable = (IExpandable) mData.get(parentPos);
            iExpandable.getSubItems().remove(entity);
        }
    }

    /**
     * Shows a toast through AppUtils on the host activity.
     */
    public void toast(String s) {
        AppUtils.showToast(mBaseActivity,s);
    }
}
