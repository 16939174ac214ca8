package com.cynovex.coloredflakeslivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The wallpaper system's part, as a phone plays it: it creates the service, takes its engine,
 * gives the engine a screen-sized surface over a bitmap, then runs frames and forwards touches.
 */
class Host {
	final WallpaperService.Engine engine;
	final Bitmap screen;
	// canvases posted to the surface.
	int posted;

	Host(int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine = Robolectric.setupService(NameFloatingService.class).onCreateEngine();
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		ReflectionHelpers.setField(holder, "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posted++;
			}
		});
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onSurfaceCreated(holder);
	}

	void run(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void touch(float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	List<Name> flakes() {
		return ReflectionHelpers.getField(engine, "flakes");
	}
}
