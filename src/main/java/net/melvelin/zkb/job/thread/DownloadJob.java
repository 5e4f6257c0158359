/*
 * Downloads a file from a URL into the app's SD card directory on a worker thread, then opens or
 * installs it. run works out the target file and either starts the download, deletes an existing
 * copy first when force is set, or asks the user on the UI thread before replacing it.
 * startDownload streams the body through OkHttp's asynchronous callback, while a Timer pushes the
 * shared percentage field to a progress notification every 500 ms. When the copy ends,
 * downloadDone starts the package installer for .apk files or opens the file by its extension, and
 * the optional listener gets loading, error and done calls along the way.
 */
package net.melvelin.zkb.job.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.ResourceUtils;
import net.melvelin.baselibrary.utils.T;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.utils.NotificationUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/***
 * 下载线程
 *
 */
public class DownloadJob extends Thread {
	/**
	 * Context for dialogs, the FileProvider URI, starting activities and the delayed finish after
	 * an .apk download.
	 */
	private BaseActivity mActivity = null;
	private DownloadJobListener downloadJobListner;
	private String url = null;
	private String name = null;
	/**
	 * Set in run from the SD card directory and name, then read by the dialog, fileUri and the
	 * install intent.
	 */
	private File downloadFile = null;
	private boolean force = false;
	private boolean autoOpen = false;
	/**
	 * Defaults to true, so every constructor except the six-argument one shows a notification.
	 */
	private boolean showNotification = true;

	public DownloadJob(BaseActivity mActivity, String url, String name, boolean force, boolean autoOpen) {
		this.mActivity = mActivity;
		this.url = url;
		this.name = name;
		this.force = force;
		this.autoOpen = autoOpen;
	}

	public DownloadJob(BaseActivity mActivity, String url, String name, boolean force, boolean autoOpen, boolean showNotification) {
		this.mActivity = mActivity;
		this.url = url;
		this.name = name;
		this.force = force;
		this.autoOpen = autoOpen;
		this.showNotification = showNotification;
	}

	/**
	 * Chains to the four-argument constructor with force false, which passes autoOpen true.
	 */
	public DownloadJob(BaseActivity mActivity, String url, String name) {
		this(mActivity, url, name, false);
	}

	public DownloadJob(BaseActivity mActivity, String url, String name, boolean force) {
		this(mActivity, url, name, force, true);
	}

	/**
	 * Returns this, so the listener can be set in the same expression that builds the job before
	 * start() is called.
	 */
	public DownloadJob setDownloadJobListner(DownloadJobListener downloadJobListner) {
		this.downloadJobListner = downloadJobListner;
		return this;
	}

	public void run() {
		// Gives this thread a message queue; without it Looper.myLooper() below would return null.
		Looper.prepare();
		String sdPath = ResourceUtils.getSDCardFileDirectory(mActivity);
		if (TextUtils.isEmpty(sdPath)) {
			if (downloadJobListner != null) {
				downloadJobListner.onError("找不到文件目录, 文件下载失败");
			}
			T.s("找不到文件目录, 文件下载失败");
			return;
		} else {
			downloadFile = new File(sdPath, name);
			if (downloadFile.exists()) {
				if (force) {
					downloadFile.delete();
					startDownload(downloadFile);
				} else {
					// Without force nothing is downloaded here; the dialog's confirm button
					// deletes the file and restarts the job.
					showDialogMessage("文件已存在，删除原文件并下载?");
				}
			} else {
				startDownload(downloadFile);
			}
		}
		// The download goes on on OkHttp's threads and the dialog on the UI thread: the loop runs what is queued
		// here and ends, and with it this thread
		Looper.myLooper().quitSafely();
		Looper.loop();
	}

	/**
	 * Created in startDownload only when showNotification is true; every use checks it for null.
	 */
	private NotificationUtils notification;

