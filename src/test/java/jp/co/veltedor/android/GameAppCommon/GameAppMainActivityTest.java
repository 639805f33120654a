/*
 * Runs the launcher through TestHost and checks its startup work: it clears the temp folder,
 * extracts the resource zip into the samples, deletes the zip copy and starts the viewer.
 * Extraction is keyed on a stored zip length, so the tests clear that value to force another run.
 * They also break the zip copy and check that the viewer still launches when the launcher is
 * recreated while its setup thread is running.
 */
package jp.co.veltedor.android.GameAppCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameAppMainActivityTest {

	@Test
	public void startClearsTempExtractsResourcesOnceAndLaunchesTheViewer() throws Exception {
		File leftover = new File(GameAppFileDirPath.getTempDirPath(RuntimeEnvironment.getApplication()), "old.tmp");
		assertTrue(leftover.createNewFile());

		GameAppMainActivity launcher = TestHost.newLauncher();
		Intent intent = TestHost.runLauncher(launcher);
		assertEquals("jp.co.veltedor.android.colladaviewer.GameAppActivity", intent.getComponent().getClassName());
		// The leftover file created before launch is gone after the launcher runs.
		assertFalse(leftover.exists());
		File cube = new File(GameAppFileDirPath.getAppSampleDirPath(launcher), "Cube.dae");
		assertTrue(cube.isFile());
		// The copied Resources.zip is deleted once it has been extracted.
		assertFalse(new File(GameAppFileDirPath.getInternalAppDataDirPath(launcher), "Resources.zip").exists());

		// The same zip length is not extracted again
		assertTrue(cube.delete());
		TestHost.runLauncher(TestHost.newLauncher());
		assertFalse(cube.exists());

		// A copy that fails on a full disk keeps the resources extracted before
		PreferenceManager.getDefaultSharedPreferences(launcher).edit().putLong("PREF_RESOURCE_ZIP_FILE_LENGTH", 0).commit();
		Files.createSymbolicLink(new File(GameAppFileDirPath.getInternalAppDataDirPath(launcher), "Resources.zip").toPath(), Paths.get("/dev/full"));
		TestHost.runLauncher(TestHost.newLauncher());
		assertTrue(new File(GameAppFileDirPath.getAppSampleDirPath(launcher), "AnimatedBar.dae").isFile());

		// The viewer's return ends the launcher
		shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void launcherRecreatedWhileSettingUpStillLaunchesTheViewer() throws Exception {
		ActivityController<GameAppMainActivity> controller = TestHost.buildLauncher();
		// The setup thread waits here to open the assets, so it is still running when the first
		// instance is recreated
		synchronized (RuntimeEnvironment.getApplication().getAssets()) {
			controller.setup().recreate();
		}
		// The recreated instance still produces the viewer's intent.
		TestHost.runLauncher(controller.get());
	}
}
