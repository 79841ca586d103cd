/*
 * Shows the questions of one task as swipeable pages, loading them with an HTTP GET whose
 * parameter name and address depend on the "type" extra. For "StuDoWork" it also merges answers
 * saved in the local database and lets the student submit. Once the response is parsed, a handler
 * message builds the pager and jumps to the first unanswered question; the submit button appears
 * on the last page. Page listeners sit in a static list with one slot per question. Page changes,
 * pause and resume notify them, and submitting reads them to count unfinished questions. Back and
 * submit collect unsaved answers and reading records from the database, then either start the
 * upload dialog or show the result fragment.
 */
package com.zalrino.sunnytask.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.QuestionPageAdapter;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.bean.ReadRecord;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.callback.MyAnimationListener;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.fragment.SummitResultFragment;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.myview.JazzyViewPager;
import com.zalrino.sunnytask.receiver.StuNetReceiver;
import com.zalrino.sunnytask.utils.AdapterPageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyLoadHttpUtils;
import com.zalrino.sunnytask.utils.MyLog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.VoiceEvaluate;
import com.zalrino.sunnytask.widgets.MyGifLoadingDilog;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.zalrino.sunnytask.widgets.OnViewPagerListioner;
import com.zalrino.sunnytask.widgets.QueTypeY20Holder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import xl.kings.gif.ExtGifImageView;

/**
 * 题目详情界面
 */

