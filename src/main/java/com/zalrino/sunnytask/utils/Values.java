/*
 * Holds the recording folder path and the integer Message.what codes that screens and helpers pass
 * through Handlers; for example, the version check sends STOP_EVALUATE_EXERCISE and
 * VOICE_PLAY_EXERCISE_TYPE2. Receivers switch on these values, so every code must be distinct.
 * Declaration order says nothing about value order.
 */
package com.zalrino.sunnytask.utils;

/**
 * Constants only; nothing here is meant to be instantiated.
 */
public class Values {
	/**
	 * 录音文件存放路径
	 */
	public static final  String RECORD_FOLDER = "/Record/";
	
	/**
	 * Codes are compared by value alone, so a new constant that reuses an existing number would be
	 * indistinguishable from it in every switch.
	 */
	public static final int VOICE_PLAY_EXERCISE_TYPE1=17895696;
	/**=========================================================================开始录音评测*/
	public static final int  VOICE_EVALUATE_EXERCISE_TYPE1=17895698;
	/**=========================================================================自动播放录音动画*/
	public static final int VOICE_PLAYBACK_EXERCISE_TYPE1=17895699;
	/**
	 * Values are scattered, so check the whole list before adding one. For example,
	 * STOP_EVALUATE_EXERCISE, declared far below, is 17895700, which falls between the constant
	 * above and this one.
	 */
	public static final int START_EVALUATE_EXERCISE_TYPE2=17895701;
	

	
	/**=========================================================================录音过程中倒数*/
	public static final int VOICE_EVALUATE_COUNTDOWN_TYPE1=17895734;
	/**=========================================================================当前考试序号*/
	public static final int CURRENT_INDEX_EXERCISE=17895704;
	/**=========================================================================评测完成，跳转下一个话题*/
	public static final int STOP_EVALUATE_EXERCISE=17895700;
	/**=========================================================================安排作业题目数量*/
	public static final int ARRANGE_QUESTION_COUNT=17895712;
	/**=========================================================================根据陌陌id获取问题列表*/
	public static final int GET_QUESTIONS_BY_ID =17895714;
	/**=========================================================================根据任务id获取问题列表*/
	public static final int GET_QUESTIONS_BY_TASK_ID =17895716;
	/**=========================================================================保存学生做题状态*/
	public static final int HOMEWORK_SAVE_STATE =17895715;
	/**=========================================================================提交作业任务*/
	public static final int HOMEWORK_SUBMIT_TASK =17895717;
	/**=========================================================================安排作业任务名称+1*/
	public static final int ARRANGE_HOMEWORK_TASK_ADD =17895718;
	/**=========================================================================完成作业任务名称+1*/
	public static final int FINISH_HOMEWORK_TASK_ADD =17895720;
	/**=========================================================================保存作业状态成功*/
	public static final int HOMEWORK_SAVE_STATE_SUCCESS =17895721;
	/**=========================================================================关闭当前模块*/
	public static final int FINISH_MODULE_ACTIVITY =17895713;
	/**=========================================================================提交作业成功*/
	public static final int HOMEWORK_SUBMIT_TASK_SUCCESS =17895728;
	/**=========================================================================获取作业奖励的学习星数*/
	public static final int HOMEWORK_GET_USER_STARS =17895729;
	/**=========================================================================作业获得的答案集合*/
	public static final int HOMEWORK_GET_USER_STARS_SUCCESS =17895730;
	/**=========================================================================播放提示音*/
	public static final int VOICE_PLAY_EXERCISE_TALK =17895731;
	/**=========================================================================loging框*/
	public static final int HOMEWORK_LOADING_DIALOG =17895732;
	/**=========================================================================loging框消失*/
	public static final int HOMEWORK_DISMISS_DIALOG =17895733;
	/**=========================================================================语音评测倒计时*/
	public static final int VOICE_EVALUATE_COUNTDOWN_TYPE2=17895735;
	/**=========================================================================开始评测*/
	public static final int VOICE_PLAY_EXERCISE_TYPE2 =17895702;
	/**=========================================================================播放语音评测*/
	public static final int VOICE_PLAYBACK_EXERCISE_TYPE2=17895744;
	/**=========================================================================语音评测结束*/
	public static final int VOICE_PLAY_EXERCISE_CANCEL=17895745;
	/**=========================================================================语音评测倒计时结束*/
	public static final int VOICE_COUNTDOWN_CANCEL=17895736;
	/**=========================================================================语音评测倒计时结束*/
	public static final int VOICE_COUNTDOWN_CANCEL_TYPE2=17895737;

	/**
	 * This value differs from HOMEWORK_DISMISS_DIALOG (17895733), so a handler matching one of
	 * them does not react to the other.
	 */
	public static final int HOMEWORK_DISMISS_DAILOG=17895753;

	/**
	 * The error codes run 17895750 to 17895752, but they are declared in a different order from
	 * their values.
	 */
	public static final int HOMEWORK_ERROR_STOP=17895751;
	public static final int HOMEWORK_ERROR_TIMEOUT=17895752;
	public static final int HOMEWORK_ERROR_TYPE1=17895750;
	/**=========================================================================播放录音*/
	public static final int VOICE_PLAY=17895754;

	/**
	 * Together with the next line, these take 17895748 and 17895749, just below the error codes.
	 */
	public static final int HOMEWORK_SAVE_STU_WORNGQUE_TYPE1=17895748;
	public static final int HOMEWORK_SAVE_READRECORD_TYPE1=17895749;

	/**=========================================================================录音完成后作业评测完成*/
	public static final int HOMEWORK_EVALUATE_RESULT_TYPE1=17895746;
	/**
	 * One greater than HOMEWORK_EVALUATE_RESULT_TYPE1, which sits right above it.
	 */
	public static final int HOMEWORK_EVALUATE_RESULT_TYPE2=17895747;

	/**
	 * One above CHANGE_SEKKBAR_PROGRESS, declared below it at 17895760.
	 */
	public static final int RECORD_CANCLE_STATUS=17895761;

	/**
	 * A separate code from ARRANGE_HOMEWORK_TASK_ADD (17895718); handlers must match each one
	 * explicitly.
	 */
	public static final int ARRANGE_HOMEWORK_TASK_PLUS=17895719;

	/**=========================================================================更改seekbar结束进度*/
	public static final int CHANGE_SEKKBAR_PROGRESS=17895760;
}
