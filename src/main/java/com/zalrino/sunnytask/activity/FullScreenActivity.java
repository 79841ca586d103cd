/*
 * Plays a video from the launch intent's path in a full-screen Vitamio VideoView, with a
 * tap-toggled controller, a seek bar scaled to 0–1000 and an optional download of the same file.
 * initView reads the extras and binds the views. onResume calls initDate, which sets the URI and
 * installs the listeners. onPrepared then seeks, starts playback, begins the once-a-second
 * progress messages on mHandler and starts a Timer whose ticks let mHandler spot a stalled
 * position and reload. myVideoPosition is shared: progress ticks, onPause, completion and the
 * stall check write it, and resumes and reloads read it. gotoBack hands position and watch-time
 * figures back through setResult.
 */
package com.zalrino.sunnytask.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.fragment.BaseFragment;
import com.zalrino.sunnytask.utils.ScreenUtil;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.ProgressButton;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放页面
 */
public class FullScreenActivity extends BaseActivity implements View.OnClickListener ,SeekBar.OnSeekBarChangeListener {
	/**
	 * 标签
	 */
	private static final String TAG = "DubVideoViewLandActivity";

	private VideoView vv_play;// 视频播放控件
	/**
	 * Resume point in ms. It is -1 until initView copies the "time" extra, and onResume only
	 * rebuilds the player while it is zero or more.
	 */
	private int myVideoPosition = -1;
	private RelativeLayout backLayout,downLayout;// 返回按钮
	private PercentRelativeLayout head_layout,mediacontroller_layout;// 控制顶部线
	private Button mediacontroller_play_pause;// 播放/暂停按钮
	private TextView mediacontroller_time_total;// 总时间
	private TextView mediacontroller_time_current;// 播放时间
	private ImageView mediacontroller_full,imgPlay;// 全屏按钮
	private SeekBar seekBar;// 播放进度条
	/**
	 * Position read on the previous watchdog tick; an equal reading on the next tick counts as no
	 * progress.
	 */
	private int old_duration;
	/**
	 * Set when a tap shows the controller; hide() changes views only while it is true.
	 */
	private boolean mShowing;
	/**
	 * True while the user drags the seek bar; it stops setProgress from writing the bar and stops
	 * the progress ticks from rescheduling.
	 */
	private boolean mDragging;
	private ProgressButton downPro;
	private TextView home_search;

	/**
	 * mHandler message codes: delayed controller hide, once-a-second seek bar refresh, and the
	 * watchdog tick posted by the timer.
	 */
	private static final int HIDE_MEDIA_CONTROLLER = 1;
	private static final int CHANGE_SEKKBAR_PROGRESS = 2;
	private static final int CHANGE_UPDATE_PLAY_STATUS = 3;

