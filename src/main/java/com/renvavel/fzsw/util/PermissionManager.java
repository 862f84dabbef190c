/*
 * Requests the storage permission group through AndPermission for the given Activity and reports
 * the outcome to the application singleton: App.initialize receives true when granted and false
 * when denied.
 */
package com.renvavel.fzsw.util;

import android.app.Activity;

import com.renvavel.fzsw.app.App;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

public class PermissionManager {

    public static void storageGroup(Activity activity) {
        // Both callbacks are registered before start(), which launches the request, so the app is
        // initialized from a callback and not on return from this method.
        AndPermission.with(activity)
                .permission(Permission.Group.STORAGE)
                .onDenied(new Action() {

                    @Override
                    public void onAction(List<String> permissions) {
                        App.getInstance().initialize(false);
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        App.getInstance().initialize(true);
                    }
                }).start();
    }
}
