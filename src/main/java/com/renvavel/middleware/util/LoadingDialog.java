/*
 * Builds a translucent loading dialog from dialog_loading_layout and starts its image animation
 * before the dialog is shown. The static dialog is shown by isLoading, closed by finishLoading(),
 * and given a back-key handler by finishLoading(Activity). getDialog instead builds a separate,
 * unshown dialog that the caller keeps.
 */
package com.renvavel.middleware.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renvavel.middleware.R;

/**
 * Holds one shared loading dialog. Each isLoading call dismisses the one still showing and replaces
 * it.
 */
public class LoadingDialog {
    /**
     * Null until the first isLoading call, and shared by all callers because it is static.
     */
    private static Dialog dialog;

   public static void isLoading(Context context) {
        // Dismisses the previous dialog first so that at most one shared dialog is visible.
        finishLoading();
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, null);
        ImageView img = (ImageView) view.findViewById(R.id.imageView1);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable ab = (AnimationDrawable) img.getBackground();
        ab.start();
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The returned dialog is not stored in the field, so finishLoading() has no effect on it and
     * the caller must show and dismiss it.
     */
    public static Dialog getDialog(Context context){
        Dialog dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, null);
        ImageView img = (ImageView) view.findViewById(R.id.imageView1);
        AnimationDrawable ab = (AnimationDrawable) img.getBackground();
        ab.start();
        dialog.setContentView(view);
        return dialog;
    }

   public static void finishLoading() {
        // Does nothing when no dialog has been created yet or the dialog is already hidden.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

   public static void finishLoading(final Activity activity) {
       // This only installs a listener and does not dismiss anything. The field is used directly,
       // so isLoading must have run first.
       dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
               // A repeat count of 0 acts only on the first back event, not on auto-repeats while
               // the key is held. It then dismisses the dialog, finishes the activity and consumes
               // the event.
               if (keyCode == KeyEvent.KEYCODE_BACK
                       && event.getRepeatCount() == 0) {
                   dialog.dismiss();
                   activity.finish();
                   return true;
               }
               return false;
           }
       });
    }
}
