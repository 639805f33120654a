/*
 * Builds the app's folder paths: Resources and its Samples folder sit under the internal files
 * folder, Documents sits there too, and temp lives under the cache folder. Documents and temp are
 * created with mkdirs on every call. Their paths are returned whether or not creation succeeded.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;

import java.io.File;

/**
 * The app's folders. Resources.zip is extracted into the internal data folder.
 */
public class GameAppFileDirPath {

	public static String getInternalAppDataDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getAppResourceDirPath(Context context) {
		return getInternalAppDataDirPath(context) + File.separator + "Resources";
	}

	public static String getAppSampleDirPath(Context context) {
		return getAppResourceDirPath(context) + File.separator + "Samples";
	}

	// Created when missing
	public static String getAppDocumentDirPath(Context context) {
		return makeDir(getInternalAppDataDirPath(context) + File.separator + "Documents");
	}

	// Created when missing
	public static String getTempDirPath(Context context) {
		return makeDir(context.getCacheDir().getAbsolutePath() + File.separator + "temp");
	}

	private static String makeDir(String path) {
		// mkdirs also creates missing parents and does nothing when the folder already exists.
		new File(path).mkdirs();
		return path;
	}
}
