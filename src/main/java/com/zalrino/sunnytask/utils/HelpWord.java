/*
 * Holds the fixed help-centre questions and answers as one shared instance. Entry i of asklist is
 * answered by entry i of answerlist, so both lists must keep the same order and length.
 */
package com.zalrino.sunnytask.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 帮助中心的问题和答案，两个列表按下标一一对应
 */
public class HelpWord {
	private static final HelpWord helpword = new HelpWord();

	/**
	 * Arrays.asList gives fixed-size lists, so adding or removing entries throws.
	 */
	public final List<String> asklist = Arrays.asList(
			"怎样登录？",
			"忘记密码怎么办？",
			"怎样做作业？",
			"在哪里看作业成绩？",
			"怎样更换头像？",
			"怎样修改密码或手机号码？",
			"怎样清除缓存？");

	public final List<String> answerlist = Arrays.asList(
			"用老师给的账号和密码登录；也可以点“实名登录”，依次选择省、市、区和学校，再输入真实姓名和密码登录。",
			"在登录页点“忘记密码”，输入绑定的手机号码，获取验证码并填写，验证通过后设置新密码。",
			"在“未完成”里点开一项作业，按每一页的提示朗读、录音、听音频或看视频，做完后点提交。",
			"提交后的作业在“已完成”里，点开可以看到得分、用时和老师的评语，得分低的题目可以重做。",
			"在“我的”页面点头像，选择拍照或从相册选择，图片裁剪后会自动上传。",
			"在“我的”里点“账号管理”，可以修改密码和绑定的手机号码。",
			"在“我的”里点“系统设置”，再点“清除缓存”。下载的作业资源和图片会被删除，需要时会重新下载。");

	public static HelpWord getHelpword() {
		return helpword;
	}
}
