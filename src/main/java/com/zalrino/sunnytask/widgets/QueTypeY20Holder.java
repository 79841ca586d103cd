/*
 * Adds a photo area to the single answer row of the common page. A tap on camera or album stores
 * this holder in Session, makes a TakePictureManager and starts picking; postImage later feeds the
 * activity result to that manager, whose success callback shows the bitmap and uploads the file.
 * postImage is only useful after such a tap, because before it there is no manager.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.app.PutObject;
import com.alibaba.sdk.android.oss.app.callback.PutObjectCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.TakePictureManager;
import com.zalrino.sunnytask.utils.Toast_Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Y20 题：拍照或从相册选一张照片作答。照片上传后，它的地址就是作答（不自动判对错，0 分）。
 * 取图的结果回到 TaskDetailActivity.onActivityResult，由它交给 Session 中 "QueTypeY20Holder" 的 postImage。
 */
public class QueTypeY20Holder extends QuesBaseHolder {
	private TakePictureManager takePictureManager;
	private ImageView photo;

	public QueTypeY20Holder(Context context, Question question, int position, int count, String type,
			Activity activity, ViewGroup container) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, null, container);
		// Row 0 exists because buildPage, given no sub-questions, adds exactly one row for the
		// question itself.
		ViewGroup row = (ViewGroup) partRows.get(0);
		View area = inflater.inflate(R.layout.item_homework_typey20, row, false);
		row.addView(area);
		photo = (ImageView) area.findViewById(R.id.y20_photo);
		// Only the take-photo area is hidden in view-only modes; the button listeners are still
		// attached, so onClick checks canAnswer again.
		area.findViewById(R.id.y20_take).setVisibility(canAnswer() ? View.VISIBLE : View.GONE);
		area.findViewById(R.id.y20_camera).setOnClickListener(this);
		area.findViewById(R.id.y20_album).setOnClickListener(this);
		if (question.isDone()) {
			// The saved answer is the uploaded file id or address, and showImage first looks for a
			// local file with its last path segment.
			showImage(photo, question.getStuAnswer().getAnswer());
		}
	}

	@Override
	public void onClick(View v) {
		// super handles the back image; this method then acts only on the two photo buttons, and
		// only while answering is allowed.
		super.onClick(v);
		if ((v.getId() != R.id.y20_camera && v.getId() != R.id.y20_album) || !canAnswer() || mActivity == null) {
			return;
		}
		// Stored so the activity can find this holder when the picture result comes back.
		Session.getSession().put("QueTypeY20Holder", this);
		// A new manager for each tap, so postImage always serves the latest request.
		takePictureManager = new TakePictureManager(mActivity);
		takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
			@Override
			public void successful(boolean isTailor, File outFile, Uri filePath) {
				photo.setImageBitmap(BitmapFactory.decodeFile(outFile.getPath()));
				upload(outFile);
			}

			@Override
			public void failed(int errorCode, List<String> deniedPermissions) {
			}
		});
		if (v.getId() == R.id.y20_camera) {
			takePictureManager.startTakeWayByCarema();
		} else {
			takePictureManager.startTakeWayByAlbum();
		}
	}

	/** TaskDetailActivity 把拍照或相册的结果交到这里 */
	public void postImage(int requestCode, int resultCode, Intent data) {
		if (takePictureManager != null) {
			// Before any tap there is no manager and the result is dropped.
			takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
		}
	}

	private void upload(File file) {
		new PutObject(context, "", new PutObjectCallback() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
			}

			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result, String fileId) {
				// Item 0 is the question itself; isRight 0 and full 0 give a score of 0 whatever
				// MinQueCount is.
				answer(0, fileId, 0, 0);
				// finish shows the result in practice modes and, in reDone, locks and submits once
				// the page is fully answered.
				finish(0);
			}

			@Override
			public void onFailure(ClientException clientException, ServiceException serviceException, IOException e) {
				// Nothing is recorded on failure, so the question stays unanswered and the student
				// can pick again.
				Toast_Util.ToastString(context, "照片上传失败，请重试");
			}
		}).UploadVedioFile(SharedPreferencesUtil.getStuTaskID(), SharedPreferencesUtil.getUserID(),
				mQuestion.getQuestionID(), file.getPath());
	}
}
