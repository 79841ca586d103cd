/*
 * Shows one homework task as a pager of question pages and sends the student's answers back to the
 * server. onCreate picks the mode from the "type" extra. "StuDoWork" and "reDone" fetch the
 * questions over HTTP, while "check" takes a serialized list from the intent. upDataView splits
 * the questions into parent entries (empty ParentID, kept in bigList) and child entries
 * (tempList), and builds one fragment per child in fragmentList. Fragments report through the
 * shared handler, which updates tempList and starts a per-question save. Leaving or submitting
 * builds a postTaskBean from bigList and tempList, and postTask sends it and finishes the activity
 * on success.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.MyFragmentPagerAdapter;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.postTaskBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.fragment.M1Fragment;
import com.zalrino.sunnytask.fragment.M2Fragment;
import com.zalrino.sunnytask.fragment.M35Fragment;
import com.zalrino.sunnytask.fragment.M36Fragment;
import com.zalrino.sunnytask.fragment.M38Fragment;
import com.zalrino.sunnytask.fragment.NewIJKM37Fragment;
import com.zalrino.sunnytask.utils.DialogUtil;
import com.zalrino.sunnytask.utils.KingSoftParasJson;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.ScrollViewPager;
import com.zalrino.sunytask.dialog.SureDialog;
import com.zalrino.sunytask.dialog.TaskDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 任务详情
 */
