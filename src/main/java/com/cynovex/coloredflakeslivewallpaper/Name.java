package com.cynovex.coloredflakeslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One flake: its bitmap and the top-left corner it is drawn at on the square canvas. It starts
 * just above the top edge at a random x. Each frame it falls (or rises) a few pixels, and once it
 * has left the canvas it comes back in at the other edge. A touched flake is pushed away from the
 * touch point instead, until it has left the canvas; then it comes back in untouched and falls.
 */
public class Name {
	// pixels a flake falls or rises per frame.
	private static final float FALLING_STEP = 3.0F;
	// pixels a touched flake is pushed per frame.
	private static final float TOUCHED_STEP = 10.0F;
	private static final Random rand = new Random();
	private final Bitmap bitmap;
	private final int hCanvas;
	private final int wCanvas;
	private float x;
	private float y;
	private boolean touched;

	public Name(Bitmap bitmap, int hCanvas, int wCanvas) {
		this.bitmap = bitmap;
		this.hCanvas = hCanvas;
		this.wCanvas = wCanvas;
		enterAtTop();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public void handleFalling(boolean fallingDown) {
		if (fallingDown) {
			y += FALLING_STEP;
			if (y > hCanvas) {
				enterAtTop();
			}
		} else {
			y -= FALLING_STEP;
			if (y < -bitmap.getHeight()) {
				x = randomX();
				y = hCanvas;
			}
		}
	}

	/**
	 * Moves the flake one step along the line from the touch point through its centre.
	 */
	public void handleTouched(float touchX, float touchY) {
		float dx = x + bitmap.getWidth() / 2.0F - touchX;
		float dy = y + bitmap.getHeight() / 2.0F - touchY;
		float distance = (float) Math.hypot(dx, dy);
		x += TOUCHED_STEP * dx / distance;
		y += TOUCHED_STEP * dy / distance;
		if (x > wCanvas || y > hCanvas || x < -bitmap.getWidth() || y < -bitmap.getHeight()) {
			touched = false;
			enterAtTop();
		}
	}

	public void drawName(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	private void enterAtTop() {
		x = randomX();
		y = -bitmap.getHeight();
	}

	private float randomX() {
		return rand.nextFloat() * (wCanvas - bitmap.getWidth());
	}
}
