/*
 * Starts the viewer through TestHost before each test and destroys it afterwards. Tests act on the
 * viewer by clicking menu-bar buttons found by their text or views found by id, and check the
 * views together with the engine state read back from GLES2IF. The state field _gameInfoViewState
 * is 0 in the main menu, 1 in Play and 2 in Edit, as playEditMenuStatesAndTheirOptionsMenu traces.
 */
package jp.co.veltedor.android.GameAppCommon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.veltedor.android.colladaviewer.GameAppActivity;
import jp.co.veltedor.android.colladaviewer.R;
import jp.co.veltedor.android.gles2.GLES2IF;

@RunWith(RobolectricTestRunner.class)
public class GameAppActivityTest {
	private ActivityController<GameAppActivity> c;
	private GameAppActivity a;

	@Before
	public void setUp() throws Exception {
		c = TestHost.startViewer();
		a = c.get();
	}

	@After
	public void tearDown() {
		// Takes the viewer through pause, stop and destroy, in that order.
		c.pause().stop().destroy();
	}

	private String sample(String name) {
		return GameAppFileDirPath.getAppSampleDirPath(a) + File.separator + name;
	}

	private void open(String path) {
		((GameAppCommonActivity) a).openFile(path);
		TestHost.idle();
	}

	/**
	 * Searches depth first and returns the first TextView whose text matches exactly, or null if
	 * there is none.
	 */
	private View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	// Clicks a view given by its id or the menu bar button with that text
	private View click(Object key) {
		// A String key is looked for only inside the menu bar layout, and an Integer key is used
		// as a view id.
		View v = key instanceof String ? find(a.findViewById(R.id.game_menu_layout), (String) key) : a.findViewById((Integer) key);
		v.performClick();
		TestHost.idle();
		return v;
	}

	private int icon(int id) {
		// Gives the resource id the drawable was created from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private DialogFragment fragment(String tag) {
		// TestHost runs first, so a dialog shown by the last action can be found.
		TestHost.idle();
		return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
	}

