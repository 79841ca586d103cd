/*
 * Abstract base fragment that inflates its layout once, caches it, and tells subclasses when it
 * becomes visible to the user through setUserVisibleHint. The isVisible and isViewPrepared flags
 * are shared by setUserVisibleHint and onCreateView, so onFragmentVisible runs from whichever of
 * the two happens last. Each lifecycle override logs its name at error level under the instance
 * tag and then defers to the superclass. The class also repeats the transition, keyboard and video
 * thumbnail helpers, and wraps four Log levels.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseZalriNoFragment extends Fragment {

    /*以bool变量的方式控制fragment是否可见,可见表示fragment展示在界面中,否则不可见 */
    public boolean isVisible;
    /*视图是否加载完毕 */
    public boolean isViewPrepared = false;
    /*加载布局的视图 */
    public View rootView;
    /**
     * Tag for the lifecycle log lines; it keeps this default unless the one-argument constructor
     * replaces it.
     */
    public String tag="BaseFragment";

    public Map<String, String> httpResponeData;

    /**
     * The framework recreates fragments through this no-argument constructor, and in that case the
     * default tag is kept.
     */
    public BaseZalriNoFragment() {

    }

    /**
     * ValidFragment lint is suppressed for this constructor that takes an argument; a copy the
     * system recreates goes through the no-argument constructor instead and loses the custom tag.
     */
    @SuppressLint("ValidFragment")
    public BaseZalriNoFragment(String tag){
        this.tag=tag;
    }

    @Override
    public void onAttach(Context context) {
        Elog(tag, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Elog(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Elog(tag,"onCreateView");
        // Inflation and initView happen only on the first call, since rootView is never cleared,
        // even in onDestroyView; later calls reuse the cached view. Example: a true hint arrives
        // first, and setUserVisibleHint skips onFragmentVisible because isViewPrepared is false;
        // here isVisible is already true, so the callback fires now.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(setContentView(), container, false);
            isViewPrepared = true;
            initView(rootView);
            if (isVisible){
                onFragmentVisible();
            }
        }
        /*装载视图只用一次，所以要看是第一次是否装载 */
        /*缓存的rootView需要判断是否已经被加过parent，
        如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。 */
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Elog(tag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Elog(tag, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Elog(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Elog(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Elog(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Elog(tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Elog(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Elog(tag, "onDetach");
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Elog(tag, " setUserVisibleHint.isVisibleToUser=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // The flag follows the value the superclass stored, read back through getUserVisibleHint.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            // Without a view, the call is deferred to onCreateView; each later true hint with a
            // prepared view calls onFragmentVisible again, so it can run many times.
            if (isViewPrepared) {
                onFragmentVisible();
            }
        } else {
            isVisible = false;
            // This fires whether or not the view was ever created, so subclass code here must
            // handle views that initView has not yet set up.
            onFragmentInvisible();
        }
    }

    /**
     * 装载布局
     * @return
     */
    @LayoutRes
    protected abstract int setContentView();

    /**
     * 初始化view
     * @param view
     */
    protected abstract void initView(View view);

    /**
     * 可见
     */
    protected abstract void onFragmentVisible();

    /**
     * 不可见
     */
    protected abstract void onFragmentInvisible();

    /**
     * 如果要依赖fragment的可见性来做一些事情的话，还可以对外提供一个方法，在该方法中需要同时判断fragment的可见性以及试图的准备情况。
     */
    protected void onFragmentVisibleAndPrepared(){}
    /**
     * 向左滑动
     */
    public void CheckActivityIn() {
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
            // Same API-level check as in the visible case below; getActivity() must be non-null,
            // so call this only while attached.
            getActivity().overridePendingTransition(com.king.stsunnytaskstu.R.anim.activity_left_in, com.king.stsunnytaskstu.R.anim.activity_left_out);
        }
    }

    /**
     * 向右滑动
     */
    public void CheckActivityOut() {
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
            getActivity().overridePendingTransition(com.king.stsunnytaskstu.R.anim.activity_right_in, com.king.stsunnytaskstu.R.anim.activity_right_out);
        }
    }

    /**
     * 隐藏软键盘
     * 如果自动弹出软键盘可以在清单文件中加
     * stateAlwaysHidden
     * 这句话表示除非用户自己点击这个软键盘，不然系统不会帮你弹出这个软键盘。
     */
    public void hideInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns the frame that getFrameAtTime() picks, or null when setDataSource throws
     * IllegalArgumentException; other runtime exceptions propagate once finally has released the
     * retriever.
     */
    public static Bitmap getBitmapFormUrl(String urlPath) {
        // 获取视频的缩略图
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件地址来获取缩略图
            if (Build.VERSION.SDK_INT >= 14) {
                // The header-map overload is used from API 14, and the empty map adds no request
                // headers.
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
                retriever.release();
            } catch (Exception e) { // release() also throws IOException from API 33
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 打印Log.d
     */
    public static void Dlog(String tag, String text) {
        Log.d(tag, text);
    }

    /**
     * 打印Log.e
     */
    public static void Elog(String tag, String text) {
        // The lifecycle overrides log through this, so their lines appear at error level even when
        // lower levels are filtered out.
        Log.e(tag, text);
    }

    /**
     * 打印Log.i
     *
     * @param tag
     * @param text
     */
    public static void Ilog(String tag, String text) {
        Log.i(tag, text);
    }

    /**
     * 打印Log.W
     *
     * @param tag
     * @param text
     */
    public static void Wlog(String tag, String text) {
        Log.w(tag, text);
    }

}
