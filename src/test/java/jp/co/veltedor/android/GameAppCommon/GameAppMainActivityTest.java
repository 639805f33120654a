package jp.co.veltedor.android.GameAppCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameAppMainActivityTest {

	@Test
	public void startClearsTempExtractsResourcesOnceAndLaunchesTheViewer() throws Exception {
		File leftover = new File(GameAppFileDirPath.getTempDirPath(org.robolectric.RuntimeEnvironment.getApplication()), "old.tmp");
		assertTrue(leftover.createNewFile());

		GameAppMainActivity launcher = TestHost.newLauncher();
		Intent intent = TestHost.runLauncher(launcher);
		assertEquals("jp.co.veltedor.android.colladaviewer.GameAppActivity", intent.getComponent().getClassName());
		assertFalse(leftover.exists());
		File cube = new File(GameAppFileDirPath.getAppSampleDirPath(launcher), "Cube.dae");
		assertTrue(cube.isFile());
		assertFalse(new File(GameAppFileDirPath.getInternalAppDataDirPath(launcher), "Resources.zip").exists());

		// The same zip length is not extracted again
		assertTrue(cube.delete());
		TestHost.runLauncher(TestHost.newLauncher());
		assertFalse(cube.exists());

		// The viewer's return ends the launcher
		shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(launcher.isFinishing());
	}
}
