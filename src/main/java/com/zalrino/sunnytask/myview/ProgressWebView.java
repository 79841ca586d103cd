/*
 * WebView that adds a thin horizontal ProgressBar as a child and wraps every WebChromeClient, so
 * progress drives that bar before reaching the client that was given.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView；页面自己设置的 WebChromeClient 照常收到进度
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Width fills the view, height is 8 pixels, placed at x 0 and y 0.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
		addView(progressbar);
		// Installs a wrapper around a plain client, so the bar updates even if the page never sets
		// its own client.
		setWebChromeClient(new WebChromeClient());
	}

	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
				// Only onProgressChanged is forwarded, so other callbacks of the given client
				// never reach it; a null client makes this line throw on the first progress event.
				client.onProgressChanged(view, newProgress);
			}
		});
	}
}