	private void startDownload(final File saveFile) {
		try {
			L.i("ReceiverUtils>>unRegistReceiver>> 文件下载URL：" + url);
			if (showNotification) {
				notification = new NotificationUtils(mActivity, true);
			}
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.build();
			Request request = new Request.Builder().url(url).build();
			// enqueue returns at once, so both callbacks run on OkHttp's threads, not on this
			// job's thread.
			httpClient.newBuilder().build().newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (downloadJobListner != null) {
						downloadJobListner.onError("网络异常，文件下载失败: " + e.getMessage());
					}
					if (notification != null) {
						notification.notify("网络异常，文件下载失败", e.getMessage());
					}
					percentageTimer.cancel();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// A non-2xx reply takes the same error path as a network failure, for example
					// a 404 reports "HTTP 404".
					if (!response.isSuccessful()) {
						response.close();
						onFailure(call, new IOException("HTTP " + response.code()));
						return;
					}
					InputStream is = response.body().byteStream();
					OutputStream os = new FileOutputStream(saveFile);
					// Progress reaches the notification every 500 ms from the Timer thread, not on
					// every chunk, which limits notification updates.
					percentageTimer.schedule(percentageTask, 0, 500);
					byte[] buff = new byte[1024];
					int len = 0;
					long size = response.body().contentLength();
					int downloadBytes = 0;
					// Adding one to the length keeps the percentage just below 100: with 1000
					// bytes, after 500 it is 49 and at the end 1000/1001 gives 99.
					long fileTotal = size + 1l;
					try {
						while ((len = is.read(buff)) != -1) {
							os.write(buff, 0, len);
							downloadBytes += len;
							// The listener, unlike the notification, is called on every 1024-byte
							// chunk, on OkHttp's thread.
							percentage = (int) ((downloadBytes * 1f / fileTotal) * 100);
							if (downloadJobListner != null) {
								downloadJobListner.onLoading(percentage);
							}
						}
						os.flush();
					} catch (IOException e) {
						percentageTimer.cancel();
						onFailure(call, e);
						return;
					} finally {
						// Both streams close on success and on a read or write error, before the
						// early return in the catch.
						os.close();
						is.close();
					}
					percentageTimer.cancel();
					if (notification != null) {
						notification.notify(name, "文件下载完成");
					}
					// The completion notification is posted before downloadDone and cancelled
					// right after it.
					downloadDone();
					if (notification != null) {
						notification.cancelNotify();
					}
					if (downloadJobListner != null) {
						downloadJobListner.onDone(saveFile.getAbsolutePath());
					}
				}
			});
		} catch (Exception e) {
			if (downloadJobListner != null) {
				downloadJobListner.onError("网络异常，文件下载失败: " + e.getMessage());
			}
			if (notification != null) {
				notification.notify("网络异常，文件下载失败", e.getMessage());
			}
			percentageTimer.cancel();
		}
	}

	private void showDialogMessage(final String message) {
		// Dialogs need the UI thread, so the builder runs in a posted Runnable rather than on this
		// download thread.
		NaApplication.getUIThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("应用提示");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadFile.delete();
						dialog.dismiss();
						// Runs this job's run() again on a new thread; the file is gone by then,
						// so run goes straight to startDownload.
						new Thread(DownloadJob.this).start();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
	}

	private void downloadDone() {
		Intent intent = new Intent();
		// An .apk is handed to the installer and the activity is finished; any other file goes to
		// autoOpen and to a tap-to-open notification.
		if (name.endsWith(".apk")) {
			if (notification != null) {
				notification.cancelNotify();
			}
			if (mActivity instanceof BaseActivity) {
				// The finish comes 200 ms after the installer intent, which is posted with a 1000
				// ms delay below.
				mActivity.delayFinish(1200);
			}
			NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName(), downloadFile);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							mActivity.startActivity(intent);
						} else {
							intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							mActivity.startActivity(intent);
						}
					} catch (Exception e) {
						mActivity.alertMessage("无法安装更新，请到文件管理中安装");
						e.printStackTrace();
					}
				}
			}, 1000);

		} else {
			autoOpen();
			// Takes the text after the last dot: "report.pdf" gives "pdf"; a name without a dot
			// gives the whole name, since lastIndexOf returns -1.
			String fileExtension = name.substring(name.lastIndexOf(".") + 1, name.length());
			setDataAndTypeForIntent(intent, fileUri(intent), fileExtension);
			if (notification != null) {
				notification.notifyIntent("文件下载完成", "点击打开", intent);
			}
		}
	}

	private void autoOpen() {
		/**
		 * 如果 Activity 已经finish， 则不需要 autoOpen了
		 */
		if (autoOpen && (!(mActivity instanceof Activity) || mActivity.isFinishing() == false)) {
			NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (notification != null) {
						notification.cancelNotify();
					}
					Intent intent = new Intent();
					String fileExtension = name.substring(name.lastIndexOf(".") + 1, name.length());
					setDataAndTypeForIntent(intent, fileUri(intent), fileExtension);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
				}
			}, 1000);
		}
	}

	/**
	 * The downloaded file's uri for another app: from Android 7 a file uri may not leave the app, so the
	 * FileProvider's, which the intent lets the app read
	 */
	private Uri fileUri(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			return FileProvider.getUriForFile(mActivity, mActivity.getPackageName(), downloadFile);
		}
		return Uri.fromFile(downloadFile);
	}

	/**
	 *
	 * 根据扩展名设置 Intent 的数据和类型
	 *
	 * @param intent
	 *            Intent
	 * @param uri
	 *            Uri
	 * @param fileExtension
	 *            String
	 */
	private void setDataAndTypeForIntent(Intent intent, Uri uri, String fileExtension) {
		// An extension outside the known groups gets this type without ACTION_VIEW; an empty or
		// null extension leaves the intent without data or type.
		String type = "application/*";
		if (fileExtension != null && !"".equals(fileExtension)) {

			// Extensions are compared ignoring case, so "PDF" and "pdf" both map to
			// application/pdf.
			if ("jpg".equalsIgnoreCase(fileExtension) || "jpeg".equalsIgnoreCase(fileExtension)
					|| "png".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "image/*";
				intent.setDataAndType(uri, type);
			} else if ("mp3".equalsIgnoreCase(fileExtension) || "wma".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "audio/*";
				intent.setDataAndType(uri, type);
			} else if ("mp4".equalsIgnoreCase(fileExtension) || "3gp".equalsIgnoreCase(fileExtension)
					|| "wmv".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "video/*";
				intent.setDataAndType(uri, type);
			} else if ("doc".equalsIgnoreCase(fileExtension) || "docx".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "application/msword";
				intent.setDataAndType(uri, type);
			} else if ("xls".equalsIgnoreCase(fileExtension) || "xlsx".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "application/vnd.ms-excel";
				intent.setDataAndType(uri, type);
			} else if ("ppt".equalsIgnoreCase(fileExtension) || "pptx".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "application/vnd.ms-powerpoint";
				intent.setDataAndType(uri, type);
			} else if ("pdf".equalsIgnoreCase(fileExtension)) {
				intent.setAction(Intent.ACTION_VIEW);
				type = "application/pdf";
				intent.setDataAndType(uri, type);
			} else {
				intent.setDataAndType(uri, type);
			}
		}
	}

	/**
	 * Written on OkHttp's thread while the copy runs and read by percentageTask on the Timer
	 * thread.
	 */
	private int percentage = 0;
	private Timer percentageTimer = new Timer();
	/**
	 * Reposts the current percentage under the file name; it is scheduled once per download in
	 * onResponse.
	 */
	private TimerTask percentageTask = new TimerTask() {
		@Override
		public void run() {
			if (notification != null) {
				notification.notifyProgress(name, percentage);
			}
		}
	};
}
