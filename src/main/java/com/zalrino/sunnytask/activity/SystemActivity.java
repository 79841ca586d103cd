/*
 * Settings screen that shows the app version and offers cache clearing, an update check and
 * logout. Logout begins with a network check and a ToastDialog confirmation. An EventMessage
 * delivered to onReceiveEvent then sends the logout request, whose JSON reply is parsed in
 * analysisJson; on success it reaches handleMessage as EXTI_SUCCESS, which wipes stored session
 * data and opens LoginActivity. Cache clearing runs on a worker thread and reports back through
 * handler, as do the version-check results from UpdataVersionDialog. One progress dialog field is
 * shared by the logout and cache paths and is reset to null when closed.
 */
package com.zalrino.sunnytask.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.download.DownloadService;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.zalrino.sunnytask.utils.Values;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.zalrino.sunytask.dialog.ToastDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */

public class SystemActivity extends BaseActivity implements MyHandlerCallBack {
    @ViewInject(R.id.commit)
    TextView commit;
    @ViewInject(R.id.tvVersion)
    TextView tvVersion;

    private MyProgressDialog dialog;
    /**
     * Message code that analysisJson posts when the server confirms logout.
     */
    private static final int EXTI_SUCCESS = 1;
    /**
     * Carries results from the cache-clearing thread, analysisJson and UpdataVersionDialog into
     * handleMessage on this activity.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Created on the first logout click and reused on later clicks.
     */
    private ToastDialog toastDialog;
    private final String TAG = "SystemActivity";
    /**
     * Set by each checkVersion click; handleMessage reads it to show the update prompt, so that
     * case depends on a check having run first.
     */
    private UpdataVersionDialog updataVersionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入Activity栈中进行统一管理
        MyApplication.getInstance().pushActivity(this);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_system);
        ((TextView) findViewById(R.id.title_tv)).setText("系统设置");
        // Must follow setContentView so the injected views exist; the version label set just below
        // uses tvVersion, which is null before injection.
        ViewUtils.inject(this);
        SharedPreferencesUtil.initPreferences(getApplicationContext());
        tvVersion.setText("V"+ getVersion());
    }

    @Override
    protected void loadData() {
    }

    @OnClick(R.id.clear)
    private void clear(View v) {
        clearCache();
    }


    @OnClick(R.id.commit)
    private void exti(View view) {
        // Offline users get a toast and no confirmation dialog, because logout depends on the
        // network request in sendExtiLogin.
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastMsg(getApplicationContext(), "请连接网络", R.drawable.shape_toast_layout_bg);
            return;
        }
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this);
        }
        toastDialog.showExitDialog(0, 0, "你确定退出当前账号登录？");
    }

    @OnClick(R.id.checkVersion)
    private void checkVersion(View view) {

        // A new dialog helper is built on every click and bound to this handler, so its results
        // arrive in handleMessage.
        updataVersionDialog = new UpdataVersionDialog("MainActivity",this,handler);
        updataVersionDialog.Check_APPVersion(true);
    }


    @OnClick(R.id.rela_back)
    private void back(View v) {
        finish();
        CheckActivityOut();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Clears the stored book list, user ID and password, resets the out-login flag, and
            // sets the alias to an empty string. It then opens LoginActivity with the outlog extra
            // and finishes this screen.
            case EXTI_SUCCESS:
                disMissDialog();
                Toast_Util.ToastMsg(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT);
                SharedPreferencesUtil.saveBookList("");
                SharedPreferencesUtil.savaUserID("");
                SharedPreferencesUtil.savaPsd("");
                SharedPreferencesUtil.saveIsOutLogin(false);
                ExampleUtil.setAlias(MyApplication.getInstance(), "");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("outlog", "outlog");
                startActivity(intent);
                finish();
                CheckActivityOut();
                break;
            // Reachable only after checkVersion, which is what sets updataVersionDialog.
            case Values.VOICE_PLAY_EXERCISE_TYPE2: //服务器版本更新
              updataVersionDialog.MyDialog("updateVersion", "目前不是最新版本，是否更新", this);
                break;
            case Values.STOP_EVALUATE_EXERCISE: //服务器版本相等
                Toast_Util.ToastMsg(getApplicationContext(), "当前已是最新版本", R.drawable.shape_toast_layout_bg);
                break;
            case 17895731: //网络错误
                Toast_Util.ToastMsg(getApplicationContext(), "网络状态不好，请重试",
                        R.drawable.shape_toast_layout_bg);
                break;
            // The two cache codes close the progress dialog that clearCache opened; the
            // network-error and version codes only show a toast.
            case 17895704: //没有缓存
                disMissDialog();
                Toast_Util.ToastMsg(getApplicationContext(), "已经没有缓存了",
                        R.drawable.shape_toast_layout_bg);
                break;
            case 17895703: //清除缓存完成
                disMissDialog();
                Toast_Util.ToastMsg(this, "清除缓存成功",
                        R.drawable.s_shape_no_corner_select);
                break;
            default:
                break;
        }
    }


    /**
     * Shows a confirm/cancel dialog with prompt_content, or with the layout's own text when
     * prompt_content is null. Confirming with the tag "loginout" runs StringUtils.loginout, and
     * any other tag clears the cache; either button closes the dialog.
     */
    public void MyDialog(final String tag, String prompt_content) {
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        // Shown before its window content is replaced, because AlertDialog builds its own layout
        // when first shown and would otherwise overwrite the custom view.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.s_dialog_removebinding);
        TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
        Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
        Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
        if (prompt_content != null) {
            textView_tips.setText(prompt_content);
        }
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tag.equals("loginout")) {
                    StringUtils.loginout(TAG, true, SystemActivity.this, "正在退出登录");
                } else {
                    clearCache();
                }
                dlg.dismiss();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });

    }

    /**
     * Shows the progress dialog on the main thread, then runs the slow download, database, file
     * and image-cache work on a new thread. The final handler message brings the result back to
     * the main thread, where the dialog is closed and the toast is shown.
     */
    private void clearCache() {
        Loading("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadService.getDownloadManager(getApplicationContext())
                            .removeDownloadALL();
                    MediaPlayerUtil.getInstance().release();
                    MediaPlayerUtil.INSTANCE = null;
                    DataBaseUtil.deleteAllTask(getApplicationContext());
                    DataBaseUtil.deleteDeload(getApplicationContext());

                    // The root directory is deleted only if it exists, so a second clear finds
                    // nothing to remove there.
                    File file = new File(FileUtils.getSunnyTaskRootFile());
                    if (file.exists()) {
                        FileUtils.deleteDir(file);
                    }
                    // Both image loaders keep a memory cache and a disk cache, so each is cleared
                    // at both levels.
                    MyApplication.imageLoader.clearMemoryCache();
                    MyApplication.imageLoader.clearDiskCache();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.clearMemoryCaches();
                    imagePipeline.clearDiskCaches();
                    imagePipeline.clearCaches();
                    handler.sendEmptyMessage(17895703);
                } catch (DbException e) {
                    handler.sendEmptyMessage(17895703);
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * 数据进度条
     */
    private void Loading(String message) {
        Log.e(TAG, "======发送中。。。。============" + message);
        dialog = new MyProgressDialog(this, message);
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Nulls the field after closing the dialog, so a later call finds nothing to close; a dialog
     * that exists but is not showing stays referenced.
     */
    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Runs on the main thread for any EventMessage delivered here, whatever its content, and
     * starts the logout request.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage eventMessage) {
        //退出登录
        sendExtiLogin();
    }

    /**
     * Posts the stored UserID. The progress dialog stays up until onFailure, the failure branch of
     * analysisJson, or the EXTI_SUCCESS case in handleMessage closes it.
     */
    private void sendExtiLogin() {
        Loading("");
        String userID = SharedPreferencesUtil.getUserID();
        HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", userID);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://st.homework.example/api/Account/Logout", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            analysisJson(responseInfo.result.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        disMissDialog();
                        // Only a failure message exactly equal to the timeout exception name gets
                        // the retry toast; anything else gets the generic failure toast.
                        if (s.equals("java.net.SocketTimeoutException")) {

                            Toast_Util.ToastString(getApplicationContext(), "网络连接超时，请重试");
                        } else {
                            Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
                        }
                    }
                });
    }

    /**
     * Reads the boolean Success and throws JSONException if it is absent. When Success is true the
     * dialog is left for handleMessage to close; when false it is closed here and the server's
     * Message is toasted.
     */
    private void analysisJson(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        Boolean isSuccess = jsonObject.getBoolean("Success");
        if (isSuccess) {
            handler.sendEmptyMessage(EXTI_SUCCESS);
        } else {
            disMissDialog();
            String messge = jsonObject.getString("Message");
            Toast_Util.ToastMsg(getApplicationContext(), messge, R.drawable.shape_toast_layout_bg);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //从Activity栈中移除
        MyApplication.getInstance().popActivity(this);
    }
}
