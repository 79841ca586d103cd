/*
 * Shows a QR code image for the current user, downloaded over HTTP, and lets the user save it as a
 * JPEG in the public DCIM directory. onCreate builds the request URL from the stored user ID and
 * starts a worker thread. That same thread class handles both the initial display and every save,
 * and the issave flag decides which one it does. The worker decodes the stream into the shared bm
 * field and posts a result code through mhandler to handleMessage, which shows the bitmap or a
 * save toast.
 */
package com.zalrino.sunnytask.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.FormatTools;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConcernMeActivity extends BaseActivity implements MyHandlerCallBack {

    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.back_iv)
    LinearLayout back_iv;

    @ViewInject(R.id.saveimage_bt)
    Button saveimage_bt;
    @ViewInject(R.id.qr_code_iv)
    ImageView qr_code_iv;
    /**
     * Written by the worker thread after decoding; handleMessage reads it when it gets code 1.
     */
    private Bitmap bm;
    /**
     * Ends with a slash so the file name can be appended directly, as in savefile +
     * "ConcernMe.jpg".
     */
    private String savefile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
    /**
     * Starts false so the first download is only displayed; saveimage sets it true and nothing
     * resets it, so every later download is saved. Failure toasts appear only while it is true.
     */
    private boolean issave = false;
    String url = "";
    MyHandler mhandler = new MyHandler(this);
    public BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern_me);
        ViewUtils.inject(this);
        title_tv.setText("关注我");
        // The worker thread reads this field, so it must be set before getQR_code starts the
        // thread.
        url = "http://qrcode.example/TengxunImg.aspx?userid=" + SharedPreferencesUtil.getUserID();
        getQR_code();
    }


    private void getQR_code() {
        Log.e("--------------", "-------------------");
        FormatTools ft = new FormatTools();
        // The placeholder is a background, so it stays behind the bitmap that setImageBitmap later
        // draws on top.
        qr_code_iv.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), R.drawable.defaultloading_qr_code));
        // Without a network no thread starts, and only the placeholder remains.
        if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            new savathread().start();
        } else {
            Toast_Util.ToastString(this, R.string.no_network);
        }
    }

    /**
     * Each run downloads the image again, both for display and for saving; it does not reuse an
     * earlier bm.
     */
    private class savathread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                InputStream inputStream = MyHttpUtils.getInputStream(url);
                // A null stream and an undecodable image both post 17895732, which handleMessage
                // reports only while saving.
                if (inputStream == null) {
                    Message msg = new Message();
                    msg.what = 17895732;
                    mhandler.sendMessage(msg);
                } else {
                    bm = BitmapFactory.decodeStream(inputStream);

                    if (bm == null) {
                        Message msg = new Message();
                        msg.what = 17895732;
                        mhandler.sendMessage(msg);
                    } else if (!issave) {
                        Message msg = new Message();
                        msg.what = 1;
                        mhandler.sendMessage(msg);
                    } else {
                        File dirFile = new File(savefile);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        // The name is fixed, so each save overwrites the previous file.
                        File myCaptureFile = new File(savefile + "ConcernMe.jpg");
                        FileOutputStream fileOutputStream = new FileOutputStream(myCaptureFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                        if (bm != null)
                            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                        fileOutputStream.close();

                        Message msg = new Message();
                        msg.what = 17895731;
                        mhandler.sendMessage(msg);

                    }

                }
            } catch (IOException e) {
                // An IOException from the download or the file write ends in the same failure code
                // as a null stream.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 17895732;
                mhandler.sendMessage(msg);
            }

        }
    }

    @OnClick(R.id.saveimage_bt)
    private void saveimage(View v) {
        // A save needs the network because it starts a fresh download.
        if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            issave = true;
            new savathread().start();
        } else {
            Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
        }
    }


    @OnClick(R.id.back_iv)
    private void back(View v) {
        finish();
        CheckActivityOut();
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

    @Override
    public void handleMessage(Message msg) {
        // The codes come only from the worker: 1 for display, 17895731 for a finished save,
        // 17895732 for any failure.
        switch (msg.what) {
            case 1:
                qr_code_iv.setImageBitmap(bm);
                break;
            case 17895732:
                if (issave) {
                    Toast_Util.ToastString(getApplicationContext(), "保存二维码失败,请重新保存。");
                }
                break;
            case 17895731:
                Toast_Util.ToastString(getApplicationContext(), "已保存到\n" + savefile + "ConcernMe.jpg");
                break;
            default:
                break;
        }
    }
}
