/*
 * Drives the sign-in screen where a student logs in with a real name, a password and a chosen
 * school, then sends them on to the main screen or the profile-completion screen. onCreate wires
 * the views and listeners, and onResume chooses the school from the launching intent or from saved
 * preferences. A tap on login runs validate, then login, which posts the form. The response goes
 * through getLoginGson and getresLogin, which report back by sending numbered messages to
 * mHandler. handleMessage turns those numbers into dialog dismissal, toasts, preference writes and
 * navigation, while the shared fields userInfo, school, schoolID and dialog carry state between
 * these steps.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginTruthActivityDetails extends BaseActivity implements MyHandlerCallBack {
    private static final String TAG = "LoginTruthActivityDetails";
    private TextView mTitle;
    private LinearLayout back_iv;
    private EditText login_account_et,password_et;
    /**
     * Latest text of each field, written by the two TextWatchers and read by both of them, so that
     * either field's change can judge whether both are filled.
     */
    private CharSequence nameEditTemString,psdEditTemString;
    private TextView school_tv;
    private Button btn_login;
    /**
     * school and schoolID are set in onResume and later posted by login and saved by handleMessage
     * case 1; tagString holds the "outlog" extra that changes both onResume and back navigation.
     */
    private String school,schoolID,tagString;
    /**
     * Non-null only while the progress dialog is up; disMissDialog resets it to null so that the
     * next Loading call builds a new one.
     */
    private MyProgressDialog dialog;
    /**
     * Parsed from the response's "Data" object in getLoginGson; userPerfert reads it, so it must
     * be assigned before message 1 or 2 is handled.
     */
    private UserBean userInfo;
    /**
     * Receives the result codes -1, 1, 2 and 3 that the network callbacks send and passes them to
     * handleMessage.
     */
    MyHandler mHandler = new MyHandler(this);

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.s_activity_login_truth_details);
        mTitle = (TextView) findViewById(R.id.title_tv);
        mTitle.setText(getResources().getString(R.string.loging_truth_title));
        back_iv = (LinearLayout) findViewById(R.id.back_iv);
        back_iv.setVisibility(View.VISIBLE);
        login_account_et = (EditText) findViewById(R.id.et_account);
        password_et = (EditText) findViewById(R.id.et_password);
        // The watchers are attached before the saved credentials are filled in below, so those
        // setText calls fire them and the button starts blue when both saved values are non-empty.
        password_et.addTextChangedListener(psdTextWatcher);
        login_account_et.addTextChangedListener(userTextWatcher);
        school_tv = (TextView) findViewById(R.id.login_d_school_tv);
        btn_login = (Button) findViewById(R.id.btn_login);
        tagString = getIntent().getStringExtra("outlog");
        // Both saved values are checked, but the account field is filled with the saved true name,
        // because this screen logs in by name rather than by user name.
        if (SharedPreferencesUtil.getUserName() != null && SharedPreferencesUtil.getPassWord() != null){
            login_account_et.setText(SharedPreferencesUtil.getTrueName());
            password_et.setText(SharedPreferencesUtil.getPassWord());
        }

        findViewById(R.id.forget_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginTruthActivityDetails.this, PwdForgetVerifyTelActivity.class);
                startActivity(intent);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check comes before validate, so when offline the user gets only the
                // no-network toast and no field errors.
                if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
                    if (validate()){
                        login(login_account_et.getText().toString(), password_et.getText().toString());
                    }
                }else {
                    Toast_Util.ToastString(getApplicationContext(),R.string.no_network);
                }
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Coming from a logout ("outlog"), back always reopens LoginTruthActivity and
                // passes the tag on. Otherwise it reopens that screen only if the last saved login
                // type was the true-name one, and in both cases this screen then finishes.
                if (tagString!=null && tagString.equals("outlog")) {
                    Intent intent2 = new Intent(getApplicationContext(), LoginTruthActivity.class);
                    intent2.putExtra("outlog", "outlog");
                    startActivity(intent2);
                }else{
                    if ("trueNameLogin".equals(SharedPreferencesUtil.getLoginType())){
                        Intent intent = new Intent(getApplicationContext(), LoginTruthActivity.class);
                        startActivity(intent);
                    }
                }
                finish();
                CheckActivityIn();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Picks where the school comes from. With extras and the "outlog" tag it uses the saved
        // true-name school. With extras but no tag it uses extras "s" and "id". With no extras at
        // all it uses the saved school again. The label changes only for a non-empty name, so a
        // layout default stays visible when nothing is stored.
        if (getIntent().getExtras() != null) {
            if (tagString!=null && tagString.equals("outlog")) {
                school = SharedPreferencesUtil.getTrueNameSchoolSchoolName();
                if (school!= null && !school.equals("")){
                    school_tv.setText(school);
                }
                schoolID = SharedPreferencesUtil.getTrueNameSchoolSchoolID();
            }else {
                school = getIntent().getExtras().getString("s");
                if (school!=null && !school.equals("")) {
                    school_tv.setText(school);
                }
                schoolID = getIntent().getExtras().getString("id");
            }
        } else {
            school = SharedPreferencesUtil.getTrueNameSchoolSchoolName();
            if (school!= null && !school.equals("")){
                school_tv.setText(school);
            }
            schoolID = SharedPreferencesUtil.getTrueNameSchoolSchoolID();
        }
    }

    /**
     * The form values are read again from the fields here. Only userPsd is used, and it is passed
     * on so that getLoginGson can store the password that was typed.
     */
    private void login(final String userName , final String userPsd ){
        String name = login_account_et.getText().toString();
        String password = password_et.getText().toString();
        // Shows the non-cancelable progress dialog before the request; every outcome must end in
        // disMissDialog through message -1, 1 or 3, or through the catch in getresLogin.
        Loading();

        //实例化对象
        RequestParams params = new RequestParams();
        //添加登陆参数
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        // schoolID comes from onResume and may be null if neither the intent nor preferences
        // supplied one.
        params.addBodyParameter("SchoolID", schoolID);
        params.addBodyParameter("TrueName", name);
        params.addBodyParameter("Password",password);
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());

        //请求地址，并传入参数，发送请求
        http.send(HttpRequest.HttpMethod.POST, "https://st.taskserver.example/api/StudentTask/Account/LoginByTrueName", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // A successful HTTP reply can still be a failed login; getLoginGson decides this
                // from the JSON body.
                getLoginGson(responseInfo.result,userPsd);


            }

            @Override
            public void onFailure(HttpException e, String s) {//请求失败的方法
                Log.e(TAG, "onFailure:失败" );
                // Message 3 only dismisses the progress dialog. A socket timeout gets its own
                // toast, and every other failure is reported to the user as a wrong name or
                // password.
                mHandler.sendEmptyMessage(3);
                if (s.equals("java.net.SocketTimeoutException")){
                    Toast_Util.ToastTisString(getApplicationContext(),"网络连接超时");
                }else{
                    Toast_Util.ToastTisString(getApplicationContext(),"姓名或密码错误");
                }

            }
        });
    }

    @SuppressLint("LongLogTag")
    public void getLoginGson(String s,String psd){//解析登录结果
        // Parsing goes ahead only when getresLogin found Success true; getresLogin has already
        // reported any other case as message -1.
        if(getresLogin(s)){
            try {
                JSONObject jsonObject = new JSONObject(s);
                Gson gson = new Gson();
                userInfo = gson.fromJson(jsonObject.getString("Data"), UserBean.class);
                // Message 1 is sent before the user data is saved below. handleMessage case 1
                // reads the class ID back from preferences, so it relies on this save having
                // finished by the time the message is handled.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);//发送成功信息
                Log.e(TAG, "getUserRoles==" + userInfo.getUserRoles() );

                // The profile is stored only when the parsed user has a non-null ID. The password
                // stored is the typed one, not anything from the server.
                if (userInfo.getUserID() != null) {
                    SharedPreferencesUtil.saveUserDataToPreferences(userInfo.getMOD_ED(), userInfo.ClassID, userInfo.getMOD_EDName(), userInfo.getGradeID(), userInfo.getGradeName(),
                            userInfo.getBookReelID(), userInfo.getTelPhone(), userInfo.getUserID(), userInfo.getUserName(), psd, userInfo.getUserRoles(),userInfo.getTrueName(),userInfo.getAvatarUrl(),userInfo.getSchoolID(),userInfo.getStage(),userInfo.getEditionID(),userInfo.getAward(),userInfo.getSecurityPhone(),userInfo.getSource(),userInfo.getLastLoginDate(),userInfo.getToken());
                }
            }catch(Exception e) {
                // Any parse or field error here becomes message -1 with a generic failure text,
                // which dismisses the dialog and shows a toast.
                Log.e(TAG, "ssssssssssssssssssss="+e );
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", "登录失败");
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true only when the JSON parses and its "Success" flag is true. A false flag forwards
     * the server's "Message" text as message -1, and malformed JSON or a missing key dismisses the
     * dialog and sends a generic -1.
     */
    private boolean getresLogin(String result) {//从getLoginGson中传入json
        boolean isDo=false;
        JSONObject res;
        try {
            res = new JSONObject(result);//单个的JSONObject

            boolean isSuc=res.getBoolean("Success");
            if(isSuc){
                isDo=true;
            }else{
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", res.getString("Message"));
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            disMissDialog();
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
        }


        return isDo;
    }

    /**
     * Both watchers share one rule: blue background only when both fields hold at least one
     * character, gray otherwise. For example, typing "a" as the name with an empty password stays
     * gray.
     */
    TextWatcher psdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            psdEditTemString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            if(null != psdEditTemString && null != nameEditTemString && psdEditTemString.length() > 0 && nameEditTemString.length() > 0) {
                btn_login.setBackgroundResource(R.drawable.selector_bg_btn_corner_blue);
            } else {
                btn_login.setBackgroundResource(R.drawable.selector_bg_btn_corner_gray);
            }
        }
    };

    /**
     * Mirrors psdTextWatcher for the account field; each watcher records only its own field, and
     * afterTextChanged checks both recorded values.
     */
    TextWatcher userTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameEditTemString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            if(null != psdEditTemString && null != nameEditTemString && psdEditTemString.length() > 0 && nameEditTemString.length() > 0) {
                btn_login.setBackgroundResource(R.drawable.selector_bg_btn_corner_blue);
            } else {
                btn_login.setBackgroundResource(R.drawable.selector_bg_btn_corner_gray);
            }
        }
    };

    /**
     * 验证输入信息
     *
     * @return
     */
    private Boolean validate() {
        // Checks in a fixed order and stops at the first problem, then focuses that field and
        // shows one toast. An empty account comes first, then an empty password, then a password
        // under 6 characters. For example, "12345" fails the length check, while "123456" passes.
        String login_account = login_account_et.getText().toString();
        String password = password_et.getText().toString();
        boolean valid = true;
        if (login_account.equals("") || login_account.length() == 0) {
            login_account_et.setFocusable(true);
            login_account_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(),R.string.login_truth_input_username);
            valid = false;

        } else {
            if (password.equals("") || password.length() == 0) {
                password_et.setFocusable(true);
                password_et.requestFocus();
                Toast_Util.ToastString(getApplicationContext(),R.string.input_password);
                valid = false;

            } else if (password.length() < 6) {
                password_et.setFocusable(true);
                password_et.requestFocus();
                Toast_Util.ToastString(getApplicationContext(),R.string.password_length);
                valid = false;

            } else {
                valid = true;
            }

        }
        return valid;
    }
    @Override
    protected void loadData() {

    }
    /**
     * The dialog is created only if none exists, so repeated taps while a request is running do
     * not stack dialogs.
     */
    private void Loading() {
        if (dialog == null) {
            dialog = new MyProgressDialog(this, "登录中...");
            dialog.show();
            dialog.setCancelable(false);
        }
    }


    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Result codes: -1 shows a centered toast of the "error" extra after it passes through
     * QuestionUtil.textHandle; 1 and 2 complete a login and navigate; 3 only closes the progress
     * dialog.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case -1:
                disMissDialog();
                String error = msg.getData().getString("error");
                Toast toast = Toast.makeText(getApplicationContext(),
                        QuestionUtil.textHandle(getApplicationContext(),error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case 1:
                // Sets the alias from the class ID saved by getLoginGson, then records this login
                // as true-name and saves the school pair so that onResume can restore it next
                // time.
                ExampleUtil.setAlias(getApplicationContext(),SharedPreferencesUtil.getClassID());
                SharedPreferencesUtil.saveLoginType("trueNameLogin");
                SharedPreferencesUtil.saveTrueNameSchoolPreferences(school,schoolID);
                Log.e("登录成功", "登录成功=");
                disMissDialog();
                // A user with a non-empty security phone goes straight to MainActivity. Anyone
                // else goes to CompleteUserInfoActivity tagged "CompleteUserInfo", and this screen
                // finishes in both cases.
                if (userPerfert()){
                    startActivity(new Intent(this,MainActivity.class));
                } else {
                    Intent intent = new Intent(this,CompleteUserInfoActivity.class);
                    intent.putExtra("tag","CompleteUserInfo");
                    startActivity(intent);
                }
                finish();
                break;
            // Same routing as case 1, but it also logs an analytics event and calls
            // CheckActivityIn. It does not save the school, and it dismisses the dialog only on
            // the MainActivity branch.
            case 2:
                SharedPreferencesUtil.saveLoginType("trueNameLogin");
                if (userPerfert()){
                    Intent intent2 = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent2);
                    disMissDialog();
                } else {
                    Intent intent = new Intent(this,CompleteUserInfoActivity.class);
                    intent.putExtra("tag","CompleteUserInfo");
                    startActivity(intent);
                }
                finish();
                MobclickAgent.onEvent(getApplicationContext(),"student_truename_login");
                CheckActivityIn();
                break;
            case 3:
                disMissDialog();
                break;
        }
    }
    /**
     * True only when userInfo has a non-null, non-empty security phone; userInfo must already be
     * assigned by getLoginGson.
     */
    private boolean userPerfert(){
        if (userInfo.getSecurityPhone() != null && !userInfo.getSecurityPhone().equals("")){
            return true;
        }else{
            return false;
        }
    }
}
