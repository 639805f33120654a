package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import jp.co.veltedor.android.gles2.GLES2IF;
import jp.co.veltedor.android.gles2App.GLES2IFApp;

/**
 * The GL view: renders through GLES2IF and hands touches to the engine while they are enabled.
 */
public class GameAppView extends GLSurfaceView {

	protected boolean mEnabledTouches = true;

	public GameAppView(Context context, GLES2IF renderer) {
		super(context);
		setEGLContextClientVersion((int) GLES2IFApp.getAppOpenGLVersion());
		setRenderer(renderer);
	}

	// Stops drawing (redraws only on request) or resumes continuous drawing
	public void setDrawStop(boolean stop) {
		setRenderMode(stop ? RENDERMODE_WHEN_DIRTY : RENDERMODE_CONTINUOUSLY);
	}

	public void setEnabledTouches(boolean enabled) {
		mEnabledTouches = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabledTouches) {
			return false;
		}
		GLES2IF.TouchEvent(event.getActionMasked(), event.getX(), event.getY());
		return true;
	}
}