public class TaskInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.leftLayout)
    PercentRelativeLayout leftLayout;
    @BindView(R.id.imgFlag)
    ImageView imgFlag;
    @BindView(R.id.tvNum)
    TextView tvNum;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rightLayout)
    PercentRelativeLayout rightLayout;
    /**
     * The pager's swiping is switched on and off through setNoScroll, driven by the fragments'
     * handler messages.
     */
    @BindView(R.id.viewpager)                       //ScrollViewPager，重写的.这是自定义view
        ScrollViewPager mPager;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.ll_fail)
    LinearLayout llFail;
    @BindView(R.id.tv_fail)
    TextView tvFail;
    @BindView(R.id.re_get_data)
    ImageView reGetData;
    @BindView(R.id.ll_busy)
    LinearLayout llBusy;
    @BindView(R.id.reload)
    ImageView reload;
    @BindView(R.id.ll_wait)
    LinearLayout llWait;
    @BindView(R.id.ll_net)
    LinearLayout ll_net;
    @BindView(R.id.tv_wait)
    TextView tvWait;
    @BindView(R.id.tv_news_busy)
    TextView tv_news_busy;

    /**
     * Position of the page on screen; it is updated in onPageSelected and decides which fragment
     * onActivityResult forwards to.
     */
    private   int index=0;
    /**
     * Holds a copy of the full question list from the last upDataView call, parents and children
     * together.
     */
    private ArrayList<Question> questionList = new ArrayList<Question>();   //题集合
    /**
     * Child questions in pager order; each is appended in the same step as its fragment, so
     * position i here and in fragmentList refer to the same question.
     */
    private ArrayList<Question> tempList = new ArrayList<Question>();
    /**
     * Parent questions (empty ParentID); their scores and flags are filled in from their children
     * before being sent.
     */
    private ArrayList<Question> bigList = new ArrayList<Question>();
    private String taskID = "";
    private ArrayList<Fragment> fragmentList = new ArrayList<>();   //fragment集合
    /**
     * Mode of the screen: "StuDoWork" answers a task, "reDone" redoes wrong answers, "check" only
     * views; any other value leaves both header buttons at their layout defaults.
     */
    private String type = "StuDoWork";

    /**
     * Set when the student leaves or submits, so that a successful postTask finishes the activity
     * instead of just resetting the timer.
     */
    private boolean isFinish = false;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_activity_layout);
        ButterKnife.bind(this);

        // The task ID is also saved to preferences below, because saveTask and saveTaskN read it
        // back from there rather than from this field.
        taskID = getIntent().getStringExtra("taskID");
        type = getIntent().getStringExtra("type");
        // A missing "type" extra falls back to answering mode, so type is never null in the equals
        // checks that follow.
        if (StringUtils.isEmpty(type)) {
            type = "StuDoWork";
        }
        if (type.equals("check") || type.equals("reDone")) { //已经批改"check"是查看，"reDone"订正录音
            leftLayout.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);
        } else if (type.equals("StuDoWork")) {
            leftLayout.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.GONE);
        }

        if (type.equals("StuDoWork") || type.equals("reDone")) {
            SharedPreferencesUtil.saveStuTaskID(taskID);
            initData();
        } else if (type.equals("check")) {
            // View mode does no network call; a null list leaves the pager empty.
            ArrayList<Question> bean = (ArrayList<Question>) getIntent().getSerializableExtra("Bean");
            if (bean != null) {
                upDataView(bean);
            }
        }

    }

    /**
     * Single channel through which every question fragment talks back to this activity; the
     * fragments receive it in their constructors.
     */
    private   Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1005:
                    // Message 1005 only turns swiping back on.
                    mPager.setNoScroll(false);//允许viewpager滑动
                    break;
                case 1006:
                    // For message 1006, arg1 carries the fragment's status and obj carries the
                    // question with its new answer state.
                    int code = msg.arg1;
                    Question question = (Question) msg.obj;
                    if(question!=null) {
                        for (int i = 0; i <  tempList.size(); i++) {
                            // Entries are matched by QuestionID, so the updated object replaces
                            // the stale one and later counts and averages see the new score and
                            // done flag.
                            if ( tempList.get(i).getQuestionID().equals(question.getQuestionID())) {
                                 tempList.set(i, question);
                                break;
                            }
                        }
                    }
                    if (code == 1003) {    //做题时的回调
                        // Status 1003 locks the pager so the student can't swipe away while
                        // answering; status 1002 unlocks it and saves that one question without
                        // ending the task.
                        mPager.setNoScroll(true);
                    } else if (code == 1002) {
                        mPager.setNoScroll(false);
                        saveTask(question, false);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any audio still playing from a question page so it does not keep running after the
        // screen is gone.
        MediaPlayerUtil.stop();
    }

    /**
     * 请求任务详情的数据(总请求)
     */
    private void initData() {
        // Without a connection, only the network error panel is shown and no request is made.
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            ll_net.setVisibility(View.VISIBLE);
            return;
        } else {
            ll_net.setVisibility(View.GONE);
        }
        DialogUtil.showProgressDialog(this);
        HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext()); //自定义HttpUtils
        RequestParams params = new RequestParams();
        String url = Config.GetStuTaskDetails;
        // Redo mode loads a different set of task details from the server; both requests send the
        // same StuTaskID query parameter.
        if (type.equals("reDone")) {
            url = Config.GetStuTaskErrDetails;
        }
        params.addQueryStringParameter("StuTaskID", taskID);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String s) {
                DialogUtil.dismissDialog();
                Log.e("HH", "DAT -> " + error.getExceptionCode() + ";s = " + s);
                // A failure message that names a socket timeout, or an exception code of 0, is
                // shown as a timeout; every other failure shows a generic connection failure.
                if (s.contains("java.net.SocketTimeoutException")) {
                    ll_net.setVisibility(View.VISIBLE);
                    tv_news_busy.setText("网络连接超时");
                } else if (error.getExceptionCode() == 0) {
                    ll_net.setVisibility(View.VISIBLE);
                    tv_news_busy.setText("网络连接超时");
                } else {
                    ll_net.setVisibility(View.VISIBLE);
                    tv_news_busy.setText("网络连接失败");
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogUtil.dismissDialog();
                try {
                    anasiyJson(responseInfo.result);
                    Log.e("HH", "ok1 -> " + responseInfo.result);
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_net.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 解析json
     */
    private void anasiyJson(String result) throws JSONException {
        // The response is expected to be an object with a boolean "Success"; "Data" holds the
        // question array, and "Message" holds the text shown when Success is false.
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.getBoolean("Success")) {
            Log.e("HH", "ok -> " + jsonObject.getString("Data").toString());
            ArrayList<Question> tList = KingSoftParasJson.getListByJson(jsonObject.getString("Data").toString(), Question.class);//将jsond的data变成实体类集合
            upDataView(tList);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            tv_news_busy.setText(jsonObject.get("Message").toString());
        }
    }

    /**
     * 进行数据的更新(包括页面数据的加载显示)
     *
     * @param tList
     */
    private void upDataView(ArrayList<Question> tList) {
        // A null or empty list changes nothing on screen, so an earlier page set stays visible.
        if (tList != null && tList.size() > 0) {
            questionList.clear();
            questionList.addAll(tList);
             tempList.clear();
            bigList.clear();
            // One pass per question model, so pages are ordered first by model (M1, M2, M35, M36,
            // M37, M38) and only then by server order. For example, an M36 child listed before an
            // M1 child still appears after it.
            for (int i = 0; i < tList.size(); i++) {     //M1
                if (tList.get(i).getQuestionModel().equals("M1")) {
                    if (tList.get(i).getParentID().equals("")) {
                        bigList.add(tList.get(i));
                    } else {
                        M1Fragment fragment = new M1Fragment(tList.get(i), type,handler);
                         tempList.add(tList.get(i));
                        fragmentList.add(fragment);
                    }
                }
            }
            for (int i = 0; i < tList.size(); i++) {     //M2
                if (tList.get(i).getQuestionModel().equals("M2")) {
                    if (tList.get(i).getParentID().equals("")) {
                        bigList.add(tList.get(i));
                    } else {
                        M2Fragment fragment = new M2Fragment(tList.get(i), type,handler);
                         tempList.add(tList.get(i));
                        fragmentList.add(fragment);
                    }
                }
            }
            for (int i = 0; i < tList.size(); i++) {     //M35
                if (tList.get(i).getQuestionModel().equals("M35")) {
                    if (tList.get(i).getParentID().equals("")) {
                        bigList.add(tList.get(i));
                    } else {
                        M35Fragment fragment = new M35Fragment(tList.get(i), type,handler);
                         tempList.add(tList.get(i));
                        fragmentList.add(fragment);
                    }
                }
            }
            for (int i = 0; i < tList.size(); i++) {     //M36
                if (tList.get(i).getQuestionModel().equals("M36")) {
                    if (tList.get(i).getParentID().equals("")) {
                        // Parents of M36, M37 and M38 start marked as mastered, while M1, M2 and
                        // M35 parents keep the value they came with until saveTask averages their
                        // children.
                        tList.get(i).setIsRight(1);
                        bigList.add(tList.get(i));
                    } else {
                        M36Fragment fragment = new M36Fragment(tList.get(i), type,handler);
                         tempList.add(tList.get(i));
                        fragmentList.add(fragment);
                    }
                }
            }
            for (int i = 0; i < tList.size(); i++) {     //M37
                if (tList.get(i).getQuestionModel().equals("M37")) {
                    if (tList.get(i).getParentID().equals("")) {
                        tList.get(i).setIsRight(1);
                        bigList.add(tList.get(i));
                    } else {
                        // Only the M37 page is told its own position, which at this point equals
                        // the number of fragments already added.
                        NewIJKM37Fragment fragment = new NewIJKM37Fragment(tList.get(i), type, handler,fragmentList.size());
                         tempList.add(tList.get(i));
                        fragmentList.add(fragment);
                    }
                }
            }
            for (int i = 0; i < tList.size(); i++) {     //M38
                if (tList.get(i).getQuestionModel().equals("M38")) {
                    if (tList.get(i).getParentID().equals("")) {
                        tList.get(i).setIsRight(1);
                        bigList.add(tList.get(i));
                    } else {
                        M38Fragment fragment = new M38Fragment(tList.get(i), type,handler);
                         tempList.add(tList.get(i));
                        fragmentList.add(fragment);
                    }
                }
            }
            // Nothing below runs when the task has no child questions, so the pager stays without
            // an adapter.
            if (fragmentList != null && fragmentList.size() > 0) {                    //  fragmentList---- M1&M2&M35&M36&M37&M38
                mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
                // The field index also tells onActivityResult which page is shown.
                index = 0;
                // When answering, the pager opens on the first child with a score of 0 or less.
                // With scores 80, 70, 0, 0 it opens at index 2, and if every child has a positive
                // score it stays on the first page.
                if (type.equals("StuDoWork")) {
                    for (int i = 0; i <  tempList.size(); i++) {
                        if ( tempList.get(i) != null && tempList.get(i).getScore() <= 0) {
                            index = i;
                            break;
                        }
                    }
                }
                mPager.setCurrentItem(index);
                mPager.setOnPageChangeListener(this);
                // Marks the start of timing; saveTask and saveTaskN send the milliseconds elapsed
                // since this moment.
                MyApplication.getInstance().setTaskStartTime(System.currentTimeMillis());
                String title;
                // Instruction phrases are cut from the title for reading models and "Listen." for
                // M36, then the position is appended. Index 2 of 5 pages gives "(3/5)".
                if ( tempList.get(index).getQuestionModel().equals("M1") || tempList.get(index).getQuestionModel().equals("M2") || tempList.get(index).getQuestionModel().equals("M35")) {
                    title =  tempList.get(index).getQuestionTitle().replace("Follow me.", "").replace("。", "").replace("Key Words", "").replace("Reading", "").replace("Key Structures", "");
                    title = title + "(" + (index + 1) + "/" +  tempList.size() + ")";
                }else if ( tempList.get(index).getQuestionModel().equals("M36")) {
                    title =  tempList.get(index).getQuestionTitle().replace("Listen.", "");
                    title = title + "(" + (index + 1) + "/" +  tempList.size() + ")";
                } else {
                    title =  tempList.get(index).getQuestionTitle() + "(" + (index + 1) + "/" +  tempList.size() + ")";
                }
                tvTitle.setText(title);
                // The submit button is hidden only in view mode.
                if(type.equals("check")){
                    rightLayout.setVisibility(View.INVISIBLE);
                }else{
                    rightLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @OnClick({R.id.imgBack, R.id.leftLayout, R.id.rightLayout,R.id.tvTitle,R.id.imgToastTask})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
            case R.id.imgToastTask:
                // Tapping the title or the help icon opens the same task dialog.
                TaskDialog dialog=new TaskDialog(this);
                dialog.showDialog(0,0);
                break;
            case R.id.imgBack:
            case R.id.leftLayout:
                // Viewing and redo modes just close. In answering mode, progress is saved with
                // isFinish set, so postTask closes the screen once the server accepts it.
                if (type.equals("check") || type.equals("reDone")) {
                    finish();
                    CheckActivityOut();
                } else if (type.equals("StuDoWork")) {
                    isFinish = true;
                    saveTaskN(false, false);
                }
                break;
            case R.id.rightLayout:
                // Counts child questions whose done flag is false; any unanswered question opens a
                // confirmation dialog showing the count instead of submitting.
                int num = 0;  //未做题目数量
                if (tempList != null && tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        if (!tempList.get(i).isDone()) {
                            num = num + 1;
                        }
                    }
                }
                if (num > 0) {
                    SureDialog dialog1 = new SureDialog(this);
                    dialog1.showDialog(0, 0, num + "");
                } else {
                    isFinish = true;
                    // With everything answered, answering mode submits the task as finished and
                    // redo mode submits the corrected parents; "check" mode does nothing here.
                    if (type.equals("StuDoWork")) {
                        MobclickAgent.onEvent(this, "zalrino_commiteHomeWork");//umeng统计
                        saveTaskN(true, true);
                    } else if (type.equals("reDone")) {
                        postErrTask();
                    }
                }
                break;
        }
    }


    /**
     * 订正提交
     */
    private void postErrTask() {
        // Collects the IDs of parent questions scoring at least 60, each followed by a comma.
        // Parents with IDs "a" and "c" at 70 and "b" at 50 give "a,c,".
        String str = "";
        for (int i = 0; i < bigList.size(); i++) {
            if (bigList.get(i).getScore() >= 60) {
                if (i < bigList.size()) {
                    str += bigList.get(i).getQuestionID() + ",";
                } else if (i == bigList.size() - 1) {
                    str += bigList.get(i).getQuestionID();
                }
            }
        }

        // If no parent reached 60, nothing is sent and the student is told no question can be
        // cleared yet.
        if (StringUtils.isEmpty(str)) {
            Toast_Util.ToastMsg(this, "没有做到60分的题目不能被消灭", Toast.LENGTH_SHORT);
        } else {
            postTaskBean bean = new postTaskBean();
            bean.setStuTaskID(taskID);
            bean.setQuestionIDs(str);
            postTask(bean, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Both this field and the application-wide copy track the visible page, so results
        // returned from other screens reach the right fragment.
        index=position;
        MyApplication.getInstance().setIndex(index);
        // The title is rebuilt with the same rules used when the pages are first shown.
        if ( tempList != null &&  tempList.get(position) != null) {
            String title;
            if ( tempList.get(position).getQuestionModel().equals("M1") || tempList.get(position).getQuestionModel().equals("M2") || tempList.get(position).getQuestionModel().equals("M35")) {
                title =  tempList.get(position).getQuestionTitle().replace("Follow me.", "").replace("。", "").replace("Key Words", "").replace("Reading", "").replace("Key Structures", "");
                title = title + "(" + (position + 1) + "/" +  tempList.size() + ")";
            }  else if ( tempList.get(position).getQuestionModel().equals("M36")) {
                title =  tempList.get(position).getQuestionTitle().replace("Listen.", "");
                title = title + "(" + (position + 1) + "/" +  tempList.size() + ")";
            } else {
                title =  tempList.get(position).getQuestionTitle() + "(" + (position + 1) + "/" +  tempList.size() + ")";
            }
            tvTitle.setText(title);

            if(!type.equals("check")){
                rightLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 1916 is forwarded to the current page as an M37 page, and codes 2000
            // and 2001 as an M38 page. If the current page is another type, the cast fails and the
            // exception is only printed.
            if (requestCode == 1916) {
                if (fragmentList != null && fragmentList.size() > 0) {
                    NewIJKM37Fragment fragment = (NewIJKM37Fragment) fragmentList.get(index);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);//返回到当前显示的fragment
                    }
                }
            } else if (requestCode == 2000 || requestCode == 2001) {
                if (fragmentList != null && fragmentList.size() > 0) {
                    M38Fragment fragment = (M38Fragment) fragmentList.get(index);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an event-bus message on the main thread. Code 1000 submits the task the same way as
     * the submit button, but without the unanswered-question check.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage event) {
        isFinish = true;
        if (event != null && event.getCode() == 1000) {
            if (type.equals("StuDoWork")) {
                saveTaskN(true, true);
            } else if (type.equals("reDone")) {
                postErrTask();
            }
        }
    }

    /**
     * 点击下一题的保存(type=StuDoWork)
     * @param question       当前正在的题目
     * @param isPost    是否正在提交==false
     */
    private void saveTask(Question question, final boolean isPost) {
        // Sends the answered question together with its parent, whose score becomes the average
        // over all siblings. Undone siblings count in the divisor, so with three siblings scoring
        // 80, 50 and undone the parent gets 130/3 = 43 by integer division and is marked not
        // mastered.
        if (question != null) {
            postTaskBean bean = new postTaskBean();

            long time = System.currentTimeMillis();
            // Elapsed milliseconds since the last timer start, cast to int and sent as text in the
            // date field.
            int userTime = (int) (time - MyApplication.getInstance().getTaskStartTime());//做题时间
            bean.setDate(userTime + "");
            bean.setStuTaskID(SharedPreferencesUtil.getStuTaskID());//本次任务所属学生作业任务表ID（唯一）
            bean.setIsFinish("0");//0:未结束；1:结束

            ArrayList<Question> temp = new ArrayList<>();
            temp.add(question);       //只是提交当前正在的题目

            int num = 0;
            int scoreNum = 0;
            if (tempList != null) {
                for (int j = 0; j < tempList.size(); j++) {
                    // Siblings are found by equal ParentID, and the question itself matches
                    // because the handler already put it into tempList.
                    if (question.getParentID().equals(tempList.get(j).getParentID())) {//只有大题ID相同才可以
                        if (tempList.get(j).isDone()) {
                            scoreNum = scoreNum + tempList.get(j).getScore();//把所得分放入
                        }
                        num = num + 1;//题量
                    }
                }
            }
            if (bigList != null) {
                for (int i = 0; i < bigList.size(); i++) {
                    if (bigList.get(i).getQuestionID().equals(question.getParentID())) {
                        // The parent is matched by QuestionID against the child's ParentID. Its
                        // score and mastery flag (60 or more) are updated in place, so later
                        // submissions reuse them.
                        bigList.get(i).setScore(scoreNum / num);//将平均分数放入
                        if (scoreNum / num >= 60) {
                            bigList.get(i).setIsRight(1);//是否掌握，1：已掌握0:未掌握
                        } else {
                            bigList.get(i).setIsRight(0);
                        }
                        temp.add(bigList.get(i));
                        break;
                    }
                }
            }
            bean.setAnswerList(temp);

            // Per-question saves only reach the server in answering mode.
            if (type.equals("StuDoWork")) {
                postTask(bean, isPost);
            }
        }
    }

    /**
     * Serializes the bean with Gson into a UTF-8 JSON body and POSTs it with a 15000 ms timeout.
     * Redo mode uses its own endpoint.
     */
    private void postTask(postTaskBean bean, final boolean isPost) {
        RequestParams params = new RequestParams();
        HttpUtils httpUtils = new HttpUtils(15000);

        try {
            StringEntity stringEntity = new StringEntity(new Gson().toJson(bean), "UTF-8");//填写JSON字符串
            params.setContentType("application/json");
            params.setBodyEntity(stringEntity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        String url = Config.saveStuTaskAnswer;
        if (type.equals("reDone")) {
            url = Config.restStuTaskAnswer;//订正的请求
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                DialogUtil.dismissDialog();
                String result = (String) responseInfo.result;
                // An empty response body is ignored and the screen stays open.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.optBoolean("Success");
                        if (status) {
                            //提交成功
                            if (!isPost && !isFinish) {
                                MyApplication.getInstance().setTaskStartTime(System.currentTimeMillis());//做题时间
                            } else {
                                //保存完成，直接退出
                                finish();
                                CheckActivityOut();
                            }
                        } else {
                            //请求失败
                            Toast_Util.ToastMsg(TaskInfoActivity.this,jsonObject.optString("Message")+"",Toast.LENGTH_SHORT);
                            finish();
                            CheckActivityOut();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.dismissDialog();
                // On a network failure the screen stays open, so the student can press back or
                // submit again.
                Toast_Util.ToastTisString(TaskInfoActivity.this, "网络不好，请重试");
            }
        });
    }

    /**
     * 退出任务
     */
    private void saveTaskN(final boolean isPost, boolean isFinish) {

        // Builds the answer list from the parents: each parent is paired with every child whose
        // ParentID equals the parent's QuestionID.
        if (bigList != null) {
            postTaskBean bean = new postTaskBean();

            long time = System.currentTimeMillis();
            int userTime = (int) (time - MyApplication.getInstance().getTaskStartTime());
            bean.setDate(userTime + "");
            bean.setStuTaskID(SharedPreferencesUtil.getStuTaskID());

            ArrayList<Question> temp = new ArrayList<>();
            for (int i = 0; i < bigList.size(); i++) {
                if (tempList != null) {
                    for (int j = 0; j < tempList.size(); j++) {
                        if (bigList.get(i).getQuestionID().equals(tempList.get(j).getParentID())) {
                            // Read-aloud parents (M36, M37) take the child's done flag, score and
                            // time, and both parent and child are sent. With several children, the
                            // values of the last child remain.
                            if (bigList.get(i).getQuestionModel().equals("M36") || bigList.get(i).getQuestionModel().equals("M37")) {//跟朗读
                                bigList.get(i).setDone(tempList.get(j).isDone());
                                bigList.get(i).setScore(tempList.get(j).getScore());
                                bigList.get(i).setSpendTime(tempList.get(j).getSpendTime());
                                bigList.get(i).setRight(1);
                                temp.add(bigList.get(i));
                                temp.add(tempList.get(j));
                            } else if (bigList.get(i).getQuestionModel().equals("M38")) {//回复
                                // Reply parents (M38) copy the child's answer only when the child
                                // has a recording URL, but both entries are added either way.
                                if (!StringUtils.isEmpty(tempList.get(j).getUrl())) {
                                    bigList.get(i).setDone(tempList.get(j).isDone());
                                    bigList.get(i).setUrl(tempList.get(j).getUrl());
                                    bigList.get(i).setScore(tempList.get(j).getScore());
                                    bigList.get(i).setStuContent(tempList.get(j).getStuContent());
                                    bigList.get(i).setRight(1);
                                    bigList.get(i).setSpendTime(tempList.get(j).getSpendTime());
                                }
                                temp.add(bigList.get(i));
                                temp.add(tempList.get(j));
                            } else if (bigList.get(i).getQuestionModel().equals("M1") || bigList.get(i).getQuestionModel().equals("M2") || bigList.get(i).getQuestionModel().equals("M35")) {//精读M1、M2和M35
                                temp.add(bigList.get(i));
                            }
                        }
                    }
                }
            }

            // isPost alone decides whether the server is told the task is finished ("1") or only
            // saved ("0").
            if (isPost) {
                bean.setIsFinish("1");//0:未结束，1：结束
            } else {
                bean.setIsFinish("0");
            }
            bean.setAnswerList(temp);
            //退出时提交任务的
            postTask(bean, isPost);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back button acts like the on-screen back button and is always consumed, so
        // the default close never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (type.equals("check") || type.equals("reDone")) {
                finish();
                CheckActivityOut();
            } else if (type.equals("StuDoWork")) {
                isFinish = true;
                saveTaskN(false, false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
