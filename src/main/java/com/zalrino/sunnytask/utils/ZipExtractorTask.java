/*
 * Unzips one archive into an output folder on a background thread, then on the main thread reports
 * to the optional callback, refreshes the adapter and signals the handler. The adapter and
 * callback are package fields that ZipExtractorList fills before execute.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.zalrino.sunnytask.callback.UnitDownLoadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把一个资源包解压到单元目录。结束后（成功或失败）向 handler 发 17895699（失败时 arg1 为 1），下载队列继续下一个。
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {
	private final File mInput;
	private final File mOutput;
	private final Handler mHandler;
	BaseAdapter mAdapter;
	UnitDownLoadCallBack mCallBack;

	public ZipExtractorTask(String in, String out, Activity activity, Handler handler) {
		mInput = new File(in);
		mOutput = new File(out);
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// The trailing separator makes the prefix test exact, so a sibling folder such as
			// "unit10" cannot pass as inside "unit1".
			String root = mOutput.getCanonicalPath() + File.separator;
			ZipInputStream zip = new ZipInputStream(new FileInputStream(mInput));
			try {
				byte[] buffer = new byte[8192];
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
					File file = new File(mOutput, entry.getName());
					// Entries that resolve outside the output folder, such as "../x", are skipped.
					if (!file.getCanonicalPath().startsWith(root)) {
						continue;
					}
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parents are created because an archive may list a file before its directory
					// entry, or without one.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						// ZipInputStream.read returns -1 at the end of the current entry, not of
						// the whole archive.
						for (int n; (n = zip.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure removes the whole output folder so no half-extracted unit is left
			// behind.
			FileUtils.deleteDir(mOutput);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (mCallBack != null && success) {
			mCallBack.onZipSuccess();
		} else if (mCallBack != null) {
			mCallBack.onZipfail("资源包解压失败");
		}
		// mAdapter is used without a null check, so it must be set before the task runs.
		mAdapter.notifyDataSetChanged();
		mHandler.sendMessage(mHandler.obtainMessage(17895699, success ? 0 : 1, 0));
	}
}
