/*
 * Shows the user's notice messages in a list and reloads them from the server each time the
 * fragment resumes. onResume calls post, which shows the loading view and sends a GET with the
 * stored user id. getGson then parses the reply into SchoolMessagesInfo_list and switches between
 * the list, the empty layout and the reload layout. Tapping an item toggles its choose flag, and
 * an unread item is first marked read through upData's POST; the adapter is then refreshed from
 * the same shared list.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.SchoolConnectFragmentAdapter;
import com.zalrino.sunnytask.bean.SchoolMessagesInfo;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知Fragment
 */
public class NoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Replaced wholesale by each successful parse in getGson. onItemClick and upData index into it
     * by list position, which lines up with the rows because the adapter is built from this same
     * list.
     */
    private List<SchoolMessagesInfo> SchoolMessagesInfo_list = new ArrayList<>();
    // 返回
    private LinearLayout mBack;
    // 标题
    private TextView mTitle;
    private Context mContext;
    // listview没有数据时显示的布局
    private RelativeLayout no_list_R_layout;
    private SchoolConnectFragmentAdapter schoolConnectFragmentAdapter;
    private ListView listview;
    private LinearLayout right_ll;
    private ImageView right_iv;

    private RotateAnimation mAnimationDrawable;
    private TextView tis_load_text;

    private MyProgressDialog dialog;
    //网络异常
    private RelativeLayout reload;
    private Button btn_reload;
    private LinearLayout loading;

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_school_connect, null);
        mTitle = (TextView) view.findViewById(R.id.title_tv);
        mTitle.setText("通知");
        mTitle.getPaint().setFakeBoldText(true);
        mBack = (LinearLayout) view.findViewById(R.id.back_iv);
        mBack.setVisibility(View.INVISIBLE);
        right_ll = (LinearLayout) view.findViewById(R.id.right_ll);
        right_ll.setVisibility(View.VISIBLE);
        no_list_R_layout = (RelativeLayout) view.findViewById(R.id.s_c_no_layout);
        //网络异常界面
        reload=(RelativeLayout)view.findViewById(R.id.reload);
        btn_reload=(Button)view.findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);
        //加载中画面
        loading=(LinearLayout)view.findViewById(R.id.loading);

        right_ll.setOnClickListener(this);
        listview = (ListView) view.findViewById(R.id.s_c_list);
        listview.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // Reloading here means every return to this fragment sends a fresh request and replaces
        // the list.
        super.onResume();
        post();
    }
    //得到json数据

    @SuppressLint("NewApi")
    private void post() {
        //显示转圈
        LoadingForTea();
        final String userID = SharedPreferencesUtil.getUserID();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("uid", userID);
        HttpUtils httpMessage =MyHttpUtils.getInstence(getActivity());
        httpMessage.send(HttpRequest.HttpMethod.GET, "http://st.school.example/api/StudentTask/GetmsgS",
                params, new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // The callback is typed Object, so the body is cast to String before
                        // parsing; any exception thrown from getGson is printed and otherwise
                        // ignored.
                        String result = (String) responseInfo.result;
                        try {
                            getGson(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure only the reload layout is left showing, which
                        // overrides the list that disMissLoading has just made visible.
                        disMissLoading();
                        no_list_R_layout.setVisibility(View.GONE);
                        reload.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                });
    }

    public void getGson(String result) {
        // The loading view is hidden first, whatever the reply holds. disMissLoading also makes
        // the list visible, and the branches below then adjust that.
        disMissLoading();
        Log.i("Fragment_Assign", "=========================== " + result);
        // A null or empty body means nothing usable came back, so a toast reports a failed
        // connection instead.
        if (result != null && result.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a true Success flag changes the views further. A false flag leaves them as
                // disMissLoading set them, and any parse error is swallowed by the catch below.
                boolean success = jsonObject.getBoolean("Success");

                if (success) {
                    Gson gson = new Gson();
                    // The Data field is read as a string and parsed by Gson through the TypeToken,
                    // which keeps the SchoolMessagesInfo element type that a plain List class
                    // would lose.
                    SchoolMessagesInfo_list = gson.fromJson(jsonObject.getString("Data"),
                            new TypeToken<List<SchoolMessagesInfo>>() {
                            }.getType());
                    if (SchoolMessagesInfo_list == null || SchoolMessagesInfo_list.size() == 0) {
                        //暂无未读消息
                        no_list_R_layout.setVisibility(View.VISIBLE);
                        reload.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                    } else {
                        // A new adapter is built on every successful load and is given mHandler,
                        // whose what-1 messages show a toast from this fragment.
                        schoolConnectFragmentAdapter = new SchoolConnectFragmentAdapter(getActivity(),
                                SchoolMessagesInfo_list,mHandler);
                        listview.setAdapter(schoolConnectFragmentAdapter);
                        no_list_R_layout.setVisibility(View.GONE);
                        reload.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            Toast_Util.ToastString(mContext, "网络连接失败");
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // Retrying calls post first, which shows the loading view. The lines after it also
                // hide the reload layout, which post itself never does.
                post();
                no_list_R_layout.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
                break;

            case R.id.s_c_no_layout:
                no_list_R_layout.setVisibility(View.GONE);
                break;
        }

    }

    //显示加载中
    private void LoadingForTea() {
        loading.setVisibility(View.VISIBLE);
        no_list_R_layout.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
    }
    //隐藏加载中
    private void disMissLoading() {
        loading.setVisibility(View.GONE);
        no_list_R_layout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment.
     */
    protected Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what == 1 is acted on, showing a long toast saying there are no messages;
                // other codes are ignored.
                case 1:
                    //暂时没有任何消息！
                    Toast_Util.ToastStringLong(getActivity().getApplicationContext(), "暂时没有任何消息！");

                    break;


            }
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There are three cases. A chosen item is unchosen. An unread item (getIsr() == 0) goes to
        // upData and becomes chosen only once the server confirms. A read item is chosen at once.
        // For example, tapping an unread row leaves it unchosen until the POST succeeds; upData
        // then sets isr to 1 and chooses it.
        if (SchoolMessagesInfo_list != null) {
            if (SchoolMessagesInfo_list.get(position).isChoose()) {
                SchoolMessagesInfo_list.get(position).setChoose(false);
            } else {
                if (SchoolMessagesInfo_list.get(position).getIsr() == 0) {
                    upData(position);
                } else {
                    SchoolMessagesInfo_list.get(position).setChoose(true);
                }
            }
            // The adapter is refreshed right away, and again from upData's callback when marking
            // the message read succeeds.
            schoolConnectFragmentAdapter.setData(SchoolMessagesInfo_list);
        }
    }

    /**
     * 标记消息为已读
     * @param position
     */
    private void upData(final int position) {
        // The dialog is shown as not cancellable, and it stays up until the POST's success or
        // failure callback dismisses it.
        Loading("加载中...");
        HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());
        final RequestParams params = new RequestParams();
        params.addBodyParameter("msgid", SchoolMessagesInfo_list.get(position).get_id());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://st.school.example/api/StudentTask/UpdateMsgS", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HH", "返回:" + responseInfo.result);
                disMissDialog();
              JSONObject jsonObject=null;
                try {
                    jsonObject=new JSONObject(responseInfo.result);
                    boolean success = jsonObject.getBoolean("Success");
                    // The item becomes read and chosen only on Success. A false flag or a JSON
                    // error leaves it unread, so the next tap tries again.
                    if(success) {
                        //表示已经读过
                        SchoolMessagesInfo_list.get(position).setIsr(1);
                        SchoolMessagesInfo_list.get(position).setChoose(true);
                        schoolConnectFragmentAdapter.setData(SchoolMessagesInfo_list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                disMissDialog();
            }
        });

    }
    //显示加载对话框
    private void Loading(String message) {
        // Each call replaces the field with a new dialog, so disMissDialog closes only the most
        // recent one.
        dialog = new MyProgressDialog(getActivity(), message);
        dialog.show();
        dialog.setCancelable(false);
    }
    //让加载界面消失

    private void disMissDialog() {
        // dialog stays null until Loading has run once, hence the check.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
