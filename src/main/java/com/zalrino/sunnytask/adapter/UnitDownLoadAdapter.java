/*
 * Drives a list of downloadable units, where each row shows whether a unit's archive is absent,
 * downloading with a percentage, or already unpacked, and runs the downloads one at a time.
 * startDownLoadFirst queues the units without a finished download and hands the head to the
 * download manager. Download callbacks call notifyDataSetChanged, so getView's holder.refresh sees
 * each finished record, marks it with downloadstate "3" in the database and calls zip. zip checks
 * the archive's MD5 and starts extraction, whose result reaches handleMessage through myHandler.
 * handleMessage drops the queue head and downloads the next unit, or calls onEnd with isAllSuccess
 * once the queue is empty.
 */
package com.zalrino.sunnytask.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.DownLoadUnitInfo;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.callback.UnitDownLoadCallBack;
import com.zalrino.sunnytask.download.DownloadInfo;
import com.zalrino.sunnytask.download.DownloadManager;
import com.zalrino.sunnytask.download.DownloadService;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Util;
import com.zalrino.sunnytask.utils.ZipExtractorList;
import com.zalrino.sunnytask.utils.ZipExtractorTask;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UnitDownLoadAdapter extends BaseAdapter implements MyHandlerCallBack {
	List<DownLoadUnitInfo> mUnitInfos;
	Context mcontext;
	private LayoutInflater inflater;
	private DownloadManager downloadManager;
	/**
	 * Queue for the current run, in list order; index 0 is the unit being downloaded or extracted,
	 * and handleMessage removes it before moving on.
	 */
	ArrayList<DownLoadUnitInfo> mDownLoadUnitInfos = new ArrayList<DownLoadUnitInfo>();
	/**
	 * 已下载成功true 失败false
	 */
	private boolean isAllSuccess = true;
	/**
	 * Passed to each ZipExtractorTask; as MyHandlerCallBack, the adapter receives its messages in
	 * handleMessage.
	 */
	MyHandler myHandler = new MyHandler(this);
	/**
	 * Weak so the adapter doesn't hold the activity; get() supplies the context for toasts and the
	 * extraction task.
	 */
	WeakReference<Activity> mReference;
	ListView mLv_units;
	private DbUtils db;

	public UnitDownLoadAdapter(List<DownLoadUnitInfo> mUnitInfos, Activity activity, ListView lv_units) {
		mReference = new WeakReference<Activity>(activity);
		this.mUnitInfos = mUnitInfos;
		this.mcontext = activity.getApplicationContext();
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloadManager = DownloadService.getDownloadManager(mcontext);
		this.mLv_units = lv_units;
		db = DbUtils.create(mcontext);
	}

	@Override
	public int getCount() {
		return mUnitInfos == null ? 0 : mUnitInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mUnitInfos == null ? 0 : mUnitInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UnitDownLoadHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_unit_download, parent, false);
			holder = new UnitDownLoadHolder();

			holder.tv_unit_Name = (TextView) convertView.findViewById(R.id.tv_unit_name);
			holder.tv_process = (TextView) convertView.findViewById(R.id.tv_process);
			holder.img_isDownload = (ImageView) convertView.findViewById(R.id.img_undownload);
			convertView.setTag(holder);
		} else {
			holder = (UnitDownLoadHolder) convertView.getTag();
		}
		// Reset first because convertView may be a recycled row; refresh then replaces or hides
		// the icon in every branch except SUCCESS, where it stays the downloading icon.
		holder.img_isDownload.setImageResource(R.drawable.downloading);
		holder.refresh(mUnitInfos.get(position));
		return convertView;
	}

	class UnitDownLoadHolder {
		ImageView img_isDownload;
		TextView tv_unit_Name;
		TextView tv_process;
		/**
		 * Set true when zip last found a checksum mismatch or failed to start extraction, false
		 * when the checksum matched.
		 */
		boolean md5error = false;

		/**
		 * Picks the row state from the unit's download record, looked up by unit ID. Each
		 * notifyDataSetChanged from the download callbacks re-runs this, which is how a finished
		 * download reaches zip.
		 */
		public void refresh(DownLoadUnitInfo unitLoadInfo) {
			tv_unit_Name.setText(unitLoadInfo.getKeyWord());
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(unitLoadInfo.getUnitID());
			if (downloadInfo == null) {
				tv_process.setVisibility(View.GONE);
				img_isDownload.setVisibility(View.VISIBLE);
				img_isDownload.setImageResource(R.drawable.downloading);
			} else if (FileUtils.getFileNum(FileUtils.getQuesFilePath(downloadInfo.getFileName())) > 0) {
				img_isDownload.setVisibility(View.VISIBLE);
				img_isDownload.setImageResource(R.drawable.accomplish);
				// 进度显示
				tv_process.setVisibility(View.GONE);

			} else if ("SUCCESS".equals(downloadInfo.getState().toString())) {
				// Writing "3" before zip makes later refreshes of this record skip extraction; a
				// DbException is only printed and zip still runs.
				if (!"3".equals(downloadInfo.getDownloadstate())) {
					try {
						downloadInfo.setDownloadstate("3");
						db.saveOrUpdate(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					zip(unitLoadInfo, downloadInfo);
				}

			} else {
				img_isDownload.setVisibility(View.GONE);
				tv_process.setVisibility(View.VISIBLE);
				// A zero length is skipped so nothing divides by zero; e.g. progress 512000 of
				// 1024000 gives 51200000 / 1024000 = 50, shown as "50%", while integer division
				// shows 1023999 of 1024000 as 99%.
				if (downloadInfo.getFileLength() != 0) {
					tv_process.setText((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()) + "%");
					// Reaching 100% is handled like a SUCCESS state, with the same "3" guard
					// before zip.
					if ((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()) == 100) {
						if (!"3".equals(downloadInfo.getDownloadstate())) {
							try {
								downloadInfo.setDownloadstate("3");
								db.saveOrUpdate(downloadInfo);
							} catch (DbException e) {
								e.printStackTrace();
							}
							zip(unitLoadInfo, downloadInfo);
						}
					}
				}
			}
		}

		private void zip(final DownLoadUnitInfo unitLoadInfo, DownloadInfo downloadInfo) {
			String md5 = "";
			// The archive's name is the URL's last segment, e.g. ".../u12.zip" gives "u12.zip";
			// DownLoadUnitInfos downloads to this same path.
			String path = FileUtils.getQuesFilePath(unitLoadInfo.getUrl().substring(
					unitLoadInfo.getUrl().lastIndexOf("/") + 1, unitLoadInfo.getUrl().length()));
			File file = new File(path);
			try {
				// If reading fails, md5 stays the empty string and is passed to checkPassword as
				// is.
				md5 = Util.getFileMD5String(file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.e("ttttttttttttttttttttt", "MD5===" + md5);
			// On a match the archive is unpacked into a folder named by the unit ID; the result
			// arrives later through myHandler.
			if (Util.checkPassword(md5, unitLoadInfo.getMD5())) {
				md5error = false;
				try {
					ZipExtractorTask task = new ZipExtractorTask(path, FileUtils.getQuesFilePath(unitLoadInfo
							.getUnitID()) + "/", mReference.get(), myHandler);
					ZipExtractorList zipTool = new ZipExtractorList();
					zipTool = zipTool.getZipExtractorList();
					zipTool.startzip(task, UnitDownLoadAdapter.this, mUnitDownLoadCallBack);
				} catch (Exception e) {
					Util.deleteFile(file);
					Toast_Util.ToastString(mReference.get(), "资源包数据不全,请重新下载。");
					md5error = true;
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					isAllSuccess = false;
					mUnitDownLoadCallBack.onEnd(isAllSuccess);
				}

			} else {
				// Same cleanup as a failed start; notifyDataSetChanged and onEnd sit inside the
				// try, so they are skipped if removeDownload throws.
				Util.deleteFile(file);
				Toast_Util.ToastString(mReference.get(), "资源包数据不全,请重新下载。");
				md5error = true;
				try {
					downloadManager.removeDownload(downloadInfo);
					isAllSuccess = false;
					mUnitDownLoadCallBack.onEnd(isAllSuccess);
					notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
					Log.e("2222222222222222", "wwwwwwwwwwwwwwwwwww---" + e);
				}
			}
		}
	}

	/**
	 * Set by startDownLoadFirst; gets onClick when a run starts, onNet(false) on a failed download
	 * and onEnd with the run's result.
	 */
	private UnitDownLoadCallBack mUnitDownLoadCallBack;

	/**
	 * 先下载当前任务,完了在下载其他任务
	 */
	public void startDownLoadFirst(UnitDownLoadCallBack unitDownLoadCallBack) {
		// Each call starts a new run: callback replaced, isAllSuccess reset and the queue rebuilt
		// from the current list.
		mUnitDownLoadCallBack = unitDownLoadCallBack;
		isAllSuccess = true;
		mDownLoadUnitInfos.clear();
		for (int i = 0; i < mUnitInfos.size(); i++) {
			DownLoadUnitInfo unitInfo = mUnitInfos.get(i);
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(unitInfo
					.getUnitID());
			//没有下载记录 或者 下载中及没有完成的 那么,继续下载
			if (downloadInfo == null || (downloadInfo != null && !"SUCCESS".equals(downloadInfo.getState().toString()) && (downloadInfo.getFileLength()==0 || (int)(downloadInfo.getProgress()*100/downloadInfo.getFileLength())!=100))) {
				// Queued when there is no record, or the record is neither SUCCESS nor at 100%, a
				// zero length counting as unfinished; a non-SUCCESS record at 100% is left for
				// refresh to extract.
				mDownLoadUnitInfos.add(unitInfo);
			}
		}

		// With nothing to download no callback fires, not even onEnd.
		if (mDownLoadUnitInfos.size() != 0) {
			mUnitDownLoadCallBack.onClick();
			DownLoadUnitInfos(mDownLoadUnitInfos.get(0));
		}
	}

	/**
	 * 下载单个压缩包
	 */
	private void DownLoadUnitInfos(DownLoadUnitInfo unitInfo) {
		mLv_units.smoothScrollToPosition(mUnitInfos.indexOf(mDownLoadUnitInfos.get(0)));
		// When Util.getSDFreeSize() reports under 3, only a toast is shown and nothing is handed
		// to the download manager.
		if (Util.getSDFreeSize() < 3L) {
			Toast_Util.ToastString(mcontext, "内存卡空间不足。");
		} else {
			try {
				// The unit ID is the key that getDownloadInfo uses in refresh and
				// startDownLoadFirst.
				downloadManager.addNewDownload(unitInfo.getUrl(), unitInfo.getUnitID(),
						FileUtils.getQuesFilePath(unitInfo.getUrl().substring(unitInfo.getUrl().lastIndexOf("/") + 1,
								unitInfo.getUrl().length())), true, // 如果文件存在，继续下载。
						false, // 如果请求返回头中含有文件名，重命名该文件。
						new RequestCallBack<File>() {

							@Override
							public void onCancelled() {
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								// Each progress step re-runs getView, updating the percentage and
								// letting refresh notice completion.
								notifyDataSetChanged();
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								notifyDataSetChanged();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								mUnitDownLoadCallBack.onNet(false);
								notifyDataSetChanged();
							}
						});
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
				Log.e("================", "===========9999=下载错误=" + e);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 17895699:
			// arg1 is 1 when the head unit failed to extract. As for an MD5 mismatch, its file and
			// download record are dropped so that a new run downloads it again.
			if (msg.arg1 == 1 && mDownLoadUnitInfos.size() != 0) {
				isAllSuccess = false;
				String url = mDownLoadUnitInfos.get(0).getUrl();
				Util.deleteFile(new File(FileUtils.getQuesFilePath(url.substring(url.lastIndexOf("/") + 1))));
				try {
					downloadManager.removeDownload(downloadManager.getDownloadInfo(mDownLoadUnitInfos.get(0).getUnitID()));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// The head is dropped whether its extraction succeeded or not.
			if (mDownLoadUnitInfos != null && mDownLoadUnitInfos.size() != 0) {
				mDownLoadUnitInfos.remove(0);
			}
			if (mDownLoadUnitInfos != null && mDownLoadUnitInfos.size() != 0) {
				DownLoadUnitInfos(mDownLoadUnitInfos.get(0));
			} else {
				// 全部下载完成后刷新UI
				if(mUnitDownLoadCallBack!=null){
					// False if any unit of this run failed; startDownLoadFirst resets it.
					mUnitDownLoadCallBack.onEnd(isAllSuccess);
				}
			}
			notifyDataSetChanged();

			break;

		default:
			;
		}
	}

}
