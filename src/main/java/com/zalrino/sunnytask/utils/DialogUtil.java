/*
 * Shows the shared loading dialog and the unit download dialog. The loading dialog lives in one
 * static field, so only one is ever tracked. The download dialog ties an adapter, a download
 * callback and a connectivity receiver together: the button starts the adapter, the receiver
 * reports network changes to the callback, and dismissing the dialog unregisters the receiver.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.adapter.UnitDownLoadAdapter;
import com.zalrino.sunnytask.bean.DownLoadUnitInfo;
import com.zalrino.sunnytask.callback.DissMissCallBack;
import com.zalrino.sunnytask.callback.UnitDownLoadCallBack;
import com.zalrino.sunnytask.receiver.DownloadNetReceiver;

import java.util.List;

/**
 * 加载对话框与单元资源下载对话框
 */
public class DialogUtil {
	private static MyProgressDialog progressDialog;

	public static void showProgressDialog(Activity activity) {
		// Closing any previous dialog first keeps the static field from losing track of a dialog
		// still on screen.
		dismissDialog();
		progressDialog = new MyProgressDialog(activity, "加载中...");
		progressDialog.show();
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * 单元资源下载：列出作业要用的单元（isSuccess 为 false 时只提示获取失败）；点下载后逐个下载、校验、解压，
	 * 全部完成后进入做题。下载时监听网络，断网中断的下载在网络恢复后继续。
	 */
	public static void showUnitLoadDialog(final Activity activity, List<DownLoadUnitInfo> unitInfos, final String taskId,
			String workType, boolean isSuccess, final DissMissCallBack callBack) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_unit_download);
		ListView lv_units = (ListView) dialog.findViewById(R.id.lv_units);
		final Button btn_download = (Button) dialog.findViewById(R.id.btn_unit_download);
		if (!isSuccess) {
			((TextView) dialog.findViewById(R.id.tv_unit_tip)).setText("获取单元资源失败，请稍后重试");
			btn_download.setVisibility(View.GONE);
		} else {
			final UnitDownLoadAdapter adapter = new UnitDownLoadAdapter(unitInfos, activity, lv_units);
			lv_units.setAdapter(adapter);
			final UnitDownLoadCallBack unitCallBack = new UnitDownLoadCallBack() {
				// running is true between a click and either the end or a network loss;
				// interrupted marks a download cut off by the network, which is restarted when the
				// network returns.
				boolean running, interrupted;

				@Override
				public void onZipSuccess() {
				}

				@Override
				public void onZipfail(String error) {
					Toast_Util.ToastString(activity, error);
				}

				@Override
				public void onZiping() {
				}

				@Override
				public void onFail() {
				}

				@Override
				public void onEnd(boolean isSuccess) {
					running = false;
					if (!isSuccess) {
						btn_download.setEnabled(true);
						btn_download.setText("重新下载");
					} else if (dialog.isShowing()) {
						dialog.dismiss();
						Intent intent = new Intent(activity, TaskDetailActivity.class);
						intent.putExtra("id", taskId);
						intent.putExtra("type", "StuDoWork");
						activity.startActivity(intent);
					}
				}

				@Override
				public void onClick() {
					running = true;
					interrupted = false;
					btn_download.setEnabled(false);
					btn_download.setText("下载中...");
				}

				@Override
				public void onNet(boolean isSuccess) {
					// Losing the network during a download stops tracking it and offers a retry;
					// regaining it after such a loss restarts the adapter's download with this
					// same callback.
					if (!isSuccess && running) {
						running = false;
						interrupted = true;
						Toast_Util.ToastString(activity, "网络连接失败");
						btn_download.setEnabled(true);
						btn_download.setText("重新下载");
					} else if (isSuccess && interrupted) {
						adapter.startDownLoadFirst(this);
					}
				}
			};
			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.startDownLoadFirst(unitCallBack);
				}
			});
			// Kept in the static field so the dismiss listener can find and unregister it.
			DownloadNetReceiver.receiver = new DownloadNetReceiver(unitCallBack);
			activity.registerReceiver(DownloadNetReceiver.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The null check and reset make unregistering happen at most once, since
				// unregistering a receiver that is not registered throws.
				if (DownloadNetReceiver.receiver != null) {
					activity.unregisterReceiver(DownloadNetReceiver.receiver);
					DownloadNetReceiver.receiver = null;
				}
				// Runs on every dismissal, including the one made just before the question page
				// starts.
				callBack.onDissMiss();
			}
		});
		dialog.show();
	}
}
