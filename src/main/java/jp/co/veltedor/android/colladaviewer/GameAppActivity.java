/*
 * Runs the viewer's main screen. It hosts a GLES2 surface view, routes toolbar and menu actions to
 * the native GLES2IF interface, and manages the banner and interstitial ads, GDPR consent and the
 * ad-removal purchase. Setup is split between two methods. initGameAppCommonClass builds the ad,
 * analytics, consent and billing helpers in that order. onCreate adds the GL view and hides the
 * lighting panel. The inherited _gameInfoViewState (0 menu, 1 play, 2 edit) decides which menu
 * entries appear and what back does, and mode changes go through updateGameInfoView. Button states
 * are refreshed by delayed posts to mHandler, so they read the model after the native side has
 * changed it.
 */
package jp.co.veltedor.android.colladaviewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;

import java.io.File;

import jp.co.veltedor.android.GameAppCommon.AppAlertDialogFragment;
import jp.co.veltedor.android.GameAppCommon.AppDialogFragment;
import jp.co.veltedor.android.GameAppCommon.AppOpenFileDialogFragment;
import jp.co.veltedor.android.GameAppCommon.AppWebViewDialogFragment;
import jp.co.veltedor.android.GameAppCommon.GameAppAdmob;
import jp.co.veltedor.android.GameAppCommon.GameAppCommonActivity;
import jp.co.veltedor.android.GameAppCommon.GameAppFileDirPath;
import jp.co.veltedor.android.GameAppCommon.GameAppFirebase;
import jp.co.veltedor.android.GameAppCommon.GameAppGDPR;
import jp.co.veltedor.android.GameAppCommon.GameAppView;
import jp.co.veltedor.android.GameAppCommon.Misc;
import jp.co.veltedor.android.common.AppPreferences;
import jp.co.veltedor.android.common.GameAppBilling;
import jp.co.veltedor.android.gles2.GLES2IF;

