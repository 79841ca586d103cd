/*
 * Checks a server for a newer app build, optionally prompts the user, downloads the package behind
 * a progress dialog and hands it to the system installer. Check_APPVersion sends the request. Its
 * success path, analysis_json, fills download_url, APK_Version and IsUpdate, compares the server
 * version with the installed one, and then either messages launchhandler, shows the MyDialog
 * prompt, or calls updatefd directly for a mandatory update. updatefd mirrors download progress
 * into Session under "Progress" so a later dialog can restore the bar. A completed or already
 * complete file goes to installApk, which finishes the activity. When launchhandler is set,
 * outcomes are sent to it as Values codes instead of being shown as toasts.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONObject;

public class UpdataVersionDialog implements MyHandlerCallBack {
    /**
     * Cached instance handed out by getUpdataVersionDialog; at most one is kept at a time.
     */
    private static UpdataVersionDialog updataVersionDialog;
    private MyProgressDialog dialog;

    private String TAG = "UpdataVersionDialog";
    /**
     * Filled from "AppVersion" by analysis_json and compared segment by segment with the installed
     * version name.
     */
    public String APK_Version;//安装包的版本号
    /**
     * Replaced by "ApkUrl" in analysis_json; updatefd takes the text after the last '/' as the
     * local file name.
     */
    public String download_url ="http://192.168.3.91:8080/test2.zip";
    public String apkupdateMD5 = "";
    public String SDPATH = Environment.getExternalStorageDirectory().toString();
    /**
     * Download directory prefix; it is joined to file names by plain concatenation with no
     * separator added here.
     */
    String target = FileUtils.getDownloadDir();
    /**
     * Mandatory-update flag from "IsMustUpdate"; when true, MyDialog skips the prompt and the
     * cancel listener in updatefd sends nothing to launchhandler.
     */
    private boolean IsUpdate=false;


    /**
     * Prompt dialog, rebuilt on every MyDialog call and dismissed by either button.
     */
    private AlertDialog dlg2;
    /**
     * Progress dialog created once in the constructor and reused by each updatefd call; dismissed
     * on completion, on failure and by handleMessage.
     */
    private AlertDialog dlg;
    private String filename = "";
    private ProgressBar pb;
    Activity mactivity;
    /**
     * Handler built with this object as its callback, so messages it delivers reach handleMessage.
     */
    public Handler mhandler= new MyHandler(this);
    /**
     * Optional receiver of result codes; when null, results are reported with toasts instead.
     */
    private Handler launchhandler;
    public String Description;//安装包文字描述
    private String zipfilename;
    /**
     * Shared Session used to keep the last download percentage as a string under "Progress".
     */
    Session se;
    /**
     * Compared with "MainActivity" in the offline check and stored as the in-progress download
     * marker when a download starts.
     */
    private String activityname;

    /**
     * Builds the non-cancelable progress dialog up front so updatefd only has to show it and set
     * its content.
     */
    public UpdataVersionDialog(String mactivityname, Activity activity,Handler handler) {
        mactivity=activity;
        dlg = new AlertDialog.Builder(activity).create();
        dlg.setCancelable(false);
        launchhandler=handler;
        activityname=mactivityname;
        se=Session.getSession();
    }

    /**
     * A new instance replaces the cached one when none exists or when the activity or handler
     * differs by reference. For example, the same activity with a new handler gets a fresh
     * instance, so old dialogs stay tied to the old one.
     */
    public static UpdataVersionDialog getUpdataVersionDialog(String mactivityname,Activity activity,Handler handler) {
        if(updataVersionDialog==null||updataVersionDialog.mactivity!=activity||updataVersionDialog.launchhandler!=handler){
            updataVersionDialog=new UpdataVersionDialog(mactivityname,activity,handler);
        }
        return updataVersionDialog;
    }
    /**
     * Mandatory updates go straight to the download. Otherwise a two-button prompt is shown, but
     * only for a live activity; isDestroyed is why API 17 is required.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void MyDialog(final String tag, String prompt_content, Activity activity) {
        if(IsUpdate){
            updatefd(Description);
        }else {
            if (activity != null && !activity.isDestroyed()) {
                dlg2 = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
                dlg2.setCancelable(false);
                // The dialog is shown before setContentView so its window exists when the custom
                // layout replaces the default content.
                dlg2.show();
                Window window = dlg2.getWindow();
                // 设置窗口的内容页面
                window.setContentView(R.layout.s_dialog_removebinding);
                TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
                Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
                button_confirm.setText("立即更新");

                Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
                button_cancel.setText("稍后");
                if (prompt_content != null) {
                    textView_tips.setText(prompt_content);
                }

                button_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Only the tag "updateVersion" starts the download; any other tag just
                        // closes the prompt.
                        if (tag.equals("updateVersion")) {
                            updatefd(Description);
                        }
                        dlg2.dismiss();

                    }
                });
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (dlg2 != null) {
                            dlg2.dismiss();
                            // Choosing "later" tells the launching screen to continue by sending
                            // HOMEWORK_SUBMIT_TASK.
                            if (launchhandler != null) {
                                Message msg1 = new Message();
                                msg1.what = Values.HOMEWORK_SUBMIT_TASK;
                                launchhandler.sendMessage(msg1);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 更新提示
     */
    public void updatefd(final String content) {

        // Shows the shared dialog, starts the download into target plus the URL's file name, then
        // restores the progress bar from any percentage saved by an earlier run.
        dlg.show();
        Window window = dlg.getWindow();
        if(IsUpdate){
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCancelable(false);
        }else {
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCancelable(false);

        }
        // 设置窗口的内容页面
        window.setContentView(R.layout.s_dialog_updataversion);

        pb = (ProgressBar) window.findViewById(R.id.progressbar2);
        // Example: a URL ending in "/pkg/app.apk" gives "app.apk". A URL with no '/' yields the
        // whole string, because lastIndexOf returns -1 and adding 1 gives 0.
        filename = download_url.substring(download_url.lastIndexOf("/") + 1, download_url.length());
        HttpUtils httpUtils = MyHttpUtils.getInstence(mactivity.getApplicationContext());
        // The first true flag asks the library to resume a partial file, which is why a
        // "downloaded completely" failure below is treated as ready to install.
        httpUtils.download(download_url, target + filename, true, true,
                new RequestCallBack<File>() {

            @Override
            public void onStart() {
                // Marks a download as in progress for this screen; the marker is cleared to null
                // on completion and on failure.
                SharedPreferencesUtil.saveversiondata_isdownload(activityname);
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
                // Integer percentage; for example, 512000 of 1024000 bytes gives 50. Only values
                // above 0 are stored in the session, as a string.
                int p = (int) ((current * 100) / total);
                if (p > 0) {
                    pb.setProgress((int) ((current * 100) / total));
                    se.put("Progress",p+"");
                }
                // Reaching 100 percent is treated as completion here rather than in onSuccess: the
                // dialog closes, the saved progress and marker are cleared, and the install
                // starts.
                if ((int) ((current * 100) / total) == 100) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    se.put("Progress",null);
                    File file = new File(target + filename);
                    SharedPreferencesUtil.saveversiondata_isdownload(null);
                    Toast_Util.ToastString(mactivity.getApplicationContext(), "下载完成");
                    installApk(filename);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "=============" + msg);
                pb.setEnabled(true);
                SharedPreferencesUtil.saveversiondata_isdownload(null);
                // A resumed request for a file that is already complete is reported as a failure,
                // so the existing file is installed.
                if (msg.contains("maybe the file has downloaded completely")) {

                    installApk(filename);

                } else if (msg.indexOf("timed out") > 0) {
                    if (launchhandler != null) {
                        Message msg1 = new Message();
                        msg1.what = Values.STOP_EVALUATE_EXERCISE;
                        launchhandler.sendMessage(msg1);
                    } else {
                        Toast_Util.ToastString(mactivity.getApplicationContext(),"资源包数据不全,请重新下载");
                    }
                } else {
                    Toast_Util.ToastString(mactivity.getApplicationContext(),"更新失败");
                }
                // Every failure path closes the progress dialog and, when a handler exists, tells
                // it to stop with STOP_EVALUATE_EXERCISE.
                if (dlg != null) {
                    dlg.dismiss();
                }
                if (launchhandler != null) {
                    Message msg1 = new Message();
                    msg1.what = Values.STOP_EVALUATE_EXERCISE;
                    launchhandler.sendMessage(msg1);
                }
            }
        });

        // Runs right after the download is queued. A saved value such as "40" puts the bar at 40,
        // and null resets it to 0; the string must be the number written by onLoading.
        String progress2 = (String)se.get("Progress");
        Log.e(TAG, "==========progress2=="+ progress2);
        if(progress2==null){
            pb.setProgress(0);
        }else {
            pb.setProgress(Integer.parseInt(progress2));
            pb.performClick();
        }
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // Cancelling reports a stop only for optional updates; for mandatory ones the
                // screen is left waiting on the download.
                if(launchhandler!=null&&!IsUpdate) {
                    Message msg = new Message();
                    msg.what = Values.STOP_EVALUATE_EXERCISE;
                    launchhandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Values.VOICE_PLAYBACK_EXERCISE_TYPE1:
                zipfilename = msg.getData().getString("filename");
                Log.e(TAG, "-------------filename-" + zipfilename);
                installApk(zipfilename);
                if (dlg != null) {
                    dlg.dismiss();

                }
                break;
        }
    }


    /*************************** 版本更新 ***************************************/
    /**
     * 版本更新
     */
    public void Check_APPVersion(boolean isshow) {
        // Being offline blocks the check only when called from "MainActivity"; from other screens
        // the request is still sent and ends in onFailure.
        if (!NetWorkHelper.IsHaveInternet(mactivity)&&"MainActivity".equals(activityname)) {
            Toast_Util.ToastTisString(mactivity, "请连接网络后再试！");
        } else {
            // isshow controls the loading dialog, which disMissDialog closes on both success and
            // failure.
            if (isshow) {
                Loading();
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("AppID", "tks0215");
            // A timeout of 15000 ms; timeouts are reported by exception text in onFailure.
            HttpUtils http = new HttpUtils(15000);
            http.send(HttpRequest.HttpMethod.GET, Config.AppUpdateUrl, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e(TAG, "result==" + responseInfo.result);
                    disMissDialog();
                    analysis_json(responseInfo.result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, "版本更新error==" + msg);
                    disMissDialog();
                    if (launchhandler != null) {
                        Message msg2 = new Message();
                        msg2.what = Values.STOP_EVALUATE_EXERCISE;
                        launchhandler.sendMessage(msg2);
                        Log.e("update", "连接失败");
                    } else {
                        // Without a handler, only the two timeout texts produce a toast; other
                        // failures are only logged.
                        if (msg.contains("java.net.SocketTimeoutException")) {
                            Toast_Util.ToastString(mactivity.getApplicationContext(), "网络连接超时");
                        } else if (msg.indexOf("ConnectTimeoutException") > 0) {
                            Toast_Util.ToastString(mactivity.getApplicationContext(), "连接服务器失败");
                        }
                    }
                }
            });

        }//end !NetWorkHelper.IsHaveInternet(mactivity)
    }
    /**
     * Expects "Success" as the text "true" and "Data" read as a string and parsed again, so Data
     * may be a nested object or a JSON-encoded string. Any missing key or non-numeric version part
     * lands in the catch block, which sends STOP_EVALUATE_EXERCISE.
     */
    private void analysis_json(final String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String success = jsonObject.getString("Success");
            if (success.equals("true")) {
                JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Data"));
                download_url = jsonObject2.getString("ApkUrl");
                APK_Version = jsonObject2.getString("AppVersion");
                IsUpdate = jsonObject2.getBoolean("IsMustUpdate");

                String Version = getVersion();
                String[] downloadVersion = APK_Version.split("\\.");
                String[] nowVersion = Version.split("\\.");
                int compare = 0;
                // Compares numerically segment by segment, treating missing segments as 0, and
                // stops at the first difference. Server "1.2.10" against installed "1.2.9" gives
                // 10 > 9, so compare is 1; "1.2" against "1.2.0" compares equal.
                for (int i = 0; compare == 0 && i < Math.max(downloadVersion.length, nowVersion.length); i++) {
                    compare = Integer.compare(i < downloadVersion.length ? Integer.parseInt(downloadVersion[i]) : 0,
                            i < nowVersion.length ? Integer.parseInt(nowVersion[i]) : 0);
                }
                // Only a strictly newer server version leads to an update.
                if (compare > 0) {
                    if (!IsUpdate) {//不是强制更新
                        if (launchhandler != null) {
                            // With a handler, an optional update is left to the caller through
                            // VOICE_PLAY_EXERCISE_TYPE2 instead of showing the prompt here.
                            launchhandler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TYPE2);
                        } else {
                            MyDialog("updateVersion", "目前不是最新版本，是否更新", mactivity);
                        }
                    } else {
                        // Mandatory updates start downloading with no prompt.
                        updatefd(Description);
                    }
                } else {
                    if (launchhandler != null) {
                        Message msg = new Message();
                        msg.what = Values.STOP_EVALUATE_EXERCISE;
                        launchhandler.sendMessage(msg);
                        Log.e(TAG, "更新版本低");
                    } else {
                        Toast_Util.ToastString(mactivity, "当前已是最新版本");
                    }
                }
            } else {
                // A response whose Success is not "true" is handled like "already up to date".
                if (launchhandler != null) {
                    Message msg = new Message();
                    msg.what = Values.STOP_EVALUATE_EXERCISE;
                    launchhandler.sendMessage(msg);
                } else {
                    Toast_Util.ToastString(mactivity, "当前已是最新版本");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "解析失败");
            if (launchhandler != null) {
                Message msg = new Message();
                msg.what = Values.STOP_EVALUATE_EXERCISE;
                launchhandler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取当前APP版本号
     *
     * @return
     */
    public String getVersion() {
        // Returned when the package lookup throws.
        String versionname = "1.0";
        try {
            PackageManager manager = mactivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mactivity.getPackageName(),
                    0);
            versionname = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionname;
    }

    /**
     * 安装程序
     *
     * @param zipfilename 下载下来的文件名称
     */
    public void installApk(String zipfilename) {
        // From Android N on, a file URI passed to another app throws, so a FileProvider content
        // URI with a temporary read grant is used. The authority string must match the provider
        // declared for the app.
        File file = new File(target+ zipfilename);
        Intent in = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider的authority
            Uri apkUri = FileProvider.getUriForFile(mactivity, "com.king.stsunnytaskstu.fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            in.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // NEW_TASK lets the installer start as its own task; the current activity is then
        // finished.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mactivity.startActivity(in);
        mactivity.finish();

    }



    /**
     * Each call creates a new non-cancelable dialog, and disMissDialog closes only the most recent
     * one.
     */
    private void Loading() {
        Log.e(TAG, "==============mactivity="+ mactivity);
        dialog = new MyProgressDialog(mactivity, "正在检测版本更新...");
        dialog.show();
        dialog.setCancelable(false);

    }

    public void disMissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
