/*
 * Runs a player screen for the audio book named by the "parentId" extra and drives a bound
 * MusicService with a list of CataLogBean episodes. onCreate reads the extras, sends a reader
 * record, registers a receiver for playback broadcasts and prepares the service connection;
 * onStart then binds. Once connected, the episode list comes from the passed "cataList" when
 * isLocal is set, or else from a directory request, and selectVideo marks the chosen episode and
 * hands the list to the service. A separate detail request fills the title, summary and cover.
 * Broadcasts update the time labels and seek bar, and seek bar drags go back to the binder.
 */
package com.renvavel.fzsw.activity.radio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.middleware.util.LoadingDialog;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoLayoutActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSRadioPlayActivity extends AutoLayoutActivity implements View.OnClickListener {
	/**
	 * Total duration in milliseconds from the last "totaltime" broadcast; the receiver divides the
	 * current time by it to get the seek bar percentage.
	 */
	public double totalTimeInt;
	/**
	 * Current position in milliseconds from the last "curtime" broadcast.
	 */
	public double curTimeInt;
	private ImageView imgTitleBack, imgTitleMore;
	private TextView tvTitle;
	private ImageView imgRadioCover, imgDanMu, imgTiaoJie;
	private SeekBar sbMultimedia;
	private TextView tvMultimediaCurTime, tvMultimediaTotalTime, tvPlayList, tvClock;

	private ImageView imgRadioPlay, imgRadioPre, imgRadioNext, img_radioCoverLitter;
	private TextView tvRadioName, tvRadioAddShelf, tvRadioDes, tvRelativeRecMore, tvMorePinglun;
	private RecyclerView pinglunList;
	private EditText etPinglunContent;
	private TextView tvPinglun;

	/**
	 * Set in onServiceConnected and cleared on disconnect, so every click handler that uses it
	 * checks for null first.
	 */
	public MusicService mService;
	public MusicService.MyBinder myBinder;
	ServiceConnection conn;
	private MusicReceiver musicReceiver;

	/**
	 * The same list object is given to the service in getMusicService and setPlayList, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<CataLogBean> courseBeanList = new ArrayList<CataLogBean>();
	private String parentId;
	private String coverUrl;
	private String title;
	private GoodsBean mGoodsBean;
	/**
	 * True while playback is paused; the play button toggles it, and initView picks the play or
	 * pause icon from it.
	 */
	public boolean isStop = false;
	private String userId;
	/**
	 * When true, the episode list comes from the intent extras instead of the directory request.
	 */
	private boolean isLocal;
	/**
	 * Shelf state from getPublicationIsExist; 0 means the book is not on the shelf, and both 1 and
	 * 2 show the added label.
	 */
	private int pubState = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xs_radio_play_list_layout);
		parentId = getIntent().getStringExtra("parentId");
		title = getIntent().getStringExtra("title");
		coverUrl = getIntent().getStringExtra("coverUrl");
		isLocal = getIntent().getBooleanExtra("isLocal", false);
		// Declared final so the anonymous ServiceConnection can still read them when the service
		// connects later.
		final int position = getIntent().getIntExtra("position", 0);
		final ArrayList<CataLogBean> list = (ArrayList<CataLogBean>) getIntent().getSerializableExtra("cataList");
		userId = new VipUserCache(this).getUserId();
		// The reader record is only sent when both the user id and the book id are present.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(parentId)) {
			addReadList(userId, parentId); //增加阅读记录
		}
		IntentFilter intentFilter = new IntentFilter("broadcast.intent.action.text");
		musicReceiver = new MusicReceiver();
		// Registered before onStart binds the service, so progress broadcasts have a listener;
		// onDestroy unregisters it.
		registerReceiver(musicReceiver, intentFilter);
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				myBinder = (MusicService.MyBinder) service;
				mService = myBinder.getMusicService(XSRadioPlayActivity.this, courseBeanList);
				// Local mode copies the passed list and starts at the passed position; an empty or
				// missing list plays nothing. Otherwise initPlayList fetches the list and starts
				// at index 0.
				if (isLocal) {
					if (null != list && list.size() > 0) {
						courseBeanList.clear();
						courseBeanList.addAll(list);
						selectVideo(courseBeanList.get(position), position);
					}
				} else {
					initPlayList(parentId);
				}
			}
		};
		// Views must exist before loadVideoData, because its callback writes the title, summary
		// and cover into them.
		initView();
		loadVideoData();
	}

	@Override
	protected void setStatusBar() {
	}

	@Override
	protected void initView() {
		imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgTitleMore = (ImageView) findViewById(R.id.img_titleMore);

		imgTitleBack.setOnClickListener(this);
		imgTitleMore.setOnClickListener(this);

		imgRadioCover = (ImageView) findViewById(R.id.img_radioCover);
		imgDanMu = (ImageView) findViewById(R.id.img_danMu);
		imgTiaoJie = (ImageView) findViewById(R.id.img_tiaoJie);
		sbMultimedia = (SeekBar) findViewById(R.id.sb_multimedia);
		tvMultimediaCurTime = (TextView) findViewById(R.id.tv_multimedia_cur_time);
		tvMultimediaTotalTime = (TextView) findViewById(R.id.tv_multimedia_total_time);
		tvPlayList = (TextView) findViewById(R.id.tv_playList);
		tvClock = (TextView) findViewById(R.id.tv_clock);

		imgRadioPlay = (ImageView) findViewById(R.id.img_radioPlay);
		imgRadioPre = (ImageView) findViewById(R.id.img_radioPre);
		imgRadioNext = (ImageView) findViewById(R.id.img_radioNext);
		img_radioCoverLitter = (ImageView) findViewById(R.id.img_radioCoverLitter);
		tvRadioName = (TextView) findViewById(R.id.tv_radioName);
		tvRadioAddShelf = (TextView) findViewById(R.id.tv_radioAddShelf);
		tvRadioDes = (TextView) findViewById(R.id.tv_radioDes);
		tvRelativeRecMore = (TextView) findViewById(R.id.tv_relativeRecMore);
		tvMorePinglun = (TextView) findViewById(R.id.tv_morePinglun);
		pinglunList = (RecyclerView) findViewById(R.id.rc_pinglunList);
		tvPinglun = (TextView) findViewById(R.id.tv_pinglun);
		etPinglunContent = (EditText) findViewById(R.id.et_pinglunContent);

		imgRadioPlay.setOnClickListener(this);
		imgRadioPre.setOnClickListener(this);
		imgRadioNext.setOnClickListener(this);
		tvPlayList.setOnClickListener(this);
		tvRadioAddShelf.setOnClickListener(this);

		// Looks up whether this book is already on the shelf so the add button starts disabled
		// when it is.
		pubState = ShenJiDataManager.getPublicationIsExist(this, parentId);
		if (pubState == 1) {
			tvRadioAddShelf.setText("已添加书架");
			tvRadioAddShelf.setClickable(false);
		} else if (pubState == 2) {
			tvRadioAddShelf.setText("已添加书架");
			tvRadioAddShelf.setClickable(false);
		}
		if (isStop) {
			imgRadioPlay.setImageResource(R.drawable.icon_btn_play);
		} else {
			imgRadioPlay.setImageResource(R.drawable.icon_btn_pause);
		}

		if (!TextUtils.isEmpty(title)) {
			tvRadioName.setText(title);
			tvTitle.setText(title);
		}
		if (!TextUtils.isEmpty(coverUrl)) {
			Glide.with(this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(imgRadioCover);
			Glide.with(this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(img_radioCoverLitter);
		}
		// A maximum of 100 makes progress a percentage: the receiver writes percentages, and
		// seekTo receives the dragged value in the range 0 to 100.
		sbMultimedia.setMax(100);
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_titleBack: //返回
				finish();
				break;
			case R.id.tv_playList: //播放列表
				Intent intent1 = new Intent(this, RadioPlayListActivity.class);
				intent1.putExtra("parentId", parentId);
				intent1.putExtra("title", title);
				if (isLocal) {
					intent1.putExtra("cataList", courseBeanList);
				}
				startActivityForResult(intent1, 121);
				break;
			case R.id.img_radioPlay: //播放暂停切换
				if (mService == null)
					break;
				// The icon shows the action the next tap will perform, and isStop is flipped only
				// after the service call.
				if (isStop) {
					mService.reStart();
					imgRadioPlay.setImageResource(R.drawable.icon_btn_pause);
				} else {
					mService.pause();
					imgRadioPlay.setImageResource(R.drawable.icon_btn_play);
				}
				isStop = !isStop;
				break;
			case R.id.img_radioPre: //上一首
				if (mService != null)
					mService.playPre();
				break;
			case R.id.img_radioNext: //下一首
				if (mService != null)
					mService.playNext();
				break;
			case R.id.tv_radioAddShelf: { //添加书架
				// mGoodsBean is set only after loadVideoData succeeds, so tapping before the
				// detail arrives shows an error toast.
				if (null != mGoodsBean) {
					// The shelf state is read again at tap time so the book is only inserted when
					// it is still absent; state 2 is set on the bean before it is stored.
					pubState = ShenJiDataManager.getPublicationIsExist(this, parentId);
					if (pubState == 0) { //书架上不存在该绘本
						mGoodsBean.state = 2;
						ShenJiDataManager.createNewPublication(this, mGoodsBean);
					}
					tvRadioAddShelf.setText("已添加书架");
					tvRadioAddShelf.setClickable(false);
				} else {
					Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	private void setListener() {
		sbMultimedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress from the receiver also triggers this callback with fromUser false;
				// the check keeps those updates from being sent back as seeks.
				if (fromUser && myBinder != null) {
					myBinder.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, MusicService.class);
		intent.setAction("com.intent.musicplayer.MusicService");
		// Binds through the application context, matching the unbindService call in onDestroy.
		getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(musicReceiver);
		getApplicationContext().unbindService(conn);
	}

	/**
	 * Formats milliseconds as minutes and seconds through a Date, e.g. 125000 becomes "02:05".
	 */
	private String transferMilliToTime(int millisecond) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
		return simpleDateFormat.format(new Date(millisecond));
	}

	/**
	 * 获取收听详情
	 */
	private void loadVideoData() {
		// The device IMEI is sent as the macId parameter of the detail request.
		String imei = SystemUtils.getIMEI(mContext);
		String url = String.format("http://api.radio.example/api/listFont/bookDetail?bookId=%s&macId=%s", parentId, imei);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.i("info", "error=" + e.toString());
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int returnCode = jsonObject.optInt("code");
					if (returnCode == 200) {
						JSONObject data = jsonObject.optJSONObject("data");
						// A missing data object leaves bookInfo null, so none of the fields or
						// views change.
						GoodsBean bookInfo = data == null ? null : JSON.parseObject(data.toString(), GoodsBean.class);
						if (null != bookInfo) {
							mGoodsBean = bookInfo;
							title = bookInfo.getName();
							coverUrl = bookInfo.getCoverImg();
							String summary = bookInfo.getSummary();
							if (!TextUtils.isEmpty(title)) {
								tvRadioName.setText(title);
								tvTitle.setText(title);
							}
							if (!StringUtils.isEmpty(summary)) {
								tvRadioDes.setText(summary);
							}
							// Skips image loading when the response arrives after the activity has
							// been destroyed.
							if (!TextUtils.isEmpty(coverUrl) && !isDestroyed()) {
								Glide.with(XSRadioPlayActivity.this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(imgRadioCover);
								Glide.with(XSRadioPlayActivity.this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(img_radioCoverLitter);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取播放列表
	 *
	 * @param bookId 图书id
	 */
	private void initPlayList(String bookId) {
		String sysType = "0";
		// Only the first page is requested: start 0 with 20 entries.
		String url = String.format("http://api.radio.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20", bookId, sysType);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				// The loading dialog opened here is closed in both onError and onResponse.
				LoadingDialog.isLoading(mContext);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LoadingDialog.finishLoading();
			}

			@Override
			public void onResponse(String response, int id) {
				LoadingDialog.finishLoading();
				if (!StringUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int returnCode = jsonObject.optInt("code");
						if (returnCode == 200) {
							JSONArray data = jsonObject.optJSONArray("data");
							if (null != data) {
								List<CataLogBean> cataList = JSON.parseArray(data.toString(), CataLogBean.class);
								if (null != cataList && cataList.size() > 0) {
									// Entries are appended to whatever the list already holds.
									courseBeanList.addAll(cataList);
								}
							}
							// Playback starts from the first entry once the list has content.
							if (courseBeanList.size() > 0 && null != courseBeanList.get(0)) {
								selectVideo(courseBeanList.get(0), 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 播放指定的视频
	 *
	 * @param courseBean
	 */
	private void selectVideo(CataLogBean courseBean, int position) {
		int courseBeanListSize = courseBeanList.size();
		// Marks the selected entry "0" and every other entry "1"; for position 2 in four entries
		// the statuses become 1, 1, 0, 1.
		for (int i = 0; i < courseBeanListSize; i++) {
			if (i == position) {
				courseBeanList.get(position).setCoursePlayStatus("0");
			} else {
				courseBeanList.get(i).setCoursePlayStatus("1");
			}
		}
		// Cover, book id and the whole list with the start index go to the service; the play count
		// is then reported for the chosen entry's resource id.
		mService.setIconUrl(coverUrl);
		mService.setRadioId(parentId);
		mService.setPlayList(courseBeanList, position);
		addSelectionPlay(courseBeanList.get(position).getResourceId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 121) {
			// Index picked on the list screen, defaulting to 0 when the extra is absent.
			int courseBeanP = data.getIntExtra("courseBeanP", 0);
			selectVideo(courseBeanList.get(courseBeanP), courseBeanP);
		}
	}

	/**
	 * 累计播放量增加
	 */
	private static void addSelectionPlay(String mediaId) {
		// Reports one play for the media id; both callbacks ignore the outcome.
		String url = String.format("http://api.radio.example//api/listFont/addbookNovel?mediaId=%s", mediaId);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {

			}

			@Override
			public void onResponse(String response, int id) {
			}
		});
	}

	/**
	 * 增加阅读记录
	 *
	 * @param tyId   用户id
	 * @param bookId 图书id
	 */
	private static void addReadList(String tyId, String bookId) {
		String url = String.format("http://api.radio.example/api/listFont/addBookReader?userId=%s&bookId=%s", tyId, bookId);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				// The reader-record response is only logged.
				Log.i("info", "AddReadListURL=" + response);
			}

			@Override
			public void onError(Call call, Exception e, int id) {

			}
		});
	}

	class MusicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries one kind of value, checked in the order curtime, totaltime,
			// name, and a value of 0 counts as absent. Example: curtime 30000 with a total of
			// 120000 gives a rate of 25, so the bar shows 25.
			if (intent.getIntExtra("curtime", 0) != 0) { //获取播放进度
				double rate;
				curTimeInt = intent.getIntExtra("curtime", 0);
				tvMultimediaCurTime.setText(transferMilliToTime((int) curTimeInt));
				rate = (curTimeInt / totalTimeInt) * 100d;
				sbMultimedia.setProgress((int) Math.floor(rate));
			} else if (intent.getIntExtra("totaltime", 0) != 0) { //获取播放总时长
				totalTimeInt = intent.getIntExtra("totaltime", 0);
				tvMultimediaTotalTime.setText(transferMilliToTime((int) totalTimeInt));
			} else if (!TextUtils.isEmpty(intent.getStringExtra("name"))) { //获取当前播放课程名
				String courseName = intent.getStringExtra("name");
				if (!TextUtils.isEmpty(courseName)) {
					tvRadioName.setText(courseName);
					tvTitle.setText(courseName);
				}
			}
		}
	}
}