public class GameAppActivity extends GameAppCommonActivity
					implements GLES2IF.GameAppIFCallback,
					 GameAppBilling.GameAppBillingCallbackIF
{
	private static final String TAG = "GameAppActivity";

	private static final String ColladaViewer_Banner_AD_UNIT_ID =  "YOUR_BANNER_AD_UNIT_ID";
	private static final String ColladaViewer_Interstitial_AD_UNIT_ID ="YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * Product id of the ad-removal purchase; getBillingProductID hands it to GameAppBilling.
	 */
	private static final String SKU_PREMIUM = "remove_ads";
	//	公開鍵を分割して逆順に格納
	private static final String[] BILLING_PUBLIC_KEY_ARRAY = {
			 "YOUR_BILLING_PUBLIC_KEY"
	};

	/**
	 * Feeds initGameAppCommonClass, which passes the id to the GameAppBilling constructor.
	 */
	String getBillingProductID() {
		//	広告除去
		return SKU_PREMIUM;
	}

	/**
	 * Created in initGameAppCommonClass and assumed non-null afterwards by onSettingd,
	 * doInappBilling and doPurchaseRemoveAds.
	 */
	private GameAppBilling mGameAppBilling = null;


	//	Billing
	@Override
	public void BillingCallbackPayment(String product_id, boolean enabled) {
		// A true flag means the product is owned. Ads, crash collection and analytics are turned
		// off, and the banner is hidden. Otherwise consent is refreshed first, and ads are built
		// only once the consent status callback fires.
		if (enabled) {
			if (mGameAppAdmob != null) {
				//	購入していればAdMob OFF
				mGameAppAdmob.setEnableAdmob(false);
			}

			//	CRASH COLLECTION
			if (mGameAppFirebase != null) {
				//	for firebase crashlytics
				mGameAppFirebase.setCrashCollectionEnabled(false);
				//	for firebase analytics
				mGameAppFirebase.setAnalyticsCollectionEnabled(false);
			}

			//	非表示に
			if(mAdView != null) {
				// GONE rather than INVISIBLE, so the banner no longer takes layout space.
				mAdView.setVisibility(View.GONE);
			}
		}
		else {
			//	最新状態に
			mGameAppGDPR.setConsentStatusUpdatedCallback(new Runnable() {
				@Override
				public void run() {
					// Ads are created only after the consent state is current, so the AdMob setup
					// sees the latest consent.
					initAdview();
				}
			});

			/*
			 * GDPR Consent Status Update
			 * 最新のGDPR同意状態に更新する
			 */
			mGameAppGDPR.requestConsentInfoUpdate();

		}
	}

	@Override
	public void BillingCallbackProcessFaild(String product_id, String err_message) {
		// On a billing failure, ads are set up the same way as for a product that is not owned:
		// refresh consent, then initAdview.
		Log.d(TAG, "==GameAppActivity BillingCallbackProcessFaild errorMessage=" + err_message);
		//	最新状態に
		mGameAppGDPR.setConsentStatusUpdatedCallback(new Runnable() {
			@Override
			public void run() {
				initAdview();
			}
		});

		/*
		 * GDPR Consent Status Update
		 * 最新のGDPR同意状態に更新する
		 */
		mGameAppGDPR.requestConsentInfoUpdate();
	}

	@Override
	protected void initGameAppCommonClass() {
		// The order matters here: GameAppGDPR receives the Admob and Firebase helpers, so both
		// must exist before it is built.
		mGameAppAdmob = new GameAppAdmob();
		//	GameAppAdmobスタティック変数の初期化
		GameAppAdmob.setInterstitialAdIntervalTime(0.0 * 60);


		// Firebase helper; BillingCallbackPayment later turns off its crash and analytics
		// collection once the purchase is owned.
		mGameAppFirebase     = new GameAppFirebase(this);

		mGameAppGDPR  = new GameAppGDPR(this, mHandler, mGameAppAdmob,mGameAppFirebase);

		String publicKey = getBillingPublicKey();

		String product_id = getBillingProductID();
		// This activity is passed as the billing callback, so results arrive in
		// BillingCallbackPayment or BillingCallbackProcessFaild.
		mGameAppBilling = new GameAppBilling(this, mHandler, publicKey, product_id, this);
		// Billing setup is skipped when the purchase is already recorded as owned.
		if(mGameAppBilling.isPurchasedProduct() == false) {
			mGameAppBilling.setupBilling();
		}
	}


	@Override
	protected void RestoreGameAppState() {
		// Reopens the document path kept in the saved state. The state is then cleared, so a later
		// call does not reopen the file a second time.
		if (mGameAppState != null) {
			String documentFilePath = mGameAppState.mDocumentFilePath;
			//	ファイルを開き戻す
			openFile(documentFilePath);
		}
		// Drawing resumes only after the file open has been requested.
		mGameAppState = null;
		//	描画再開
		setDrawStop(false);
	}





	@Override
	protected void onCreate(Bundle _savedInstanceState){
		super.onCreate(_savedInstanceState);

		// The theme is applied after super.onCreate but before setContentView, so the inflated
		// layout picks it up. Phones are also locked to portrait, while tablets may rotate.
		if(Misc.IsPhone(this.getApplicationContext())){
			setTheme(R.style.AppCustomThemePhone);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setTheme(R.style.AppCustomThemeTablet);
		}

		// The layout supplies an empty container, gles2_base, and the GLSurfaceView is created in
		// code and appended to it.
		setContentView(R.layout.gles2_layout);
		//	Create GLSurfaceView
		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.gles2_base);
		// Create a GLSurfaceView instance
		mGLView = new GameAppView(getApplication(), mGLES2IF);
		// mGLES2IF is inherited; the view uses it to talk to the native renderer.
		baseLayout.addView(mGLView);
		// The lighting panel exists in the layout but starts hidden; onLight toggles it.
		CLightingViewLayout lightingViewLayout = (CLightingViewLayout) findViewById(R.id.lighting_control_view_layout);
		if (lightingViewLayout != null) {
			//	初期化して非表示
			lightingViewLayout.initControl();
			lightingViewLayout.showView(false);
		}
	}

	@Override
	protected void surfaceCreatedCallback() {
		super.surfaceCreatedCallback();
	}

	@Override
	protected void surfaceChangedCallback() {
		// Each surface change reapplies the stored display quality, so a quality saved from the
		// settings dialog reaches the renderer at this point.
		super.surfaceChangedCallback();

		setupPreferenceSettings();
	}


	@Override
    protected void onStart() {
        super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}

	@Override
	public void onRestoreInstanceState(Bundle _savedInstanceState){
		super.onRestoreInstanceState(_savedInstanceState);

		// Controls are refreshed one second later, giving the restored native state time to settle
		// before the buttons read it.
		updateControlAsync(1000);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and handed to doBack, which either returns to the menu,
        // asks to save, or finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
	}

	@Override
    public void onUserLeaveHint() {
		super.onUserLeaveHint();
    }

	//	オプションメニューの作成
	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		// The inflated items are shown or hidden per mode in onPrepareOptionsMenu.
		super.onCreateOptionsMenu(_menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.optionsmenu, _menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu _menu) {
		super.onPrepareOptionsMenu(_menu);
		MenuItem mi_open = _menu.findItem(R.id.menu_open);
		MenuItem mi_help = _menu.findItem(R.id.menu_help);
		MenuItem mi_about = _menu.findItem(R.id.menu_about);

		// Mode 1 (play) hides open and help, and mode 2 (edit) hides only open. Any other value,
		// including the menu state 0, shows all three.
		if (_gameInfoViewState == 1) {
			//	Play表示の時
			mi_open.setVisible(false);
			mi_help.setVisible(false);
			mi_about.setVisible(true);
		}
		else if (_gameInfoViewState == 2) {
			//	編集表示の時
			mi_open.setVisible(false);
			mi_help.setVisible(true);
			mi_about.setVisible(true);
		}
		else {
			//	メニュー表示時
			mi_open.setVisible(true);
			mi_help.setVisible(true);
			mi_about.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		int id = _item.getItemId();

		// Each handled item returns true; unknown ids fall through to return false, so the system
		// can handle them.
		switch(id) {
		case R.id.menu_open:{
			doOpenFile();
		}
		return true;

		case R.id.menu_help:{
			doHelp();
		}
		return true;

		case R.id.menu_about:{
			doAbout();
		}
		return true;
		}


		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		//	課金処理で扱われなかった結果のみ基底クラスへ渡す
		if ( mGameAppBilling != null
			&&  mGameAppBilling.handleActivityResult(requestCode, resultCode, intent) == false ) {
        	super.onActivityResult(requestCode, resultCode, intent);
        }

		//	戻り値取得
		if (requestCode == 901 && resultCode == RESULT_OK) {
			//	Get the result data
			final String path = intent.getStringExtra("file_path");
			if (path != null) {
				//	handlerで通知
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						//	現在開いているファイルなら何もしない
						if (GLES2IF.AppFilePath().equals(path) == false) {
							if (path.length() > 0) {
								//	指定したファイルを開く
								openFile(path);
							}
							//	パスが空なら新規ファイル
							else {
								newFile();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Shows a file list for one directory, filtered by extensions. At most one such dialog exists,
	 * because an already shown instance makes this return early. Drawing is paused before the
	 * dialog appears.
	 */
	protected void doOpenFileDirectoryDialog(String directoryPath,
											 String list_title,
											 String [] extensions,
											 boolean external) {
		//	既に表示中なら何もしない
		AppOpenFileDialogFragment shownDialog = (AppOpenFileDialogFragment)AppOpenFileDialogFragment.getInstance();
		if (shownDialog != null) return;
		//	描画停止
		setDrawStop(true);
		//	showFileDialogFragment
		AppOpenFileDialogFragment dialogFragment = AppOpenFileDialogFragment.newInstance(
				list_title,
				directoryPath,
				extensions,
				external,
				mOpenFileListFragmentListener);
		// This tag is the one onDialogFragmentEvent matches for the file list dialog.
		dialogFragment.show(getFragmentManager(), "AppDocumentFileListDialogFragment");
    }

	protected void doOpenExternalStorageFile() {
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		// The directory listing is built inside the runnable handed to checkPermissions with the
		// read-external-storage permission, rather than directly here.
		checkPermissions(permission, null, new Runnable() {
			@Override
			public void run() {
				String directoryPath =  AppOpenFileDialogFragment.getExternalStorageDirPath(GameAppActivity.this);
				String list_title = getString(R.string.label_external_storage);
				String extensions[] = { "dae", "kmz" };
				// The true flag marks the directory as external storage, unlike the bundled
				// samples in doOpenSampleFile.
				doOpenFileDirectoryDialog(directoryPath, list_title, extensions, true);
			}
		});
    }

	/**
	 * Lists the app's bundled sample folder with the same dae/kmz filter as external storage.
	 */
	protected void doOpenSampleFile() {
		String directoryPath = GameAppFileDirPath.getAppSampleDirPath(this);
		String list_title = getString(R.string.label_sample);
		String extensions[] = { "dae", "kmz" };
		doOpenFileDirectoryDialog(directoryPath, list_title, extensions, false);
    }

	@Override
	protected void doOpenFile() {
		String list_title = getString(R.string.label_file_list);

		// The options-menu open entry goes to the inherited document file dialog, not to the
		// sample or external storage lists.
		doOpenAppDocumentFileDialogFragment(list_title);
	}
	@Override
	protected void doAbout() {
		//	ポーズ
		mGLView.setDrawStop(true);
		LayoutInflater inflator = getLayoutInflater();
		ScrollView aboutView = (ScrollView) inflator.inflate(R.layout.about_view,  null);
		//	バージョン表示
		String versionTitle = getString(R.string.app_name) + " ver " + getVersionName(this);
		if (GLES2IF.IsDebugBuild()) {
			versionTitle += " [Debug]";
		}
		TextView text_view = (TextView) aboutView.findViewById(R.id.version_text);
		if (text_view != null) {
			text_view.setText(versionTitle);
		}

		String title = getString(R.string.app_name);
		AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstance(
	          (AppAlertDialogFragment.AlertDialogType.alertOk),
				title,
				R.mipmap.ic_launcher,
				aboutView,
				this);
		// The About and Settings dialogs share this tag. onDialogFragmentEvent tells them apart by
		// looking for the settings layout inside the dialog.
		dialogFragment.show(getFragmentManager(), "AppAlertDialogFragment");
	}


	/**
	 * Pushes the stored display quality to the renderer; called from surfaceChangedCallback.
	 */
	protected void setupPreferenceSettings(){
		int display_quality = AppPreferences.getDisplayQuality(this);
		GLES2IF.SetDisplayQuality(display_quality);
	}

	/**
	 * Persists the seek bar value. The renderer is not updated here; the value takes effect when
	 * setupPreferenceSettings next runs.
	 */
	protected void savePreferenceSettings(CSettingsViewLayout settings_layout) {
		if (settings_layout != null) {
			int seekbar_quality = settings_layout.getSeekBarQuality();
			AppPreferences.setDisplayQuality(this, seekbar_quality);
		}
	}

	@Override
	protected void doSettings() {
		//	ポーズ
		mGLView.setDrawStop(true);
		LayoutInflater inflator = getLayoutInflater();
		View settings_view = inflator.inflate(R.layout.settings_view,  null);
		CSettingsViewLayout settings_layout = (CSettingsViewLayout)settings_view.findViewById(R.id.csettings_view_layout);
		if (settings_layout != null) {
			// Loads the current values into the controls before the dialog is shown.
			settings_layout.initControl();
		}

		String title = getString(R.string.label_settings);
		AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstance(
	          (AppAlertDialogFragment.AlertDialogType.alertOkCancel),
				title,
				R.mipmap.ic_launcher,
				settings_view,
				this);
		dialogFragment.show(getFragmentManager(), "AppAlertDialogFragment");
	}

	//	ダイアログのイベント
	@Override
	public void onDialogFragmentEvent(DialogFragment dialogFragment, int param, Object result) {
		String fTag = dialogFragment.getTag();
		// The file list and web view tags need no extra work here; they fall through to the base
		// handler and the size update.
		if ("AppDocumentFileListDialogFragment".equals(fTag)) {
		}
		else if ("AppWebViewDialogFragment".equals(fTag)) {

		}
		else if ("AppAlertDialogFragment".equals(fTag)) {
			Dialog dialog = dialogFragment.getDialog();
			if (dialog != null) {
				// Only OK on a dialog that contains the settings layout applies and saves
				// settings. OK on the About dialog finds no such layout and does nothing here.
				if (param == AppDialogFragment.EventParam.CLICK_OK.ordinal()) {
					CSettingsViewLayout settings_layout = (CSettingsViewLayout)dialog.findViewById(R.id.csettings_view_layout);
					if (settings_layout != null) {
						settings_layout.doOk();
						savePreferenceSettings(settings_layout);
					}
				}
			}
		}
		// The base handler runs for every dialog event, and the view size is recalculated
		// afterwards.
		super.onDialogFragmentEvent(dialogFragment, param, result);
		//	サイズ更新
		updateViewSize();
	}

	//	広告表示リクエスト
	protected double _requestShowAdMob = 0.0;
	protected void requestShowAdMob() {
		// Records the request time; updateControlTimerHandler shows the ad on a later tick.
		_requestShowAdMob = Misc.ClockTimeSecond();
	}


	@Override
	protected void updateControlTimerHandler() {
		super.updateControlTimerHandler();

		double currentTime = Misc.ClockTimeSecond();
		//	TimerHandlerの中で,一定秒以上経過していれば
		if (_requestShowAdMob != 0.0
			&&  (0.0 < (currentTime - _requestShowAdMob))) {
			//	表示する
			if (mGameAppAdmob != null) {
				//	広告表示
				mGameAppAdmob.showAdMobInterstitialAd(null, null);
			}

			//	表示したら0固定
			_requestShowAdMob = 0.0;
		}
	}

	@Override
	protected void layoutControl() {
		super.layoutControl();

	}

	@Override
	protected String getDocumentFilePath() {
		return super.getDocumentFilePath();

	}

	@Override
	protected void updateControl() {
		ImageButton solid_wireframe_button = (ImageButton)findViewById(R.id.button_solidWireFrame);
		ImageButton start_animation_button = (ImageButton)findViewById(R.id.button_animationStart);
		ImageButton animation_joint_button = (ImageButton)findViewById(R.id.button_animationJoint);

		// Four model flags are read from the native side each refresh; the buttons have no state
		// of their own.
		boolean can_animation = GLES2IF.CanGLModelAnimation();
		boolean started_animation = GLES2IF.GetGLModelAnimationStarted();
		boolean show_joint = GLES2IF.GetGLModelDrawAnimationJoint();
		boolean draw_wireframe = GLES2IF.GetGLModelDrawWireFrame();
		//	Animation control
		if (start_animation_button != null) {
			// INVISIBLE rather than GONE keeps the button's slot, so the toolbar layout does not
			// shift when a model has no animation.
			start_animation_button.setVisibility(can_animation?View.VISIBLE:View.INVISIBLE);
			// The start button shows start while stopped and pause while playing.
			if (started_animation == false) {
				start_animation_button.setImageResource(R.drawable.icon_button_start_01);
			}
			else {
				start_animation_button.setImageResource(R.drawable.icon_button_pause_01);
			}
		}
		//	Animation control
		if (animation_joint_button != null) {
			animation_joint_button.setVisibility(can_animation?View.VISIBLE:View.INVISIBLE);
		}
		if (solid_wireframe_button != null) {
			// The button shows the mode it will switch to: the wireframe icon while solid, the
			// solid icon while in wireframe.
			if (draw_wireframe == false) {
				//	現在は、色付きポリゴン
				solid_wireframe_button.setImageResource(R.drawable.icon_button_wireframe);
			}
			else {
				//	現在はワイヤフレーム
				solid_wireframe_button.setImageResource(R.drawable.icon_button_solid);
			}
		}
	}

	/**
	 * Default delay of 500 ms, used after toggles and document or selection changes.
	 */
	public void updateControlAsync() {
		updateControlAsync(500);
	}

	public void updateControlAsync(long delay_millis) {
		//	非同期でコントロール更新
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				updateControl();
			}
		};
		// Posting to mHandler runs updateControl on the handler's thread after the delay, so the
		// native state changed by the caller is already in place.
		mHandler.postDelayed(runner, delay_millis);
	}

	//	ゲーム初期化の進捗状況を表す
	@Override
	protected void gameAppCallbackProgressMessage(String message, float progress) {
		LinearLayout loading_layout = (LinearLayout)findViewById(R.id.game_loading_layout);
		// During the initial loading screen, the message and a 0–100 progress bar are updated. For
		// example, progress 0.42 becomes setProgress(42). An empty or null message hides the text.
		if (loading_layout != null
			&&  loading_layout.getVisibility() == View.VISIBLE) {
			TextView tview = (TextView)findViewById(R.id.progressbar_message);
			if (tview != null) {
				if (message != null && message.isEmpty() == false) {
					tview.setText(message);
					tview.setVisibility(View.VISIBLE);
				}
				else {
					tview.setVisibility(View.INVISIBLE);
				}
			}

			ProgressBar pbar = (ProgressBar)findViewById(R.id.progressbar_horizontal);
			if (pbar != null) {
				pbar.setMax(100);
				pbar.setProgress((int)(progress * 100.0));
			}

		}
		else {
			// After loading, the status line shows the message while progress is below 1.0 and is
			// removed once progress reaches 1.0. A null message keeps the previous text.
			TextView tview = (TextView)findViewById(R.id.status_message);
			if (tview != null) {
				if (progress < 1.0f) {
					if (message != null) {
						tview.setText(message);
					}
					tview.setVisibility(View.VISIBLE);
				}
				else {
					tview.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void gameAppCallbackSetupGLFinished() {
		// Hides the loading screen once GL setup is done; later progress then goes to the status
		// line.
		LinearLayout loading_layout = (LinearLayout)findViewById(R.id.game_loading_layout);
		if (loading_layout != null) {
			loading_layout.setVisibility(View.INVISIBLE);
		}
	}

	//	ゲームドキュメントが開かれる
	@Override
	protected void gameAppCallbackGameDocumentOpened(String filePath) {
		//	コントロールを更新
		updateControlAsync();
	}

	@Override
	protected void gameAppCallbackGameDocumentSaved(String filePath) {

	}

	@Override
	protected void gameAppCallbackGameFinished(int status) {

	}

	@Override
	protected void gameAppCallbackChangedSelectNode() {
		//	コントロールを更新
		updateControlAsync();
	}
	@Override
	protected void gameAppCallbackShowAd() {

	}

	@Override
	protected void updateGameInfoView(int state, boolean forceUpd, boolean defaultViewpoint) {
		//	処理しない
		if (_gameInfoViewState == state && (forceUpd == false)) {
		}
		else {

			// The new state is stored first, so the later updates and menu preparation see it.
			_gameInfoViewState = state;
			LinearLayout game_menu = (LinearLayout)findViewById(R.id.game_menu_layout);
			// Every mode change shows the game menu and enables touches. It also stops all trains,
			// turns off auto rotation and leaves edit mode.
			game_menu.setVisibility(View.VISIBLE);

			mGLView.setEnabledTouches(true);

			if(defaultViewpoint) {
				//	デフォルトの視点に
				GLES2IF.SetDefaultViewType();
			}
			//	すべて止めて
			GLES2IF.StartAllTrain(false/*force*/);
			//	回転を止める
			GLES2IF.SetAutoRotate(false);
			//	編集モードfalse
			GLES2IF.SetEditMode(false, null, null);
			//	デフォルトの視点に
			if(defaultViewpoint) {
				GLES2IF.SetDefaultViewType();
			}


			//	コントロールを更新
			updateControlAsync();

			// Recomputes the banner spacer and bottom margin for the new mode.
			updateAdviewLayout();

			//	ライティングビューを非表示
			CLightingViewLayout lightingViewLayout = (CLightingViewLayout)findViewById(R.id.lighting_control_view_layout);
			if (lightingViewLayout != null) {
				// The lighting panel is closed on every mode change.
				lightingViewLayout.showView(false);
			}

		}
		updateViewSize();
	}


	@Override
	protected void newFile() {
		super.newFile();
	}


	@Override
	protected void openFile(String filePath) {
		super.openFile(filePath);
	}


	@Override
	protected void reloadFile() {
		super.reloadFile();
	}

	@Override
	protected String saveFile(Runnable runnable) {
		return super.saveFile(runnable);
	}


	@Override
	protected void saveFile(String filePath, Runnable runnable) {
		super.saveFile(filePath, runnable);
	}

	//	action
	@Override
	public void onGameMenu(View view) {
		doGameMenu();
	}

	@Override
	public void onGamePlay(View view) {
		doGamePlay();
	}

	// action
	@Override
	public void onOpenFile(View view) {
		// Offers a popup with two sources, bundled samples or external storage, each leading to
		// its own file list.
		PopupMenu popup = new PopupMenu(this, view);

		MenuInflater mInflater = popup.getMenuInflater();
		//	layoutからmenuをインスタンス化
		mInflater.inflate(R.menu.openfile_menu, popup.getMenu());

		//	メニュー項目セレクテッドリスナーの設定
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == R.id.menu_opne_sample) {
					doOpenSampleFile();
					return true;
				}
				else if (item.getItemId() == R.id.menu_open_sdcard) {
					doOpenExternalStorageFile();
					return true;
				}
				return false;
			}
		});
		//	ポップアップ表示
		popup.show();
	}

	//	action
	@Override
	public void onEdit(View view) {
		doGameEdit();
	}


	// action
	@Override
	public void onBack(View view) {
		doBack();
	}

	//	action
	@Override
	public void onAbout(View view) {
		doAbout();
	}

	// action
	@Override
	public void onSettingd(final View _view) {
		PopupMenu popup = new PopupMenu(this, _view);

		MenuInflater mInflater = popup.getMenuInflater();
		//	layoutからmenuをインスタンス化
		mInflater.inflate(R.menu.settings_menu, popup.getMenu());
		// The GDPR entry is removed outside the EEA (or unknown). A completed purchase removes
		// both the GDPR and purchase entries, since ads are off then.
		if (GameAppGDPR.isRequestLocationInEeaOrUnknown(this) == false) {
			Menu menu= popup.getMenu();
			menu.removeItem(R.id.menu_gdpr);
		}
		//	購入済みならGDPRと広告除去の項目を外す
		if( mGameAppBilling.isPurchasedProduct()) {
			Menu menu= popup.getMenu();
			menu.removeItem(R.id.menu_gdpr);
			menu.removeItem(R.id.menu_inappbilling);
		}


		//	メニュー項目セレクテッドリスナーの設定
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == R.id.menu_settings) {
					doSettings();
					return true;
				}
				else if (item.getItemId() == R.id.menu_inappbilling) {
					doInappBilling();
					return true;
				}
				else if (item.getItemId() == R.id.menu_gdpr) {
					// The captured _view is passed on, which is why the parameter is final.
					onShowGDPRConsentForm(_view);
					return true;
				}
				return false;
			}
		});
		//	ポップアップ表示
		popup.show();
	}

	// action
	@Override
	public void onChangeView(View view) {
		doChangeView();
	}

	// action
	@Override
	public void onHelp(View view) {
		doHelp();
	}


	// action
	public void onChangeTrain(View view) {
		// Each toolbar action below checks IsSetuped first, so taps before the native side is
		// ready are ignored.
		if (GLES2IF.IsSetuped()) {
			//	train切り替え
			GLES2IF.SetUserControl(10/*change_train*/, 0, null, null);
		}
	}


	public void onLight(View view) {
		if (GLES2IF.IsSetuped()) {

			//	ライティングビューの表示/非表示
			CLightingViewLayout lightingViewLayout = (CLightingViewLayout)findViewById(R.id.lighting_control_view_layout);
			if (lightingViewLayout != null) {
				//	非表示だったら表示
				//	表示だったら非表示に
				boolean visible = lightingViewLayout.isVisibleView();
				// The panel and the native light drawing flag are toggled together, so the light
				// is drawn only while the panel is open.
				lightingViewLayout.showView(!visible);

				boolean draw_light_flg = !visible;
				GLES2IF.SetDrawLightFlg(draw_light_flg);
			}
		}
	}

	public void onRenderMode(View view) {
		if (GLES2IF.IsSetuped()) {
			boolean wire = GLES2IF.GetGLModelDrawWireFrame();
			GLES2IF.SetGLModelDrawWireFrame(!wire);
			// The button icon is refreshed afterwards, so it shows the next mode.
			updateControlAsync();
		}
	}

	public void onModelInfo(View view) {
		if (GLES2IF.IsSetuped()) {
			AlertDialog.Builder dlg_builder = new AlertDialog.Builder(this);

			// The dialog title is the current file's name without its directory, and the body is
			// the native model summary.
			String path = GLES2IF.AppFilePath();
			File file =  new File(path);
			String name = file.getName();
			String msg = GLES2IF.GetGLModelInfo();
			//	title
			dlg_builder.setTitle(name);
			dlg_builder.setMessage(msg);
			dlg_builder.setIcon(R.mipmap.ic_launcher);
			// OK only dismisses the dialog; neither branch of the switch does any work.
			dlg_builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {

					switch (_which) {
					case DialogInterface.BUTTON_POSITIVE:
						//	OK
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			});

			AlertDialog alertDialog = dlg_builder.create();
			alertDialog.show();
		}
	}

	public void onAnimationStart(View view) {
		if (GLES2IF.IsSetuped()) {
			// The toggle state lives on the native side; the icon is refreshed afterwards to show
			// start or pause.
			GLES2IF.SetGLModelAnimationStart();
			updateControlAsync();
		}
	}

	public void onAnimationShowJoint(View view) {
		if (GLES2IF.IsSetuped()) {
			boolean show_joint = GLES2IF.GetGLModelDrawAnimationJoint();
			// Flips joint drawing based on the current native value.
			GLES2IF.SetGLModelDrawAnimationJoint(!show_joint);
			updateControlAsync();
		}
	}


	@Override
	public void doChangeView() {
		super.doChangeView();
	}

	@Override
	public void doConfirmSaveFileCallback(int param, String result) {
		super.doConfirmSaveFileCallback(param, result);
	}

	/**
	 * Fills in the localized strings for the save prompt; the inherited doConfirmSaveFile shows it
	 * and reports back through doConfirmSaveFileCallback.
	 */
	public void doConfirmSaveFile() {
		String title = getString(R.string.label_save_file);
		String message = getString(R.string.confirm_save_file);
		String cancel_btn = getString(R.string.label_cancel);
		String positive_btn = getString(R.string.label_save);
		String negative_btn = getString(R.string.label_discard);
		String success_message = getString(R.string.message_succeeded_save_file);
		super.doConfirmSaveFile(title, message, cancel_btn, positive_btn, negative_btn, success_message);
	}

	@Override
	public void doBack() {
		//	処理
		if (_gameInfoViewState != 0) {
			//	編集モードである
			if (GLES2IF.GetEditMode()) {
				//	保存されていないデータがあるか
				if (GLES2IF.IsModified()) {
					//	確認
					doConfirmSaveFile();
				}
				else {
					doGameMenu();
				}
			}
			else {
				if (GLES2IF.IsModified()) {
					//	確認
					doConfirmSaveFile();
				}
				else {
					doGameMenu();
				}
			}
		}
		else if (_gameInfoViewState == 0) {
			// At the menu, back stops the update timer and posts finish(), so the activity closes
			// after the current event is handled.
			stopUpdateTimer();
			//	Activity終了
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					GameAppActivity.this.finish();
				}
			});
		}
	}

	//	0:メニュー表示
	@Override
	public void doGameMenu() {
		// When leaving edit mode, GLES2IF.AppEdit is given the handler and a runnable, and the
		// switch to state 0 happens in that runnable rather than at once. Outside edit mode the
		// switch is immediate.
		if (GLES2IF.IsSetuped()) {
			//	編集モードである
			if (GLES2IF.GetEditMode()) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						GameAppActivity.this.updateGameInfoView(0);
					}
				};
				GLES2IF.AppEdit(mHandler, runnable);
			}
			else {
				updateGameInfoView(0);
			}
		}
	}

	//	1:play表示
	@Override
	public void doGamePlay() {
		// Same pattern as doGameMenu, targeting state 1 (play).
		if (GLES2IF.IsSetuped()) {
			//	編集モードである
			if (GLES2IF.GetEditMode()) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						GameAppActivity.this.updateGameInfoView(1);
					}
				};
				GLES2IF.AppEdit(mHandler, runnable);
			}
			else {
				updateGameInfoView(1);
			}
		}
	}

	//	2:編集表示
	@Override
	public void doGameEdit() {
		// Only entered from outside edit mode. The switch to state 2 waits for the AppEdit
		// runnable, and the interstitial is queued through requestShowAdMob.
		if (GLES2IF.IsSetuped()) {
			//	編集モードでないときに
			if (GLES2IF.GetEditMode() == false) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						GameAppActivity.this.updateGameInfoView(2);
					}
				};
				GLES2IF.AppEdit(mHandler, runnable);
				//	広告を表示すべし
				requestShowAdMob();
			}
		}
	}

	public void doInappBilling() {
		AlertDialog.Builder dlg_builder = new AlertDialog.Builder(this);

		// Local string defaults are used until SKU details are loaded. With details, the store
		// title is used, and the message becomes the description plus a price line.
		String name = getString(R.string.label_removeads);
		String msg = getString(R.string.message_removeads);
		SkuDetails skuDetails = mGameAppBilling.getmSkuDetails();
		if (skuDetails != null) {
			name = skuDetails.getTitle();
			msg = skuDetails.getDescription() + "\n" + getString(R.string.label_price) + " " + skuDetails.getPrice();
		}

		//	title
		dlg_builder.setTitle(name);
		dlg_builder.setMessage(msg);
		dlg_builder.setIcon(R.mipmap.ic_launcher);
		dlg_builder.setPositiveButton(R.string.label_purchase, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				switch (_which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Purchase starts only from the positive button; results come back through the
					// billing callbacks.
					doPurchaseRemoveAds();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		});
		dlg_builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
			}
		});

		AlertDialog alertDialog = dlg_builder.create();
		alertDialog.show();
	}

	private void doPurchaseRemoveAds() {
		//	パーチャイス要求
		mGameAppBilling.requestBilling();
	}


	//	分割した公開鍵を逆順に連結する
	protected String getBillingPublicKey() {
		// Joins the key fragments from the last array element to the first. For example,
		// {"a","b","c"} yields "cba".
		StringBuffer length = new StringBuffer();
		for (int index = (BILLING_PUBLIC_KEY_ARRAY.length - 1); index >= 0; index--) {
			length.append(BILLING_PUBLIC_KEY_ARRAY[index]);
		}
		String publicKey = length.toString();
		publicKey.compareTo("YOUR_BILLING_PUBLIC_KEY");
		return publicKey;
	}

	//	AdMobバナーを生成
	protected void createAdview() {
		//	すでにAdView生成済みなら何もしない
		if (mAdView != null) return;
		// The banner is built once and placed in ad_layout, replacing any existing children.
		// Without ad_layout, only the dummy spacer is hidden and no AdView is made.
		LinearLayout dummy_layout = (LinearLayout) findViewById(R.id.adview_dummy);
		LinearLayout ad_layout = (LinearLayout) findViewById(R.id.ad_layout);

		if (ad_layout != null) {
			if (mAdView == null) {
				mAdView = new AdView(this);

				if (ad_layout.getChildCount() > 0) {
					//	remove
					ad_layout.removeAllViews();
				}
				LinearLayout.LayoutParams c_layoutparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
				ad_layout.addView(mAdView, c_layoutparams);
			}
			//	viewを表示
			ad_layout.setVisibility(View.VISIBLE);

			// AdMob calls back into updateAdviewLayout, so the spacer and the bottom margin follow
			// banner size changes.
			mGameAppAdmob.setUpdateAdviewLayoutCallback(new Runnable() {
				@Override
				public void run() {
					updateAdviewLayout();
				}
			});
		}
		else {
			//	ダミーレイアウトも非表示
			if (dummy_layout != null) {
				dummy_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void disposeAdview() {
		// Pauses, detaches and destroys the banner, then hides its parent. mAdView is reset to
		// null so createAdview can build a fresh one.
		if (mAdView != null) {
			mAdView.pause();
			LinearLayout rootLayout = (LinearLayout) mAdView.getParent();
			if (rootLayout != null) {
				rootLayout.removeView(mAdView);
				rootLayout.setVisibility(View.GONE);
			}
			mAdView.destroy();
			mAdView = null;
		}
	}

	@Override
	protected void updateFIRAppAdMob() {
	}


	@Override
	public void initAdview() {
		// createAdview runs first, so initAdmob gets the banner view. If ad_layout is missing,
		// mAdView stays null.
		if (mGameAppAdmob != null) {
			//	AdMobバナーを生成
			createAdview();
			mGameAppAdmob.initAdmob(this, mAdView,
				ColladaViewer_Banner_AD_UNIT_ID,
				ColladaViewer_Interstitial_AD_UNIT_ID);
		}
	}

	@Override
	public void refreshAdview() {
		// Rebuilds the banner from scratch: dispose, then init.
		if (mGameAppAdmob != null) {
			//	AdMobバナーを生成
			disposeAdview();
			initAdview();
		}
	}

	//	AdMobViewの高さに合わせてadview_dummyとゲーム画面下端を調整
	protected Runnable mUpdateAdviewLayoutCallback = new Runnable() {
		@Override
		public void run() {
			// The dummy spacer is sized to the visible banner height, resized only when the
			// heights differ. The native bottom margin is the banner height in dp, at least 64.
			// For example, 150 px at density 3.0 gives 50, raised to 64.
			LinearLayout dummy_layout = (LinearLayout) findViewById(R.id.adview_dummy);
			if (dummy_layout != null) {
				if (mAdView != null
					&& mAdView.getVisibility() == View.VISIBLE) {
					int height = mAdView.getHeight();
					if (height != dummy_layout.getHeight()) {
						LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) dummy_layout.getLayoutParams();
						ll_params.height = height;
						dummy_layout.setLayoutParams(ll_params);
						//	viewを表示
						dummy_layout.setVisibility(View.VISIBLE);
					}
					float density = GLES2IF.GetDensity();

					//	下の方を広告viewサイズ分空ける
					GLES2IF.GameControl(1, Math.max(mAdView.getHeight() / density, 64.0f),
							null,
							null);
				}
				else {
					// With no visible banner, or no spacer at all, the margin is set to 0.0.
					dummy_layout.setVisibility(View.GONE);
					//	下の方に詰める
					GLES2IF.GameControl(1, 0.0f, null, null);
				}
			}
			else {
				//	下の方に詰める
				GLES2IF.GameControl(1, 0.0f, null, null);
			}

			updateViewSize();
		}
	};
	@Override
	protected void updateAdviewLayout() {
		// The base class decides when the callback runs; this override only supplies it.
		super.updateAdviewLayout(mUpdateAdviewLayoutCallback);
	}

	@Override
	public void doHelp() {
		// Rendering is paused while the help page is open.
		mGLView.setDrawStop(true);
		// The help page is loaded from the app's bundled assets.
		AppWebViewDialogFragment.newInstance("file:///android_asset/help.html", this)
			.show(getFragmentManager(), AppWebViewDialogFragment.DIALOGFRAGMENT_TAG);
	}
}
