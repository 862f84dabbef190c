/*
 * Base fragment that keeps its host both as a Context and as an Activity, and shows or hides the
 * shared loading dialog through LoadingDialog. Subclasses must implement initView.
 */
package com.renvavel.middleware.mvp;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvavel.middleware.util.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;
    LoadingDialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set only in this overload, and showDialog passes it as the dialog's
        // context.
        mActivity = activity;
    }

    protected abstract void initView(View view);

    public void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog();
        }
        // isLoading is static, so this shows the one app-wide dialog and replaces any dialog
        // another screen is showing.
        mLoadingDialog.isLoading(mActivity);

    }

    public void dismissDialog() {
        try {
            // This is a static call, so it dismisses the shared dialog even when this fragment's
            // mLoadingDialog is null or another screen opened the dialog.
            mLoadingDialog.finishLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
