/*
 * Full-screen test screen that plays a fixed network video with the Vitamio VideoView and its
 * stock MediaController. onCreate sets the window flags (translucent status, screen kept on, no
 * title, full screen) before setContentView, and initView then reads the extras, checks that the
 * Vitamio libraries are ready and sets up the view. The "path" and "isCheck" extras are read, but
 * the address played is fixed.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.king.stsunnytaskstu.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class TestVedioAvtivity extends BaseActivity  {

    private long oldTime=0;
    private boolean isPlayAgain=false;
    private int screenWidth=0;
    private int screenHeight=0;
    private String name,path;
    private VideoView vitamio_videoview;
    private Intent intent;
    private boolean isCheck ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vedio_view_test);
        initView();


    }

    private void initView() {

        intent = getIntent();
        isCheck = intent.getBooleanExtra("isCheck",false);
        path=intent.getStringExtra("path");
        // When the Vitamio check returns false, initView stops here and the video view is never
        // set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        vitamio_videoview = (VideoView) findViewById(R.id.vitamio_videoview);
        /** 设置需要播放的视频 */
        vitamio_videoview.setVideoURI(Uri.parse("http://cdn.example/videos/01.mp4"));
        /** 设置显示视频显示控制栏MediaController */
        vitamio_videoview.setMediaController(new io.vov.vitamio.widget.MediaController(this));
        /** 获取定焦 */
        vitamio_videoview.requestFocus();
        vitamio_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the video is prepared, playback speed is set to normal, 1.0.
                mp.setPlaybackSpeed(1.0f);

            }
        });

        vitamio_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        vitamio_videoview.getDuration();
        vitamio_videoview.getCurrentPosition();
        vitamio_videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });
    }

    /**
     * Setup is done in onCreate and initView, so these BaseActivity hooks are left empty.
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

}
