/*
 * Shows the personal centre screen: the user's name, id and avatar, a four-entry menu that opens
 * other activities, and a version-check row. The handler built in initVariables starts a camera or
 * album pick on messages 17895737 and 17895744 through a fresh TakePictureManager. The pick's
 * success callback stores the picture path in HeadImafileNameString and posts 17895729 back to the
 * same handler, which runs imgeUploadForHttp. That method sends the file under a blocking progress
 * dialog and, on success, saves the returned URL and redraws the avatar. Activity results and
 * permission results are forwarded to the current TakePictureManager.
 */
package com.zalrino.sunnytask.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.FeedBackActivity;
import com.zalrino.sunnytask.activity.HelpActivity;
import com.zalrino.sunnytask.activity.SystemActivity;
import com.zalrino.sunnytask.activity.UserManageActivity;
import com.zalrino.sunnytask.adapter.PersonalCenterAdapter;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.TakePictureManager;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.zalrino.sunnytask.utils.Values;
import com.zalrino.sunnytask.widgets.DialogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Menu labels. Their order must match the position switch in onItemClick.
     */
    private List<String> titleList = new ArrayList<>();
    protected ListView listView;
    PersonalCenterAdapter personLvAdapter;
    RelativeLayout updateVersionRL;
    RelativeLayout systemRL;
    ImageView head_image;
    /**
     * Replaced on every camera or album request, so only the latest one receives forwarded
     * results.
     */
    private TakePictureManager takePictureManager;
    /**
     * Created only when the version row is tapped. The VOICE_PLAY_EXERCISE_TYPE2 case uses it.
     */
    private UpdataVersionDialog updataVersionDialog;
    TextView userId, trueName;
    private MyProgressDialog dialog;
    /**
     * Built before initView registers any click listener and handed to dialogs and the version
     * checker so they can post back into it.
     */
    public Handler handler;
    public final String TAG = "PersonCenterFragment";
    /**
     * Path of the picture to upload and display. It starts as head.jpg in FileUtils' image
     * directory and is replaced by each successful pick.
     */
    private String HeadImafileNameString = FileUtils.getImageDir() + "head.jpg";
    /**
     * Time in milliseconds of the last accepted menu tap. It starts at 0, so the first tap always
     * passes.
     */
    long exitTime = 0;
    private String tagString;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The throwaway LinearLayout only supplies layout params; attachToRoot is false, so the
        // fragment framework attaches the view.
        View view = inflater.inflate(R.layout.s_fragment_center_person, new LinearLayout(getActivity().getApplicationContext()), false);
        ViewUtils.inject(getActivity());
        // The order matters. initVariables sets up preferences and the handler before initView
        // reads preferences and wires listeners, and initData needs the listView found by
        // initView.
        initVariables();
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // Cleared first so that a recreated view does not list the four entries twice.
        titleList.clear();
        titleList.add("账号管理");
        titleList.add("帮助中心");
        titleList.add("建议反馈");
        titleList.add("系统设置");
        personLvAdapter = new PersonalCenterAdapter(getActivity(), titleList);
        listView.setAdapter(personLvAdapter);
        listView.setOnItemClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initVariables() {
        // Must run before initView reads the true name, user name and avatar URL from preferences.
        SharedPreferencesUtil.initPreferences(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagString = (String) bundle.get("tag");
        }
        initHandler();
    }

    private void initView(View view) {
        updateVersionRL = (RelativeLayout) view.findViewById(R.id.version);
        listView = (ListView) view.findViewById(R.id.personalCenterlist);
        updateVersionRL.setOnClickListener(this);
        trueName = (TextView) view.findViewById(R.id.name_tv);
        trueName.setText(SharedPreferencesUtil.getTrueName() + ":");
        userId = (TextView) view.findViewById(R.id.user_id);
        userId.setText(SharedPreferencesUtil.getUserName());
        head_image = (ImageView) view.findViewById(R.id.head_image);
        setHeadImage();
        head_image.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initHandler() {
        // The callback runs on the looper of the thread that built the handler, here the main
        // thread from onCreateView, so every case may touch the UI.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case Values.STOP_EVALUATE_EXERCISE:
                        Toast_Util.ToastMsg(getActivity(), "当前已是最新版本", Toast.LENGTH_LONG);
                        break;
                    case Values.VOICE_PLAY_EXERCISE_TYPE2:
                        updataVersionDialog.MyDialog("updateVersion", "目前不是最新版本，是否更新", getActivity());
                        break;
                    case 17895728:   //保存头像地址
                        // The URL must arrive as a String in obj.
                        String imageUrl = (String) msg.obj;
                        saveImageUrl(imageUrl);
                        break;
                    case 17895729:   //上传头像文件
                        // Reads the path from HeadImafileNameString, not from msg.obj.
                        imgeUploadForHttp();
                        break;
                    case 17895737:
                        takePictureManager = new TakePictureManager(getActivity());
                        takePictureManager.setTailor(1, 1, 350, 350);//设置裁剪  比例 和 大小
                        takePictureManager.startTakeWayByCarema();//启动拍照
                        // Setting the listener after starting the capture still works because the
                        // result only arrives later, when onActivityResult forwards it.
                        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                            @Override
                            public void successful(boolean isTailor, File outFile, Uri filePath) {
                                Log.e("HH", "拍照 filePath.getPath() = " + filePath.getPath());
                                // The field is set before posting because the upload case reads
                                // the field, not message.obj.
                                HeadImafileNameString = filePath.getPath();
                                Message message = Message.obtain();
                                message.what = 17895729;
                                message.obj = filePath.getPath();
                                handler.sendMessage(message);
                            }

                            @Override
                            public void failed(int errorCode, List<String> deniedPermissions) {
                                // Failures, including denied permissions, are only logged, so the
                                // user sees nothing.
                                Log.e("HH", "拍照 failed");
                            }
                        });
                        break;
                    case 17895744:
                        takePictureManager = new TakePictureManager(getActivity());
                        takePictureManager.setTailor(1, 1, 350, 350);//设置裁剪  比例 和 大小
                        takePictureManager.startTakeWayByAlbum();//启动相册
                        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                            @Override
                            public void successful(boolean isTailor, File outFile, Uri filePath) {
                                HeadImafileNameString = filePath.getPath();
                                Message message = Message.obtain();
                                message.what = 17895729;
                                message.obj = filePath.getPath();
                                handler.sendMessage(message);

                            }

                            @Override
                            public void failed(int errorCode, List<String> deniedPermissions) {

                            }
                        });
                        break;
                    default:
                        break;
                }

                // Returning false lets the Handler's own handleMessage run after each case as
                // well.
                return false;
            }
        });
    }

    /**
     * Posts the user id, avatar URL and token with a 30000 ms timeout. When "Success" is true, it
     * stores the URL locally and redraws the avatar from the local file, both here and in the task
     * fragment tagged "fragment_task" when that fragment exists. Every outcome dismisses the
     * progress dialog.
     */
    private void saveImageUrl(final String imageUrl) {
        HttpUtils httpUtils = new HttpUtils(30000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("AvatarUrl", imageUrl);
        params.addBodyParameter("Token", SharedPreferencesUtil.getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://st.app.example/api/StudentTask/Account/UploadAvatar", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: 保存图片地址到网络成功" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {
                        SharedPreferencesUtil.saveAvatarUrl(imageUrl);
                        // Shows the local file rather than imageUrl, so this relies on
                        // HeadImafileNameString still pointing at the uploaded picture.
                        MyApplication.imageLoader.displayImage("file://" + HeadImafileNameString, head_image);
                        TaskFragment s_TaskFragment = (TaskFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_task");
                        if (s_TaskFragment != null) MyApplication.imageLoader.displayImage("file://" + HeadImafileNameString, s_TaskFragment.head_image);
                        disMissDialog();
                        Toast_Util.ToastMsg(getActivity(), "上传成功", Toast.LENGTH_LONG);
                    } else {
                        disMissDialog();
                        Toast_Util.ToastMsg(getActivity(), jsonObject.get("Message").toString(), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e1) {
                    disMissDialog();
                    Toast_Util.ToastMsg(getActivity(), "上传失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                disMissDialog();
                // Only a message equal to the timeout exception's class name counts as a timeout.
                // Anything else is reported as a connection failure.
                if (msg.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastTisString(getActivity(), "网络连接超时");
                } else {
                    Toast_Util.ToastTisString(getActivity(), "网络连接失败");
                }
            }
        });
    }

    private void setHeadImage() {
        String url = SharedPreferencesUtil.getAvatarUrl();
        // A null stored URL falls back to the bundled profile drawable. Otherwise the image loader
        // fetches the URL with the shared options.
        if (url != null) {
            MyApplication.imageLoader.displayImage(url, head_image, MyApplication.options);
        } else {
            head_image.setImageResource(R.drawable.profile);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_image:
                // The dialog receives handler so the user's choice can be posted back into it.
                DialogUtils.getHeadImageDialog(getActivity(), handler);   //上传头像
                break;
            case R.id.version:

                // A new checker is made on each tap. It is given handler, whose
                // STOP_EVALUATE_EXERCISE and VOICE_PLAY_EXERCISE_TYPE2 cases show the up-to-date
                // toast or the update dialog.
                updataVersionDialog = new UpdataVersionDialog("MainActivity", getActivity(), handler);
                updataVersionDialog.Check_APPVersion(true);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the file at HeadImafileNameString as the "File" part to a URL ending in the user id,
     * using the shared MyHttpUtils instance. When "Success" is true, it saves the "Data" string as
     * the avatar URL and shows the local file. A false result shows the server's "Message", and
     * unparsable JSON shows a failure toast. Loading runs first so the dialog covers the whole
     * request.
     */
    private void imgeUploadForHttp() {
        Loading("正在上传...");
        HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());
        RequestParams params = new RequestParams();
        Log.e(TAG, "上传图像 " + HeadImafileNameString);
        params.addBodyParameter("File", new File(HeadImafileNameString));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://st.app.example/api/Account/UploadAvatar/" + SharedPreferencesUtil.getUserID(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: 上传图片成功返回图片地址" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {
                        SharedPreferencesUtil.saveAvatarUrl(jsonObject.getString("Data"));
                        MyApplication.imageLoader.displayImage("file://" + HeadImafileNameString, head_image);
                        disMissDialog();
                        Toast_Util.ToastMsg(getActivity(), "上传成功", Toast.LENGTH_LONG);
                    } else {
                        disMissDialog();
                        Toast_Util.ToastMsg(getActivity(), jsonObject.get("Message").toString(), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e1) {
                    disMissDialog();
                    Toast_Util.ToastMsg(getActivity(), "上传失败", Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                disMissDialog();
                // The timeout class name may appear anywhere in the message here.
                if (msg.contains("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastMsg(getActivity(), "网络连接超时", Toast.LENGTH_SHORT);
                } else {
                    Toast_Util.ToastTisString(getActivity(), "网络连接失败");
                }
            }
        });
    }

    /**
     * Returns the installed package's versionName. On any exception it prints the trace and
     * returns the fixed fallback string.
     */
    public String getVersion() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo = null;
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "2.3.4";
    }


    private void Loading(String prompt) {
        // Each call creates a new dialog and overwrites the field, so disMissDialog can only close
        // the latest one.
        dialog = new MyProgressDialog(getActivity(), prompt);
        dialog.show();
        // Not cancellable, so it stays up until a callback calls disMissDialog.
        dialog.setCancelable(false);
    }

    private void disMissDialog() {
        // Does nothing when no dialog was ever created or the dialog is already hidden, so every
        // callback path can call it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps within 1500 ms of the last accepted one. For example, a tap at 10000 ms is
        // accepted, one at 11000 ms is dropped (a 1000 ms gap), and one at 11600 ms is accepted.
        if (System.currentTimeMillis() - exitTime > 1500) {
            exitTime = System.currentTimeMillis();
            Class<?> cls = null;
            // Positions 0 to 3 follow the titles added in initData. Any other position leaves cls
            // null and opens nothing.
            switch (position) {
                case 0:
                    cls = UserManageActivity.class;
                    break;
                case 1:
                    cls = HelpActivity.class;
                    break;
                case 2:
                    cls = FeedBackActivity.class;
                    break;
                case 3:
                    cls = SystemActivity.class;
                    break;
                default:
                    break;
            }
            if (cls != null) {
                Intent intent = new Intent(getActivity(), cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                CheckActivityIn();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: 回调头像");
        // Before any photo request there is no manager, and the result is dropped.
        if (takePictureManager != null) {
            takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
