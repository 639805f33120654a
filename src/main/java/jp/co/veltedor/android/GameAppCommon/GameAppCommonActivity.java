/*
 * Abstract base activity that binds the GLES2IF engine to subclass hooks. onCreate reads any saved
 * GameAppState, creates the engine interface with this activity as its callback, runs the
 * subclass's init and starts the timer. When the engine finishes GL setup, the subclass hook runs
 * first, then the info view is forced to state 0, and only then is RestoreGameAppState called. The
 * document list pauses GL drawing while it is shown, and its dismissal resumes drawing. A
 * permission request parks one runnable until the result arrives.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.veltedor.android.gles2.GLES2IF;
import jp.co.veltedor.android.gles2App.GLES2IFApp;

/**
 * Base of the viewer's activity. It owns the GL view and the engine interface, turns the engine's
 * reports into the subclass hooks, runs the 100 ms update timer, and does the file operations and
 * the save prompt through GLES2IF.
 */
public abstract class GameAppCommonActivity extends Activity
					implements AppDialogFragment.NoticeDialogListener,
					GLES2IF.GameAppIFCallback
{
	private static final String TAG = "GameAppCommonActivity";
	/**
	 * Bundle key under which the GameAppState parcel is saved and read back.
	 */
	private static final String STATE_KEY = "GameAppState";
	/**
	 * Matched in onRequestPermissionsResult so only this activity's requests run the stored
	 * runnable.
	 */
	private static final int REQUEST_CODE_PERMISSIONS = 100;

	/**
	 * Created with the activity, so its posts run on the main thread.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Null until a subclass sets it; every use here checks for null first.
	 */
	protected GameAppView mGLView = null;
	protected GLES2IF mGLES2IF = null;
	protected GameAppAdmob mGameAppAdmob = null;
	protected GameAppFirebase mGameAppFirebase = null;
	protected GameAppGDPR mGameAppGDPR = null;
	protected AdView mAdView = null;
	/**
	 * Null on a fresh start; holds the saved parcel after a recreation.
	 */
	protected GameAppState mGameAppState = null;
	// 0:menu 1:play 2:edit
	protected int _gameInfoViewState = 0;
	protected Timer mUpdateTimer = null;
	/**
	 * At most one pending action; a newer request replaces it.
	 */
	protected Runnable mPermissionGrantedRunnable = null;

	// Events of the document list and open file dialogs
	protected AppDialogFragment.NoticeDialogListener mOpenFileListFragmentListener = new AppDialogFragment.NoticeDialogListener() {
		@Override
		public void onDialogFragmentEvent(DialogFragment dialogFragment, int id, Object parm) {
			int custom_event = AppDialogFragment.EventParam.CUSTUM_EVENT.ordinal();
			// EVENT_OPEN arrives as the custom ordinal plus 0 and carries the chosen path as parm.
			if (id == custom_event + AppDocumentFileListDialogFragment.EventNum.EVENT_OPEN.ordinal()) {
				openFile((String)parm);
			}
			else if (id == custom_event + AppDocumentFileListDialogFragment.EventNum.EVENT_NEW.ordinal()) {
				newFile();
			}
			else if (id == AppDialogFragment.EventParam.DIALOG_DISMISS.ordinal()) {
				// Resumes the drawing that doOpenAppDocumentFileDialogFragment stopped.
				setDrawStop(false);
			}
		}
	};

	protected abstract void initGameAppCommonClass();
	protected abstract void RestoreGameAppState();
	protected abstract void doOpenFile();
	protected abstract void doAbout();
	protected abstract void doSettings();
	protected abstract void updateControl();
	protected abstract void updateGameInfoView(int state, boolean forceUpd, boolean defaultViewpoint);
	protected abstract void gameAppCallbackProgressMessage(String message, float progress);
	protected abstract void gameAppCallbackSetupGLFinished();
	protected abstract void gameAppCallbackGameDocumentOpened(String filePath);
	protected abstract void gameAppCallbackGameDocumentSaved(String filePath);
	protected abstract void gameAppCallbackGameFinished(int status);
	protected abstract void gameAppCallbackChangedSelectNode();
	protected abstract void gameAppCallbackShowAd();
	protected abstract void disposeAdview();
	protected abstract void updateFIRAppAdMob();
	protected abstract void updateAdviewLayout();
	public abstract void initAdview();
	public abstract void refreshAdview();
	public abstract void doBack();
	public abstract void doGameMenu();
	public abstract void doGamePlay();
	public abstract void doGameEdit();
	public abstract void doHelp();
	public abstract void onGameMenu(View view);
	public abstract void onGamePlay(View view);
	public abstract void onOpenFile(View view);
	public abstract void onEdit(View view);
	public abstract void onBack(View view);
	public abstract void onAbout(View view);
	public abstract void onSettingd(View view);
	public abstract void onChangeView(View view);
	public abstract void onHelp(View view);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mGameAppState = savedInstanceState.getParcelable(STATE_KEY);
		}
		// GLES2IF keeps its callback in a static field, so the most recently created activity
		// receives all engine reports.
		mGLES2IF = new GLES2IF(this, this);
		initGameAppCommonClass();
		startUpdateTimer();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Booleans are stored as 1 or 0; the temp folder lookup also creates that folder if it is
		// missing.
		outState.putParcelable(STATE_KEY, new GameAppState(
				_gameInfoViewState,
				GLES2IF.GetViewType(),
				GLES2IF.GetEditMode() ? 1 : 0,
				GLES2IF.IsModified() ? 1 : 0,
				getDocumentFilePath(),
				GameAppFileDirPath.getTempDirPath(this)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null) {
			// GLSurfaceView has to hear about resume and pause so it can restart and stop its
			// render thread.
			mGLView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mGLView != null) {
			mGLView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshAdview();
	}

	@Override
	public void onDestroy() {
		// Stopped before the activity goes away so no further ticks are scheduled.
		stopUpdateTimer();
		disposeAdview();
		super.onDestroy();
	}

	//	Update timer: every tick runs updateControlTimerHandler on the main thread
	protected void startUpdateTimer() {
		// Guards against a second timer when start is called twice.
		if (mUpdateTimer == null) {
			mUpdateTimer = new Timer();
			// The first tick runs at once and then every 100 ms on the Timer's thread; the post
			// moves the work to the main thread.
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
			mUpdateTimer.purge();
			// Nulled so a later startUpdateTimer can create a new one.
			mUpdateTimer = null;
		}
	}

	// Periodic work belongs to the subclass.
	protected void updateControlTimerHandler() {
	}

	protected void layoutControl() {
		updateViewSize();
	}

	// GL engine reports (posted on the main thread by GLES2IF)
	@Override
	public void gameAppIFSurfaceCreated() {
		surfaceCreatedCallback();
	}

	@Override
	public void gameAppIFSurfaceChanged(int width, int height) {
		surfaceChangedCallback();
	}

	@Override
	public void gameAppIFProgressMessage(String message, float progress) {
		gameAppCallbackProgressMessage(message, progress);
	}

	@Override
	public void gameAppIFSetupGLFinished() {
		// Order matters: the subclass setup hook, then info view 0 with a forced update and the
		// default viewpoint, and only then the saved state restore.
		gameAppCallbackSetupGLFinished();
		updateGameInfoView(0, true, true);
		RestoreGameAppState();
	}

	@Override
	public void gameAppIFGameDocumentOpened(String filePath) {
		gameAppCallbackGameDocumentOpened(filePath);
	}

	@Override
	public void gameAppIFGameDocumentSaved(String filePath) {
		gameAppCallbackGameDocumentSaved(filePath);
	}

	@Override
	public void gameAppIFGameFinished(int status) {
		gameAppCallbackGameFinished(status);
	}

	@Override
	public void gameAppIFChangedSelectNode() {
		gameAppCallbackChangedSelectNode();
	}

	@Override
	public void gameAppIFShowAd() {
		gameAppCallbackShowAd();
	}

	// The GL view needs nothing more once its surface exists.
	protected void surfaceCreatedCallback() {
	}

	protected void surfaceChangedCallback() {
		layoutControl();
	}

	// Gives the engine the GL view's size.
	protected void updateViewSize() {
		if (mGLView != null) {
			// Both values are 0 before the view has been laid out.
			GLES2IF.SetViewSize(mGLView.getWidth(), mGLView.getHeight());
		}
	}

	/**
	 * Posts the runnable to the main thread; this overload is separate from the abstract one
	 * without arguments.
	 */
	protected void updateAdviewLayout(Runnable runnable) {
		mHandler.post(runnable);
	}

	protected void setDrawStop(boolean stop) {
		if (mGLView != null) {
			// true means GL draws only on request, false means it draws continuously.
			mGLView.setDrawStop(stop);
		}
	}

	protected void updateGameInfoView(int state) {
		// Same as the three-argument form with no forced update and no default viewpoint.
		updateGameInfoView(state, false, false);
	}

	// Every dialog that closes lets the GL view draw again.
	@Override
	public void onDialogFragmentEvent(DialogFragment dialogFragment, int id, Object parm) {
		if (id == AppDialogFragment.EventParam.DIALOG_DISMISS.ordinal()) {
			setDrawStop(false);
		}
	}

	// File operations
	protected void newFile() {
		GLES2IF.AppNew();
	}

	protected void openFile(String filePath) {
		// A null or empty path does nothing, which covers Open with no file selected.
		if (filePath != null && filePath.length() > 0) {
			GLES2IF.AppOpen(filePath);
		}
	}

	protected void reloadFile() {
		GLES2IF.AppReload();
	}

	/**
	 * A document already in the documents folder is saved in place; any other model is saved there
	 * as a new document named after it, and a new document under the date and time of its first
	 * save, kept apart from the documents already there. Returns the path saved to.
	 */
	protected String saveFile(Runnable runnable) {
		String documentDirPath = GameAppFileDirPath.getAppDocumentDirPath(this);
		File file = new File(getDocumentFilePath());
		String filePath = file.getAbsolutePath();
		// After AppNew the engine's path is empty, so the name is empty and a name built from the
		// save time is used.
		if (file.getName().isEmpty()) {
			String base = documentDirPath + File.separator + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());
			filePath = base + GLES2IFApp.FILE_FILTER[0];
			// Tries base plus the first filter extension, then base_2, base_3 and so on, until the
			// name is free.
			for (int i = 2; new File(filePath).exists(); i++) {
				filePath = base + "_" + i + GLES2IFApp.FILE_FILTER[0];
			}
		}
		else if (!documentDirPath.equals(file.getParent())) {
			String name = file.getName();
			// Strips only the last extension, and only if the dot is not the first character;
			// example: "ship.kmz" becomes "ship", while ".kmz" is kept whole.
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
			filePath = documentDirPath + File.separator + name + GLES2IFApp.FILE_FILTER[0];
		}
		saveFile(filePath, runnable);
		return filePath;
	}

	protected void saveFile(String filePath, Runnable runnable) {
		// AppSave writes synchronously; on success it has already queued its saved report, so that
		// report runs before this runnable on the main thread.
		GLES2IF.AppSave(filePath);
		if (runnable != null) {
			mHandler.post(runnable);
		}
	}

	protected String getDocumentFilePath() {
		return GLES2IF.AppFilePath();
	}

	public void doChangeView() {
		GLES2IF.ChangeNextViewType();
	}

	// The app's document list: saved documents and samples
	protected void doOpenAppDocumentFileDialogFragment(String title) {
		// Only one document list at a time.
		if (AppDocumentFileListDialogFragment.getInstance() != null) return;
		setDrawStop(true);
		AppDocumentFileListDialogFragment df = new AppDocumentFileListDialogFragment(title, mOpenFileListFragmentListener);
		// Set before show, because onCreateView hands the filter to both lists.
		df.mFileFilterList = GLES2IFApp.FILE_FILTER;
		df.show(getFragmentManager(), "AppDocumentFileListDialogFragment");
	}

	// Save prompt: OK saves, No discards, Cancel keeps editing
	protected void doConfirmSaveFile(String title, String message, String cancel, String save, String discard,
									 final String successMessage) {
		HashMap<String, String> buttonNameMap = new HashMap<>();
		buttonNameMap.put(AppAlertDialogFragment.BUTTON_OK, save);
		buttonNameMap.put(AppAlertDialogFragment.BUTTON_NO, discard);
		buttonNameMap.put(AppAlertDialogFragment.BUTTON_CANCEL, cancel);
		AppAlertDialogFragment df = AppAlertDialogFragment.newInstance(
				AppAlertDialogFragment.AlertDialogType.alertOkNoCancel,
				title,
				message,
				buttonNameMap,
				new AppDialogFragment.NoticeDialogListener() {
					@Override
					public void onDialogFragmentEvent(DialogFragment dialogFragment, int id, Object parm) {
						// Every button goes to the callback; only OK and No act, and Cancel
						// changes nothing.
						doConfirmSaveFileCallback(id, successMessage);
					}
				});
		df.show(getFragmentManager(), AppAlertDialogFragment.DIALOGFRAGMENT_TAG);
	}

	public void doConfirmSaveFileCallback(int param, final String result) {
		if (param == AppDialogFragment.EventParam.CLICK_OK.ordinal()) {
			// Saves through the path rules of saveFile(Runnable); the toast shows once the save
			// has been written.
			saveFile(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GameAppCommonActivity.this, result, Toast.LENGTH_SHORT).show();
					updateGameInfoView(0);
				}
			});
		}
		else if (param == AppDialogFragment.EventParam.CLICK_NO.ordinal()) {
			// Discards changes: a document with a file is reopened from disk, and a new document
			// starts empty.
			reloadFile();
			updateGameInfoView(0);
		}
	}

	// Runs the runnable once the permission is granted, asking for it first when needed
	protected void checkPermissions(String permission, String message, Runnable runnable) {
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			// If the permission is already granted, the runnable runs at once, on the caller's
			// thread.
			runnable.run();
		}
		else {
			if (message != null) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
			mPermissionGrantedRunnable = runnable;
			requestPermissions(new String[]{ permission }, REQUEST_CODE_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs only when the first result is a grant; the stored runnable is cleared in every
		// case.
		if (requestCode == REQUEST_CODE_PERMISSIONS && mPermissionGrantedRunnable != null
			&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mPermissionGrantedRunnable.run();
		}
		mPermissionGrantedRunnable = null;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands for a version that could not be read.
			return "";
		}
	}

	// Settings popup item: the GDPR consent form
	public void onShowGDPRConsentForm(View view) {
		// Does nothing while no GDPR helper exists.
		if (mGameAppGDPR != null) {
			mGameAppGDPR.showConsentForm();
		}
	}
}
