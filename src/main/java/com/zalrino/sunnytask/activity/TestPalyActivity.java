/*
 * Plays the video at the "path" extra through an IjkVideoView driven by a PlayerManager, lets the
 * user pause, seek and download it, and hands the playback position back to the caller. onCreate
 * calls initView, which reads the extras, binds the controls, enables or locks the seek bar and
 * then calls initVideo to create the player and start playback; onTouchEvent relies on that player
 * already existing. The seek bar works in thousandths of the video duration. The back and
 * full-screen controls both go through gotoBack, which records the position, stops playback and
 * finishes with RESULT_OK, and onDestroy stops playback as well.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;
import com.kingsunsoft.ijkplayerlibrary.media.PlayerManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TestPalyActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG="DubVideoViewLandActivity";
    /**
     * Returned to the caller as the "time" extra. gotoBack overwrites it while the video is
     * playing; the pause button stores the position where it paused.
     */
    private int myVideoPosition=-1;
    private RelativeLayout backLayout, downLayout ;
    private ImageView mediacontroller_full;// 全屏
    private ImageView imgPlay ;// 播放和暂停
    private TextView mediacontroller_time_total;//总时间
    private TextView mediacontroller_time_current;//当前播放时间
    private PercentRelativeLayout mediacontroller_layout;
    private static final int HIDE_MEDIA_CONTROLLER=1;
    private static final int CHANGE_SEKKBAR_PROGRESS=2;
    private static final int CHANGE_UPDATE_PLAY_STATUS=3;

    /**
     * Position from the "time" extra at launch; gotoBack subtracts it from spendTime to give the
     * "useTime" extra.
     */
    private int startTime=0;

    /**
     * Last segment of path, set in initView; used as the download file name and in the saved-file
     * toast.
     */
    private String fileName="test.mp4";

    private int   spendTime=0;
    private int   currentTime=0;
    private boolean isAgain=false;
    private boolean checkBar=false;
    private long oldTime=0;
    private boolean isPlayAgain=false;
    private int screenWidth=0;
    private int screenHeight=0;
    private String name,path;
    private PercentRelativeLayout head_layout;
    private TextView home_search;
    private SeekBar seekBar;
    private boolean isCheck ;
    private Button mediacontroller_play_pause;
    private int  playNum=0;
    private ProgressBar pb_dub_story;
    private TimerTask task;
    private Timer timer;
    float scale;
    private Intent intent;
    private PlayerManager player;
    private IjkVideoView vv_play;
    int mVideoWidth;
    int      mVideoHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_play_layout);
        // initView reads the extras, wires the controls and then starts playback with initVideo.
        initView();
    }


    @SuppressLint("LongLogTag")
    private void initView() {
        // The "time" extra seeds both the returned position and startTime, "isCheck" shows the
        // download control and "checkBar" locks the seek bar; "path" is required, because
        // substring below dereferences it.
        intent = getIntent();
        isCheck = intent.getBooleanExtra("isCheck",false);
        myVideoPosition= intent.getIntExtra("time",0);
        startTime= intent.getIntExtra("time",0);
        path=intent.getStringExtra("path");
        checkBar = intent.getBooleanExtra("checkBar",false);
        isAgain = intent.getBooleanExtra("isAgain",false);
        ScreenUtil.init(this);
        screenWidth=ScreenUtil.screenWidth;
        screenHeight=ScreenUtil.screenHeight;
        // Keeps the text after the last '/', so "/media/a/clip.mp4" gives "clip.mp4"; with no '/'
        // lastIndexOf returns -1 and the whole path is kept.
        fileName=path.substring(path.lastIndexOf("/")+1,path.length());
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        downLayout = (RelativeLayout) findViewById(R.id.downLayout);
        downLayout.setOnClickListener(this);
        // downLayout is only made visible here, so without isCheck it keeps the visibility set in
        // the layout.
        if(isCheck){
            downLayout.setVisibility(View.VISIBLE);
        }
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgPlay.setOnClickListener(this);
        // These ids come from the Vitamio library's resources rather than this app's R, so the
        // layout has to contain views with those ids or setOnClickListener fails on null.
        mediacontroller_play_pause = (Button) findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause);
        mediacontroller_play_pause.setOnClickListener(this);
        mediacontroller_full = (ImageView) findViewById(R.id.mediacontroller_full);
        mediacontroller_full.setOnClickListener(this);
        mediacontroller_full.setImageResource(R.drawable.dub_mediacontroller_full);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        pb_dub_story = (ProgressBar) findViewById(R.id.pb_dub_story);
        home_search = (TextView) findViewById(R.id.home_search);
        head_layout = (PercentRelativeLayout) findViewById(R.id.head_layout);

        mediacontroller_time_total = (TextView) findViewById(io.vov.vitamio.R.id.mediacontroller_time_total);//总时间
        mediacontroller_time_current = (TextView) findViewById(io.vov.vitamio.R.id.mediacontroller_time_current);//当前时间
        mediacontroller_layout = (PercentRelativeLayout) findViewById(R.id.mediacontroller_bottom_layout);//控制条
        // With checkBar set, the bar is disabled and has no listener, so the user cannot seek and
        // none of the three seek callbacks run.
        if(checkBar ){
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(null);
        }else{
            seekBar.setEnabled(true);
            seekBar.setOnSeekBarChangeListener(this);
        }
        vv_play = (IjkVideoView) findViewById(R.id.video_view);
        vv_play.setAspectRatio(0);
        initVideo();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the player's gesture detector handles is consumed here; player is created in
        // initVideo during onCreate, before any touch can arrive.
        if (player.gestureDetector.onTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }


    @SuppressLint("LongLogTag")
    private void initVideo() {
        // Reads path and looks the view up again, so this method does not depend on the values
        // initView assigned earlier.
        intent = getIntent();
        path=intent.getStringExtra("path");
        vv_play = (IjkVideoView) findViewById(R.id.video_view);
        vv_play.setAspectRatio(0);
        player = new PlayerManager(this,vv_play);
        player.setFullScreenOnly(true);
        player.live(true);
        player.playInFullScreen(true);
        player.setPlayerStateListener(new PlayerManager.PlayerStateListener() {
            @Override
            public void onComplete() {
                Log.e(TAG,"complete");
            }

            @Override
            public void onError() {
                Log.e(TAG,"error");
            }

            @Override
            public void onLoading() {
                Log.e(TAG,"loading");
            }

            @Override
            public void onPlay() {
                Log.e(TAG,"play");
            }
        });

        // Playback starts as soon as the player is set up; the info listener is attached
        // afterwards and returns false, so no info event is reported as handled.
        player.play(path);
        IjkVideoView videoView = player.getVideoView();
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch(what){

                }
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Full-screen and back share one path: both return the result and close the screen.
            case R.id.mediacontroller_full:
            case R.id.backLayout:
               gotoBack();
                break;
            case io.vov.vitamio.R.id.mediacontroller_play_pause:
                if (vv_play != null) {
                    if (vv_play.isPlaying()) {
                        // gotoBack returns this position while the video stays paused.
                        myVideoPosition = vv_play.getCurrentPosition();
                        vv_play.pause();
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                    } else {
                        // On resume, the overlay play button is hidden again and both icons switch
                        // to the pause image.
                        vv_play.start();
                        imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                }  else {
                    Toast.makeText(getApplicationContext(),"视频加载中",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.downLayout:
                // Creates the download folder on first use, then returns before queueing anything
                // when a file with the same name is already there.
                if(!new File(BaseFragment.fileDownPath).exists()){
                    new File(BaseFragment.fileDownPath).mkdirs();
                }
                File file = new File(BaseFragment.fileDownPath+"/"+fileName);
                if(file.exists()) {
                    Toast_Util.ToastMsg(this,"视频已存在",Toast.LENGTH_SHORT);
                    return;
                }
                // The download runs in the background, so this toast only means the task was
                // queued.
                downMp4(path,BaseFragment.fileDownPath+"/"+fileName);
                Toast_Util.ToastMsg(this, "已添加下载任务",Toast.LENGTH_SHORT);
                break;


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress in thousandths to a time label: with a 200000 ms video, progress 250 gives
        // 200000 * 250 / 1000 = 50000 ms, computed in long before the cast to int.
        long duration = vv_play.getDuration();
        long newposition = (duration * progress) / 1000L;
        mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Playback pauses while the thumb is dragged and is resumed in onStopTrackingTouch.
        mDragging = true;

        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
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
            // Uses the same per-mille mapping as onProgressChanged; the product is formed in long
            // because duration is long, then cast back to int milliseconds.
            vv_play.seekTo((int) ((progress * duration) / 1000L));
        }
    }

    private boolean mDragging;


    public void gotoBack(){
        Intent intent = new Intent();
        if (vv_play != null) {
            // Only a playing video updates the position; a paused one keeps the value the pause
            // button stored, or the launch "time" extra if it was never paused.
            if (vv_play.isPlaying()) {
                myVideoPosition = vv_play.getCurrentPosition();
                vv_play.pause();
            }
            vv_play.stopPlayback();
        }
        intent.putExtra("time", myVideoPosition);
        intent.putExtra("spendTime", spendTime);
        intent.putExtra("playNum", playNum-1);
        // For example, spendTime 90000 and startTime 30000 give a useTime of 60000.
        intent.putExtra("useTime", spendTime - startTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** The player is released however the screen closes, also by the system back key. */
    @Override
    protected void onDestroy() {
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        super.onDestroy();
    }


    private void downMp4(String urlPath,String savePath){
        // Creates a FileDownloader task that writes urlPath to savePath and may use mobile data as
        // well as Wi-Fi; start() queues it and returns at once.
        FileDownloader.getImpl().create(urlPath).setWifiRequired(false).setPath( savePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Percent of bytes received, for example 512 of 2048 gives 25.
                        int  progress = (int) ((double) soFarBytes / totalBytes * 100);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                        // The media-scanner broadcast asks the system to index the saved file so
                        // that media apps can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.parse("file://"+new File(savePath));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        // blockComplete runs on the downloader's thread; the toast goes to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast is skipped when the screen was already destroyed by
                                // the time the download finished.
                                if (!isDestroyed()){
                                    Toast_Util.ToastMsg(TestPalyActivity.this, "视频已保存至shuTongStu/video/" + fileName, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {

                    }
                }).start();

    }

}
