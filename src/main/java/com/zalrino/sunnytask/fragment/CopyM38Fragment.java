/*
 * Shows one question whose answer is text plus a video, either for the student to answer
 * ("StuDoWork") or read-only with its score, its selected rating entries and a comment. In answer
 * mode, both text edits and finished uploads are reported to the parent handler as message 1006
 * carrying the updated question. A video comes from the record screen (request 2000) or the
 * gallery (request 2001), reached through a popup that is given the local handler, which serves
 * 1008 and 1007. Once a thumbnail is shown, 1009 measures the video with MediaPlayer and either
 * refuses it (1001) or uploads it through PutObject, whose callbacks close the progress dialog and
 * update the question.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.app.PutObject;
import com.alibaba.sdk.android.oss.app.callback.PutObjectCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.FullScreenActivity;
import com.zalrino.sunnytask.activity.YWRecordVideoActivity;
import com.zalrino.sunnytask.adapter.RatingPrantAdpter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.ratingBean;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.Override_ListView;
import com.zalrino.sunytask.dialog.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint check is suppressed because of the three-argument constructor; a fragment rebuilt
 * through the no-argument one has question, type and prantHandler all null.
 */
@SuppressLint("ValidFragment")
public class CopyM38Fragment extends BaseFragment implements PutObjectCallback {


    @BindView(R.id.TvToast)
    TextView TvToast;

