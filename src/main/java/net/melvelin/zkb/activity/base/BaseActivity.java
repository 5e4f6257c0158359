/*
 * Base for the app's activities. onCreate registers the activity in the application's list and
 * marks it current, onResume marks it again, and onDestroy undoes both. It offers dialog helpers,
 * a single loading dialog, delayed finish, update checks and an H5 content view. It also runs a
 * photo flow: showPhotoActions records a callback name and a target file, onActivityResult handles
 * the camera or gallery result, and the resulting JPEG path is broadcast. The photo fields persist
 * between those two calls, so only one pick can be pending at a time.
 */
package net.melvelin.zkb.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.melvelin.baselibrary.dialog.D;
import net.melvelin.baselibrary.dialog.LoadingDialog;
import net.melvelin.baselibrary.utils.ActivityManager;
import net.melvelin.baselibrary.utils.ResourceUtils;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.activity.CoBaseActivity;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.webview.NaWebView;
import net.melvelin.zkb.component.webview.NaWebViewComponent;
import net.melvelin.zkb.utils.ReceiverUtils;

/**
 * 所有 Activity 的基类：登记到 NaActivityManager，提供弹框、加载框、选图和 H5 页面
 */
public class BaseActivity extends CoBaseActivity {

	/**
	 * onActivityResult ignores any other request code, so subclasses using startActivityForResult
	 * need different values.
	 */
	private static final int REQUEST_PHOTO_CAMERA = 9001;
	private static final int REQUEST_PHOTO_ALBUM = 9002;

	public NaWebView bodyWebView;
	public NaWebViewComponent bodyWebViewComponent = new NaWebViewComponent();

	private LoadingDialog loadingDialog;

	/**
	 * Set by showPhotoActions and read when the result arrives. photoFile is both the camera's
	 * output and the final JPEG.
	 */
	private String photoFunc;
	private boolean photoCrop;
	private File photoFile;

	/**
	 * 打开 cls，带上 intent 中的参数
	 */
	public static void Jump(Activity activity, Class cls, Intent intent) {
		// setClass replaces any component already on the intent, so callers only need to fill in
		// extras.
		intent.setClass(activity, cls);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NaApplication.getActivityManager().addActivity(this);
		ActivityManager.getInstance().setCurrent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marked again on every resume, so returning to this activity makes it current after
		// another one was shown.
		ActivityManager.getInstance().setCurrent(this);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before teardown so it is not left attached to a
		// destroyed window.
		hideLoading();
		NaApplication.getActivityManager().removeActivity(this);
		// Clears only while this activity is still current, so a newer activity registered in the
		// meantime is not wiped.
		if (ActivityManager.getInstance().getCurrent() == this) {
			ActivityManager.getInstance().setCurrent(null);
		}
		super.onDestroy();
	}

	public BaseActivity getBaseActivity() {
		return this;
	}

	/**
	 * The cast holds only when the application class is NaApplication.
	 */
	public NaApplication getNaApplication() {
		return (NaApplication) getApplication();
	}

	/**
	 * intent 参数 "DATA"
	 */
	public String getData() {
		// Null when the extra is missing.
		return getIntent().getStringExtra("DATA");
	}

	/**
	 * intent 参数 "DATAID"
	 */
	public String getID() {
		return getIntent().getStringExtra("DATAID");
	}

	public void setStatusColor(int colorRes) {
		// setStatusBarColor exists from API 21; earlier versions keep the theme's colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
		}
	}

	/**
	 * 确认框：cancelListener 对应取消，okListener 对应确定（均可为 null）
	 */
	public void alertConfirm(String msg, final DialogInterface.OnClickListener cancelListener, final DialogInterface.OnClickListener okListener) {
		final D dialog = new D(this);
		dialog.setMessage(msg);
		dialog.addNegativeButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener receives the D dialog and BUTTON_NEGATIVE, in the same form as
				// DialogInterface callbacks.
				if (cancelListener != null) cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		dialog.addPositiveButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (okListener != null) okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		dialog.show();
	}

	public void alertMessage(String msg) {
		final D dialog = new D(this);
		dialog.setMessage(msg);
		dialog.addPositiveButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void alertNetworkError(String errorCode, String errorMsg) {
		// Example: errorMsg "timeout" with errorCode "500" shows "timeout(500)".
		alertMessage(errorMsg + "(" + errorCode + ")");
	}

	public void toastNetworkError(String errorCode, String errorMsg) {
		T.s(errorMsg + "(" + errorCode + ")");
	}

	public void showLoading(String msg) {
		// A new dialog is created only when none is showing; while one is up, a later msg is
		// ignored.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new LoadingDialog(this, msg);
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulled after dismiss so the next showLoading creates a new dialog.
			loadingDialog = null;
		}
	}

	public void delayFinish(long delayTime) {
		postDelay(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, delayTime);
	}

	public void checkUpdate(boolean isToast) {
		SystemModel.checkUpgrade(this, isToast);
	}

	/**
	 * 拍照或从相册选图，存为文件后发广播 RECEIVER_MEDIA_SELECTED，调用 func(文件路径)；crop 为 true 时裁成正方形
	 */
	public void showPhotoActions(String func, boolean crop) {
		photoFunc = func;
		photoCrop = crop;
		// Named by the current millisecond, so each call points at a new file in the temp
		// directory.
		photoFile = new File(ResourceUtils.getTempDirectory(this), System.currentTimeMillis() + ".jpg");
		new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the first item, "拍照", so it opens the camera.
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight into photoFile through a content URI, and the
					// write grant lets it do so.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, ResourceUtils.getUriFromFile(BaseActivity.this, photoFile));
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(intent, REQUEST_PHOTO_CAMERA);
				} else {
					// A gallery pick returns a content URI in the result intent instead of writing
					// the file.
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO_ALBUM);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes return without touching the photo fields.
		if (resultCode != RESULT_OK || (requestCode != REQUEST_PHOTO_CAMERA && requestCode != REQUEST_PHOTO_ALBUM)) {
			return;
		}
		try {
			// Camera output is read back from photoFile; gallery output is opened through the
			// content resolver.
			InputStream in = requestCode == REQUEST_PHOTO_CAMERA ? new FileInputStream(photoFile)
					: getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (photoCrop) {
				// Centre crop: a 4000x3000 image gives size 3000 and offsets (500, 0), keeping the
				// middle square.
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
			}
			// Cropped or not, the bitmap is re-encoded as JPEG at quality 90 over photoFile, so
			// the broadcast path always names a file written here.
			FileOutputStream out = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Receivers get photoFunc along with the path, so the func name picks which handler
			// takes the image.
			ReceiverUtils.sendBroadcast(this, ReceiverUtils.RECEIVER_MEDIA_SELECTED, photoFunc, photoFile.getAbsolutePath());
		} catch (Exception e) {
			// Any read, decode or write error, including a stream that does not decode to a
			// bitmap, ends here with a toast and no broadcast.
			e.printStackTrace();
			T.s("图片读取失败");
		}
	}

	/**
	 * 以 H5 页面作为内容
	 */
	public void setWebView(String url, boolean isLocal) {
		// Replaces the whole content view. bodyWebView, which getWebview returns, stays null until
		// this runs.
		bodyWebView = bodyWebViewComponent.create(this, url, isLocal);
		setContentView(bodyWebView);
	}

	public View getWebview() {
		return bodyWebView;
	}
}
