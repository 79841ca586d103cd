/*
 * Records one video into the file named by the "urlPath" extra. onResume opens the camera and
 * onPause releases it, while surfaceCreated attaches the preview to the SurfaceView. Each click on
 * the record button either starts a MediaRecorder on that camera or stops it; whether recorder is
 * null decides which. Stopping saves a JPEG of a frame next to the video, returns the result
 * intent and finishes.
 */
package com.zalrino.sunnytask.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.utils.Toast_Util;

import java.io.FileOutputStream;

/**
 * Records a video with the camera into the file given as "urlPath". The record button starts and
 * stops; stopping returns videoPath, framePicPath (a JPEG of the first frame, "" if none could be
 * read), videoDuration (seconds as text) and data (seconds).
 */
public class YWRecordVideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Opened in onResume and set to null by release; the recorder borrows it while recording.
     */
    private Camera camera;
    /**
     * Non-null only while recording, which is how onClick tells start from stop.
     */
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    private View btnRecord;
    private String path;
    /**
     * SystemClock.elapsedRealtime at start; it is monotonic, so changing the wall clock does not
     * alter the measured duration.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        path = getIntent().getStringExtra("urlPath");
        holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        holder.addCallback(this);
        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // Rotates the preview 90 degrees to match a portrait screen; setOrientationHint(90) in
            // startRecord keeps the saved file consistent with it.
            camera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            Toast_Util.ToastString(this, "无法打开摄像头");
            // Opening fails when no camera is present or another app holds it; the screen closes
            // instead of showing a dead preview.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the recorder and camera whenever the screen leaves the foreground; onResume
        // reopens the camera on return.
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A failure here only prints the stack trace, leaving the preview blank while the screen
        // stays open.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        try {
            // unlock hands the camera to MediaRecorder and must come before setCamera.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then output format, then output file and
            // encoders, then prepare and start; a different order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(path);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(90);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            btnRecord.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
            // release sets recorder back to null, so after a failed start the next click tries to
            // start again.
            release();
            Toast_Util.ToastString(this, "无法录像");
        }
    }

    private void stopRecord() {
        // Whole seconds, truncated: 12,750 ms since start gives 12.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        // stop finalizes the MP4 file; the frame is read only after this and release, when the
        // file is complete.
        recorder.stop();
        release();
        String framePicPath = path + ".jpg";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no argument this takes a frame near the start of the video.
            Bitmap frame = retriever.getFrameAtTime();
            retriever.release();
            FileOutputStream out = new FileOutputStream(framePicPath);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            // Any failure, whether reading the video, decoding the frame or writing the JPEG,
            // returns framePicPath as "" while the video path is still returned.
            framePicPath = "";
        }
        // The duration is sent twice: as text under "videoDuration" (for example "12") and as an
        // int under "data" (12).
        setResult(RESULT_OK, new Intent().putExtra("videoPath", path).putExtra("framePicPath", framePicPath)
                .putExtra("videoDuration", seconds + "").putExtra("data", seconds));
        finish();
    }

    /**
     * Null-checks each resource and clears it after releasing, so repeated calls from onPause, a
     * failed start or stopRecord do no harm.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