    /**
     * Set on every onCreateView and used in onDestroyView to null the bound fields while view
     * itself is kept.
     */
    Unbinder unbinder;
    /**
     * "StuDoWork" selects answer mode and any other value review mode; intiView fills in
     * "StuDoWork" when it is empty.
     */
    private String type;
    private MyProgressDialog dialog;
    @BindView(R.id.listView)
    Override_ListView listView;
    @BindView(R.id.sorceLayout1)
    PercentRelativeLayout sorceLayout1;
    @BindView(R.id.RatingLayout)
    PercentRelativeLayout RatingLayout;


    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.imgVedio)
    ImageView imgVedio;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.imgPen)
    ImageView imgPen;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.edPut)
    EditText edPut;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.tvToast)
    TextView tvToast;

    @BindView(R.id.tvScore1)
    TextView tvScore1;
    @BindView(R.id.tvRating)
    TextView tvRating;
    @BindView(R.id.vedioLayout)
    PercentLinearLayout vedioLayout;
    private int taskScore = 0;
    /**
     * Local path of the chosen or recorded video, which 1009 measures and upLoadFile sends.
     */
    private String vedioPath = "";
    private SelectPicPopupWindow menuWindow;
    /**
     * True only when onCreateView inflated a new layout, so intiView runs once per inflation and
     * not when a kept view is shown again.
     */
    private boolean prantView = false;
    private View view;
    private ArrayList<ratingBean> ratingBeans = new ArrayList<>();
    private PutObject putObject;
    private String vedioHttpPath;
    /**
     * Runs popup choices and the work that must touch views, such as showing the frame loaded by
     * showNetVideoFrame.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1008:// 录制视频
                    Intent intent = new Intent(getActivity(), YWRecordVideoActivity.class);
                    // Started through the activity with request 2000, the code that the first
                    // branch of onActivityResult handles.
                    getActivity().startActivityForResult(intent, 2000);
                    break;
                case 1007:
                    try {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        // Started from the fragment itself, so the result comes back to this
                        // fragment's onActivityResult with 2001.
                        startActivityForResult(pickIntent, 2001);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    Toast_Util.ToastMsg(getActivity(), "视频文件超过5分钟，不允许上传", Toast.LENGTH_SHORT);
                    imgVedio.setImageResource(R.drawable.addvideo_rage);
                    imgPlay.setVisibility(View.GONE);
                    break;
                case 1009:
                    // Only a path to an existing file is measured, so showing an uploaded video's
                    // frame uploads again only when vedioPath names a local file that still
                    // exists.
                    if (!StringUtils.isEmpty(vedioPath) && new File(vedioPath).exists()) { //以防判断失误
                        checkMedia(vedioPath);
                    }
                    break;

            }

        }
    };

    @SuppressLint("ValidFragment")
    public CopyM38Fragment() {
    }

    private Question question;
    private Handler prantHandler;

    /**
     * The question is edited in place and sent back to the parent through the handler as message
     * 1006.
     */
    public CopyM38Fragment(Question question, String type, Handler handler) {
        this.question = question;
        this.type = type;
        this.prantHandler = handler;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page closes the soft keyboard for edPut; edPut is null before binding and
        // after unbind, hence the check.
        if (this.getUserVisibleHint()) {
            if (view != null && question != null && question.isDone()) {
            }
        } else {
            if (edPut != null)
                hideInput(getActivity(), edPut);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onDestroyView, so on return the same layout, with its
        // text and thumbnail, is shown without being built again.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m38_fragment_layout, null);
        } else {
            prantView = false;
        }
        // Binding runs every time because onDestroyView's unbind nulled the fields even though the
        // view was kept.
        unbinder = ButterKnife.bind(this, view);
        if (prantView) {
            intiView();
        }
        return view;
    }

    private void intiView() {
        if (question != null) {
            if (putObject == null)
                putObject = new PutObject(getActivity(), "", this);
            if (edPut != null) {
                edPut.setText("" + question.getStuContent());
            }
            if (tvContent != null) {
                tvContent.setText("" + question.getSecondContent());
            }
        }
        if (StringUtils.isEmpty(type)) {
            type = "StuDoWork";
        }
        // Answer mode watches text edits and, for a stored video URL, only shows its frame.
        if (type.equals("StuDoWork")) {
            if (edPut != null) {
                edPut.addTextChangedListener(textWatcher);
            }
            if (question != null) {
                if (!StringUtils.isEmpty(question.getUrl())) {
                    showNetVideoFrame(question.getUrl());
                }
            }

        } else {
            // Review mode makes the answer text read-only and shows the rating area.
            edPut.setEnabled(false);
            edPut.setMinLines(3);
            RatingLayout.setVisibility(View.VISIBLE);


            if (question != null && !StringUtils.isEmpty(question.getUrl())) {
                showNetVideoFrame(question.getUrl());

                // A score of -1 is what onSuccess sets after an upload, so it means not yet
                // marked: only the notice shows, with no score, comment or ratings.
                if (question.getScore() == -1) {
                    TvToast.setVisibility(View.VISIBLE);
                    sorceLayout.setVisibility(View.GONE);
                    tvRating.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    sorceLayout.setVisibility(View.GONE);
                    sorceLayout1.setVisibility(View.VISIBLE);
                    tvScore1.setText("" + question.getScore());

                    ratingBeans = question.getEval();
                    if (ratingBeans != null && ratingBeans.size() > 0) {

                        // Drop unselected entries and groups left empty
                        for (int i = 0; i < ratingBeans.size(); i++) {
                            if (ratingBeans.get(i).getEval() != null && ratingBeans.get(i).getEval().size() > 0) {
                                for (int j = 0; j < ratingBeans.get(i).getEval().size(); j++) {
                                    // Stepping i or j back after each remove makes the element
                                    // that shifted into that index get checked too. For example,
                                    // groups A with isS [0,1,0] and B with [0,0] end as just A
                                    // with [1].
                                    if (ratingBeans.get(i).getEval().get(j).getIsS() == 0) {
                                        ratingBeans.get(i).getEval().remove(j);
                                        j--;
                                    }
                                }
                                if (ratingBeans.get(i).getEval().size() == 0) {
                                    ratingBeans.remove(i);
                                    i--;
                                }
                            } else {
                                ratingBeans.remove(i);
                                i--;
                            }
                        }
                    }

                    // The adapter is only built when some entry is left; otherwise listView gets
                    // no adapter.
                    if (ratingBeans != null && ratingBeans.size() > 0) {
                        adpter = new RatingPrantAdpter(getActivity());
                        listView.setAdapter(adpter);
                        adpter.setData(ratingBeans);
                    }
                    tvRating.setText("评    语：   " + question.getCont());


                }

            } else {
                // With no uploaded video the video area is hidden, the answer text or a
                // not-submitted notice is shown, and the score reads 0.
                vedioLayout.setVisibility(View.GONE);
                TvToast.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(question.getStuContent())) {
                    TvToast.setText("作业未提交");
                } else {
                    TvToast.setText("" + question.getStuContent());
                }
                sorceLayout.setVisibility(View.VISIBLE);
                tvScore.setText("0");
            }
            // States the five-minute limit that checkMedia enforces.
            tvToast.setText("视频时长不超过5分钟");
        }


    }

    private RatingPrantAdpter adpter;

    /**
     * The frame of the uploaded video is read off the main thread, the URL being remote, and shown
     * when it comes. A null frame shows the add-video placeholder and hides the play icon.
     */
    private void showNetVideoFrame(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmapImg = getNetVideoBitmap(url);
                // Posting to handler moves the view updates off the worker thread onto the thread
                // that created handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been unbound while the frame was loading, which sets
                        // imgVedio to null.
                        if (imgVedio == null) {
                            return;
                        }
                        if (bitmapImg != null) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgVedio.setImageBitmap(bitmapImg);
                            handler.sendEmptyMessage(1009);
                        } else {
                            imgVedio.setImageResource(R.drawable.addvideo_rage);
                            imgPlay.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        clearCache();

    }

    public void clearCache() {
    }


    @OnClick(R.id.imgVedio)
    public void onViewClicked() {
        // Answer mode opens the video source popup at the bottom of the screen with handler, which
        // serves 1007 and 1008. Review mode plays the uploaded URL in FullScreenActivity from time
        // 0 with isCheck set, or says that no video was uploaded.
        if (type.equals("StuDoWork")) {
            menuWindow = new SelectPicPopupWindow(getActivity(), handler);
            menuWindow.showAtLocation(imgVedio, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            if (!StringUtils.isEmpty(question.getUrl())) {
                Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                intent.putExtra("path", "" + question.getUrl());
                intent.putExtra("time", 0);
                intent.putExtra("isCheck", true);
                getActivity().startActivity(intent);
                CheckActivityIn();
            } else {
                Toast_Util.ToastMsg(getContext(), "没有上传视频", Toast.LENGTH_SHORT);
            }
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameEditTemString = s;// 实时记录输入的字
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Each change is copied into question and sent to the parent as 1006, so the parent always
        // holds the latest text; with no question nothing is sent.
        public void afterTextChanged(Editable s) {
            if (question != null) {
                question.setStuContent("" + s.toString());
                Message message = new Message();
                message.what = 1006;
                message.obj = question;
                prantHandler.sendMessage(message);
            }
        }
    };
    private CharSequence nameEditTemString;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The thumbnail only changes when framePicPath is given: an existing file is shown with
        // the play icon, a missing one restores the placeholder.
        if (requestCode == 2000) {// 录制视频
            if (data != null) {
                String path = data.getStringExtra("videoPath");
                final String framePicPath = data.getStringExtra("framePicPath");
                String videoDuration = data.getStringExtra("videoDuration");
                int data1 = data.getIntExtra("data", 0);

                if (!StringUtils.isEmpty(framePicPath)) {
                    if (new File(framePicPath).exists()) {
                        imgPlay.setVisibility(View.VISIBLE);
                        imgVedio.setImageURI(Uri.fromFile(new File(framePicPath)));
                        // 1009 is only queued here and runs after this method returns, by which
                        // time vedioPath has been set below, so checkMedia sees the new path.
                        handler.sendEmptyMessage(1009);
                    } else {
                        imgVedio.setImageResource(R.drawable.addvideo_rage);
                        imgPlay.setVisibility(View.GONE);
                    }
                }


                vedioPath = path;

            }
        } else if (requestCode == 2001) { // 获取本地视频
            if (data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Video.Media.DATA};
                // The picked content URI is queried for its DATA column, the file path; only a
                // path ending in ".mp4" gets a frame and goes on to 1009, and any other file gets
                // a toast.
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            vedioPath = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
                            if (!StringUtils.isEmpty(vedioPath)) {
                                if (new File(vedioPath).exists()) {
                                    if (vedioPath.endsWith(".mp4")) {
                                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                        mmr.setDataSource(vedioPath);
                                        // Takes the frame closest to time 0, read at once because
                                        // the file is local.
                                        Bitmap bitmapImg = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                                        if (bitmapImg != null) {
                                            imgPlay.setVisibility(View.VISIBLE);
                                            imgVedio.setImageBitmap(bitmapImg);
                                            handler.sendEmptyMessage(1009);
                                        } else {
                                            imgVedio.setImageResource(R.drawable.addvideo_rage);
                                            imgPlay.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Toast_Util.ToastMsg(getActivity(), "请选择视频文件上传", Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

        }
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, String fileId) {
        // fileId becomes the question's URL, score -1 marks it as not yet marked, and done is set
        // before the parent gets the question as 1006.
        disMissDialog();
        vedioHttpPath = fileId;
        question.setUrl(vedioHttpPath);
        question.setScore(-1);
        question.setDone(true);
        Message message = new Message();
        message.what = 1006;
        message.obj = question;
        prantHandler.sendMessage(message);
    }

    /**
     * On failure the question stays as it was; the user is told and the thumbnail goes back to the
     * add-video placeholder, as for a refused video (1001).
     */
    @Override
    public void onFailure(ClientException clientExcepion, ServiceException serviceException, IOException e) {
        disMissDialog();
        if (getActivity() != null && imgVedio != null) {
            Toast_Util.ToastMsg(getActivity(), "上传失败", Toast.LENGTH_SHORT);
            imgVedio.setImageResource(R.drawable.addvideo_rage);
            imgPlay.setVisibility(View.GONE);
        }
    }


    /**
     * 加载动画
     */
    private void Loading(String message) {
        dialog = new MyProgressDialog(getActivity(), message);
        dialog.show();
        // Not cancelable, so the dialog stays until an upload callback, onStop or onDestroy
        // dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * 让动画消失
     */
    private void disMissDialog() {
        // Does nothing when no dialog was made or it is already gone, so the callbacks, onStop and
        // onDestroy can all call it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 上传文件
     */
    private void upLoadFile() {
        // Runs only when intiView created putObject, and sends the task and user ids from
        // preferences, the question id and the local path.
        if (putObject != null) {
            Loading("视频保存...");
            putObject.UploadVedioFile(SharedPreferencesUtil.getStuTaskID(), SharedPreferencesUtil.getUserID(), question.getQuestionID(), vedioPath);
        }
    }


    /**
     * Prepares a MediaPlayer on the path only to read its length, which onPrepared gets in
     * milliseconds.
     */
    private void checkMedia(String vedioPath) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(vedioPath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 303500 ms is 5 min 3.5 s, so a clip of 302000 ms uploads and one of 304000
                    // ms posts 1001.
                    if (mp.getDuration() > 303500) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        upLoadFile();

                    }
                    // The player is released after the check in both branches.
                    mp.release();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on the remote URL with an empty header map, so it is called from a worker thread; any
     * exception is printed and null is returned, which showNetVideoFrame turns into the
     * placeholder.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) { // release() throws IOException from API 33
            }
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog here as well as in onStop keeps it from outliving the screen.
        disMissDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stopped screen closes the non-cancelable dialog even if the upload has not answered
        // yet.
        disMissDialog();
    }
}
