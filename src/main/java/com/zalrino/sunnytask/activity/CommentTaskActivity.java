/*
 * Shows an evaluation of one student task: a list of rating items, two groups of recorded answers
 * that can be played back, and either an input box or the saved comment. onCreate reads the intent
 * extras, builds the three adapters, wires the row clicks and calls getData, which fetches the
 * evaluation over HTTP GET and fills the lists in its callback. Tapping a row starts playback
 * through the shared MediaPlayerUtil player. Its prepared and completion callbacks call
 * upDataListStatus, which uses palyType and the stored index to mark the row that is playing. A
 * non-zero IsEvaluate extra turns the comment area read-only once the data arrives.
 */
package com.zalrino.sunnytask.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.CommentAdapter;
import com.zalrino.sunnytask.adapter.RatingTaskAdpter;
import com.zalrino.sunnytask.bean.CommentTaskEntity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.VedioBean;
import com.zalrino.sunnytask.bean.ratingBean;
import com.zalrino.sunnytask.utils.KingSoftParasJson;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.Override_ListView;
import com.zalrino.sunytask.dialog.WeiXinShareDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentTaskActivity extends BaseActivity {
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.back_iv)
    PercentLinearLayout backIv;
    @BindView(R.id.top_bg)
    PercentRelativeLayout topBg;
    @BindView(R.id.listView)
    Override_ListView listView;
    @BindView(R.id.edInput)
    EditText edInput;
    @BindView(R.id.btnPost)
    Button btnPost;
    @BindView(R.id.scorllV)
    ScrollView scorllV;
    @BindView(io.vov.vitamio.R.id.line3)
    View line3;
    @BindView(R.id.tvTaskOreder)
    TextView tvTaskOreder;
    @BindView(R.id.imgTrumpet1)
    ImageView imgTrumpet1;
    @BindView(R.id.listViewJZ)
    Override_ListView listViewJZ;
    @BindView(R.id.LayoutJZ)
    PercentRelativeLayout LayoutJZ;
    @BindView(R.id.imgTrumpet2)
    ImageView imgTrumpet2;
    @BindView(R.id.listViewDC)
    Override_ListView listViewDC;
    @BindView(R.id.tvT)
    TextView tvT;
    @BindView(R.id.LayoutDC)
    PercentLinearLayout LayoutDC;
    @BindView(R.id.tvRating)
    TextView tvRating;
    /**
     * Comes from the "taskID" extra and is sent as the StutaskID query parameter in getData.
     */
    private String taskID;
    private String stuName;
    private VedioBean vedioBean;
    private RatingTaskAdpter adpter;
    private CommentAdapter jzAdpter;
    private CommentAdapter dcAdpter;
    private String vedioUrl;
    private MyProgressDialog dialog;
    private CharSequence psdEditTemString;
    /**
     * getData replaces it with the evaluation's list and passes that list to the rating adapter
     * only when it is non-empty.
     */
    private ArrayList<ratingBean> ratingBeans = new ArrayList<>();
    private String befforeSocre = "";
    /**
     * Holds the questions of model M1. Row clicks on listViewDC index straight into it, so it must
     * keep the same order as the list dcAdpter shows.
     */
    private ArrayList<Question> dcList = new ArrayList<>();
    /**
     * Holds the questions of model M2. Row clicks on listViewJZ index into it, so it must stay in
     * step with jzAdpter.
     */
    private ArrayList<Question> jzList = new ArrayList<>();
    private CommentTaskEntity commentTaskEntity;
    /**
     * 0 means a new comment is being written. Any other value shows the saved comment read-only
     * and also picks the title and the rating adapter's mode value.
     */
    private int IsEvaluate = 0;
    /**
     * Tells which section the current recording belongs to: 0 for the JZ list and 1 for the DC
     * list. upDataListStatus reads it to know which list to redraw.
     */
    private int palyType = 0;
    /**
     * Position of the DC row tapped last. It is marked selected while that recording plays.
     */
    private int playDcIndex = 0;
    /**
     * Position of the JZ row tapped last. It is marked selected while that recording plays.
     */
    private int playJzIndex = 0;
    private int isShare = 0;

    /**
     * The screen is built here rather than in the initViews hook, which stays empty.
     * setContentView must run before ButterKnife.bind, because bind looks every required view up
     * in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_task_report_layout);
        ButterKnife.bind(this);
        this.taskID = getIntent().getStringExtra("taskID");
        this.stuName = getIntent().getStringExtra("stuName");
        this.IsEvaluate = getIntent().getIntExtra("IsEvaluate", 0);
        this.isShare = getIntent().getIntExtra("isShare", 0);
        // Example: an IsEvaluate extra of 0, or no extra at all, gives the writing title and mode
        // 1916. A value such as 1 gives the viewing title and mode 2000.
        if (this.IsEvaluate == 0) {
            this.titleTv.setText("跟读题点评");
            this.adpter = new RatingTaskAdpter(this, 1916);
        } else {
            this.titleTv.setText("查看点评");
            this.adpter = new RatingTaskAdpter(this, 2000);
        }
        this.listView.setAdapter(this.adpter);
        this.jzAdpter = new CommentAdapter(this);
        this.listViewJZ.setAdapter(this.jzAdpter);
        this.listViewJZ.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes jzList directly. A row with no recording URL only shows a
                // toast saying the student did not answer.
                if (!BaseActivity.isNull(jzList.get(position).getUrl())) {
                    // palyType and the index are stored before PlayMp3, so that the player
                    // callbacks later highlight this row and not one from the other section.
                    palyType = 0;
                    playJzIndex = position;
                    PlayMp3(jzList.get(position).getUrl(), imgTrumpet1);
                    return;
                }
                Toast_Util.ToastString(CommentTaskActivity.this, "该学生未作答");
            }
        });
        this.dcAdpter = new CommentAdapter(this);
        this.listViewDC.setAdapter(this.dcAdpter);
        this.listViewDC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the JZ list, but these positions index dcList and the highlight
                // goes to the second trumpet image.
                if (!BaseActivity.isNull(dcList.get(position).getUrl())) {
                    palyType = 1;
                    playDcIndex = position;
                    PlayMp3(dcList.get(position).getUrl(), imgTrumpet2);
                    return;
                }
                Toast_Util.ToastString(CommentTaskActivity.this, "该学生未作答");
            }
        });
        // getData returns at once and the lists fill later in its callback. The scroll view is
        // reset so the page opens at its top.
        getData();
        this.scorllV.scrollTo(0, 0);
    }

    /**
     * Dismissing the dialog keeps it from outliving the window. The player comes from getInstance
     * and outlives this screen: it is reset, which also drops a recording still preparing, and its
     * listeners, which hold this screen, are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disMissDialog();
        if (MediaPlayerUtil.getInstance() != null) {
            MediaPlayerUtil.stop();
            MediaPlayerUtil.getInstance().setOnPreparedListener(null);
            MediaPlayerUtil.getInstance().setOnCompletionListener(null);
        }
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

    /**
     * Shows a progress dialog that cannot be cancelled and sends a GET with StutaskID. Data is
     * mapped to a CommentTaskEntity only when the JSON has Success set to true. A parse exception
     * is printed and leaves the screen as it was, and a network failure shows a toast instead.
     */
    private void getData() {
        Loading("数据加载中...");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("StutaskID", this.taskID);
        MyHttpUtils.getInstence(this).send(HttpRequest.HttpMethod.GET, "http://app.example/api/TeacherTask/GetStuJobEvaluateView", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The dialog is dismissed before any parsing, so an exception or an empty body
                // cannot leave it on screen.
                disMissDialog();
                // The result is cast to String. A null or empty body skips all the work below.
                String jsonString = (String) responseInfo.result;
                if (!BaseActivity.isNull(jsonString)) {
                    try {
                        JSONObject jsonObejet = new JSONObject(jsonString);
                        if (jsonObejet.getBoolean("Success")) {
                            commentTaskEntity = KingSoftParasJson.getObjectByJson(jsonObejet.getString("Data"), CommentTaskEntity.class);
                            if (commentTaskEntity != null) {
                                ratingBeans = commentTaskEntity.getEvaList();
                                // A missing or empty rating list leaves the rating adapter
                                // unchanged.
                                if (ratingBeans != null && ratingBeans.size() > 0) {
                                    adpter.setData(ratingBeans);
                                }
                                ArrayList<Question> tempList = commentTaskEntity.getQueList();
                                if (tempList != null && tempList.size() > 0) {
                                    // Questions of model M1 go to the DC list, M2 to the JZ list
                                    for (int i = 0; i < tempList.size(); i++) {
                                        // Entries that are null or lack a model or parent ID are
                                        // skipped, and models other than M1 and M2 are dropped.
                                        // Items are appended without clearing the lists first.
                                        // Example: models M1, M2, M3, M1 give dcList two entries
                                        // and jzList one.
                                        if (!(tempList.get(i) == null || BaseActivity.isNull(tempList.get(i).getQuestionModel()) || BaseActivity.isNull(tempList.get(i).getParentID()))) {
                                            if (tempList.get(i).getQuestionModel().equals("M1")) {
                                                dcList.add(tempList.get(i));
                                            } else if (tempList.get(i).getQuestionModel().equals("M2")) {
                                                jzList.add(tempList.get(i));
                                            }
                                        }
                                    }
                                    // A section with no questions is hidden completely.
                                    if (dcList == null || dcList.size() == 0) {
                                        LayoutDC.setVisibility(View.GONE);
                                    } else {
                                        LayoutDC.setVisibility(View.VISIBLE);
                                        dcAdpter.setData(dcList);
                                    }
                                    System.out.print("");
                                    if (jzList == null || jzList.size() == 0) {
                                        LayoutJZ.setVisibility(View.GONE);
                                    } else {
                                        LayoutJZ.setVisibility(View.VISIBLE);
                                        jzAdpter.setData(jzList);
                                    }
                                } else {
                                    // With no question list at all, both answer sections are
                                    // hidden.
                                    LayoutDC.setVisibility(View.GONE);
                                    LayoutJZ.setVisibility(View.GONE);
                                }
                                // Runs only when the entity parsed. In viewing mode the input
                                // becomes a disabled box showing the saved comment, and the post
                                // button, the rating label and the divider are hidden.
                                if (IsEvaluate != 0) {
                                    edInput.setHint("");
                                    edInput.setBackgroundResource(R.drawable.shape_report_bg);
                                    edInput.setEnabled(false);
                                    edInput.setMinLines(2);
                                    edInput.setText(commentTaskEntity.getEvaluateContent());
                                    btnPost.setVisibility(View.GONE);
                                    tvRating.setVisibility(View.GONE);
                                    line3.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                disMissDialog();
                Log.e("HH", "S ==> " + msg);
                // The raw message goes to the log, while the user sees only a generic failure
                // toast.
                Toast_Util.ToastMsg(CommentTaskActivity.this, "请求数据失败", R.drawable.shape_toast_layout_bg);
            }
        });
    }

    /**
     * The generated binding routes three views here. The share view opens the sharing dialog, and
     * back finishes the screen and then calls CheckActivityOut.
     */
    @OnClick({R.id.back_iv, R.id.btnPost, R.id.right_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.right_ll:
                new WeiXinShareDialog(this).showDialog(0, 0);
                return;
            case R.id.back_iv:
                finish();
                CheckActivityOut();
                return;
            default:
                return;
        }
    }

    /**
     * Creates a new dialog on every call and stores it in this.dialog. setCancelable(false) keeps
     * the back key from closing it before disMissDialog runs.
     */
    private void Loading(String msg) {
        this.dialog = new MyProgressDialog(this, msg);
        this.dialog.show();
        this.dialog.setCancelable(false);
    }

    /**
     * Does nothing when there is no dialog or it is already hidden, so both HTTP callbacks and
     * onDestroy can call it.
     */
    private void disMissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Hands the URL to the shared player and replaces both of its listeners, so only the latest
     * tap gets callbacks. On prepare, playback starts, the row is marked and the section's trumpet
     * image shows the animated icon. On completion the marks are cleared and the static play icon
     * comes back.
     */
    private void PlayMp3(String vedioUrl, final ImageView imageView) {
        MediaPlayerUtil.playFromIntenet(this, vedioUrl);
        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                upDataListStatus(true);
                // The cast works only if onPrepared has already loaded the GIF into this image.
                GifDrawable gifDrawable = (GifDrawable) imageView.getDrawable();
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                }
                Glide.with(CommentTaskActivity.this).load(R.drawable.icon_play_bg).into(imageView);
            }
        });
        MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here, once the player reports that the recording is prepared.
                mp.start();
                upDataListStatus(false);
                Glide.with(CommentTaskActivity.this).asGif().load(R.drawable.play_record_icon).into(imageView);
            }
        });
    }

    /**
     * Clears every selection in the list chosen by palyType. Unless playback has ended, it then
     * selects the stored index, and it hands the list back to its adapter to redraw. An empty list
     * returns with no change. Example: palyType 1, playDcIndex 2 and isEnd false mark only dcList
     * entry 2, while isEnd true leaves nothing marked.
     */
    private void upDataListStatus(boolean isEnd) {
        if (this.palyType == 0) {
            if (this.jzList == null || this.jzList.size() <= 0) {
                return;
            }
            for (Question question : this.jzList) {
                question.setSelect(false);
            }
            if (!isEnd) {
                this.jzList.get(this.playJzIndex).setSelect(true);
            }
            this.jzAdpter.setData(this.jzList);
        } else if (this.dcList != null && this.dcList.size() > 0) {
            for (Question question2 : this.dcList) {
                question2.setSelect(false);
            }
            if (!isEnd) {
                this.dcList.get(this.playDcIndex).setSelect(true);
            }
            this.dcAdpter.setData(this.dcList);
        }
    }
}