public class TaskDetailActivity extends BaseActivity implements OnClickListener,
        MyHandlerCallBack {

    /**
     * Listener of the page selected last, set in onPageSelected and used by onResume and onPause.
     * It is static, so onDestroy must null it.
     */
    private static OnViewPagerListioner mViewPagerListioner;
    /**
     * Index matches pager position: anasiyJson appends one null per question, and
     * setmViewPagerListioner fills a slot by position. Static, so it outlives the activity until
     * onDestroy clears it.
     */
    public static ArrayList<OnViewPagerListioner> viewPagerListionerList = new ArrayList<OnViewPagerListioner>();
    private VoiceEvaluate voiceEvaluate;
    public FragmentManager manager;

    /**
     * Sent as TaskID, StuTaskID or QuestionID depending on type, and stored in preferences for the
     * database lookups.
     */
    private String StuTaskID;
    /**
     * Picks the request and decides whether answers are saved and submitted ("StuDoWork"). A value
     * of "GetQuestionInfo" is rewritten to "Exercise" once loading finishes.
     */
    private String type;
    private Button submitBtn;

    private RelativeLayout backImageView;
    ArrayList<View> views = new ArrayList<View>();
    LinearLayout ll_loading;
    LinearLayout ll_net;
    public RelativeLayout rl_gif_synchronous;
    public ExtGifImageView gifLoading;
    private ImageView reload;
    private TextView tv_news_busy;

    /**
     * Stays null until a successful response is parsed, so loadData and SummitHomeWork use null to
     * mean "not loaded yet".
     */
    public ArrayList<Question> SortquestionList;
    public MyHandler handler = new MyHandler(this);
    AdapterPageUtil app;
    private final String TAG = "ErrorDetailActivity";

    private Session session;
    private MyGifLoadingDilog mGifLoadingDilog;

    /**
     * 初始化当前位置
     */
    public int firstUnFinishPosition = -1;
    /**
     * Parsed list in server order, before QuestionUtil sorts it.
     */
    private ArrayList<Question> questionList;
    public JazzyViewPager viewPager;

    /**
     * 向服务器上传的所有作答数据
     */
    public List<UploadHomeworkBean> uploadHomeworkList = new ArrayList<>();
    /**
     * Y11 朗读的集合
     */
    public List<ReadRecord> ReadList = new ArrayList<>();

    /**
     * gifImage显示
     */
    GifDrawable gifImageView = null;
    /**
     * Cleared and rebuilt from database rows on each SummitHomeWork, then handed to the upload
     * listener.
     */
    List<UploadHomeworkBean> uploadHomeworkBeans = new ArrayList<>();
    /**
     * Set only in anasiyJson; SummitHomeWork declares a local list of the same name instead of
     * using this field.
     */
    List<HomeworkBean> localHomeworkBeans;//从ADB 得到的本地化数据
    /**
     * The dialog and its listener get the activity through this weak reference.
     */
    WeakReference<Activity> mReference = new WeakReference<>(this);
    /*跟踪前一个被选中的position*/
    int onPageScrolled = -1;

    /**
     * Position of the page selected now, so the next selection can pause that page's listener.
     */
    int number = 0;

    private BroadcastReceiver myNetReceiver;
    /**
     * Filled by isComlpleed and passed to the result fragment.
     */
    private int numForUndone;

    @Override
    protected void initVariables() {
        // These helpers are created before any view exists, and the adapter later receives
        // voiceEvaluate.
        voiceEvaluate = new VoiceEvaluate(this);
        app = new AdapterPageUtil(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                StuTaskID = bundle.getString("id");
                type = bundle.getString("type");
                Log.e(TAG, "StuTaskID===============" + StuTaskID);
                // Preferences must be initialised before the save. SummitHomeWork and anasiyJson
                // read the ID back through getStuTaskID.
                SharedPreferencesUtil.initPreferences(getApplicationContext());
                SharedPreferencesUtil.saveStuTaskID(StuTaskID);
            }
        }

        // A missing id or type closes the screen. finish() does not return, so the session and
        // receiver setup below still run, and onDestroy unregisters the receiver.
        if (StuTaskID == null || type == null) {
            Toast_Util.ToastString(getApplicationContext(), "传递参数不全");
            finish();
            CheckActivityOut();

        }


        session = Session.getSession();
        // Other code can reach this activity from the shared session under "task"; onDestroy
        // cleans the session up.
        session.put("task", this);


        /**
         * 检测网络变化
         */
        IntentFilter mFilter = new IntentFilter();
        // Connectivity broadcasts go to StuNetReceiver, which gets the type and this handler.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myNetReceiver = new StuNetReceiver(this, type, handler);
        registerReceiver(myNetReceiver, mFilter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_work_detail);
        // Keeps the screen on while the student works through the questions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewUtils.inject(this);
        backImageView = (RelativeLayout) findViewById(R.id.item_homework_public_layout_backimg);
        viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        submitBtn = (Button) findViewById(R.id.item_homework_public_resultbtn);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        rl_gif_synchronous = (RelativeLayout) findViewById(R.id.rl_gif_synchronous);
        reload = (ImageView) findViewById(R.id.reload);
        tv_news_busy = (TextView) findViewById(R.id.tv_news_busy);

        gifLoading = (ExtGifImageView) findViewById(R.id.gif_synchronous_loading);

        // The submit button stays hidden until message 1118484 is handled, on the last page or
        // when everything is answered.
        submitBtn.setVisibility(View.INVISIBLE);

        backImageView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        reload.setOnClickListener(this);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Audio is stopped before finishing so playback does not continue after the screen
            // closes.
            case 1118485: // 返回并关闭界面
                MediaPlayerUtil.stop();
                finish();
                CheckActivityOut();
                break;
            case 1118484: // 显示提交按钮
                submitBtn.setVisibility(View.VISIBLE);
                break;
            case 17895732: // 数据加载完成

                // "GetQuestionInfo" was needed only to build the request, and the pager and
                // adapter then see "Exercise".
                if (type.equals("GetQuestionInfo")) {
                    type = "Exercise";
                }

                if (SortquestionList != null) {
                    // With exactly one question the first page is also the last, so submit is
                    // shown at once. For example, size 1 gives 1 - 1 == 0.
                    if (SortquestionList.size() - 1 == 0 && type.equals("StuDoWork"))
                        handler.sendEmptyMessage(1118484);
                }

                ll_loading.setVisibility(View.INVISIBLE);
                // The adapter must be built after SortquestionList is set, which is why this runs
                // only on the load-complete message.
                initJazzyPager(JazzyViewPager.TransitionEffect.Standard);

                break;
            case 17895697: // 提交成功

                if (manager == null) {
                    manager = getSupportFragmentManager();
                }
                FragmentTransaction frgmentTrasaction = manager.beginTransaction();
                // 创建MyFragment对象;
                SummitResultFragment fragment = new SummitResultFragment();

                Bundle bundle = new Bundle();
                // Called for its side effect of refreshing numForUndone. The boolean result is not
                // used here.
                isComlpleed();
                bundle.putInt("numForUndone", numForUndone);
                bundle.putBoolean("isUploadSuccess", true);
                fragment.setArguments(bundle);

                frgmentTrasaction.add(R.id.fragment_container, fragment, "submmitFragment");
                // commitAllowingStateLoss lets the fragment be added even if the activity state
                // has already been saved when the message arrives.
                frgmentTrasaction.commitAllowingStateLoss();

                // Re-enables the button that onClick disabled when submit was pressed.
                submitBtn.setEnabled(true);
                MediaPlayerUtil.stop();
                break;
            // Same as the success case except that isUploadSuccess is false.
            case 17895698: // 提交失败

                if (manager == null) {
                    manager = getSupportFragmentManager();
                }
                FragmentTransaction frgmentTrasaction1 = manager.beginTransaction();
                // 创建MyFragment对象;
                SummitResultFragment fragment1 = new SummitResultFragment();

                Bundle bundle1 = new Bundle();
                isComlpleed();
                bundle1.putInt("numForUndone", numForUndone);
                bundle1.putBoolean("isUploadSuccess", false);
                fragment1.setArguments(bundle1);

                frgmentTrasaction1.add(R.id.fragment_container, fragment1, "submmitFragment");
                frgmentTrasaction1.commitAllowingStateLoss();
                submitBtn.setEnabled(true);
                MediaPlayerUtil.stop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 继续评测
        try {
            // Resumes the selected page's listener, or the first slot's listener if no page has
            // been selected yet. onState(false) means resume and onState(true) means pause.
            if (mViewPagerListioner != null) {
                mViewPagerListioner.onState(false);
            } else {
                if (mViewPagerListioner == null) {
                    if (viewPagerListionerList.size() > 0) {
                        viewPagerListionerList.get(0).onState(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Audio is stopped before the lifecycle call, then the current page is paused as in
        // onResume. Exceptions are only logged.
        MediaPlayerUtil.stop();
        super.onPause();
        try {
            if (mViewPagerListioner != null) {
                mViewPagerListioner.onState(true);
            } else {
                if (mViewPagerListioner == null) {
                    if (viewPagerListionerList.size() > 0) {
                        viewPagerListionerList.get(0).onState(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the shared player and clears its static instance field.
            MediaPlayerUtil.stop();
            MediaPlayerUtil.getInstance().release();
            MediaPlayerUtil.INSTANCE = null;

            FrameView.onDestrory();


            // Cancels downloads still in progress: any handler not in FAILURE, SUCCESS or
            // CANCELLED state is cancelled and removed. i-- makes up for the shift after remove so
            // the next element is not skipped.
            ArrayList<HttpHandler<File>> arrayList = MyLoadHttpUtils.arrayList;
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        HttpHandler<File> fileHttpHandler = arrayList.get(i);
                        if (fileHttpHandler != null) {
                            if (fileHttpHandler.getState() != HttpHandler.State.FAILURE && fileHttpHandler.getState() != HttpHandler.State.SUCCESS && fileHttpHandler.getState() != HttpHandler.State.CANCELLED) {
                                fileHttpHandler.cancel();
                                MyLoadHttpUtils.arrayList.remove(i);
                                i--;
                            }
                        }
                    }
                    MyLoadHttpUtils.arrayList = null;
                }
            }

            try {
                // Each non-null page listener gets onDestrory. A failure on one listener is logged
                // and stops the rest of the loop.
                for (int i = 0; i < viewPagerListionerList.size(); i++) {
                    if (viewPagerListionerList.get(i) != null) {
                        viewPagerListionerList.get(i).onDestrory();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The static list must be emptied, because anasiyJson appends slots. Without this, a
            // later instance's indices would be offset by the old entries.
            viewPagerListionerList.clear();
            mViewPagerListioner = null;
            if (SortquestionList != null) {
                SortquestionList.clear();
                SortquestionList = null;
            }

            // Unregisters the receiver registered in initVariables.
            if (myNetReceiver != null) {
                unregisterReceiver(myNetReceiver);
            }

            if (viewPager != null) {
                // Removes the pager from its parent and drops its children before the reference is
                // cleared.
                ViewGroup parent = (ViewGroup) viewPager.getParent();
                parent.removeAllViews();

                viewPager.removeAllViews();
                viewPager = null;
            }
            // Cleans the session that held this activity under "task".
            session.cleanUpSession();
            app = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public OnViewPagerListioner getmViewPagerListioner() {
        return mViewPagerListioner;
    }

    /**
     * Called by the pages to claim their slot. A position at or beyond the list size is ignored.
     * Audio is stopped in every case.
     */
    public static void setmViewPagerListioner(OnViewPagerListioner viewPagerListioner, int mPostion) {
        /**
         * 替换对应位置的监听
         */
        if (mPostion < viewPagerListionerList.size()) {
            viewPagerListionerList.set(mPostion, viewPagerListioner);
        }
        MediaPlayerUtil.stop();
    }

    /**
     * JazzyViewPager的初始化
     *
     * @param mCurrent
     */

    private void initJazzyPager(JazzyViewPager.TransitionEffect mCurrent) {
        // The pager may have been nulled, so it is looked up again if needed.
        if (viewPager == null) {
            viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        }

        try {
            // Reflection replaces the pager's private mScroller with a FixedSpeedScroller using an
            // accelerating interpolator and 200 ms duration, so swipes take a fixed time. Any
            // failure is ignored and the default scroller stays.
            Field mField = JazzyViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            JazzyViewPager.FixedSpeedScroller mScroller = viewPager.new FixedSpeedScroller(
                    viewPager.getContext(),
                    new AccelerateInterpolator());
            mField.set(viewPager, mScroller);
            mScroller.setmDuration(200);//控制滑动时间
        } catch (Exception e) {
        }

        viewPager.setTransitionEffect(mCurrent);
        viewPager.setFadeEnabled(true);

        // Every page gets the handler, sorted list, type and voice evaluator. The adapter starts
        // from index 0.
        QuestionPageAdapter adapterTest = new QuestionPageAdapter(getApplicationContext(), handler,
                SortquestionList, 0, type, voiceEvaluate, this);
        viewPager.setAdapter(adapterTest);

        // Only in "StuDoWork" is the start page moved to the first unfinished question.
        if (type.equals("StuDoWork")) {
            for (int i = 0; i < SortquestionList.size(); i++) {

                // Once a position is found, the next pass of the loop takes the else branch below
                // and leaves the loop.
                if (firstUnFinishPosition < 0) {
                    if (SortquestionList.get(i).getSmallQuestions() != null) {
                        // A composite question whose model is in SaveBigQueList counts as
                        // unfinished only when its own stuAnswer is null. Its small questions are
                        // not checked.
                        if (QuestionTypes.SaveBigQueList.contains(SortquestionList.get(i).getQuestionModel())) {
                            if (SortquestionList.get(i).getStuAnswer() == null) {
                                firstUnFinishPosition = i;
                                number = firstUnFinishPosition;
                                viewPager.setCurrentItem(firstUnFinishPosition);
                                //跳转到当前页，判断是不是最后一个页面
                                if (firstUnFinishPosition == SortquestionList.size() - 1 && type.equals("StuDoWork"))
                                    handler.sendEmptyMessage(1118484);
                                break;
                            }
                        } else {
                            // Other composite questions are unfinished if any small question has
                            // no answer object or empty answer text. For example, if small
                            // questions 0 and 1 are answered and 2 is blank, i becomes the start
                            // page.
                            for (int j = 0; j < SortquestionList.get(i).getSmallQuestions().size(); j++) {
                                if (SortquestionList.get(i).getSmallQuestions().get(j).getStuAnswer() == null) {
                                    firstUnFinishPosition = i;
                                    number = firstUnFinishPosition;
                                    viewPager.setCurrentItem(firstUnFinishPosition);
                                    //跳转到当前页，判断是不是最后一个页面
                                    if (firstUnFinishPosition == SortquestionList.size() - 1 && type.equals("StuDoWork"))
                                        handler.sendEmptyMessage(1118484);
                                    // This break leaves only the inner loop. The outer loop goes
                                    // on and stops at the else branch on its next pass.
                                    break;
                                } else {
                                    if (StringUtils.isEmpty(SortquestionList.get(i).getSmallQuestions().get(j).getStuAnswer().getAnswer())) {
                                        firstUnFinishPosition = i;
                                        number = firstUnFinishPosition;
                                        viewPager.setCurrentItem(firstUnFinishPosition);
                                        //跳转到当前页，判断是不是最后一个页面
                                        if (firstUnFinishPosition == SortquestionList.size() - 1 && type.equals("StuDoWork"))
                                            handler.sendEmptyMessage(1118484);
                                        break;
                                    }
                                }

                            }
                        }


                    } else {
                        // A question without small questions is unfinished when it has no
                        // stuAnswer.
                        if (SortquestionList.get(i).getSmallQuestions() == null
                                && SortquestionList.get(i).getStuAnswer() == null) {
                            firstUnFinishPosition = i;
                            number = firstUnFinishPosition;
                            viewPager.setCurrentItem(i);
                            //跳转到当前页，判断是不是最后一个页面
                            if (i == SortquestionList.size() - 1 && type.equals("StuDoWork"))
                                handler.sendEmptyMessage(1118484);
                            break;
                        }
                    }
                } else {
                    // Reached on the pass after an inner-loop break set the position. It repeats
                    // the jump and the last-page check, then leaves the outer loop.
                    viewPager.setCurrentItem(firstUnFinishPosition);
                    //跳转到当前页，判断是不是最后一个页面
                    if (firstUnFinishPosition == SortquestionList.size() - 1 && type.equals("StuDoWork"))
                        handler.sendEmptyMessage(1118484);
                    break;
                }
            }
            //定位完成所有
            if (firstUnFinishPosition == -1) {
                number = SortquestionList.size() - 1;
                viewPager.setCurrentItem(SortquestionList.size() - 1);
                handler.sendEmptyMessage(1118484);
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "viewPager滑向页是--->" + position);
                // Reaching the last page in "StuDoWork" shows the submit button.
                if (position == SortquestionList.size() - 1 && type.equals("StuDoWork"))
                    handler.sendEmptyMessage(1118484);
                //停止播放
                MediaPlayerUtil.stop();
                try {
                    /*前一位置与当前相同且在首页时，不通知前一页*/
                    if (!((onPageScrolled == position) && (position <= 0))) {
                        // Pauses the page that was selected before this one.
                        if (viewPagerListionerList.get(number) != null) {
                            viewPagerListionerList.get(number).onState(true);
                        }
                    }


                    number = position;

                    // Tells the new page it became visible, and it then becomes the listener for
                    // onResume and onPause. Index errors are caught below.
                    if (viewPagerListionerList.get(position) != null) {
                        viewPagerListionerList.get(position).onPageChange();
                    }
                    mViewPagerListioner = viewPagerListionerList.get(position);

                    onPageScrolled = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "viewPager上个前页是--->" + position);
                // Records the position reported while scrolling, for the check in onPageSelected.
                onPageScrolled = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void loadData() {
        // With no connection only the network panel shows and no request is made.
        boolean isOK = NetWorkHelper.IsHaveInternet(getApplicationContext());
        if (!isOK) {
            ll_net.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.INVISIBLE);
        } else {
            ll_net.setVisibility(View.INVISIBLE);
            ll_loading.setVisibility(View.VISIBLE);
            // Data already loaded: both panels are hidden and nothing is requested again.
            if (SortquestionList != null) {
                ll_net.setVisibility(View.INVISIBLE);
                ll_loading.setVisibility(View.INVISIBLE);
            } else {
                HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
                RequestParams params = new RequestParams();

                // The query parameter name depends on type. Other types send no parameter.
                if (type.equals("hightWrongLook")) {
                    params.addQueryStringParameter("TaskID", StuTaskID);
                } else if (type.equals("StuDoWork") || type.equals("StuDetails") || type.equals("TeaDetail") || type.equals("reDone")) {
                    params.addQueryStringParameter("StuTaskID", StuTaskID);
                } else if (type.equals("GetQuestionInfo")) {
                    params.addQueryStringParameter("QuestionID", StuTaskID);
                }


                // The address depends on type. A type not listed leaves it null.
                String Address = null;
                if (type.equals("StuDoWork") || type.equals("StuDetails") || type.equals("TeaDetail")) {
                    Address = Config.GetStuTaskDetails;
                } else if (type.equals("hightWrongLook")) {
                    Address = "http://tasks.example/api/StudentTask/GetWrongQuestions";
                } else if (type.equals("reDone")) {
                    Address = "http://tasks.example/api/StudentTask/GetStuWrongQuestions";
                } else if (type.equals("GetQuestionInfo")) {
                    Address = Config.GetQuestionInfo;
                }
                httpUtils.send(HttpRequest.HttpMethod.GET, Address, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A socket timeout, or an exception code of 0, is shown as a timeout
                        // message. Any other failure is shown as a connection failure.
                        if (msg.equals("java.net.SocketTimeoutException")) {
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
                        try {
                            Log.e(TAG, responseInfo.result);
                            MyLog.i("arg0.result=================" + responseInfo.result);
                            anasiyJson(responseInfo.result);
                        } catch (JSONException e) {
                            // A malformed response shows the network panel, leaving
                            // SortquestionList null so a retry requests again.
                            ll_net.setVisibility(View.VISIBLE);
                        }
                    }

                    private void anasiyJson(String result) throws JSONException {
                        JSONObject jsonObject = new JSONObject(result);
                        // Data is parsed into a Question list only when the Success flag is true.
                        // Otherwise the server's Message text is shown.
                        if (jsonObject.getBoolean("Success")) {
                            Gson gson = new Gson();
                            questionList = gson.fromJson(jsonObject.getString("Data").toString(), new TypeToken<List<Question>>() {
                            }.getType());
                            /*
                             * 将M21题型转换成Y21
							 */
                            for (int i = 0; i < questionList.size(); i++) {
                                // M21 questions are relabelled Y21 so they are handled as Y21 from
                                // here on.
                                if (questionList.get(i).getQuestionModel().equals("M21")) {
                                    questionList.get(i).setQuestionModel("Y21");
                                }
                            }
                            QuestionUtil questionUtil = new QuestionUtil();
                            /**
                             * 题目已经排好序了
                             */
                            SortquestionList = questionUtil.SortQuestion(questionList);

                            /**
                             * 学生做题的时候
                             */
                            if (type.equals("StuDoWork")) {
                                // For "StuDoWork", answers saved locally for this task are merged
                                // into the sorted list before display.
                                localHomeworkBeans = DataBaseUtil.findUnSaveQuestionList(getApplicationContext(), SharedPreferencesUtil.getStuTaskID());
                                SortquestionList = questionUtil.getSaveDataFromDB(getApplicationContext(), SortquestionList, localHomeworkBeans);
                            }

                            // One empty slot per question keeps listener indices aligned with
                            // pager positions. Slots are appended, which relies on onDestroy
                            // clearing the list.
                            for (int i = 0; i < SortquestionList.size(); i++) {
                                viewPagerListionerList.add(null);
                            }
                            // The pager is built in handleMessage rather than here.
                            handler.sendEmptyMessage(17895732);
                        } else {
                            ll_net.setVisibility(View.VISIBLE);
                            tv_news_busy.setText(jsonObject.get("Message").toString());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both retry controls run the same load.
            case R.id.re_get_data:
                loadData();
                break;
            case R.id.reload:
                loadData();
                break;
            case R.id.item_homework_public_layout_backimg: // 返回
                // Disabled so a repeated tap cannot start a second save. In "StuDoWork" back goes
                // through the same path as submit, with isBack true.
                backImageView.setEnabled(false);
                MediaPlayerUtil.stop();
                if (type.equals("StuDoWork")) {
                    SummitHomeWork(true);
                } else {
                    finish();
                    CheckActivityOut();
                }
                break;

            case R.id.item_homework_public_resultbtn:
                // Stays disabled until a result message or SummitHomeWork re-enables it.
                submitBtn.setEnabled(false);
                MediaPlayerUtil.stop();

                SummitHomeWork(false);
                break;
            default:
                break;
        }
    }

    /**
     * 判断小题答案是否全部提交完成了
     *
     * @return
     */
    public boolean isComlpleed() {
        // Resets the counters, then asks each listener whether it is done. Null slots, for pages
        // not yet created, are skipped. For example, with slots [done, undone reporting position
        // 3, null, undone], it returns false, numForUndone is 2 and firstUnFinishPosition is 3.
        firstUnFinishPosition = -1;//所有结束的情况，需要将标记位置为初始值
        numForUndone = 0;
        boolean isFinish = true;
        try {
            for (int i = 0; i < viewPagerListionerList.size(); i++) {
                if (viewPagerListionerList.get(i) != null) {
                    if (!viewPagerListionerList.get(i).onResult()) {
                        isFinish = false;
                        numForUndone++;
                        if (firstUnFinishPosition < 0) {
                            firstUnFinishPosition = viewPagerListionerList.get(i).onPosition();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFinish;
    }

    /**
     * 从DB中读取是否还有未提交的数据
     *
     * @param isBack
     */

    private void SummitHomeWork(boolean isBack) {
        // Rows still unsaved for this task are converted into upload beans.
        List<HomeworkBean> localHomeworkBeans = DataBaseUtil.findUnSaveQuestionList(getApplicationContext(), SharedPreferencesUtil.getStuTaskID());
        uploadHomeworkBeans.clear();
        if (localHomeworkBeans != null) {
            if (localHomeworkBeans.size() != 0) {

                for (int i = 0; i < localHomeworkBeans.size(); i++) {
                    HomeworkBean homeworkBean = localHomeworkBeans.get(i);
                    uploadHomeworkBeans.add(homeworkBean.getUploadHomeworkBean(homeworkBean));
                }

            }
        }
        // ReadList is replaced only when the database returns records. Otherwise it keeps its
        // earlier contents.
        List<ReadRecord> readRecords = DataBaseUtil.findAllRecordList(getApplicationContext(), SharedPreferencesUtil.getStuTaskID());
        if (readRecords != null) {
            if (readRecords.size() != 0) {
                ReadList.clear();
                ReadList.addAll(readRecords);
            }
        }

        // Submit does nothing until the questions have loaded; back then just closes.
        if (SortquestionList != null) {
            // handleUploadList decides whether there is anything to send. When there is,
            // uploadHomeworkList is rebuilt from the sorted questions, but only if there are
            // homework beans, and the upload dialog starts.
            Boolean isUploadForTask = QuestionUtil.handleUploadList(uploadHomeworkBeans, ReadList);
            if (isUploadForTask) {
                uploadHomeworkList.clear();

                if (uploadHomeworkBeans != null) {
                    if (uploadHomeworkBeans.size() != 0) {
                        uploadHomeworkList = QuestionUtil.handleHomeWorkBean(SortquestionList, uploadHomeworkBeans);
                    }
                }

                LoadingForGif(isBack);

            } else {
                // Nothing to send: back closes the screen, and submit shows the result fragment as
                // a success with the current undone count.
                if (isBack) {
                    finish();
                    CheckActivityOut();
                } else {
                    if (manager == null) {
                        manager = getSupportFragmentManager();
                    }
                    FragmentTransaction frgmentTrasaction = manager.beginTransaction();
                    // 创建MyFragment对象;
                    SummitResultFragment fragment = new SummitResultFragment();

                    Bundle bundle = new Bundle();
                    isComlpleed();
                    bundle.putInt("numForUndone", numForUndone);
                    bundle.putBoolean("isUploadSuccess", true);
                    fragment.setArguments(bundle);

                    frgmentTrasaction.add(R.id.fragment_container, fragment, "submmitFragment");
                    frgmentTrasaction.commitAllowingStateLoss();

                    // Re-enables the controls that onClick disabled.
                    backImageView.setEnabled(true);
                    submitBtn.setEnabled(true);
                    MediaPlayerUtil.stop();
                }
            }
        } else if (isBack) {
            // No questions loaded: there is nothing to save, so back simply closes.
            finish();
            CheckActivityOut();
        }
    }


    private void LoadingForGif(boolean isBack) {

        // The dialog runs MyAnimationListener, which gets both upload lists, the read records, the
        // handler, this activity, isBack and the dialog itself.
        mGifLoadingDilog = new MyGifLoadingDilog(mReference.get());

        MyAnimationListener myAnimationListener = new MyAnimationListener(uploadHomeworkBeans, uploadHomeworkList, ReadList, handler, (TaskDetailActivity) mReference.get(), isBack, mGifLoadingDilog);
        mGifLoadingDilog.setListener(myAnimationListener);
        mGifLoadingDilog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results go to the Y20 question holder stored in the session, if there is one.
        QueTypeY20Holder queTypeY20Holder = (QueTypeY20Holder) session.get("QueTypeY20Holder");
        if (queTypeY20Holder != null) {
            queTypeY20Holder.postImage(requestCode, resultCode, data);
        }

    }


    @Override
    public boolean isChangingConfigurations() {
        // Logs and returns the framework value unchanged.
        Log.e("TAG", "\u65b9\u5411\u53d1\u751f\u4e86\u53d1\u8fab");
        return super.isChangingConfigurations();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rvalue;
        // Back first closes an image fragment if one is shown, and does nothing else.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (manager == null) {
                manager = getSupportFragmentManager();
            }
            Fragment fragmentByTag = manager.findFragmentByTag("imageFragment");
            if (fragmentByTag != null) {
                FragmentTransaction mFragmentTransaction = manager.beginTransaction();
                mFragmentTransaction.remove(fragmentByTag);
                mFragmentTransaction.commitAllowingStateLoss();
                return true;
            }
            MediaPlayerUtil.stop();
            if (type.equals("StuDoWork")) {
                // When the result fragment is showing, back removes it unless it is still
                // uploading, and the key is consumed either way.
                SummitResultFragment fragmentByTag1 = (SummitResultFragment) manager.findFragmentByTag("submmitFragment");
                if (fragmentByTag1 != null) {
                    if (!fragmentByTag1.mIsUploading) {
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.remove(fragmentByTag1);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                // Otherwise, in "StuDoWork", back saves or uploads through SummitHomeWork. Other
                // types just close.
                SummitHomeWork(true);
            } else {
                finish();
                CheckActivityOut();
            }
            // The back key is always consumed, so the framework's default back handling never
            // runs.
            rvalue = true;
        } else {
            rvalue = super.onKeyDown(keyCode, event);
        }
        return rvalue;
    }
}
