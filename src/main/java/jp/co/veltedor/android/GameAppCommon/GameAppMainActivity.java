/*
 * A launcher activity that prepares the native engine's folders and resources on a background
 * thread, then starts the game activity and ends the process when it returns. onCreate starts a
 * 100 ms timer, unless the game was already launched, that polls on the main thread. The first
 * onResume in the process starts the setup thread, which sets sStartupThreadEnded when it
 * finishes. The poll then launches the game once, stops the timer and marks the launch. When the
 * launched activity returns, onActivityResult finishes this activity and onDestroy kills the
 * process. The static flags are shared by every instance in the process.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.veltedor.android.gles2.GLES2IF;

public class GameAppMainActivity extends Activity {

  private static final String TAG = "GameAppMainActivity";

  // Resources.zipのサイズを保存するプリファレンスキー
  private static final String PREF_RESOURCE_ZIP_FILE_LENGTH = "PREF_RESOURCE_ZIP_FILE_LENGTH";

  /**
   * Non-null only while polling; its tasks run on the Timer's own thread and just post to
   * mHandler.
   */
  protected Timer mUpdateTimer = null;
  /**
   * Created on the thread that constructs the activity, so posted work runs on the main thread's
   * looper.
   */
  protected Handler mHandler = new Handler();
  /**
   * Static, so an instance recreated while the setup thread runs still sees it finish.
   */
  protected static volatile boolean sStartupThreadEnded = false;
  /**
   * Makes the setup thread start once per process, not once per instance or resume.
   */
  protected static boolean sProcessFirstFlg = true;

  /**
   * Set by onActivityResult and consumed by onDestroy.
   */
  protected static boolean sKillProcessFlg = false;
  /**
   * Once true, recreated instances start no timer and the poll never launches again.
   */
  protected static boolean sGameAppLaunched = false;

  protected static boolean DEBUG_FILE_LIST = false;

  /**
   * True only on API 15 or higher when the build fingerprint or model matches one of the listed
   * emulator markers.
   */
  protected boolean isProbablyEmulator() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
        (Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86"));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!sGameAppLaunched) {
      startUpdateTimer();
    }
  }

  // 起動スレッドを開始する
  protected void startSetupThread() {
    // The temp folder is emptied before its path is handed to the engine, and the shader cache is
    // initialized only after the resources have been extracted.
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        // 一時ディレクトリ内の削除
        final String tempPath = GameAppFileDirPath.getTempDirPath(GameAppMainActivity.this);
        GameAppMainActivity.deleteDirectory(new File(tempPath));

        // 一時ディレクトリパスの設定
        GLES2IF.SetAppTempFolderPath(GameAppFileDirPath.getTempDirPath(GameAppMainActivity.this));

        // リソースパスの設定
        String resourcePath = GameAppFileDirPath.getAppResourceDirPath(GameAppMainActivity.this);
        GLES2IF.SetAppResourceFolderPath(resourcePath);

        // ドキュメントパスの設定
        GLES2IF.SetAppDocumentFolderPath(GameAppFileDirPath.getAppDocumentDirPath(GameAppMainActivity.this));

        // シェーダーフォルダパスの設定
        GLES2IF.SetAppShaderFolderPath(resourcePath + File.separator + "Shaders");

        // ビューのDpiの設定
        GLES2IF.SetupViewDensity(GameAppMainActivity.this);

        // Resources.zipを内部データフォルダにコピーして展開
        copyAssetsData();

        GLES2IF.AppInitShaderCache();

        // Written last; because the field is volatile, the main thread that sees true also sees
        // every setup step above as done.
        sStartupThreadEnded = true;
      }
    });
    t.start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (sProcessFirstFlg == true) {
      sProcessFirstFlg = false;
      // 起動スレッドを開始する
      startSetupThread();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // A destroyed instance neither polls nor launches the game; a recreated one starts its own
    // timer.
    stopUpdateTimer();
    mHandler.removeCallbacksAndMessages(null);
    // The flag is cleared before the kill, and the kill happens only after onActivityResult has
    // finished the activity.
    if (sKillProcessFlg == true) {
      sKillProcessFlg = false;
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    super.onDestroy();
  }

  protected void startUpdateTimer() {
    if (mUpdateTimer == null) {
      mUpdateTimer = new Timer();
      // First run immediately, then every 100 ms, with each tick handed to the main thread so the
      // flags are read there.
      mUpdateTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              updateControlTimerHandler();
            }
          });
        }
      }, 0, 100);
    }
  }

  protected void stopUpdateTimer() {
    if (mUpdateTimer != null) {
      mUpdateTimer.cancel();
      // The field is cleared so that a later startUpdateTimer call can create a new timer.
      mUpdateTimer.purge();
      mUpdateTimer = null;
    }
  }

  protected void updateControlTimerHandler() {
    // Even if the launch throws, the timer stops and the launch flag is set, so there is no retry.
    if (sStartupThreadEnded && !sGameAppLaunched) {
      try {
        launchGameAppActivity();
      } catch (Exception e) {
        e.printStackTrace();
      }
      stopUpdateTimer();
      sGameAppLaunched = true;
    }
  }

  // ゲームアプリのアクティビティを起動する
  protected void launchGameAppActivity() throws Exception {
    Intent intent = new Intent();
    // For example, a package named a.b launches a.b.GameAppActivity.
    intent.setClassName(getPackageName(), getPackageName() + ".GameAppActivity");
    startActivityForResult(intent, 0);
  }

  /**
   * Any request code or result ends this activity and marks the process to be killed.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    sKillProcessFlg = true;
    finish();
  }

  // ====================================
  // Resources.zipを内部データフォルダにコピーして展開
  protected void copyAssetsData() {

    // Returns 0 when nothing was saved yet, so a fresh install always copies unless the asset is
    // empty.
    long prefLength = loadPrefResourceZipFileLength();

    File dstFile = null;
    try {
      String resourceZipFileName = getResourceZipFileName();

      String extractPath = getExtractResourceDirPath();
      String desPath = extractPath + File.separator + resourceZipFileName;
      dstFile = new File(desPath);
      AssetManager assetManager = getAssets();
      AssetFileDescriptor aFD = assetManager.openFd(resourceZipFileName);
      if (aFD != null) {
        // An equal length means this zip was already extracted. For example, an asset of 5,000,000
        // bytes against a stored 0 triggers a copy.
        if (aFD.getLength() != prefLength) {
          copyFile(resourceZipFileName, desPath);
          if (dstFile.exists()) {
            String dirPath = getExtractResourceDirPath();

            File srcDirPathFile = getExtractedResourceDir();
            if (srcDirPathFile != null) {
              // The old extracted folder is removed first so files from a previous zip do not
              // survive.
              deleteDirectory(srcDirPathFile);
            }

            GLES2IF.ExtractZip(desPath, dirPath);
            File dirPathFile = new File(dirPath);
            if (dirPathFile.exists() && dirPathFile.isDirectory()) {
              // The length is saved only when the extract folder exists; the copied file matches
              // the asset's length only when the copy is complete.
              savePrefResourceZipFileLength(dstFile.length());
            }
          }
        }
        aFD.close();
      }
      // The copied zip is always removed; only its extracted contents persist.
      if (dstFile.exists()) {
        dstFile.delete();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // デバグ：ファイルリストを表示する
  protected static void debugFileList(String dirPath) {
    if (DEBUG_FILE_LIST) {
      File dirPathFile = new File(dirPath);
      if (dirPathFile.exists() && dirPathFile.isDirectory()) {
        File fileList[] = dirPathFile.listFiles();
        for (int i = 0; i < fileList.length; i++) {
          if (fileList[i].isDirectory()) {
            debugFileList(fileList[i].getAbsolutePath());
          }
        }
      }
    }
  }

  // フォルダ削除
  public static boolean deleteDirectory(File dir) {
    // Deletion is delegated to the native engine; the method returns true whether or not anything
    // was deleted.
    if (dir != null && dir.exists() && dir.isDirectory()) {
      GLES2IF.DeleteDir(dir.getAbsolutePath());
    }
    return true;
  }

  protected void copyFile(String assetPath, String desPath) throws IOException {
    AssetManager assetManager = getAssets();

    // A 4 MiB buffer (4 × 1024 × 1024 bytes).
    final int BUFFER_SIZE = 1024 * 1024 * 4;
    byte[] buff = new byte[BUFFER_SIZE];

    InputStream inputStream = null;
    FileOutputStream fos = null;
    try {
      inputStream = assetManager.open(assetPath);

      fos = new FileOutputStream(desPath);

      int length = 0;
      // Reads until end of stream and writes only the bytes actually read on each pass.
      while ((length = inputStream.read(buff)) != -1) {
        fos.write(buff, 0, length);
      }
      inputStream.close();
      fos.flush();
      fos.close();
    } catch (IOException e) {
      // Errors are logged, not rethrown. A partial copy is deleted, because the caller checks
      // whether the destination file exists instead.
      Log.e(TAG, "==copyFile Exception: " + assetPath, e);
      new File(desPath).delete();
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  // Resources.zipからExtractされるフォルダ名を返す
  protected String getResourceDirName() {
    return "Resources";
  }

  // Resources.zipのファイル名を返す
  protected String getResourceZipFileName() {
    return "Resources.zip";
  }

  protected String getExtractResourceDirPath() {
    return GameAppFileDirPath.getInternalAppDataDirPath(getApplicationContext());
  }

  /**
   * Returns null when the folder is absent, so the caller skips the delete.
   */
  protected File getExtractedResourceDir() {
    String extractPath = getExtractResourceDirPath();
    String path = extractPath + File.separator + getResourceDirName();
    File pathFile = new File(path);
    if (pathFile.exists() == true) {
      return pathFile;
    }
    return null;
  }

  protected long loadPrefResourceZipFileLength() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    return pref.getLong(PREF_RESOURCE_ZIP_FILE_LENGTH, 0);
  }

  protected void savePrefResourceZipFileLength(long fileLength) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = pref.edit();
    if (editor != null) {
      editor.putLong(PREF_RESOURCE_ZIP_FILE_LENGTH, fileLength);
      // commit() writes synchronously, on the setup thread.
      editor.commit();
    }
  }
}
