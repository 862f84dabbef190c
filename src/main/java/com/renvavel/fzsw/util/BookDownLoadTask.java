/*
 * Downloads a book's zip archive on a background thread and unpacks it into that book's folder. If
 * part of the file is already on disk, it asks the server for the remaining bytes with a Range
 * header and continues from there. Progress goes out through publishProgress codes: 100001 for
 * progress, 100002 when done and 100003 on failure. onProgressUpdate turns each code into an
 * "action_progress" broadcast that carries the shared book and rate fields, and on 100002 it also
 * saves the book as downloaded. A nested executor runs queued runnables one at a time on
 * AsyncTask's thread pool.
 */
package com.renvavel.fzsw.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.mouee.common.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class BookDownLoadTask extends AsyncTask<GoodsBean, Integer, Boolean>
{
	private Activity mActivity;
	/**
	 * Assigned at the start of doInBackground and read by onProgressUpdate, so no progress may be
	 * published before that assignment.
	 */
	private GoodsBean book;
	/**
	 * Fraction of the archive on disk. It is written on the worker thread and read on the UI
	 * thread each time an update is broadcast.
	 */
	private double rate;//总进度
	public BookDownLoadTask(Activity mActivity)
	{
		this.mActivity=mActivity;

	}

	@Override
	protected Boolean doInBackground(GoodsBean... params) {


		// Only the first parameter is used.
		book=params[0];
		GoodsBean bookBean=params[0];
		Log.d("info","BookDownLoadTask  book id is "+bookBean.getId());
		HttpURLConnection conn = null;
		RandomAccessFile threadfile = null;

		try {
			String target_directory=AppConfig.getInstance().PATH_APP_BOOK+"/"+bookBean.getId();

			if(!new File(target_directory).exists())
			{
				new File(target_directory).mkdirs();
			}
			// The archive lives in the same per-book folder it is later unpacked into.
			String file_path=AppConfig.getInstance().PATH_APP_BOOK+"/"+bookBean.getId()+"/book.zip";
			File threadfileitem = new File(file_path);
			if(!threadfileitem.exists())
				threadfileitem.createNewFile();
			Log.e("info", "下载====" + file_path);

			// The existing length is the resume offset. A freshly created, empty file gives 0, so
			// the request asks for bytes=0-.
			long downedfilelength = threadfileitem.length();
			URL url = new URL(bookBean.getFileUrl());
			Log.e("info", "下载==" + bookBean.getFileUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
			conn.setRequestProperty("RANGE", "bytes=" + downedfilelength + "-");// 设置获取实体数据的范围
			// Mode "rwd" writes file content through to storage on every write call.
			threadfile = new RandomAccessFile(threadfileitem, "rwd"); // 设置文件内容可被改写
			threadfile.seek(downedfilelength);// 跳过已经下载过得字节
			int length = conn.getContentLength();
			long tmpSize = threadfileitem.length();
			// Content length is only what remains after the range, so the total is the existing
			// bytes plus the remaining bytes. For example, 300 bytes on disk and 700 remaining
			// gives 300/1000 = 0.3. An unknown length (-1) gives no rate: 0.
			rate = length < 0 ? 0 : (tmpSize * 1.0 / (downedfilelength + length));
			publishProgress(100001);
			// NaN (an empty file, and nothing to come) counts as finished and returns before the
			// response code is read.
			if (!(rate <= 1)) { //已经标记为完全下载
				return true;
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				// 200 means the range was ignored and the whole file comes, so it is written from the start.
				if (code == HttpURLConnection.HTTP_OK) {
					downedfilelength = 0;
					threadfile.setLength(0);
				}
				InputStream input = conn.getInputStream();
				byte[] buffer = new byte[512];
				int length1 = 0;
				double pro=0;
				while ((length1 = input.read(buffer, 0, buffer.length)) != -1) {
					threadfile.write(buffer, 0, length1);
					// The rate is recomputed from the file's length on disk after each 512-byte
					// chunk.
					tmpSize = threadfileitem.length();

					rate = length < 0 ? 0 : (tmpSize * 1.0 / (downedfilelength + length));
					// An update is published only when the rate has risen by more than 0.01 since
					// the last published value. For example, after 0.30 the next one waits until
					// the rate passes 0.31.
					if(rate>pro+0.01)
					{
						pro=rate;

						publishProgress(100001);

					}


				}//解压数据包

				String tarpath=AppConfig.getInstance().PATH_APP_BOOK+"/"+book.getId()+"/";
				boolean is_unzipped=false;
				// A throwing unzip gets one retry. An exception from the retry reaches the outer
				// catch and reports failure.
				try {
					is_unzipped=ZipUtil.unZipFile2(file_path,tarpath, book.getId());
				}catch (Exception error)
				{
					Log.i("unzip","error="+error.getMessage());
					is_unzipped=ZipUtil.unZipFile2(file_path,tarpath, book.getId());
				}

				// Success sends one more 100001 with the final rate, then 100002; a zip that did not
				// unpack reports 100003.
				if(is_unzipped)
				{
					publishProgress(100001);
					publishProgress(100002);//通知完成
				}else
				{
					publishProgress(100003);
					return false;
				}
				return true;
			}else{
				publishProgress(100003);
				return false;
			}

		} catch (final Exception e) {
			Log.e("info", "下载失敗。", e);
			// Failure is broadcast only while the book's state is DOWNLOADING.
			if(bookBean!=null) {
				if(bookBean.state==GoodsBean.DOWNLOADING)
				 publishProgress(100003);
			}
			return false;
		} finally {
			// Runs on every path, including the early return for an already complete file.
			if (threadfile != null) {
				try {
					threadfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null)
				conn.disconnect();
		}

	}
	@Override
	protected void onProgressUpdate(Integer[] type) {
		int progress_type=type[0];

		Intent videoup=new Intent("action_progress");
		videoup.putExtra("type",progress_type);
		videoup.putExtra("bookID",book.getId());
		videoup.putExtra("currentRate",rate);
		videoup.putExtra("bookType",book.getBookType());
		mActivity.sendBroadcast(videoup);
		// The stored state becomes 1 once the book is unpacked.
		if(100002==progress_type)//更新数据为下载完成状态
		{

			ShenJiDataManager.updatePublicationState(mActivity, book.getId(), GoodsBean.DOWNLOAD_SUCCESS);
		}

	}

	@Override
	protected void onPostExecute(final Boolean success) {

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		Runnable mActive;

		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}

}