	// The titles of the options menu items visible in the current state
	private String menu() {
		// Builds a new menu on each call and runs both create and prepare on it, so visibility
		// matches the current state; the main menu gives "Open Help About".
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		String s = "";
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).isVisible()) s += m.getItem(i).getTitle() + " ";
		}
		return s.trim();
	}

	private void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestHost.idle();
	}

	// In edit, a drag on the GL view changes the model; Back then asks to save
	private DialogFragment editAndBack() {
		click("Edit");
		// A single ACTION_MOVE at (10, 10) is enough to mark the model as modified.
		a.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		assertTrue(GLES2IF.IsModified());
		back();
		return fragment(AppAlertDialogFragment.DIALOGFRAGMENT_TAG);
	}

	@Test
	public void mainScreenAfterSetup() {
		assertEquals(R.style.AppCustomThemePhone, a.getThemeResId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertSame(a.findViewById(R.id.gles2_base), a.mGLView.getParent());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.game_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.game_menu_layout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lighting_control_view_layout).getVisibility());
		assertEquals(0, a._gameInfoViewState);
	}

	@Test
	public void renderModeTogglesWireframeAndShowsTheOtherIcon() {
		click(R.id.button_solidWireFrame);
		// Each click flips wireframe mode, and the icon then shows the mode the next click would
		// switch to.
		assertTrue(GLES2IF.GetGLModelDrawWireFrame());
		assertEquals(R.drawable.icon_button_solid, icon(R.id.button_solidWireFrame));
		click(R.id.button_solidWireFrame);
		assertFalse(GLES2IF.GetGLModelDrawWireFrame());
		assertEquals(R.drawable.icon_button_wireframe, icon(R.id.button_solidWireFrame));
	}

	@Test
	public void modelInfoShowsFileNameAndSummary() {
		open(sample("Cube.dae"));
		click("Info");
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Cube.dae", d.getTitle().toString());
		// The cube's summary gives 12 triangles.
		assertTrue(d.getMessage().toString().contains("Triangles: 12"));
	}

	@Test
	public void animationAndJoints() {
		open(sample("AnimatedBar.dae"));
		// The animation buttons show only for a model with animation: they are visible for
		// AnimatedBar and invisible after Cube is opened.
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_animationStart).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_animationJoint).getVisibility());
		click(R.id.button_animationStart);
		assertTrue(GLES2IF.GetGLModelAnimationStarted());
		assertEquals(R.drawable.icon_button_pause_01, icon(R.id.button_animationStart));
		click(R.id.button_animationStart);
		assertFalse(GLES2IF.GetGLModelAnimationStarted());
		assertEquals(R.drawable.icon_button_start_01, icon(R.id.button_animationStart));
		click(R.id.button_animationJoint);
		assertTrue(GLES2IF.GetGLModelDrawAnimationJoint());
		click(R.id.button_animationJoint);
		assertFalse(GLES2IF.GetGLModelDrawAnimationJoint());

		open(sample("Cube.dae"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button_animationStart).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button_animationJoint).getVisibility());
	}

	@Test
	public void lightingPanelTogglesLightAndDrivesParameters() {
		View panel = a.findViewById(R.id.lighting_control_view_layout);
		click("Light");
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(GLES2IF.GetDrawLightFlg());
		// The bar tagged "3" drives light parameter 3, so progress 25 becomes 0.25.
		SeekBar bar = panel.findViewWithTag("3");
		bar.setProgress(25);
		// The listener is called with fromUser true, as a drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
		assertEquals(0.25f, GLES2IF.GetLightParam(3), 1e-6);

		click("Light");
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(GLES2IF.GetDrawLightFlg());
		// A change not made by the user is not sent; showing reads the engine's value back
		bar.setProgress(90);
		assertEquals(0.25f, GLES2IF.GetLightParam(3), 1e-6);
		click("Light");
		// Showing the panel again sets the bar from the engine's 0.25, so it is back at 25.
		assertEquals(25, bar.getProgress());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		click("About");
		TextView t = fragment(AppAlertDialogFragment.DIALOGFRAGMENT_TAG).getDialog().findViewById(R.id.version_text);
		assertEquals("Collada Viewer ver 1.0", t.getText().toString());
	}

	@Test
	public void helpFromMenuItemAndButton() {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		// The menu item and the Help button both show the web view dialog loading help.html.
		a.onOptionsItemSelected(m.findItem(R.id.menu_help));
		AppWebViewDialogFragment f = (AppWebViewDialogFragment) fragment(AppWebViewDialogFragment.DIALOGFRAGMENT_TAG);
		assertEquals("file:///android_asset/help.html", shadowOf(f.mWebView).getLastLoadedUrl());
		f.dismiss();
		assertNull(fragment(AppWebViewDialogFragment.DIALOGFRAGMENT_TAG));
		click("Help");
		assertNotNull(fragment(AppWebViewDialogFragment.DIALOGFRAGMENT_TAG));
	}

	@Test
	public void playEditMenuStatesAndTheirOptionsMenu() {
		assertEquals("Open Help About", menu());
		click("Play");
		assertEquals(1, a._gameInfoViewState);
		assertEquals("About", menu());
		click("Edit");
		assertEquals(2, a._gameInfoViewState);
		assertTrue(GLES2IF.GetEditMode());
		assertEquals("Help About", menu());
		click("Menu");
		assertEquals(0, a._gameInfoViewState);
		assertFalse(GLES2IF.GetEditMode());
		assertEquals("Open Help About", menu());
	}

	@Test
	public void backAsksToSaveChangesThenFinishesFromTheMenu() {
		open(sample("Cube.dae"));
		// Cancel keeps Edit mode and leaves the change unsaved.
		editAndBack().getDialog().findViewById(R.id.button_cancel).performClick();
		TestHost.idle();
		assertEquals(2, a._gameInfoViewState);
		assertTrue(GLES2IF.IsModified());

		back();
		fragment(AppAlertDialogFragment.DIALOGFRAGMENT_TAG).getDialog().findViewById(R.id.button_ok).performClick();
		TestHost.idle();
		// Saving a sample writes its name with .ch2 into the documents folder, makes that the open
		// path and returns to the main menu.
		File saved = new File(GameAppFileDirPath.getAppDocumentDirPath(a), "Cube.ch2");
		assertTrue(saved.isFile());
		assertEquals(saved.getPath(), GLES2IF.AppFilePath());
		assertEquals(0, a._gameInfoViewState);
		assertFalse(GLES2IF.IsModified());

		// No throws the change away and leaves Edit mode.
		editAndBack().getDialog().findViewById(R.id.button_no).performClick();
		TestHost.idle();
		assertEquals(0, a._gameInfoViewState);
		assertFalse(GLES2IF.IsModified());
		assertFalse(GLES2IF.GetEditMode());

		assertFalse(a.isFinishing());
		back();
		// Back in the main menu with nothing modified finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void newDocumentsAreSavedUnderNamesOfTheirOwnAndDiscardStartsAnew() {
		editAndBack().getDialog().findViewById(R.id.button_no).performClick();
		TestHost.idle();
		assertEquals("", GLES2IF.AppFilePath());
		// Throwing away a document that was never saved clears the path and shows no read error.
		assertFalse(((TextView) a.findViewById(R.id.status_message)).getText().toString().startsWith("Could not read"));

		File docs = new File(GameAppFileDirPath.getAppDocumentDirPath(a));
		editAndBack().getDialog().findViewById(R.id.button_ok).performClick();
		TestHost.idle();
		String first = GLES2IF.AppFilePath();
		((GameAppCommonActivity) a).newFile();
		// the second document, saved twice: its second save writes in place
		for (int i = 0; i < 2; i++) {
			editAndBack().getDialog().findViewById(R.id.button_ok).performClick();
			TestHost.idle();
		}
		String second = GLES2IF.AppFilePath();
		assertEquals(2, docs.list().length);
		assertNotEquals(first, second);
		for (String path : new String[] {first, second}) {
			assertEquals(docs.getPath(), new File(path).getParent());
			// Both new documents get names made of eight digits, an underscore and six digits,
			// with an optional "_2", and the two paths differ.
			assertTrue(new File(path).getName().matches("\\d{8}_\\d{6}(_2)?\\.ch2"));
		}
		open(first);
		assertEquals(first, GLES2IF.AppFilePath());
	}

	@Test
	public void changeViewAndTrain() {
		click("View");
		click("View");
		// Two View clicks give view type 2, and one Train click moves the train index up by one.
		assertEquals(2, GLES2IF.GetViewType());
		int train = GLES2IF.GetTrainIndex();
		click("Train");
		assertEquals(train + 1, GLES2IF.GetTrainIndex());
	}

	@Test
	public void recreatedViewerReopensTheFile() {
		open(sample("Cube.dae"));
		c.recreate();
		a = c.get();
		// The new instance needs its GL set up again, after which it has reopened the file that
		// was open before.
		TestHost.setUpGL(a);
		assertEquals(sample("Cube.dae"), GLES2IF.AppFilePath());
	}

	@Test
	public void notColladaIsRefusedAndTheAppStaysUsable() throws Exception {
		open(sample("Cube.dae"));
		File bad = new File(a.getCacheDir(), "bad.dae");
		// Both texts are refused: the open file stays Cube.dae, and the status line names the file
		// that failed.
		for (String text : new String[] {"just text", "<html/>"}) {
			Files.write(bad.toPath(), text.getBytes());
			open(bad.getPath());
			assertEquals(sample("Cube.dae"), GLES2IF.AppFilePath());
			TextView status = a.findViewById(R.id.status_message);
			assertEquals(View.VISIBLE, status.getVisibility());
			assertEquals("Could not read bad.dae", status.getText().toString());
		}
		click("Info");
		assertEquals("Cube.dae", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
