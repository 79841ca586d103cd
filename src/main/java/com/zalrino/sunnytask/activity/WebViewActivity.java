/*
 * Shows a web page from the "url" extra in a JsBridge BridgeWebView under an optional header.
 * onCreate sets the window options, binds views with ButterKnife, reads the extras and calls
 * initView, which styles the header, registers the bridge handlers and loads the page. The page
 * can close the screen by calling the "goBackPreview_n" handler, and the back_iv button also
 * finishes it. onDestroy clears the web view's history and cache and destroys it.
 */
package com.zalrino.sunnytask.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;

/**
 * Comment: 使用<p>
 * Intent intent=new Intent(MainMenuActivity.this, WebViewActivity.class);
 * intent.putExtra("url", "http://www.baidu.com");
 * startActivity(intent);</>
 */


public class WebViewActivity extends BaseActivity {


    private String TAG = "WebViewActivity";


    @BindView(R.id.title_tv)
    TextView titleTv;
    private String url = "";
    private String title = "";
    @BindView(R.id.Layout)
    View Layout;
    @BindView(R.id.webView)
    BridgeWebView webView;
    @BindView(R.id.top_bg)
    PercentRelativeLayout topBg;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    /**
     * isTitleVisible holds the "isTitleVisible" extra and drawableId holds "drawId". A drawId of 0
     * keeps the default header.
     */
    private boolean isTitleVisible;
    private int drawableId = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title feature has to be dropped before the content view is set. The keyboard starts
        // hidden and resizes the window when shown, so it does not cover page inputs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // bind fills the @BindView fields and wires onViewClicked through
        // WebViewActivity_ViewBinding; it throws if any of those views is missing from
        // webview_layout.
        ButterKnife.bind(this);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        isTitleVisible = getIntent().getBooleanExtra("isTitleVisible", false);
        drawableId = getIntent().getIntExtra("drawId", 0);
        initView();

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

    private void initView() {
        // A non-zero drawId replaces the header background and switches the title text and back
        // icon to white.
        if (drawableId != 0) {
            topBg.setBackgroundResource(drawableId);
            titleTv.setTextColor(getResources().getColor(R.color.white));
            imgBack.setBackgroundResource(R.drawable.return_back_withe);
        }
        // Without isTitleVisible the Layout view is GONE, so it takes no space.
        if (isTitleVisible) {
            Layout.setVisibility(View.VISIBLE);
            titleTv.setText(title + "");
        } else {
            Layout.setVisibility(View.GONE);
        }


        // The default handler answers bridge messages from the page that name no registered
        // handler.
        webView.setDefaultHandler(new DefaultHandler());//JS 交互的必要 方法类

        //接收H5传来的的数据
        webView.registerHandler("goBackPreview_n", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
                CheckActivityOut();
            }
        });
        //input file 文件上传的相关
        webView.setWebChromeClient(new WebChromeClient() {


            // These overloads are not part of the public WebChromeClient API and carry no
            // @Override; the two- and three-argument forms forward to the one-argument one.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                openFileChooser(uploadMsg);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                openFileChooser(uploadMsg);
            }

        });


        webView.setOnLongClickListener(new View.OnLongClickListener() {//设置webview的长按事件，
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // History and cache are cleared before destroy(), because the web view cannot be used
            // once it is destroyed.
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
    }


    /**
     * Unlike the bridge handler, this path finishes without calling CheckActivityOut.
     */
    @OnClick(R.id.back_iv)
    public void onViewClicked() {
        finish();
    }
}
