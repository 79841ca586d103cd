/*
 * Starts the camera or the gallery, then turns the returned image into one JPEG. The same request
 * code serves both the camera permission request and the camera result, so
 * onRequestPermissionsResult can retry the camera once access is granted. setTailor must be called
 * before a result arrives for cropping to happen, and a listener must be set to receive the
 * outcome.
 */
package com.zalrino.sunnytask.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拍照或从相册取图，按设定比例居中裁剪、缩放后存为图片目录下的 head.jpg。
 * 结果回到 Activity 的 onActivityResult，由调用者转给 attachToActivityForResult，再经监听器回调。
 */
public class TakePictureManager {
	/**
	 * Request codes for startActivityForResult; CAMERA is also the permission request code.
	 */
	private static final int CAMERA = 0x501;
	private static final int ALBUM = 0x502;

	private Activity activity;
	private takePictureCallBackListener listener;
	private boolean isTailor;
	private int aspectX, aspectY, outputX, outputY;
	/**
	 * The full-size photo target: the camera writes here and attachToActivityForResult reads it
	 * back.
	 */
	private File cameraFile;

	public interface takePictureCallBackListener {
		void successful(boolean isTailor, File outFile, Uri filePath);

		/** errorCode 0：取消或读图失败；1：没有相机权限 */
		void failed(int errorCode, List<String> deniedPermissions);
	}

	public TakePictureManager(Activity activity) {
		this.activity = activity;
	}

	public void setTailor(int aspectX, int aspectY, int outputX, int outputY) {
		isTailor = true;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public void setTakePictureCallBackListener(takePictureCallBackListener listener) {
		this.listener = listener;
	}

	public void startTakeWayByCarema() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Returns after asking; the permission result calls this method again if access was
			// granted.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA);
			return;
		}
		cameraFile = new File(FileUtils.getImageDir(), "camera.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app receives a FileProvider content URI with write permission, since plain
		// file URIs cannot be shared with other apps on newer Android versions.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(activity, "com.king.stsunnytaskstu.fileprovider", cameraFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, CAMERA);
	}

	public void startTakeWayByAlbum() {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ALBUM);
	}

	public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored, so the activity can forward every result
		// here.
		if (requestCode != CAMERA && requestCode != ALBUM) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			try {
				InputStream in = requestCode == CAMERA ? new FileInputStream(cameraFile)
						: activity.getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					File outFile = new File(FileUtils.getImageDir(), "head.jpg");
					FileOutputStream out = new FileOutputStream(outFile);
					(isTailor ? tailor(bitmap) : bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					listener.successful(isTailor, outFile, Uri.fromFile(outFile));
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Cancellation, an unreadable stream and an image that cannot be decoded all end here with
		// code 0 and no denied permissions.
		listener.failed(0, new ArrayList<String>());
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != CAMERA) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startTakeWayByCarema();
		} else {
			listener.failed(1, Arrays.asList(permissions));
		}
	}

	/** 居中截取 aspectX:aspectY 的最大区域，再缩放为 outputX × outputY */
	private Bitmap tailor(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For example, 1000×800 at 4:3 gives cw = min(1000, 800×4/3 = 1066) = 1000 and ch = 750,
		// cut from y = 25; at 1:1 it gives an 800×800 square cut from x = 100.
		int cw = Math.min(w, h * aspectX / aspectY);
		int ch = cw * aspectY / aspectX;
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
	}
}
