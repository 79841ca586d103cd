/*
 * Base fragment with shared stateless helpers: slide transitions on the host activity, hiding the
 * soft keyboard, pulling a thumbnail frame from a video, and deleting a single file. It also holds
 * a static video download directory under external storage and a list of camera, audio and storage
 * permissions. onClick is an empty default, so subclasses override it only when they register as a
 * click listener.
 */
package com.zalrino.sunnytask.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.king.stsunnytaskstu.R;

import java.io.File;
import java.util.HashMap;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Built once, when the class loads, from the external storage root at that moment with a fixed
     * video subfolder added; it is public and non-final, so any code can reassign it.
     */
    public static String fileDownPath = Environment.getExternalStorageDirectory().getPath() + "/shuTongStu/video"  ;

    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onClick(View v) {

    }

    /**
     * 向左滑动
     */
    public void CheckActivityIn() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the compare;
        // overridePendingTransition exists from level 5 on. getActivity() is null when the
        // fragment is detached, so call this only while attached.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
            getActivity().overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }

    /**
     * 向右滑动
     */
    public void CheckActivityOut() {
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
            getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideInput(Context context, View editText) {
        // The view's window token tells the input method which window's keyboard to close; flag 0
        // adds no extra conditions.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns the frame that getFrameAtTime() picks, or null when setDataSource rejects the path
     * with IllegalArgumentException; any other runtime exception still propagates, after finally
     * has released the retriever.
     */
    public static Bitmap getBitmapFormUrl(String urlPath) {
        // 获取视频的缩略图
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件地址来获取缩略图
            if (Build.VERSION.SDK_INT >= 14) {
                // From API 14 the overload that takes a header map is used, and an empty map sends
                // no extra headers.
                retriever.setDataSource(urlPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(urlPath);
            }
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                // Done in finally, so the retriever is freed whether or not a frame was obtained.
                retriever.release();
            } catch (Exception e) { // release() also throws IOException from API 33
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static void deleteFilePath(String videopath){

        File file = new File(videopath);
        // Only an existing regular file is deleted; a missing path or a directory is left alone,
        // and the boolean from delete() is not checked.
        if(file.exists() && file.isFile()){
            file.delete();
        }
    }
}
