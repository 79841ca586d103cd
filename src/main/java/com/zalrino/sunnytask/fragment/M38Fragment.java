/*
 * Presents one question of a task as a page. In "StuDoWork" mode the student types an answer and
 * attaches a video by recording or picking one; the video's length is checked and it is uploaded
 * through PutObject. In any other mode the page is read-only and shows the submitted text, the
 * video's frame, the score and the filtered rating list. Edits and successful uploads reach the
 * parent through prantHandler as message 1006 carrying the Question. Inside the fragment, the
 * private handler joins the steps: popup choices arrive as 1007 or 1008, results lead to 1009,
 * 1009 runs checkMedia, and checkMedia either posts 1001 or starts the upload.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.util.Log;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.FullScreenActivity2019;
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
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("ValidFragment")
public class M38Fragment extends BaseFragment implements PutObjectCallback, EasyPermissions.PermissionCallbacks {



    @BindView(R.id.imgScore)
    ImageView imgScore;
    @BindView(R.id.tvScore1)
    TextView tvScore1;
    @BindView(R.id.tvScore)
    TextView tvScore;

    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.edPut)
    EditText edPut;
    @BindView(R.id.imgPen)
    ImageView imgPen;
    @BindView(R.id.tvToast)
    TextView tvToast;
    @BindView(R.id.imgVedio)
    ImageView imgVedio;

    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.imgScore2)
    ImageView imgScore2;
    @BindView(R.id.sorceLayout1)
    PercentRelativeLayout sorceLayout1;
    @BindView(R.id.vedioLayout)
    PercentLinearLayout vedioLayout;
    @BindView(R.id.tvRating)
    TextView tvRating;
    @BindView(R.id.listView)
    Override_ListView listView;
    @BindView(R.id.RatingLayout)
    PercentRelativeLayout RatingLayout;
    @BindView(R.id.TvToast)
    TextView TvToast;


    private Question question;
    private String type;
    private View view;
    private int taskScore=0;
    private PutObject putObject;
    private MyProgressDialog dialog;
    /**
     * Starts empty so the StringUtils.isEmpty checks skip it until onActivityResult stores a
     * recorded or picked file path.
     */
    private String vedioPath = "";
    private String vedioHttpPath;
    private SelectPicPopupWindow menuWindow;
    /**
     * True only during the onCreateView call that inflated the view, so intiView runs once per
     * fragment instance.
     */
    private boolean prantView = false;
    /**
     * The parent's handler; it receives message 1006 with the updated Question after every text
     * change and after every upload success.
     */
    private Handler prantHandler;
    Unbinder unbinder;


    public M38Fragment() {
    }

    public M38Fragment(Question question, String type,Handler handler) {
        this.question = question;
        this.type = type;
        this.prantHandler=handler;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if(view != null){
                if (question != null && question.isDone()) {

                }
            }
        } else {
            // The hint can arrive before binding or after unbinding, when edPut is null; when the
            // page is hidden, hideInput is called for edPut.
            if (edPut != null)
                hideInput(getActivity(), edPut);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so a returning page shows its
        // earlier state and is not rebuilt.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m38_fragment_layout, null);
        } else
            prantView = false;
        // Binding runs every time because onDestroyView unbinds, and unbinding nulls every bound
        // field.
        unbinder = ButterKnife.bind(this, view);
        // Skipped on reuse, so the text watcher is not added a second time and the edited text is
        // not reset from the question.
        if(prantView)
            intiView();
        return view;
    }

    private void intiView() {
        if (question != null) {
            if (putObject == null)
                putObject = new PutObject(getActivity(), "", this);
            if (edPut != null)
                edPut.setText(""+question.getStuContent());
            if(tvContent!=null)
                tvContent.setText(""+question.getSecondContent());
        }
        // An empty or null type is treated as student mode.
        if(StringUtils.isEmpty(type))
            type="StuDoWork";
        if (type.equals("StuDoWork")) {
            // The watcher is added only after edPut was filled from the question above, so the
            // initial setText does not send 1006 to the parent.
            if (edPut != null)
              edPut.addTextChangedListener(textWatcher);
            if (question!=null&&!StringUtils.isEmpty(question.getUrl())) {
                showNetVideoFrame(question.getUrl());
            }
        } else {
            // Review mode: the answer is read-only and the rating area is shown.
            edPut.setEnabled(false);
            edPut.setMinLines(3);
            RatingLayout.setVisibility(View.VISIBLE);
            if (question!=null&&!StringUtils.isEmpty(question.getUrl())) {
                showNetVideoFrame(question.getUrl());
                // onSuccess sets the score to -1 after an upload, so -1 marks a submitted video
                // that has not been scored; in that case only TvToast is shown.
                if (question.getScore() == -1) {
                    TvToast.setVisibility(View.VISIBLE);
                    sorceLayout.setVisibility(View.GONE);
                    tvRating.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    sorceLayout.setVisibility(View.GONE);
                    sorceLayout1.setVisibility(View.VISIBLE);
                    tvScore1.setText(""+question.getScore()+"");
                    changeScoreImg(imgScore,question.getScore());
                    // The loops below remove items from the list returned by getEval, deleting
                    // each entry whose getIsS is 0 and then each group left empty or with a null
                    // list.
                    ratingBeans=question.getEval();
                    if(ratingBeans!=null&&ratingBeans.size()>0){
                        // Each index is stepped back after a removal, because the next item shifts
                        // into the same slot. Example: for isS values [0,0,1], j=0 removes one
                        // entry, giving [0,1]; j goes back to 0 and removes again, giving [1]; j=0
                        // keeps that entry, and the group stays with one.
                        for (int i = 0; i < ratingBeans.size(); i++) {
                           if(ratingBeans.get(i).getEval()!=null&&ratingBeans.get(i).getEval().size()>0){
                               for (int j = 0; j < ratingBeans.get(i).getEval().size(); j++) {
                                   if (ratingBeans.get(i).getEval().get(j).getIsS()==0){
                                       ratingBeans.get(i).getEval().remove(j);
                                       j--;
                                   }
                               }
                               if(ratingBeans.get(i).getEval().size()==0){
                                   ratingBeans.remove(i);
                                   i--;
                               }
                           }else {
                               ratingBeans.remove(i);
                               i--;
                           }
                        }
                    }
                    // The adapter is set only when a group survives the filtering; otherwise the
                    // list shows no rows.
                    if (ratingBeans != null && ratingBeans.size() > 0) {
                        adpter = new RatingPrantAdpter(getActivity());
                        listView.setAdapter(adpter);
                        adpter.setData(ratingBeans);
                    }
                    tvRating.setText("评    语：   "+question.getCont());
                }
            }else {
                // With no video, the submitted text stands in for the video area, or "作业未提交" if
                // there is no text, and the score shows 0 with the lowest score image.
                vedioLayout.setVisibility(View.GONE);
                TvToast.setVisibility(View.VISIBLE);
                if(StringUtils.isEmpty(question.getStuContent())){
                    TvToast.setText("作业未提交");
                }else {
                    TvToast.setText(""+question.getStuContent());
                }
                sorceLayout.setVisibility(View.VISIBLE);
                tvScore.setText("0");
                changeScoreImg(imgScore2,0);
            }
            tvToast.setText("视频时长不超过5分钟");
        }
    }

    /**
     * The frame of the uploaded video is read off the main thread, the URL being remote, and shown
     * when it comes. A null frame shows the add-video placeholder and hides the play icon.
     */
    private void showNetVideoFrame(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getNetVideoBitmap returns null on any failure, which the posted runnable treats
                // as "no video".
                final Bitmap bitmapImg = getNetVideoBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the frame arrives, the view may have been unbound, which
                        // nulls imgVedio, so the runnable gives up.
                        if (imgVedio == null)
                            return;
                        if(bitmapImg!=null) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgVedio.setImageBitmap(bitmapImg);
                        }else {
                            imgVedio.setImageResource(R.drawable.addvideo_rage);
                            imgPlay.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameEditTemString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every keystroke, so the parent gets one 1006 message per edit, each holding
            // the same Question object.
            if (question!=null) {
                question.setStuContent(""+s.toString());
                Message message=new Message();
                message.what=1006;
                message.obj=question;
                prantHandler.sendMessage(message);
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, but view itself is kept for the next onCreateView.
        unbinder.unbind();
        clearCache();
    }

    public void clearCache() {

    }

    @OnClick(R.id.imgVedio)
    public void onViewClicked() {
        // type is set by intiView, which falls back to "StuDoWork", so it is not null here once
        // the view has been created.
        if(type.equals("StuDoWork")) {
            // The popup is given this fragment's handler, whose 1007 and 1008 cases pick a video
            // from the gallery or record one.
            menuWindow = new SelectPicPopupWindow(getActivity(), handler);
            menuWindow.showAtLocation(imgVedio, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else {
            // Review mode plays the uploaded video full screen from position 0 with isCheck set.
            if (!StringUtils.isEmpty(question.getUrl())) {
                Intent intent = new Intent(getActivity(), FullScreenActivity2019.class);

                intent.putExtra("path",""+question.getUrl());
                intent.putExtra("time",0);
                intent.putExtra("isCheck",true);
                getActivity().startActivity(intent);
                CheckActivityIn();
            } else
                Toast_Util.ToastMsg(getContext(), "没有上传视频", Toast.LENGTH_SHORT);
        }

    }

    /**
     * 弹出录制视频等按钮
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message codes are shared between the popup, onActivityResult and checkMedia;
            // each case below handles one step of the attach-and-upload flow.
            switch (msg.what) {
                // Posted by checkMedia when a video runs too long; the thumbnail goes back to the
                // add-video placeholder so the user can choose again.
                case 1001:
                    Toast_Util.ToastMsg(getActivity(), "视频文件超过5分钟，不允许上传", Toast.LENGTH_SHORT);
                    imgVedio.setImageResource(R.drawable.addvideo_rage);
                    imgPlay.setVisibility(View.GONE);
                    break;
                case 1007:
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    // Started from the fragment, so request 2001 comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(pickIntent, 2001);
                    break;
                case 1008:
                    // The recorder writes into fileDownPath, so the folder must exist before
                    // recording starts.
                    if (!new File(fileDownPath).exists()) {
                        new File(fileDownPath).mkdirs();
                    }
                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        Log.e("HH", "已获取权限");
                        Intent intent = new Intent(getActivity(), YWRecordVideoActivity.class);
                        // The recording path is fileDownPath/<questionID>.mp4, the same path
                        // onSuccess compares against before it deletes the file.
                        intent.putExtra("urlPath", fileDownPath + "/" + question.getQuestionID() + ".mp4");
                        // This call goes through the activity, so the 2000 result reaches
                        // onActivityResult here only if the activity passes it on.
                        getActivity().startActivityForResult(intent, 2000);
                    } else {
                        Log.e("HH", "申请相机权限");
                        EasyPermissions.requestPermissions(getActivity(), "录制视频需要摄像头权限", 0, perms);
                    }
                    break;
                case 1009:
                    // Checked again here because 1009 is sent from request 2000 even when the
                    // recorder returned no path.
                    if (!StringUtils.isEmpty(vedioPath) && new File(vedioPath).exists())
                        checkMedia(vedioPath);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            if (data != null) {
                String path = data.getStringExtra("videoPath");
                String framePicPath = data.getStringExtra("framePicPath");
                data.getStringExtra("videoDuration");
                data.getIntExtra("data", 0);
                // The recorder's frame image becomes the thumbnail when it exists; the upload
                // check still runs on the video path whatever happens here.
                if (!StringUtils.isEmpty(framePicPath)) {
                    if(new File(framePicPath).exists()) {
                        imgPlay.setVisibility(View.VISIBLE);
                        imgVedio.setImageURI(Uri.fromFile(new File(framePicPath)));
                    }else {
                        imgVedio.setImageResource(R.drawable.addvideo_rage);
                        imgPlay.setVisibility(View.GONE);
                    }
                }
                vedioPath = path;
                handler.sendEmptyMessage(1009);
            }
        } else if (requestCode == 2001) {
            if (data != null) {
                Uri uri = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // MediaStore.Images.Media.DATA is the same "_data" column name that the video
                    // table uses, so it yields the picked video's file path.
                    vedioPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (!StringUtils.isEmpty(vedioPath) && new File(vedioPath).exists()) {
                        // Only files ending in .mp4 or .MP4 are accepted; any other extension gets
                        // a toast and is not uploaded.
                        if(vedioPath.endsWith(".mp4")||vedioPath.endsWith(".MP4")) {
                            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                            metadataRetriever.setDataSource(vedioPath);
                            // The upload check is sent only if a frame at time 0 could be read, so
                            // a file with no decodable frame is never uploaded.
                            Bitmap bitmapImg = metadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST); //截取
                            if(bitmapImg!=null) {
                                imgPlay.setVisibility(View.VISIBLE);
                                imgVedio.setImageBitmap(bitmapImg);
                                handler.sendEmptyMessage(1009);
                            }else {
                                imgVedio.setImageResource(R.drawable.addvideo_rage);
                                imgPlay.setVisibility(View.GONE);
                            }
                        }else
                            Toast_Util.ToastMsg(getActivity(),"请选择视频文件上传",Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }


    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        // The multiplication comes before the long division to keep precision, and totalSize must
        // be positive. Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25%.
        dialog.setText("上传中 " + 100 * currentSize / totalSize + "%");
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, String fileId) {
        // The returned fileId becomes the question's url, and score -1 plus done marks it as
        // awaiting review, which is the state intiView shows with TvToast.
        disMissDialog();
        vedioHttpPath = fileId;
        question.setUrl(vedioHttpPath);
        question.setScore(-1);
        question.setDone(true);
        Message message=new Message();
        message.what=1006;
        message.obj=question;
        prantHandler.sendMessage(message);
        // Only the camera's recording (see 1008) is a temporary file; a video picked from the
        // gallery is the user's own and stays.
        if (vedioPath.equals(fileDownPath + "/" + question.getQuestionID() + ".mp4"))
            deleteFilePath(vedioPath);
    }

    /**
     * The answer stays as it was; the user is told and the thumbnail goes back to the add-video
     * placeholder, as for a refused video (1001), so the video can be picked or recorded again.
     */
    @Override
    public void onFailure(ClientException clientExcepion, ServiceException serviceException, IOException e) {
        disMissDialog();
        // The callback can come after the fragment has detached or been unbound, so it touches the
        // views only while both are present.
        if (getActivity() != null && imgVedio != null) {
            Toast_Util.ToastMsg(getActivity(), "上传失败", Toast.LENGTH_SHORT);
            imgVedio.setImageResource(R.drawable.addvideo_rage);
            imgPlay.setVisibility(View.GONE);
        }
    }

    private void Loading(String message) {
        // Each call replaces the field with a new dialog; it cannot be cancelled, so it stays up
        // until the upload callback dismisses it.
        dialog = new MyProgressDialog(getActivity(), message);
        dialog.show();
        dialog.setCancelable(false);
    }

    private void disMissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * putObject is null only if question was null when intiView ran; in that case nothing is
     * uploaded and no dialog is shown.
     */
    private void upLoadFile() {
        if (putObject != null) {
            Loading("视频保存...");
            putObject.UploadVedioFile(SharedPreferencesUtil.getStuTaskID(),
                    SharedPreferencesUtil.getUserID(),
                    question.getQuestionID(), vedioPath);
        }
    }

    private void checkMedia(final String filePath) {
        try {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            // Preparing happens asynchronously, and the length check waits for onPrepared; if
            // setDataSource throws, the trace is printed and nothing is uploaded.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (getActivity() != null) {
                        // Durations are in milliseconds: 303500 ms is 5 min 3.5 s, so a 5:02 video
                        // is uploaded and a 5:04 video triggers 1001.
                        if (mp.getDuration() > 303500) {
                            handler.sendEmptyMessage(1001);
                        } else {
                            upLoadFile();
                        }
                        mp.release();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the remote source cannot be opened or yields no frame; the retriever is
     * released either way.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());   // 根据url设置数据源
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();    // 获取帧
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can no longer be asked for in a dialog, so the user is sent to the
        // app's system settings screen instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private RatingPrantAdpter adpter;
    private CharSequence nameEditTemString;
    /**
     * Starts as an empty list; intiView replaces it with the question's evaluations when a score
     * exists.
     */
    private ArrayList<ratingBean> ratingBeans=new ArrayList();

    /**
     * Maps a score to one of four images: 90 or more gives zonghe4, 70–89 gives zonghe3, 50–69
     * gives zonghe2, and anything lower gives zonghe1. For example, 69 gives zonghe2.
     */
    private void changeScoreImg(ImageView imageView, int score) {

        int imgID;
        if (score >= 90) {
            imgID = R.drawable.zonghe4;
        } else if (score >= 70) {
            imgID = R.drawable.zonghe3;
        } else if (score >= 50)
            imgID = R.drawable.zonghe2;
        else
            imgID = R.drawable.zonghe1;
        if(imageView!=null)
            imageView.setImageResource(imgID);
    }

    public void loadCover(ImageView imageview, String url, Context ctx, long frameTimeMicros) {
        // ctx must be an Activity, because of the cast; nothing is loaded once that activity is
        // destroyed.
        if (!((Activity) ctx).isDestroyed()) {
            // Glide takes the frame position in microseconds, and the same add-video image is used
            // both while loading and on failure.
            Glide.with(ctx).setDefaultRequestOptions(
                    new RequestOptions()
                            .frame(frameTimeMicros) // 取视频指定位置的帧，单位us
                            .centerCrop()
                            .error(R.drawable.addvideo_rage)      //加载失败
                            .placeholder(R.drawable.addvideo_rage) //默认显示
            ).load(url).into(imageview);

        }
    }

}
