/*
 * Wraps an oral-evaluation SDK session behind a shared instance from getVoiceEvaluate. A caller
 * sets the SDK callback, then calls evaluate with the reference text: the first call starts a
 * session with a fixed configuration, and a call made while a session is live stops it instead.
 * parseJsonResult turns the SDK's JSON result into an EvaluateResult, and onlineSDKError maps SDK
 * error categories to toasts.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.bean.EvaluateResult;
import com.zalrino.sunnytask.bean.LineResult;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEvaluate  {
	
	private static final String TAG = "VoiceEvaluate";

	static final boolean USE_OFFLINE_SDK_IF_FAIL_TO_SERVER = false;
	private Context context;
	private FileOutputStream audioFileOut;
	private IOralEvalSDK.ICallback callback = null;

	/**
	 * Non-null only while a session is live; evaluate uses it to decide between starting and
	 * stopping.
	 */
	IOralEvalSDK _oe;
	/**
	 * Passed to each session through setScoreAdjuest.
	 */
	private float _scoreAdjuest = 1.6f;
	private String serviceType= "A";
    /**
     * Shared instance; it keeps the context it was first created with.
     */
    static VoiceEvaluate voiceEvaluate;
	public VoiceEvaluate(Context context) {
		this.context = context;
		initialize();
	}

	/**
	 * Nulls the stream after closing, so repeated calls do nothing; a failed close is only logged.
	 */
	public void closeFileOut() {
		if (audioFileOut != null) {
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileOut = null;
		}
	}
	
	/**
	 * Later calls ignore their context argument once the instance exists.
	 */
	public static VoiceEvaluate getVoiceEvaluate(Context mcontext){
		if(voiceEvaluate==null){
			voiceEvaluate=new VoiceEvaluate(mcontext);
		}
		return voiceEvaluate;
	}


	private void initialize() {


	}

	/**
	 * Must be set before evaluate, because the callback is handed to the SDK when a session
	 * starts.
	 */
	public void setCallback(IOralEvalSDK.ICallback callback) {
		this.callback = callback;
	}

	public IOralEvalSDK.ICallback getCallback() {
		return callback;
	}

	/**
	 * Clearing the reference after stop lets the next evaluate call start a new session.
	 */
	public void stopIOralEvalSDK() {
		if (_oe != null) {
			_oe.stop();
			_oe = null;
		}
	}

	/**
	 * Voice activity detection is disabled, while both VAD windows are still set to 15000 ms;
	 * audio is requested as MP3.
	 */
	private OralEvalSDKFactory.StartConfig getCfg(String txt) {
		OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(txt);
		cfg.setUid("KS0223");
		cfg.setVadEnable(false);
        cfg.setVadAfterMs(15000);
        cfg.setVadBeforeMs(15000);
		cfg.setMp3Audio(true);
		cfg.setScoreAdjuest(_scoreAdjuest);
		cfg.setServiceType(serviceType);
		return cfg;
	}

	/*
	 * 请求评测
	 */
	public void evaluate(String txt) {
		// Acts as a toggle: starts when idle and stops when a session is running.
		if (_oe == null) {
			if (txt == null) {
				Toast_Util.ToastString(context, "评测文本为空！");
			} else {
				OralEvalSDKFactory.StartConfig cfg = getCfg(txt);
				if (cfg != null) {
					_oe = OralEvalSDKFactory.start(context, // 上下文(必填)
							cfg, // 启动参数(必填)
							callback); // 回调类(必填)
					// The storage check runs after the session starts and only warns; it does not
					// stop the session.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast_Util.ToastString(context, "没有SD卡");
					}
				}
			}
		} else {
			stopIOralEvalSDK();
		}
	}

	/*
	 * 录音数据回调，仅记录日志
	 */
	public void startRecord(IOralEvalSDK oralsdk, byte[] data, int offset, int len) {

	    Log.i(TAG, "got " + len + " bytes of pcm " + "录音中......" + "offset:"+offset+"------len："+len);
    }


	/**
	 * Expects a "version" string and a "lines" array of LineResult. On a JSONException the partly
	 * filled result is still returned, never null.
	 */
	public EvaluateResult parseJsonResult(String jsonResult) {
		EvaluateResult evaluateResult = new EvaluateResult();
		try {
			JSONObject all = new JSONObject(jsonResult);
			evaluateResult.setVersion(all.getString("version"));
			Gson gson = new Gson();
			List<LineResult> evalRes = new ArrayList<LineResult>();
			evalRes = gson.fromJson(all.getString("lines"),new TypeToken<List<LineResult>>() {}.getType());
			evaluateResult.setLines(evalRes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return evaluateResult;
	}

	// SDK在线模式错误提示
    public static void onlineSDKError(Context ctx,SDKError error) {
        // Each error category gets its own message, and any other category falls back to the
        // network message.
        switch(error.category) {
            case Device:
            	Toast_Util.ToastString(ctx,"请先到系统设置开启麦克风权限！");
                break;
            case Network:
            	Toast_Util.ToastString(ctx,"网络异常，请重试！");
                break;
            case Server:
            	Toast_Util.ToastString(ctx, "服务器错误。 遇到此错误联系云知声");
                break;
            case Unknown_word:
            	Toast_Util.ToastString(ctx, "非法评测内容");
                break;
            default:
            	Toast_Util.ToastString(ctx, "网络异常，请重试！");
                break;
        }
    }

}
