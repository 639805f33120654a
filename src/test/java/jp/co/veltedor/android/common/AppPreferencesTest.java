/*
 * Checks that AppPreferences stores and reads back each value in the default shared preferences,
 * and that out-of-range values remove the stored key or are ignored.
 */
package jp.co.veltedor.android.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void valuesAreStoredAndRead() {
		// A fresh store reads display quality 2, and sound effect reads true before it is set.
		assertEquals(2, AppPreferences.getDisplayQuality(ctx));
		AppPreferences.setDisplayQuality(ctx, 3);
		assertEquals(3, AppPreferences.getDisplayQuality(ctx));
		AppPreferences.setDocumentFilePath(ctx, "/sdcard/a.dae");
		assertEquals("/sdcard/a.dae", AppPreferences.getDocumentFilePath(ctx));
		AppPreferences.setLastClearGameStageIndex(ctx, 4);
		assertEquals(4, AppPreferences.getLastClearGameStageIndex(ctx));
		assertTrue(AppPreferences.getSoundEffect(ctx));
		AppPreferences.setSoundEffect(ctx, false);
		assertFalse(AppPreferences.getSoundEffect(ctx));
		// Flag indexes 0 to 6 are set alternately off and on and read back the same.
		for (int i = 0; i < 7; i++) AppPreferences.setRenderDebugTypeFlg(ctx, i, i % 2 == 1);
		for (int i = 0; i < 7; i++) assertEquals(i % 2 == 1, AppPreferences.getRenderDebugTypeFlg(ctx, i));
	}

	@Test
	public void outOfRangeValuesRemoveOrAreIgnored() {
		// Trace: quality 1 is stored, then 5 reads back as the default 2, so 5 removes the key; 0
		// is kept, and -1 removes it again.
		AppPreferences.setDisplayQuality(ctx, 1);
		AppPreferences.setDisplayQuality(ctx, 5);
		assertEquals(2, AppPreferences.getDisplayQuality(ctx));
		AppPreferences.setDisplayQuality(ctx, 0);
		assertEquals(0, AppPreferences.getDisplayQuality(ctx));
		AppPreferences.setDisplayQuality(ctx, -1);
		AppPreferences.setLastClearGameStageIndex(ctx, 3);
		// Stage index -1 removes the stored 3 and reads as -1; flag indexes 7 and -1 store
		// nothing.
		AppPreferences.setLastClearGameStageIndex(ctx, -1);
		assertEquals(-1, AppPreferences.getLastClearGameStageIndex(ctx));
		AppPreferences.setRenderDebugTypeFlg(ctx, 7, true);
		AppPreferences.setRenderDebugTypeFlg(ctx, -1, true);
		assertFalse(AppPreferences.getRenderDebugTypeFlg(ctx, 7));
		assertEquals(2, AppPreferences.getDisplayQuality(ctx));
		// Every key set here was removed or never written, so the store ends empty.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getAll().isEmpty());
	}
}
