package com.zalrino.sunnytask.activity;

/**
 * 通过真实姓名找回密码：手机号已在前一步验证（extra "phone"），按该手机重设密码
 */
public class FindPsdByTrueNameActivity extends ForgetPsdForResetPsd {
}
