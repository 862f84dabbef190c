package com.renvavel.fzsw.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvavel.fzsw.app.App;
import com.renvavel.fzsw.bean.CataLogBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads one catalog item's media file in the background and resumes from where its file ends with
 * an HTTP Range request. Progress goes out as local "action_progress" broadcasts: 100001 for
 * progress, 100002 for done and 10005 for failure.
 */
public class CourseVideoDownLoadTask extends AsyncTask<CataLogBean, Integer, Boolean> {
    private CataLogBean publication;
    private long fileDownSize;
    private double rate;
    private boolean isCancel = false;


    public CourseVideoDownLoadTask() {

    }

    /**
     * 线程关闭
     */
    public void stopDownload() {
        // Checked only once per chunk, so the download stops after the current read and still
        // returns true.
        isCancel = true;
        Log.i("test", "下载条件>>>>>>>>>" + !isCancel);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(CataLogBean... params) {
        InputStream is = null;
        BufferedRandomAccessFile2 saveFile = null;
        HttpURLConnection connection = null;
        App app = App.getInstance();
        String fileName = null;
        publication = params[0];
        List<CataLogBean> muluList=CourseDownDataManager.initCourseList(app);
        Log.i("info","publication="+publication.toString());
        // An item no longer in the stored course list is deleted instead of downloaded.
        if(muluList!=null){
            if(!muluList.contains(publication)){
                CourseDownDataManager.deleteCourse(app,publication);
                return false;
            }
        }

        try {

            if (!new File(publication.getVideoPath()).exists()) {
                new File(publication.getVideoPath()).mkdirs();
            }
            // getVideoPath() is joined with no separator added, so it must end with one.
            if (publication.getResourceUrl().endsWith("mp4")) {
                fileName = publication.getVideoPath() + "video.mp4";
            } else {
                fileName = publication.getVideoPath() + "radio.mp3";
            }
            fileDownSize = publication.getVideoDownSize();

            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            long fileLength = file.length();
            // The file's own length wins over the stored size, so the range starts where the file ends.
            if (fileLength != fileDownSize) {
                fileDownSize = fileLength;
            }
            URL u = new URL(publication.getResourceUrl());
            Log.i("info", "u=====" + u.toString());
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
            connection.setRequestProperty("RANGE", "bytes=" + fileDownSize + "-");
            saveFile = new BufferedRandomAccessFile2(file, "rwd");
            saveFile.seek(fileLength);

            long contentLength = connection.getContentLength();
            // The ranged response's length is what remains. For example, 4000 stored plus 6000
            // remaining gives 10000 in total and a rate of 0.4. An unknown length (-1, as with
            // chunked transfer) gives no rate: 0, and the download runs to the end of the body.
            long totalLength = fileDownSize + contentLength;

            // A reported length of 0 makes the total no larger than the stored size, and this
            // counts as finished.
            if (contentLength >= 0 && (totalLength <= fileLength || totalLength <= fileDownSize)) {
                publishProgress(100002);
                return true;
            }
            rate = contentLength < 0 ? 0 : (double) fileDownSize / (double) totalLength;
            if (rate >= 1) {
                return true;
            }

            // Only state 0 with 200 or 206 proceeds. Every other case reports 10005 but still
            // returns true.
            if (!(publication.getVideoState() == CataLogBean.DOWNLOADING && (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL))) {
                if (publication.getVideoState() == CataLogBean.DOWNLOADING && connection.getResponseCode() == 416) {
                    Log.e("mouee", "下载失敗：416");
                    publishProgress(10005);
                } else {
                    Log.e("mouee", "下载失敗222：" + publication.getVideoState() + ">>>>>>>>>>>" + connection.getResponseCode());
                    publishProgress(10005);
                }
                return true;
            }

            // 200 means the range was ignored and the whole file comes, so it is written from the start.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fileDownSize = 0;
                totalLength = contentLength;
                saveFile.setLength(0);
            }
            is = connection.getInputStream();
            int b = 0;

            byte[] buff = new byte[1024];
            long intervalTime = System.currentTimeMillis();
            long currentTime = 0l;
            while ((b = is.read(buff)) != -1) {
                if (isCancel) {
                    return true;
                }
                // progress is the share already written before this chunk
                rate = contentLength < 0 ? 0 : (double) fileDownSize / (double) totalLength;
                saveFile.write(buff, 0, b);
                fileDownSize += b;
                currentTime = System.currentTimeMillis();
                // At most one progress broadcast per 500 ms.
                if (currentTime - intervalTime > 500) {
                    intervalTime = System.currentTimeMillis();
                    publishProgress(100001);
                }
            }
            // Completion is sent only when the byte count matches exactly, or at the end of a body
            // of unknown length.
            if (fileDownSize == totalLength || contentLength < 0) {
                rate = 1.0;
                publishProgress(100002);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mouee", "下载失敗。", e);
            publication.setVideoState(CataLogBean.CONNECT_ERROR);
            publishProgress(10005);
        } finally {
            if (saveFile != null) {
                try {
                    saveFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        App app = App.getInstance();
        Integer type = values[0];
        Intent intent = new Intent("action_progress");
        intent.putExtra("type", type);
        intent.putExtra("CourseID", publication.getResourceId());
        // These fields are read when the update runs on the UI thread, so they may already be
        // ahead of the publishProgress call.
        intent.putExtra("currentRate", rate);
        intent.putExtra("fileDownSize", fileDownSize);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);


    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
}
