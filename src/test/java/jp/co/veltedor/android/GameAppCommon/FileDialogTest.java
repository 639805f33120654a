/*
 * Drives the viewer's file dialog through the first menu-bar button and its popup, reads the names
 * in its lists, clicks rows and buttons, and checks which path GLES2IF reports as open. Each test
 * stores its controller in c so that close() can pause the viewer that test started. Each test
 * ends by checking that no dialog is left under the fragment's tag.
 */
package jp.co.veltedor.android.GameAppCommon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import jp.co.veltedor.android.colladaviewer.GameAppActivity;
import jp.co.veltedor.android.colladaviewer.R;
import jp.co.veltedor.android.gles2.GLES2IF;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
	private ActivityController<GameAppActivity> c;

	// Pausing closes a dialog a failed test left open (its static instance would block the next)
	@After
	public void close() {
		c.pause();
		TestHost.idle();
	}

	// Open button, then the popup item; returns the file dialog shown (or null)
	private static AppDocumentFileListDialogFragment open(GameAppActivity v, int item) {
		// With item 0 the menus are not touched, so the call only fetches a dialog opened some
		// other way, or returns null when none is open.
		if (item != 0) {
			((ViewGroup)((ViewGroup)v.findViewById(R.id.game_menu_layout)).getChildAt(0)).getChildAt(0).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			// The item's click goes straight to the popup's listener.
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		}
		TestHost.idle();
		return (AppDocumentFileListDialogFragment)v.getFragmentManager().findFragmentByTag("AppDocumentFileListDialogFragment");
	}

	// Names of a list's rows ("/" for the header row); with a name, clicks that row
	private static List<String> rows(AppDocumentFileListDialogFragment d, int id, String click) {
		AppFileOpenListView l = (AppFileOpenListView)d.getView().findViewById(id);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			File f = (File)l.getItemAtPosition(i);
			names.add(f == null ? "/" : f.getName());
			if (names.get(i).equals(click)) {
				// The click uses a newly built row view, and the names are then read again;
				// clicking "sub" returns ["/", "s.dae"]. Since no name equals null, the recursive
				// call with null just lists the rows.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return rows(d, id, null);
			}
		}
		return names;
	}

	private static View delete(AppDocumentFileListDialogFragment d, int id) {
		AppFileOpenListView l = (AppFileOpenListView)d.getView().findViewById(id);
		// Builds a new view for row 0, which is enough to read the visibility of its delete button
		// or to click it.
		return l.getAdapter().getView(0, null, l).findViewById(R.id.delete_button);
	}

	private static boolean ok(AppDocumentFileListDialogFragment d) {
		return d.getView().findViewById(R.id.button_ok).isEnabled();
	}

	private static void button(AppDocumentFileListDialogFragment d, int id) {
		d.getView().findViewById(id).performClick();
		TestHost.idle();
	}

	@Test
	public void openButtonSampleListsModelsAndOpensTheChosenOne() throws Exception {
		GameAppActivity viewer = (c = TestHost.startViewer()).get();
		AppDocumentFileListDialogFragment d = open(viewer, R.id.menu_opne_sample);
		// The samples are listed in this order, and OK opens the clicked row's file from the
		// sample folder.
		assertEquals(Arrays.asList("AnimatedBar.dae", "Cube.dae", "Pyramid.kmz"), rows(d, R.id.list1, "Cube.dae"));
		button(d, R.id.button_ok);
		assertEquals(new File(GameAppFileDirPath.getAppSampleDirPath(viewer), "Cube.dae").getAbsolutePath(), GLES2IF.AppFilePath());
		assertNull(open(viewer, 0));
	}

	@Test
	public void documentDialogListsDocumentsAndSamplesDeletesAfterConfirmingAndNewClears() throws Exception {
		GameAppActivity viewer = (c = TestHost.startViewer()).get();
		String docs = GameAppFileDirPath.getAppDocumentDirPath(viewer);
		File a = new File(docs, "A.ch2");
		// createNewFile returns false when a file already exists, so this also checks that both
		// documents are new.
		assertTrue(a.createNewFile() && new File(docs, "B.ch2").createNewFile());
		// A file is opened first so that the effect of New, an empty path, can be seen later.
		GLES2IF.AppOpen(GameAppFileDirPath.getAppSampleDirPath(viewer) + "/Cube.dae");
		shadowOf(viewer).clickMenuItem(R.id.menu_open);
		// The options menu item has already shown the dialog, so open() only fetches it.
		AppDocumentFileListDialogFragment d = open(viewer, 0);
		assertEquals(Arrays.asList("A.ch2", "B.ch2"), rows(d, R.id.list1, null));
		button(d, R.id.button_sample);
		assertEquals(View.VISIBLE, d.getView().findViewById(R.id.list2).getVisibility());
		// The sample list here holds Plane.ch2 and not the .dae samples, and its rows show no
		// delete button.
		assertEquals(Arrays.asList("Plane.ch2"), rows(d, R.id.list2, null));
		assertEquals(View.GONE, delete(d, R.id.list2).getVisibility());
		button(d, R.id.button_documents);
		delete(d, R.id.list1).performClick();
		// The delete button only asks first: the file stays until the positive button of the alert
		// is clicked.
		assertTrue(a.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertFalse(a.exists());
		assertEquals(Arrays.asList("B.ch2"), rows(d, R.id.list1, null));
		button(d, R.id.button_new);
		// New clears the open path and closes the dialog.
		assertEquals("", GLES2IF.AppFilePath());
		assertNull(open(viewer, 0));
	}

	@Test
	public void externalStorageNeedsThePermissionThenListsFoldersAndDaeFilesBelowItsTop() throws Exception {
		// The static last folder is cleared so that the dialog starts at the top of storage.
		AppOpenFileDialogFragment.sLastOpenDirPath = null;
		GameAppActivity viewer = (c = TestHost.startViewer()).get();
		String cube = GameAppFileDirPath.getAppSampleDirPath(viewer) + "/Cube.dae";
		GLES2IF.AppOpen(cube);
		shadowOf(viewer.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// When the permission is denied, no dialog opens, and the viewer asks for exactly this one
		// permission.
		assertNull(open(viewer, R.id.menu_open_sdcard));
		String[] asked = shadowOf(viewer).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
		File top = Environment.getExternalStorageDirectory();
		shadowOf(viewer.getApplication()).grantPermissions(asked);
		viewer.onRequestPermissionsResult(shadowOf(viewer).getLastRequestedPermission().requestCode, asked, new int[]{ PackageManager.PERMISSION_GRANTED });
		// Passing the grant to the viewer opens the dialog with no further menu click.
		AppDocumentFileListDialogFragment d = open(viewer, 0);
		// An empty storage top lists nothing and leaves OK disabled.
		assertEquals(Arrays.asList(), rows(d, R.id.list1, null));
		assertFalse(ok(d));
		button(d, R.id.button_cancel);
		// A top folder that cannot be listed opens empty too
		assertTrue(top.delete());
		d = open(viewer, R.id.menu_open_sdcard);
		assertEquals(Arrays.asList(), rows(d, R.id.list1, null));
		assertFalse(ok(d));
		button(d, R.id.button_cancel);
		for (String f : new String[]{ "m.dae", "n.txt", "sub/s.dae" }) {
			new File(top, f).getParentFile().mkdirs();
			Files.copy(new File(cube).toPath(), new File(top, f).toPath());
		}
		d = open(viewer, R.id.menu_open_sdcard);
		// Folders come before files, and only .dae files are listed, so n.txt is left out.
		assertEquals(Arrays.asList("sub", "m.dae"), rows(d, R.id.list1, null));
		assertTrue(ok(d));
		button(d, R.id.button_ok);
		// OK with no row clicked keeps the already open sample as the current file.
		assertEquals(cube, GLES2IF.AppFilePath());
		d = open(viewer, R.id.menu_open_sdcard);
		// Clicking a folder enters it with a "/" row first, and clicking "/" goes back up to the
		// top.
		assertEquals(Arrays.asList("/", "s.dae"), rows(d, R.id.list1, "sub"));
		assertEquals(Arrays.asList("sub", "m.dae"), rows(d, R.id.list1, "/"));
		button(d, R.id.button_cancel);
		assertNull(open(viewer, 0));
	}
}