	private String path;
	private String name;
	private Intent intent;
	private ProgressBar pb_dub_story;
	int mVideoWidth;
	int mVideoHeight;
	/**
	 * Starting position from the intent, subtracted from spendTime to report useTime.
	 */
	private int startTime = 0;
	/**
	 * Replaced in initView by the last segment of path; it names the downloaded file.
	 */
	private String fileName = "test.mp4";
	/**
	 * currentTime plus the current position, refreshed on each progress tick.
	 */
	private int spendTime = 0;
	/**
	 * Sum of the durations of finished plays, grown by one duration per completion.
	 */
	private int currentTime = 0;
	/**
	 * When true, completion rewinds and plays again instead of stopping.
	 */
	private boolean isAgain = false;
	/**
	 * When true, the seek bar is disabled and has no listener.
	 */
	private boolean checkBar = false;
	/**
	 * Portrait mode: forces portrait orientation, shows the download button and resizes the video
	 * height once prepared.
	 */
	private boolean isCheck;
	/**
	 * Wall-clock ms of the first stalled reading; 0 means no stall is being timed.
	 */
	private long oldTime = 0;
	private boolean isPlayAgain = false;
	/**
	 * Width-to-height ratio of the video, set in onPrepared; for 1280×720 it is about 1.78.
	 */
	float scale;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * True while a download reports progress; while set, taps and hide() leave head_layout as it
	 * is.
	 */
	private boolean isDown;
	/**
	 * Number of completions; gotoBack reports it minus one.
	 */
	private int playNum = 0;

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 全屏显示//屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, which is why all window setup
		// precedes the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.vedio_view);
		// Only binds views and reads extras; the player is built later in onResume.
		initView();
	}

	/**
	 * Left empty; all setup happens in onCreate and initView.
	 */
	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void loadData() {

	}

	/**
	 * Points vv_play at path and installs the buffering, touch, completion, error and prepared
	 * listeners; playback itself starts in onPrepared. playIndex is the seek target in ms, and 0
	 * means use myVideoPosition instead. Error and watchdog reloads call it again to rebuild the
	 * player.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initDate(int playIndex) {
		if (vv_play != null) {
			vv_play.setPlayType(2);
			vv_play.setVideoURI(Uri.parse(path));
			Log.e("HH", "PST " + path);
			vv_play.requestFocus();
			try {
				vv_play.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what,
							int extra) {
						// The spinner shows on buffering start and hides on any other info code,
						// buffering end included.
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							pb_dub_story.setVisibility(View.VISIBLE);
						} else {
							pb_dub_story.setVisibility(View.GONE);
						}
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 设置触摸监听器
			vv_play.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A tap toggles the controller. Showing it queues a hide 2000 ms later, and
					// hiding it by hand cancels that pending hide. Returning false leaves the
					// event unconsumed.
					if (mediacontroller_layout.getVisibility() == View.GONE) {
						mediacontroller_layout.setVisibility(View.VISIBLE);
						if(!isDown)
							head_layout.setVisibility(View.VISIBLE);
						mShowing = true;
						if (vv_play != null) {
							mediacontroller_play_pause.setVisibility(View.VISIBLE);
						}
						Message msg = mHandler.obtainMessage(HIDE_MEDIA_CONTROLLER);
						mHandler.sendMessageDelayed(msg, 2000);
					}else if (mediacontroller_layout.getVisibility() == View.VISIBLE) {
						mediacontroller_layout.setVisibility(View.GONE);
						if(!isDown)
							head_layout.setVisibility(View.GONE);
						if (vv_play != null) {
							if (vv_play.isPlaying()) {
								mediacontroller_play_pause.setVisibility(View.GONE);
							} else{
								mediacontroller_play_pause.setVisibility(View.VISIBLE);
							}
						}
						mShowing = false;
						if(mHandler.hasMessages(HIDE_MEDIA_CONTROLLER)){
							mHandler.removeMessages(HIDE_MEDIA_CONTROLLER);
						}
					}
					return false;
				}
			});

			vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each completion adds the clip length to currentTime so spendTime keeps
					// growing across loops; a 30 000 ms clip finishing twice gives currentTime 60
					// 000.
					playNum = playNum + 1;
					currentTime = (int) (currentTime + mp.getDuration());
					// Without looping, ticks stop and myVideoPosition is set to the end so a later
					// resume starts there. With looping, the clip rewinds, the bar resets and
					// playback restarts.
					if (!isAgain) {
						if (mHandler != null) {
							if (mHandler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
								mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
							}
						}
						myVideoPosition = (int) mp.getDuration();
						mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
						mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
					} else {
						mp.seekTo(0);
						seekBar.setProgress(0);
						mp.start();
					}
				}
			});
			vv_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// The listener returns true, so the error counts as handled. The player is
					// rebuilt once at the last saved position, and the watchdog is stopped until
					// onPrepared starts it again. If that reload fails as well before it plays,
					// playback stops and the user is told.
					vv_play.stopPlayback();
					destoryTimer();
					if (isPlayAgain) {
						pb_dub_story.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "视频加载失败", Toast.LENGTH_SHORT).show();
						return true;
					}
					isPlayAgain = true;
					initDate(myVideoPosition);
					return true;
				}
			});

			vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// 获得视频大小
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();

					scale = (float) mVideoWidth / mVideoHeight;

					pb_dub_story.setVisibility(View.GONE);
					mediacontroller_time_total.setText(StringHelper.stringForTime((int) vv_play.getDuration()));
					if (isCheck) {
						// Portrait height keeps the video's aspect against screenHeight: a
						// 1280×720 video with screenHeight 1920 gets 720*1920/1280 = 1080 px,
						// centred.
						int videoHeight = mVideoHeight * screenHeight / mVideoWidth;
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						vv_play.setLayoutParams(params);
					}
					// Progress is in thousandths of the duration; setProgress and the seek
					// listeners convert with the same factor.
					seekBar.setMax(1000);
					mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);

					mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);

					// playIndex 0 falls back to the saved resume point.
					if (playIndex == 0) {
						mp.seekTo(myVideoPosition);
					} else {
						mp.seekTo(playIndex);
					}
					mp.start();
					// Clearing oldTime and isPlayAgain gives the restarted watchdog a fresh stall
					// clock and allows one more reload after a later failure.
					oldTime = 0;
					isPlayAgain = false;
					initTimer();
				}
			});
		}
	}

	/**
	 * Reads the launch extras and binds the controller views. If LibsChecker.checkVitamioLibs
	 * returns false it stops before any of this, leaving vv_play null, so onResume does nothing.
	 */
	private void initView() {
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		intent = getIntent();
		isCheck = intent.getBooleanExtra("isCheck", false);
		// Both the resume point and startTime take the "time" extra, defaulting to 0.
		myVideoPosition = intent.getIntExtra("time", 0);
		startTime = intent.getIntExtra("time", 0);
		path = intent.getStringExtra("path");
		checkBar = intent.getBooleanExtra("checkBar", false);
		isAgain = intent.getBooleanExtra("isAgain", false);
		ScreenUtil.init(this);
		screenWidth = ScreenUtil.screenWidth;
		screenHeight = ScreenUtil.screenHeight;
		// Needs the path extra. ".../clips/a.mp4" gives "a.mp4"; a path with no '/' is used whole,
		// since lastIndexOf returns -1.
		fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);

		downLayout = (RelativeLayout) findViewById(R.id.downLayout);
		downLayout.setOnClickListener(this);
		if (isCheck) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 翻转为竖屏
			}
			downLayout.setVisibility(View.VISIBLE);

		}

		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPlay.setOnClickListener(this);

		// The play/pause button and the time labels use ids from Vitamio's resources, not the
		// app's.
		mediacontroller_play_pause = (Button) findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause);
		mediacontroller_play_pause.setOnClickListener(this);

		mediacontroller_full = (ImageView) findViewById(R.id.mediacontroller_full);
		mediacontroller_full.setOnClickListener(this);
		mediacontroller_full.setImageResource(R.drawable.dub_mediacontroller_full);

		seekBar = (SeekBar) findViewById(R.id.seekBar);// 播放进度条
		pb_dub_story = (ProgressBar) findViewById(R.id.pb_dub_story);// 播放进度
		home_search = (TextView) findViewById(R.id.home_search);
		head_layout = (PercentRelativeLayout) findViewById(R.id.head_layout);// 标题区域
		vv_play = (VideoView) findViewById(R.id.vv_dub_play);

		mediacontroller_time_total = (TextView) findViewById(io.vov.vitamio.R.id.mediacontroller_time_total);
		mediacontroller_time_current = (TextView) findViewById(io.vov.vitamio.R.id.mediacontroller_time_current);

		mediacontroller_layout = (PercentRelativeLayout) findViewById(R.id.mediacontroller_bottom_layout);

		// With checkBar the bar still moves with playback but cannot be dragged.
		if (checkBar) {
			seekBar.setEnabled(false);
			seekBar.setOnSeekBarChangeListener(null);
		} else {
			seekBar.setEnabled(true);
			seekBar.setOnSeekBarChangeListener(this);
		}

		// A maximum of 100 matches the percentages computed in the download callbacks.
		downPro = (ProgressButton) findViewById(R.id.downPro);
		downPro.setOnClickListener(this);
		// 设置上限
		downPro.setMax(100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area and the full-screen icon both leave through gotoBack, so the result intent
		// is always set.
		case R.id.backLayout:
		case R.id.mediacontroller_full:
			gotoBack();
			break;
		case io.vov.vitamio.R.id.mediacontroller_play_pause:

			// Pausing stops the progress ticks and resuming restarts them, keeping the bar still
			// while paused.
			if (vv_play != null) {
				if (vv_play.isPlaying()) {
					vv_play.pause();
					mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
					mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
					mediacontroller_play_pause.setVisibility(View.VISIBLE);
					imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_play);
				} else {
					vv_play.start();
					mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
					imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
					mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
					mediacontroller_play_pause.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(getApplicationContext(), "视频加载中", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.downLayout:
		case R.id.downPro:
			// Creates the download folder if needed and skips the download when a file with this
			// name is already there.
			if (!new File(BaseFragment.fileDownPath).exists()) {
				new File(BaseFragment.fileDownPath).mkdirs();
			}
			if (new File(BaseFragment.fileDownPath + "/" + fileName).exists()) {
				Toast_Util.ToastMsg(this, "视频已存在", Toast.LENGTH_SHORT);
				return;
			}
			downMp4(path, BaseFragment.fileDownPath + "/" + fileName);
			Toast_Util.ToastMsg(this, "已添加下载任务", Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back is routed to gotoBack so the caller gets the position and time extras; other keys
		// get default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			gotoBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, keyEvent);
		}
		return handled;
	};

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onResume() {
		// onPause stopped the player, so each resume rebuilds it at the saved position.
		if (vv_play != null) {
			if (myVideoPosition >= 0) {
				initDate(myVideoPosition);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (vv_play != null) {
			// Saves the position before stopping, because stopPlayback ends the session that holds
			// it.
			myVideoPosition = (int) vv_play.getCurrentPosition();
			vv_play.stopPlayback();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (vv_play != null) {
			vv_play.stopPlayback();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the player and the timer and drops all three pending message types, so no queued
		// callback touches views after destruction.
		if (vv_play != null) {
			vv_play.stopPlayback();
		}
		destoryTimer();
		if (mHandler != null) {
			if (mHandler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
				mHandler.removeMessages(HIDE_MEDIA_CONTROLLER);
			}
			if (mHandler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
				mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
			}
			if (mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
				mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
			}
		}
		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_MEDIA_CONTROLLER:
				hide();
				break;

			case CHANGE_SEKKBAR_PROGRESS:
				// The next refresh lines up with the next whole second: at position 12 340 the
				// delay is 1000 − 340 = 660 ms. Ticks stop rescheduling while dragging or not
				// playing.
				int pos = setProgress();
				if (!mDragging && vv_play.isPlaying()) {
					msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;

			case CHANGE_UPDATE_PLAY_STATUS:
				// 播放位置停滞超过10秒则重新加载视频
				int duration = (int) vv_play.getCurrentPosition();

				// The timer posts this once a second. oldTime records the first reading that found
				// the position unchanged while playing. It is cleared in onPrepared and whenever the
				// position moves. More than 10 s after that first reading, the player is rebuilt at
				// the current position.
				if (old_duration == duration) {
					if (vv_play.isPlaying()) {
						if (oldTime == 0) {
							oldTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - oldTime > 10 * 1000) {
							// isPlayAgain allows only one reload until onPrepared resets it, so
							// the ticks that arrive before destoryTimer takes effect do not stack
							// reloads.
							if (!isPlayAgain) {
								isPlayAgain = true;
								destoryTimer();
								myVideoPosition = (int) vv_play.getCurrentPosition();
								vv_play.pause();
								vv_play.stopPlayback();
								initDate(myVideoPosition);
							}
						}
					}
				} else {
					oldTime = 0;
				}
				// Stored on every tick so the next tick compares against this reading.
				old_duration = duration;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps bar progress to ms: duration 200 000 and progress 250 give 50 000. It runs for
		// tick-driven updates too, not only drags.
		long duration = vv_play.getDuration();
		long newposition = (duration * progress) / 1000L;
		mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing and stopping ticks keeps playback from moving the thumb while the user drags.
		mDragging = true;
		mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
		if (vv_play != null && vv_play.isPlaying()) {
			vv_play.pause();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Restarts playback if paused, seeks to the chosen per-mille point and resumes the ticks.
		mDragging = false;
		int progress = seekBar.getProgress();
		long duration = vv_play.getDuration();
		if (vv_play != null) {
			if (!vv_play.isPlaying()) {
				vv_play.start();
			}
			long newposition = (duration * progress) / 1000L;
			vv_play.seekTo((int) newposition);
		}
		mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
	}

	/**
	 * Called by the delayed hide message. If a tap already hid the controller, mShowing is false
	 * and nothing changes.
	 */
	public void hide() {
		if (mShowing) {
			mediacontroller_layout.setVisibility(View.GONE);
			if(!isDown)
				head_layout.setVisibility(View.GONE);
			if (vv_play != null) {
				if (vv_play.isPlaying()) {
					mediacontroller_play_pause.setVisibility(View.GONE);
				} else {
					mediacontroller_play_pause.setVisibility(View.VISIBLE);
				}
			}
		}
		mShowing = false;
	}

	/**
	 * Returns the current position in ms, or 0 while dragging or with no player. Position 30 000
	 * of 120 000 sets progress 250. A zero duration skips the bar update to avoid dividing by
	 * zero. It also refreshes spendTime and myVideoPosition.
	 */
	private int setProgress() {
		int position = 0;
		if (vv_play == null || mDragging) {
			return position;
		}
		position = (int) vv_play.getCurrentPosition();
		int duration = (int) vv_play.getDuration();
		if (seekBar != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
		}
		spendTime = currentTime + position;
		myVideoPosition = position;
		if (mediacontroller_time_current != null) {
			mediacontroller_time_current.setText(StringHelper.stringForTime(position));
		}
		return position;
	}

	/**
	 * Stops playback and returns extras. Starting at 10 000 with no completions and leaving at 40
	 * 000 gives time 40 000, spendTime 40 000, useTime 30 000 and playNum −1.
	 */
	public void gotoBack() {
		Intent intent = new Intent();
		if (vv_play != null) {
			if (vv_play.isPlaying()) {
				myVideoPosition = (int) vv_play.getCurrentPosition();
				vv_play.pause();
			}
			vv_play.stopPlayback();
		}
		intent.putExtra("time", myVideoPosition);
		intent.putExtra("spendTime", spendTime);
		intent.putExtra("playNum", (playNum - 1));
		intent.putExtra("useTime", (spendTime - startTime));
		setResult(Activity.RESULT_OK, intent);
		finish();
		CheckActivityOut();
	}

	/**
	 * Timer driving the watchdog; initTimer replaces it and destoryTimer clears it.
	 */
	private Timer timer;

	private TimerTask task;

	/**
	 * Cancels any previous timer, task and queued tick so only one watchdog runs, then posts a
	 * tick at once and every 1000 ms. The task runs on the timer's thread and only posts to
	 * mHandler.
	 */
	private void initTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
			mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(CHANGE_UPDATE_PLAY_STATUS);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Same teardown as initTimer without starting a new one; error and reload paths call it before
	 * rebuilding.
	 */
	private void destoryTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (mHandler != null) {
			if (mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
				mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
			}
		}
	}
	
	/**
	 * Starts a FileDownloader task from urlPath to savePath without requiring Wi-Fi. Its callbacks
	 * show percent progress on downPro and as the seek bar's secondary progress.
	 */
	private void downMp4(String urlPath, final String savePath) {
		FileDownloader.getImpl().create(urlPath).setWifiRequired(false).setPath(savePath)
          .setListener(new FileDownloadListener() {

           @Override
           protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        	   // Percent of bytes received: 5 242 880 of 10 485 760 gives 50.
        	   int downprogress = (int) ((double) soFarBytes / (double) totalBytes * 100);
			   downPro.setVisibility(View.VISIBLE);
			   downPro.setProgress(downprogress);
			   if(seekBar != null)
                   seekBar.setSecondaryProgress(downprogress);
           }

           @Override
           protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        	   // Set so taps stop toggling head_layout while the download runs.
        	   isDown=true;
        	   int downprogress = (int) ((double) soFarBytes / (double) totalBytes * 100);
			   downPro.setVisibility(View.VISIBLE);
			   downPro.setProgress(downprogress);
			   if(seekBar != null)
                   seekBar.setSecondaryProgress(downprogress);
           }

           @Override
           protected void blockComplete(BaseDownloadTask task) {
            Elog(TAG, "blockComplete = " );
            isDown = false;
            // blockComplete runs on the downloader's thread; the views change on the main thread.
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  downPro.setProgress(0);
                  head_layout.setVisibility(View.GONE);
               }
            });
               // Asks the media scanner to index the saved file so it shows in the gallery.
               sendBroadcast(
                       new Intent(
                               Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                       Uri.parse("file://" + new File(
                                               (savePath))))
               );
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // Skips the toast if the activity was destroyed before this ran.
                  if (!isDestroyed()) {
                     Toast_Util.ToastMsg(FullScreenActivity.this, "已保存到相册"+fileName, Toast.LENGTH_SHORT);
                  }
               }
            });
           }

           @Override
           protected void completed(BaseDownloadTask task) {
            // Clears the flag so taps show and hide head_layout again.
            isDown = false;
           }

           @Override
           protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Elog(TAG, "pause ==>"+ (int) task.getStatus());
           }

           @Override
           protected void error(BaseDownloadTask task, Throwable e) {
            // Logs the task's recorded cause and the Throwable passed in, then clears isDown.
            Elog(TAG, "error = " + task.getErrorCause().getMessage());
            Elog(TAG, "error = " + e);
            isDown = false;
           }

           @Override
           protected void warn(BaseDownloadTask task) {
            // warn (the same task is already running) has no error cause to read.
            Elog(TAG, "warn = " + task.getErrorCause());
           }
                 }).start();
	}
	
}
