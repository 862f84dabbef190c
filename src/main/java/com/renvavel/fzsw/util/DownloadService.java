/*
 * Runs downloads as a started, unbound service. ACTION_START and ACTION_STOP intents carry a
 * CataLogBean under the "fileInfo" extra, and the service keeps at most one
 * CourseVideoDownLoadTask per resource id in mTasks. A start request reuses the stored task or
 * replaces a finished one, then executes it with the bean as its argument. A stop request calls
 * stopDownload and drops the entry, so a later start builds a new task.
 */
package com.renvavel.fzsw.util;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.renvavel.fzsw.bean.CataLogBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadService extends Service {


    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";

    /**
     * Keyed by resource id, in insertion order. An AsyncTask can run only once, so a finished
     * entry is replaced when that resource starts again.
     */
    private Map<String, CourseVideoDownLoadTask> mTasks = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("test","intent" + (intent == null));
        try {
            // A null intent reaches a service that the system restarted on its own; there is no
            // request to act on, so the service stops.
            if(intent == null){
                stopSelf();
            }else if (ACTION_START.equals(intent.getAction())) {
                CataLogBean fileInfo = (CataLogBean) intent.getSerializableExtra("fileInfo");
                CourseVideoDownLoadTask task ;
                // A finished task can't run again, so it is replaced by a fresh one.
                if (!mTasks.containsKey(fileInfo.getResourceId())
                        || mTasks.get(fileInfo.getResourceId()).getStatus() == AsyncTask.Status.FINISHED) {
                    task = new CourseVideoDownLoadTask();
                    mTasks.put(fileInfo.getResourceId(), task);
                } else {
                    task = mTasks.get(fileInfo.getResourceId());
                }
                // A task that is already running is left alone, so repeated start requests for one
                // resource don't execute it twice.
                if (task.getStatus() != AsyncTask.Status.RUNNING) {

                    task.executeOnExecutor(CourseVideoDownLoadTask.SERIAL_EXECUTOR, fileInfo);
                }
            } else if (ACTION_STOP.equals(intent.getAction())) {
                CataLogBean fileInfo = (CataLogBean) intent.getSerializableExtra("fileInfo");
                CourseVideoDownLoadTask task = mTasks.get(fileInfo.getResourceId());
                if (task != null) {
                    Log.i("asdfasd","STOP:" + task.toString());
                    task.stopDownload();
                    // Removing the entry means the next start for this id creates a fresh task
                    // instead of reusing the stopped one.
                    mTasks.remove(fileInfo.getResourceId());
                }
            }
        }catch (Exception e){
            // A missing "fileInfo" extra causes a NullPointerException at getResourceId, which is
            // caught here, so that request is ignored.
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();

    }
}
