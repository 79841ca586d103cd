package com.zalrino.sunnytask.report;

import android.content.Intent;
import android.webkit.WebView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.WebViewActivity;
import com.zalrino.sunytask.dialog.WeiXinShareDialog;
import com.zalrino.sunnytask.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ScratchReportTest {
    @Before
    public void setUp() { StandInServer.reset(); }

    @Test
    public void web() throws Exception {
        Intent i = new Intent().putExtra("url", "http://tasks.example/html/ShareStudy.html?StuTaskID=st1001-3").putExtra("title", "查看点评").putExtra("isTitleVisible", true).putExtra("drawId", R.drawable.shape_no_corner_select);
        i.setClassName("com.king.stsunnytaskstu", WebViewActivity.class.getName());
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView w = a.findViewById(R.id.webView);
        String url = shadowOf(w).getLastLoadedUrl();
        System.out.println("URL " + url);
        String html;
        try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) { html = in.useDelimiter("\\A").next(); }
        System.out.println(html);
        Object bridge = shadowOf(w).getJavascriptInterface("WebViewJavascriptBridge");
        bridge.getClass().getMethod("callHandler", String.class, String.class, String.class).invoke(bridge, "goBackPreview_n", "", "");
        Host.waitFor(() -> a.isFinishing(), 5000);
    }

    final List<Integer> codes = new ArrayList<>();
    @Subscribe
    public void on(EventMessage e) { codes.add(e.getCode()); }

    @Test
    public void dialog() throws Exception {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://tasks.example/share/index.html")).setup().get();
        EventBus.getDefault().register(this);
        new WeiXinShareDialog(a).showDialog(0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixinQuan).performClick();
        Host.waitFor(() -> codes.contains(1011), 3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        EventBus.getDefault().unregister(this);
    }
}
