/*
 * Opens the ShareSDK one-key share dialog for a recorded clip. The SDK is initialised with the
 * given context, then the share is given a fixed title and text, the local image and the clip
 * link, and is shown.
 */
package com.brinetec.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.sharesdk.R;

/**
 * 分享封装工具类
 */
public class ShareSdkUtil {
	/**
	 * vedioUrl is used three times: as the title link, the content link and the site address.
	 */
	public static void showShare(Context ct,String imgUrl,String vedioUrl,String title) {
		System.out.println("vedioUrl ==>" + vedioUrl);
		ShareSDK.initSDK(ct);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("晨光学伴");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(vedioUrl);
		// text是分享文本
		oks.setText("我在晨光学伴录了一段声音，快来试听吧！");
		// imagePath是图片的本地路径
		oks.setImagePath(imgUrl);
		// url是分享内容的链接
		oks.setUrl(vedioUrl);
		// site是分享此内容的网站名称
		oks.setSite(ct.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(vedioUrl);
		// 启动分享GUI
		oks.show(ct);
	}
}
