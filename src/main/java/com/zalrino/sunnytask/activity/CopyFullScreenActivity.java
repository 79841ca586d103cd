/*
 * Plays a video from a path passed in the launching Intent in a full-screen VideoView, with a
 * tap-toggled control bar, a seek bar and a play/pause button. When the user goes back, it returns
 * the position and the time spent to the caller. initView reads the extras and binds the views.
 * initDate sets the source and the listeners; onPrepared then seeks to the saved position, starts
 * playback, the seek-bar refresh loop and a one-second stall-check timer. myVideoPosition is the
 * shared resume point: pauses, lifecycle stops and going back write it, and onResume and reloads
 * read it. mHandler runs the auto-hide, refresh and stall messages.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.utils.ScreenUtil;
import com.zalrino.sunnytask.utils.StringHelper;

import java.util.Timer;
import java.util.TimerTask;

public class CopyFullScreenActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "DubVideoViewLandActivity";
	private VideoView vv_play;
	private ImageView mediacontroller_full;
	private TextView mediacontroller_time_total, mediacontroller_time_current;
	private TextView home_search;
	private Button mediacontroller_play_pause;
	private PercentRelativeLayout head_layout, mediacontroller_layout;
	private RelativeLayout backLayout;
	private String path;
	private SeekBar seekBar;
	private ImageView imgPlay;
	private Intent intent;
	private boolean isCheck;
	private ProgressBar pb_dub_story;
	/**
	 * Resume point in milliseconds. initView overwrites the -1 with the "time" extra (default 0),
	 * so onResume's check passes from the first resume on.
	 */
	private int myVideoPosition = -1;
	private static final int HIDE_MEDIA_CONTROLLER = 1; // 隐藏controller
	private static final int CHANGE_SEKKBAR_PROGRESS = 2; // 改变SeekBar进度
	private boolean mDragging; // seekBar是否被触碰
	private String name; // video名称
	/**
	 * Elapsed play time returned as "spendTime"; setProgress computes it as currentTime plus the
	 * current position.
	 */
	private int spendTime = 0;
	/**
	 * Grows by one full duration at each completion, so looped plays keep adding up: a 30000 ms
	 * video that has completed twice gives 60000.
	 */
	private int currentTime = 0;
	private boolean isAgain = false;
	private boolean checkBar = false;
	private static final int CHANGE_UPDATE_PLAY_STATUS = 3;

	private Timer timer;
	private TimerTask task;

	int mVideoHeight;
	int mVideoWidth;
	/**
	 * Computed and logged in onPrepared; sizing uses the raw width and height instead.
	 */
	float scale;
	/**
	 * Moment the current stall was first seen, or 0 while no stall is being timed.
	 */
	private long oldTime = 0;
	private boolean isPlayAgain = false;

	/**
	 * Holds the playback position from the previous timer tick, not a duration.
	 */
	private int old_duration;

	private int screenWidth = 0;
	private int screenHeight = 0;

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //去除状态栏
		setContentView(R.layout.copy_vedio_view);
		initView();
		// 0 tells onPrepared to seek to myVideoPosition instead.
		initDate(0);
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void loadData() {

	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initDate(int playIndex) {

		vv_play.setVideoURI(Uri.parse(path));
		vv_play.requestFocus();
		try {
			vv_play.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
					// Any info code other than buffering start hides the spinner, including codes
					// unrelated to buffering.
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						//开始缓存，暂停播放
						pb_dub_story.setVisibility(View.VISIBLE);

					} else {
						//缓存完成，继续播放
						pb_dub_story.setVisibility(View.GONE);

					}
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		vv_play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Showing the controls schedules their hide 2000 ms later; hiding them by tap
				// cancels that pending hide.
				if (mediacontroller_layout.getVisibility() == View.GONE) {

					mediacontroller_layout.setVisibility(View.VISIBLE);
					head_layout.setVisibility(View.VISIBLE);
					mShowing = true;
					if (vv_play != null) {

						mediacontroller_play_pause.setVisibility(View.VISIBLE);

					}
					Message msg = mHandler.obtainMessage(HIDE_MEDIA_CONTROLLER);
					mHandler.sendMessageDelayed(msg, 2000);
				} else if (mediacontroller_layout.getVisibility() == View.VISIBLE) {

					mediacontroller_layout.setVisibility(View.GONE);
					head_layout.setVisibility(View.GONE);

					if (vv_play != null) {
						if (vv_play.isPlaying()) {

							mediacontroller_play_pause.setVisibility(View.GONE);
						} else if (!vv_play.isPlaying()) {
							mediacontroller_play_pause.setVisibility(View.VISIBLE);
						}

					}
					mShowing = false;
					if (mHandler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
						mHandler.removeMessages(HIDE_MEDIA_CONTROLLER);
					}
				}
				// false leaves the touch unconsumed, so VideoView still handles it.
				return false;
			}
		});
		vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion adds the whole duration, so spendTime keeps counting past a loop
				// restart that sets the position back to 0.
				currentTime = currentTime + mp.getDuration();
				if (!isAgain) {

					mediacontroller_play_pause
							.setBackgroundResource(R.drawable.dub_mediacontroller_play);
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
				// Returning true stops VideoView's own error dialog. Playback reloads once from
				// the last saved position; if that reload fails as well before it plays,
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

				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				scale = (float) mVideoWidth / mVideoHeight;
				Log.e("HH", "mVideoWidth = " + mVideoWidth
						+ ";mVideoHeight = " + mVideoHeight + ";scale = " + scale);
				pb_dub_story.setVisibility(View.GONE);
				mediacontroller_time_total.setText(StringHelper
						.stringForTime(vv_play.getDuration()));
				if (isCheck) {
					// Only when isCheck is set: with a 1280x720 video and screenHeight 1920,
					// height = 720*1920/1280 = 1080.
					int height = mVideoHeight * screenHeight / mVideoWidth;
					//根据宽高比例 图片，调整VideoView的LayoutParams
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, height);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);

					vv_play.setLayoutParams(params);
				}

				// Progress is in thousandths of the duration; setProgress, onProgressChanged and
				// onStopTrackingTouch all use the same 1000 scale.
				seekBar.setMax(1000);
				mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
				mediacontroller_play_pause
						.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
				if (playIndex == 0) {
					mp.seekTo(myVideoPosition);
				} else {
					mp.seekTo(playIndex);
				}
				mp.start();
				// Clears the stall state so the new timer starts timing from scratch; clearing
				// isPlayAgain also allows the next error or stall to reload once again.
				oldTime = 0;
				isPlayAgain = false;
				initTimer();
			}

		});


	}

	private void initView() {
		intent = getIntent();
		// "isCheck" forces portrait and fitted sizing, "time" is the start position, "path" is the
		// video URI, "checkBar" locks the seek bar, and "isAgain" loops at the end.
		isCheck = intent.getBooleanExtra("isCheck", false);
		myVideoPosition = intent.getIntExtra("time", 0);
		path = intent.getStringExtra("path");
		checkBar = intent.getBooleanExtra("checkBar", false);
		isAgain = intent.getBooleanExtra("isAgain", false);

		ScreenUtil.init(this);
		screenWidth = ScreenUtil.screenWidth;
		screenHeight = ScreenUtil.screenHeight;
		Log.e("HH", "screenWidth = " + screenWidth + ";screenHeight "
				+ screenHeight + ";isCheck " + isCheck);

		if (isCheck) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}


		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPlay.setOnClickListener(this);
		mediacontroller_play_pause = (Button) findViewById(R.id.mediacontroller_play_pause);
		mediacontroller_play_pause.setOnClickListener(this);
		mediacontroller_full = (ImageView) findViewById(R.id.mediacontroller_full);
		mediacontroller_full.setOnClickListener(this);
		mediacontroller_full
				.setImageResource(R.drawable.dub_mediacontroller_full);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		pb_dub_story = (ProgressBar) findViewById(R.id.pb_dub_story);

		home_search = (TextView) findViewById(R.id.home_search);
		head_layout = (PercentRelativeLayout) findViewById(R.id.head_layout);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		vv_play = (VideoView) findViewById(R.id.vv_dub_play);
		mediacontroller_time_total = (TextView) findViewById(R.id.mediacontroller_time_total);
		mediacontroller_time_current = (TextView) findViewById(R.id.mediacontroller_time_current);
		mediacontroller_layout = (PercentRelativeLayout) findViewById(R.id.mediacontroller_bottom_layout);

		// With the listener removed, no drag callbacks fire, so position changes come only from
		// playback.
		if (checkBar) {
			seekBar.setEnabled(false);
			seekBar.setOnSeekBarChangeListener(null);
		} else {
			seekBar.setEnabled(true);
			seekBar.setOnSeekBarChangeListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Falls through, so the back layout and the full-screen button both call gotoBack.
			case R.id.backLayout:

			case R.id.mediacontroller_full:
				gotoBack();
				break;
			case R.id.mediacontroller_play_pause:
				if (vv_play != null) {

					if (vv_play.isPlaying()) {

						// gotoBack returns this position while the video stays paused.
						myVideoPosition = vv_play.getCurrentPosition();
						vv_play.pause();
						// Stops the refresh loop while paused; the play branch below restarts it.
						mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
						mediacontroller_play_pause
								.setBackgroundResource(R.drawable.dub_mediacontroller_play);
						mediacontroller_play_pause.setVisibility(View.VISIBLE);
						imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_play);
					} else if (!vv_play.isPlaying()) {
						vv_play.start();
						mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
						imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
						mediacontroller_play_pause
								.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
						mediacontroller_play_pause.setVisibility(View.GONE);
					}

				} else {
					Toast.makeText(getApplicationContext(), "视频加载中", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Created on the main thread when the activity is built, so the Timer thread can post stall
	 * checks here that then touch views safely.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case HIDE_MEDIA_CONTROLLER: {
					hide();
					break;
				}
				case CHANGE_SEKKBAR_PROGRESS: {
					// Re-posts itself to land on the next whole second: at position 3250 the delay
					// is 1000 - 250 = 750 ms. The loop ends while dragging or paused; onPrepared,
					// the play button and onStopTrackingTouch restart it.
					int pos = setProgress();
					if (!mDragging && vv_play.isPlaying()) {
						msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
				}
				case CHANGE_UPDATE_PLAY_STATUS:

					int duration = vv_play.getCurrentPosition();
					// Stall check. The timer ticks every 1000 ms. If the position has not moved
					// while isPlaying for more than 10 s, the video is reloaded once at the
					// current position. isPlayAgain blocks repeats until onPrepared clears it.
					// Any tick that finds the video moving (or paused) clears oldTime.
					if (old_duration == duration && vv_play.isPlaying()) {

						if (oldTime == 0) {
							oldTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - oldTime > 10 * 1000) {
							if (!isPlayAgain) {
								isPlayAgain = true;

								destoryTimer();
								//记录下当前位置
								myVideoPosition = vv_play.getCurrentPosition();
								vv_play.pause();
								vv_play.stopPlayback();
								//重新初始化视频
								initDate(myVideoPosition);
							}

						}
					} else {
						oldTime = 0;
					}
					// Saved for the comparison on the next tick.
					old_duration = duration;

					break;
			}
		}
	};
	/**
	 * True only while controls shown by a tap are visible; hide acts only when it is set.
	 */
	private boolean mShowing = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = true;
		// The back key goes through gotoBack so the result extras are set, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			gotoBack();
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onResume() {
		if (vv_play != null) {
			// Reloads at the saved position on every resume, including the first one after
			// onCreate, which has already called initDate.
			if (myVideoPosition >= 0) {
				initDate(myVideoPosition);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (vv_play != null) {
			// The position is read before stopPlayback releases the player, so onResume can
			// continue from it.
			myVideoPosition = vv_play.getCurrentPosition();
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
		if (vv_play != null) {
			vv_play.stopPlayback();
		}
		// Cancels the timer and clears every pending message type so no handler work runs after
		// destruction.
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

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		long duration = vv_play.getDuration();
		// Only updates the time label; the actual seek happens in onStopTrackingTouch. With a
		// duration of 200000 ms and progress 250, the label shows 50000 ms.
		long newposition = (duration * progress) / 1000L;
		mediacontroller_time_current
				.setText(StringHelper.stringForTime((int) newposition));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Setting mDragging stops setProgress from moving the thumb back while the user drags.
		mDragging = true;
		mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
		if (vv_play != null) {
			if (vv_play.isPlaying()) {
				vv_play.pause();
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mDragging = false;
		int progress = seekBar.getProgress();
		long duration = vv_play.getDuration();
		if (vv_play != null) {
			if (!vv_play.isPlaying()) {
				vv_play.start();
			}
			// duration is a long, so the product cannot overflow int: progress 500 of a 3600000 ms
			// video seeks to 1800000.
			vv_play.seekTo((int) (progress * duration / 1000L));
		}
		mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
	}

	/**
	 * 隐藏视频控制面板
	 */
	public void hide() {
		if (mShowing) {
			mediacontroller_layout.setVisibility(View.GONE);
			head_layout.setVisibility(View.GONE);
			if (vv_play != null) {

				if (vv_play.isPlaying()) {
					mediacontroller_play_pause.setVisibility(View.GONE);
				} else if (!vv_play.isPlaying()) {
					mediacontroller_play_pause.setVisibility(View.VISIBLE);
				}
			}
		}
		mShowing = false;
	}

	/**
	 * 调整播放的进度
	 */
	private int setProgress() {
		// Returns 0 while dragging, which leaves the thumb where the user holds it.
		if (vv_play == null || mDragging) {
			return 0;
		}
		int position = vv_play.getCurrentPosition();
		int duration = vv_play.getDuration();
		if (seekBar != null) {
			// Skips the seek bar until a positive duration is known, which also avoids dividing by
			// zero.
			if (duration > 0) {
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
		}
		spendTime = currentTime + position;
		if (mediacontroller_time_current != null) {
			mediacontroller_time_current.setText(StringHelper
					.stringForTime(position));
		}

		return position;
	}

	/**
	 * 关闭当前界面返回上一界面
	 */
	public void gotoBack() {

		Intent intent = new Intent();
		if (vv_play != null) {
			// When paused, the position saved by the pause button is returned unchanged.
			if (vv_play.isPlaying()) {
				myVideoPosition = vv_play.getCurrentPosition();
				vv_play.pause();
				vv_play.stopPlayback();
			}

		}
		intent.putExtra("time", myVideoPosition);
		intent.putExtra("spendTime", spendTime);
		setResult(RESULT_OK, intent);
		finish();
		CheckActivityOut();

	}

	private void initTimer() {
		// Cancels any earlier timer, task and queued check so only one timer ticks after a reload.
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
		// First tick immediately, then every 1000 ms. The task runs on the Timer thread and only
		// posts a message.
		timer.schedule(task, 0, 1000);

	}

	private void destoryTimer() {

		// Same teardown as initTimer without a restart; the error path, the stall reload and
		// onDestroy use it.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

		if (mHandler != null && mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
			mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
		}
	}

}
