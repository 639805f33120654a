package jp.co.veltedor.android.GameAppCommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.veltedor.android.colladaviewer.GameAppActivity;

/**
 * The app's start in its host, Robolectric: runs the launcher, waits for its startup thread and
 * timer, follows it to the viewer, calls the GL renderer's three callbacks as the GL thread would,
 * then prints what the screen shows and writes its picture to target/screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent intent = TestHost.runLauncher(Robolectric.buildActivity(GameAppMainActivity.class).setup().get());
		System.out.println("launcher started: " + intent.getComponent().getClassName());
		GameAppCommonActivity viewer = Robolectric.buildActivity(GameAppActivity.class, intent).setup().get();
		TestHost.setUpGL(viewer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View decor = viewer.getWindow().getDecorView();
		print(decor, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog shown: " + shadowOf(dialog).getTitle());
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}

	// Prints the visible views that have an id or a text
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView)view).getText() + "\"" : "";
		if (!name.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				print(((ViewGroup)view).getChildAt(i), indent + "  ");
			}
		}
	}
}
