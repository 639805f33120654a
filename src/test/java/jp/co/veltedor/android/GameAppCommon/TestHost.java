package jp.co.veltedor.android.GameAppCommon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.veltedor.android.colladaviewer.GameAppActivity;

/**
 * The host's part, as the start command does it: runs the launcher, follows it to the viewer and
 * calls the GL renderer's callbacks as the GL thread would.
 */
public class TestHost {

	// Runs the launcher (once per test process otherwise) and returns the intent it starts
	public static Intent runLauncher(GameAppMainActivity launcher) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Thread.sleep(50);
			idle();
			if (shadowOf(launcher).peekNextStartedActivityForResult() != null) {
				return shadowOf(launcher).getNextStartedActivityForResult().intent;
			}
		}
		throw new AssertionError("the launcher started nothing");
	}

	public static GameAppMainActivity newLauncher() {
		return buildLauncher().setup().get();
	}

	// A launcher as in a new process
	public static ActivityController<GameAppMainActivity> buildLauncher() {
		GameAppMainActivity.sProcessFirstFlg = true;
		GameAppMainActivity.sGameAppLaunched = false;
		GameAppMainActivity.sStartupThreadEnded = false;
		return Robolectric.buildActivity(GameAppMainActivity.class);
	}

	public static ActivityController<GameAppActivity> startViewer() throws InterruptedException {
		Intent intent = runLauncher(newLauncher());
		ActivityController<GameAppActivity> controller = Robolectric.buildActivity(GameAppActivity.class, intent).setup();
		setUpGL(controller.get());
		return controller;
	}

	public static void setUpGL(GameAppCommonActivity viewer) {
		viewer.mGLES2IF.onSurfaceCreated(null, null);
		viewer.mGLES2IF.onSurfaceChanged(null, viewer.mGLView.getWidth(), viewer.mGLView.getHeight());
		viewer.mGLES2IF.onDrawFrame(null);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
