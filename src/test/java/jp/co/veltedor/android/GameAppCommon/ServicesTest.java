/*
 * Drives the viewer through Robolectric to check its settings dialog, the purchase that removes
 * ads, the ads consent form and the banner and interstitial ads. Each test starts the launcher and
 * viewer through TestHost, then acts through taps, popup menu clicks and dialog buttons, idling
 * the main looper after each step so posted callbacks run before the asserts.
 */
package jp.co.veltedor.android.GameAppCommon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import jp.co.veltedor.android.colladaviewer.GameAppActivity;
import jp.co.veltedor.android.colladaviewer.R;
import jp.co.veltedor.android.common.AppPreferences;
import jp.co.veltedor.android.common.AppR;
import jp.co.veltedor.android.gles2.GLES2IF;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Set by start; it stays null if a test fails before that, which the teardown checks.
	 */
	GameAppActivity a;

	/**
	 * The billing store's products and purchases and the crash collection flag are static, so they
	 * would leak into the next test.
	 */
	@After
	public void resetStandIns() {
		if (a != null) a.stopUpdateTimer();
		BillingClient.resetStore();
		FirebaseCrash.setCrashCollectionEnabled(true);
	}

	// Starts the viewer and answers the consent form with button `which` (0: leaves it open)
	void start(int which) throws Exception {
		a = TestHost.startViewer().get();
		if (which != 0) consent(which);
	}

	/**
	 * which is an AlertDialog.BUTTON_* constant; the latest dialog must be the open consent form,
	 * and the idle lets its posted callbacks run.
	 */
	void consent(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Ads consent", shadowOf(d).getTitle());
		d.getButton(which).performClick();
		TestHost.idle();
	}

	void tap(View v) {
		v.performClick();
		TestHost.idle();
	}

	/**
	 * Taps the first view showing that text; with no match v.get(0) throws.
	 */
	void tap(int text) {
		ArrayList<View> v = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(v, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		tap(v.get(0));
	}

	// The Settings button's popup, with `item` clicked (0: none)
	Menu popup(int item) {
		tap(R.string.label_settings);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly with the item rather than clicking a drawn row.
		if (item != 0) shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
		TestHost.idle();
		return p.getMenu();
	}

	Dialog settings() {
		popup(R.id.menu_settings);
		// The settings dialog is held by a DialogFragment found under this tag.
		return ((DialogFragment) a.getFragmentManager().findFragmentByTag("AppAlertDialogFragment")).getDialog();
	}

	String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void settingsOkAppliesAndStoresAndThumbnailCacheDeleteIsReported() throws Exception {
		start(0);
		Dialog d = settings();
		((SeekBar) d.findViewById(R.id.seekbar_render_quality)).setProgress(1);
		tap(d.findViewById(R.id.checkbox_shadow));
		tap(d.findViewById(R.id.checkbox_mrt));
		tap(d.findViewById(R.id.button_delete_thumbnail));
		assertEquals(a.getString(R.string.label_ColladaViewer_delete_thumbnail_succeeded), message());
		// The first delete, with nothing there, reports success; with a nested directory under
		// thumbnail.db the second delete reports failure.
		assertTrue(new File(GameAppFileDirPath.getAppDocumentDirPath(a), "thumbnail.db/x").mkdirs());
		tap(d.findViewById(R.id.button_delete_thumbnail));
		assertEquals(a.getString(R.string.label_ColladaViewer_delete_thumbnail_failed), message());
		tap(d.findViewById(AppR.id.button_ok));
		// After OK, progress 1 is expected as quality 1 in GLES2IF and in the preferences, and one
		// tap each on shadow and MRT leaves bit 0 off and bit 3 on.
		assertEquals(1, GLES2IF.GetDisplayQuality());
		assertFalse(GLES2IF.GetRenderFlgBit(0));
		assertTrue(GLES2IF.GetRenderFlgBit(3));
		assertEquals(1, AppPreferences.getDisplayQuality(a));
	}

	@Test
	public void gBufferBoxesGreyedWhileMrtIsOff() throws Exception {
		start(0);
		Dialog d = settings();
		int[] ids = { R.id.checkbox_ssao, R.id.checkbox_diffuselight, R.id.checkbox_materialmcolor, R.id.checkbox_dof, R.id.checkbox_deferred_lighting };
		// MRT starts off, so each pass checks and then toggles it, expecting the boxes disabled,
		// enabled, then disabled.
		for (boolean on : new boolean[] { false, true, false }) {
			for (int id : ids) assertEquals(on, d.findViewById(id).isEnabled());
			tap(d.findViewById(R.id.checkbox_mrt));
		}
	}

	@Test
	public void removeAdsPurchaseEndsUnpaid() throws Exception {
		// An unacknowledged purchase does not count at start; the store answers the billing flow
		// with BILLING_UNAVAILABLE, so ads, crash collection and the billing item all stay.
		BillingClient.registerProduct("remove_ads", "No ads", "Hides the ads", "1 EUR");
		BillingClient.recordPurchase("remove_ads", false);
		start(AlertDialog.BUTTON_POSITIVE);
		Menu m = popup(R.id.menu_inappbilling);
		assertNotNull(m.findItem(R.id.menu_gdpr));
		assertNotNull(m.findItem(R.id.menu_inappbilling));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No ads", shadowOf(d).getTitle());
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a.mGameAppAdmob.isEnableAdmob());
		assertTrue(FirebaseCrash.isCrashCollectionEnabled());
		assertTrue(a.mAdView.isShown());
		assertNotNull(popup(0).findItem(R.id.menu_inappbilling));
	}

	@Test
	public void recordedPurchaseTurnsAdsAndCollectionOff() throws Exception {
		BillingClient.registerProduct("remove_ads", "No ads", "Hides the ads", "1 EUR");
		// An acknowledged purchase at start turns ads and both collections off and drops the
		// consent and billing items, keeping Settings.
		BillingClient.recordPurchase("remove_ads", true);
		start(0);
		assertFalse(a.mGameAppAdmob.isEnableAdmob());
		assertFalse(FirebaseCrash.isCrashCollectionEnabled());
		assertFalse(FirebaseAnalytics.getInstance(a).isAnalyticsCollectionEnabled());
		assertTrue(a.mAdView == null || !a.mAdView.isShown());
		Menu m = popup(0);
		assertNull(m.findItem(R.id.menu_gdpr));
		assertNull(m.findItem(R.id.menu_inappbilling));
		assertNotNull(m.findItem(R.id.menu_settings));
	}

	@Test
	public void consentChoiceSwitchesAdmobAndFirebase() throws Exception {
		// With the form left open, AdMob stays off until a choice is made.
		start(0);
		GameAppAdmob ad = a.mGameAppAdmob;
		assertFalse(ad.isEnableAdmob());
		consent(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ad.isEnableAdmob());
		assertTrue(ad.isNonPersonalized());
		// Non-personalized consent adds an AdMob extras bundle with npa "1" and turns both
		// collections off; choosing personalized later drops the bundle and turns them back on.
		assertEquals("1", a.mAdView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		assertFalse(FirebaseAnalytics.getInstance(a).isAnalyticsCollectionEnabled());
		assertFalse(FirebaseCrash.isCrashCollectionEnabled());
		popup(R.id.menu_gdpr);
		consent(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ad.isEnableAdmob());
		assertFalse(ad.isNonPersonalized());
		assertNull(a.mAdView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
		assertTrue(FirebaseAnalytics.getInstance(a).isAnalyticsCollectionEnabled());
		assertTrue(FirebaseCrash.isCrashCollectionEnabled());
	}

	@Test
	public void bannerSpacerFollowsItAndInterstitialShowsOnceAfterEdit() throws Exception {
		start(AlertDialog.BUTTON_NEGATIVE);
		AdView v = a.mAdView;
		View spacer = a.findViewById(R.id.adview_dummy);
		assertSame(a.findViewById(R.id.ad_layout), v.getParent());
		assertTrue(v.isShown() && v.getHeight() > 0);
		// The spacer's height follows the banner's.
		assertEquals(v.getHeight(), spacer.getLayoutParams().height);
		assertTrue(spacer.isShown());
		tap(R.string.label_edit);
		Thread.sleep(300);
		TestHost.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ad", message());
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(d.isShowing());
		Thread.sleep(300);
		TestHost.idle();
		// No second dialog opens, so the interstitial showed once; isLoaded is true again only if
		// it was reloaded, since dismissing the dialog clears the loaded flag.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.mGameAppAdmob.mInterstitialAd.isLoaded());
	}
}
