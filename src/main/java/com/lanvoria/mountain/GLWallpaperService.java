/*
 * Lets a GLSurfaceView renderer draw a live wallpaper. Each engine builds one GL view that takes
 * the engine's surface as its own. The engine pauses that view when the wallpaper is hidden and
 * resumes it when the wallpaper is shown again. Callers give the engine a renderer through
 * setRenderer before they choose a render mode.
 */
package com.lanvoria.mountain;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class GLWallpaperService extends android.service.wallpaper.WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		public final static int RENDERMODE_CONTINUOUSLY = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		private EngineGLSurfaceView mGLSurfaceView;

		public GLEngine() {
			super();
			// GLWallpaperService.this gives the view the service as its Context. The view is built
			// once per engine and lives until onDestroy.
			mGLSurfaceView = new EngineGLSurfaceView(GLWallpaperService.this);
		}

		public void setRenderer(Renderer renderer) {
			mGLSurfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			// GLSurfaceView expects setRenderer to have run first, since the mode is passed to the
			// GL thread that setRenderer starts.
			mGLSurfaceView.setRenderMode(renderMode);
		}

		public void onResume() {
			mGLSurfaceView.onResume();
		}

		public void onPause() {
			mGLSurfaceView.onPause();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				onResume();
			} else {
				onPause();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLSurfaceView.onDestroy();
		}

		/**
		 * A GL view without a window of its own: it renders on the engine's surface, and its
		 * holder callbacks are the engine's.
		 */
		class EngineGLSurfaceView extends GLSurfaceView {

			EngineGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			public void onDestroy() {
				// Detaching stops the view's GL thread. The engine calls this only after its own
				// onDestroy.
				super.onDetachedFromWindow();
			}
		}
	}
}
