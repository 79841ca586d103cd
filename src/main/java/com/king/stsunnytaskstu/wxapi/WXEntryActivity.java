/*
 * Reuses the social-sharing library's WeChat callback activity unchanged, because the class body
 * adds no members of its own.
 */
package com.king.stsunnytaskstu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
