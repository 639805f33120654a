/*
 * Shows each alert type and the web view dialog on a bare activity, then reads their button labels
 * and the listener events their buttons send. Every dialog goes through show(), which waits on
 * TestHost before the fragment's view is read; click() then records the events a button sends and
 * checks that the fragment is gone afterwards.
 */
package jp.co.veltedor.android.GameAppCommon;

import static jp.co.veltedor.android.GameAppCommon.AppAlertDialogFragment.AlertDialogType.*;
import static jp.co.veltedor.android.GameAppCommon.AppDialogFragment.EventParam.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.veltedor.android.common.AppR;

@RunWith(RobolectricTestRunner.class)
public class DialogLibraryTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity and event
	 * list.
	 */
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> events = new ArrayList<>();
	/**
	 * The listener treats the id it receives as an ordinal of EventParam and records the events in
	 * the order they arrive.
	 */
	private final AppDialogFragment.NoticeDialogListener l = (f, id, p) -> events.add(AppDialogFragment.EventParam.values()[id]);

	private <T extends AppDialogFragment> T show(T f) {
		f.show(act.getFragmentManager(), "d");
		TestHost.idle();
		return f;
	}

	private AppAlertDialogFragment alert(AppAlertDialogFragment.AlertDialogType t, HashMap<String, String> map) {
		return show(AppAlertDialogFragment.newInstance(t, null, "msg", map, l));
	}

	/**
	 * Gives each of the OK, Cancel and No buttons its label, or "-" when it is not visible, each
	 * followed by "|"; for alertClose this is "-|Close|-|".
	 */
	private String names(AppDialogFragment f) {
		String s = "";
		for (int id : new int[] {AppR.id.button_ok, AppR.id.button_cancel, AppR.id.button_no}) {
			Button b = f.getView().findViewById(id);
			s += (b.getVisibility() == View.VISIBLE ? b.getText() : "-") + "|";
		}
		return s;
	}

	/**
	 * The list is cleared first, so it holds only what this click sent; for OK on alertOkNoCancel
	 * that is CLICK_OK and then DIALOG_DISMISS.
	 */
	private List<Object> click(AppDialogFragment f, int id) {
		events.clear();
		f.getView().findViewById(id).performClick();
		TestHost.idle();
		assertFalse(f.isAdded());
		return events;
	}

	@Test
	public void alertNamesAndEventsAndWebViewDialog() {
		assertEquals("OK|-|-|", names(alert(alertOk, null)));
		assertEquals("OK|Cancel|-|", names(alert(alertOkCancel, null)));
		assertEquals("OK|Cancel|No|", names(alert(alertOkNoCancel, null)));
		assertEquals("-|Close|-|", names(alert(alertClose, null)));
		assertEquals("Open|Close|-|", names(alert(alertOpenCancel, null)));
		HashMap<String, String> map = new HashMap<>();
		// Under the BUTTON_OK key, the map replaces the OK label and leaves the other buttons as
		// they are.
		map.put(AppAlertDialogFragment.BUTTON_OK, "Save");
		assertEquals("Save|Cancel|-|", names(alert(alertOkCancel, map)));
		assertEquals(List.of(CLICK_OK, DIALOG_DISMISS), click(alert(alertOkNoCancel, null), AppR.id.button_ok));
		assertEquals(List.of(CLICK_NO, DIALOG_DISMISS), click(alert(alertOkNoCancel, null), AppR.id.button_no));
		assertEquals(List.of(CLICK_CANCEL, DIALOG_DISMISS), click(alert(alertOkNoCancel, null), AppR.id.button_cancel));
		// The static field is cleared so that getInstance() can only return the fragment shown
		// here.
		AppWebViewDialogFragment.sInstance = null;
		AppWebViewDialogFragment f = show(AppWebViewDialogFragment.newInstance("file:///android_asset/help.html", l));
		assertSame(f, AppWebViewDialogFragment.getInstance());
		WebView w = f.getView().findViewById(AppR.id.webview);
		assertEquals("file:///android_asset/help.html", shadowOf(w).getLastLoadedUrl());
		// The close button reports CLICK_CANCEL and then DIALOG_DISMISS, and dismissing the dialog
		// clears the static instance.
		assertEquals(List.of(CLICK_CANCEL, DIALOG_DISMISS), click(f, AppR.id.button_close));
		assertNull(AppWebViewDialogFragment.getInstance());
	}
}
