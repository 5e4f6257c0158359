/*
 * Builds absolute paths to the app's storage directories, creating any that are missing, and also
 * resolves mipmap ids by name and Uris for files. The resources folder sits under the app's
 * internal files directory. The crash, temp and default folders sit under a per-package folder on
 * external storage, so each of those calls getSDCardFileDirectory first, which also creates that
 * parent. The path is returned whether or not mkdirs succeeds.
 */
package net.melvelin.baselibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import net.melvelin.zkb.log.Logger;
import net.melvelin.zkb.utils.FileUtils;

/**
 * 文件工具类
 */
public class ResourceUtils {

	private static final Logger log = Logger.getLogger(FileUtils.class);

	/**
	 * 获取APP目录
	 * 
	 * @return String
	 */
	public static String getAppFileDirectory(Context context) {
		File file = context.getApplicationContext().getFilesDir();
		return file.getAbsolutePath();
	}

	/**
	 * 获取SDCard目录
	 * 
	 * @return String
	 */
	public static String getSDCardFileDirectory(Context context) {
		// The path is the external storage root plus "/" plus the package name, for example
		// "<root>/<package>".
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getPackageName());
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 获取APP资源目录
	 * 
	 * @return String
	 */
	public static String getAppResourcesDirectory(Context context) {
		// The internal files directory needs no creation here, so only the "resources" child is
		// checked.
		File file = new File(getAppFileDirectory(context) + "/resources");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 获取崩溃文件目录
	 * 
	 * @return String
	 */
	public static String getCrashLogDirectory(Context context) {
		File file = new File(getSDCardFileDirectory(context) + "/crash");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 获取临时文件目录
	 * 
	 * @return String
	 */
	public static String getTempDirectory(Context context) {
		File file = new File(getSDCardFileDirectory(context) + "/temp");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 获取默认文件目录
	 * 
	 * @return String
	 */
	public static String getDefaultDirectory(Context context) {
		File file = new File(getSDCardFileDirectory(context) + "/default");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 根据名字获取mipmap对应图片的id
	 * 
	 * @param context
	 * @param resName
	 * @return 资源id，未找到时为0
	 */
	public static int getMipmapByName(Context context, String resName) {
		int id = 0;
		// A null context or an empty name skips the lookup and yields 0, the same value
		// getIdentifier returns for a name it cannot find.
		if (context != null && !TextUtils.isEmpty(resName)) {
			id = context.getResources().getIdentifier(resName, "mipmap",
					context.getPackageName());
		}
		return id;
	}


	/**
	 * 当运行于7.0及以上系统上时，使用FileProvider的方式将file转换为file类型的Uri
	 * 
	 * @param file
	 *            File
	 * @return 返回处理过的Uri
	 */
	public static Uri getUriFromFile(Context context, File file) {
		if (file == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT < 24) {
			return Uri.fromFile(file);
		} else {
			return FileProvider.getUriForFile(context,
					context.getPackageName(), file);
		}
	}
}
