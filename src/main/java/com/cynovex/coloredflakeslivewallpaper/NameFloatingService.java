/*
 * Runs a live wallpaper that animates flake bitmaps, held as Name objects, over a background image
 * stretched to the screen. Each engine reads its speed, count, direction, color and background
 * from the default shared preferences in onCreate, and a listener keeps them current afterwards.
 * onSurfaceCreated works out the square drawing size, builds the background and posts the first
 * draw message. Each drawPaper call then draws one frame and posts the next, until the surface or
 * engine is destroyed. The static bitmaps, flag and backgroundSource are shared by every engine in the
 * process.
 */
package com.cynovex.coloredflakeslivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

public class NameFloatingService extends WallpaperService {
	private WallpaperEngine myEngine;
	/**
	 * First bitmap of the current color set. It is static, so a preference change in one engine
	 * also replaces it for every other engine.
	 */
	public static Bitmap btp1 ;
	/**
	 * Last color set chosen through preferences ("0" to "4"), shared by every engine.
	 */
	private static String flag = "0";
	/**
	 * Background scaled to the canvas height, shared by all engines and drawn stretched over the
	 * whole canvas every frame.
	 */
	public static Bitmap backfile = null;
	/**
	 * When 0, updateBackground decodes a drawable. Otherwise it rescales the existing backfile.
	 */
	public static int backgroundSource = 0;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}
	@Override
	public Engine onCreateEngine() {
		myEngine = new WallpaperEngine();
		return myEngine;
	}

	
	@Override
	public void onDestroy() {
		
		myEngine = null;
		super.onDestroy();
	}

	/**
	 * Bridges three event sources: wallpaper surface callbacks, touches routed through a
	 * GestureDetector, and preference changes. All of them update the fields that drawPaper reads
	 * on the handler thread.
	 */
	private class WallpaperEngine extends Engine implements
			GestureDetector.OnGestureListener,
			SharedPreferences.OnSharedPreferenceChangeListener {
		// draw message
		private static final int DRAW_MSG = 0;
		// maximum size of the list 'flakes'.
		private static final int MAX_SIZE = 101;
		// time interval from the last drawing to the next drawing.
		private int interval;
		// canvas width
		private int wCanvas;
		// canvas height
		private int hCanvas;
		// the maximum amount of snowflakes allowed in one time.
		private int amount;
		// color set of the snowflakes ("0" to "4").
		private String colorFlag;
		// background image of the wallpaper ("0" to "3").
		private String backgroundFlag;
		// snowflake moves up or down.
		private boolean fallingDown;
		// snowflake bitmap
		private Bitmap btp2, btp3, btp4;
		// horizontal touch distance within which a snowflake is hit.
		private static final float HIT_DISTANCE_X = 80.0F;
		// vertical touch distance within which a snowflake is hit.
		private static final float HIT_DISTANCE_Y = 80.0F;
		// scroll of x axis
		private float bgX = 0.0F;
		// touched point.
		private float touchX, touchY;
		// frame counter; a new snowflake is created every tenth frame.
		private int count;
		private Random rand;
		private GestureDetector detector;
		private Paint paint;
		// store all displayed snowflakes.
		private ArrayList<Name> flakes;
		/**
		 * Canvas locked for the current frame. It stays null when the lock fails, so the finally
		 * block in drawPaper knows whether to post it.
		 */
		Canvas c = null;

		/**
		 * Marks as touched every untouched flake whose bitmap centre lies within 80 px of the
		 * touch on both axes. Example: a flake at x=100 that is 40 px wide has its centre at 120.
		 * A touch at 150 is 30 px away, so the flake is hit if its y also matches.
		 */
		@Override
		public boolean onDown(MotionEvent e) {

			touchX = e.getX();
			touchY = e.getY();

			float centerX = 0;
			float centerY = 0;

			// Only the first amount flakes are hit-tested, the same subset that drawPaper draws.
			int limit = Math.min(amount, flakes.size());
			for (int i = 0; i < limit; i++) {
				Name drop = flakes.get(i);
				centerX = drop.getX() + drop.getBitmap().getWidth() / 2.0F;
				centerY = drop.getY() + drop.getBitmap().getHeight() / 2.0F;

				if (!drop.isTouched()
						&& Math.abs(centerX - touchX) <= HIT_DISTANCE_X
						&& Math.abs(centerY - touchY) <= HIT_DISTANCE_Y
						&& centerX != touchX) {
					drop.setTouched(true);
				}
			}
			// Returning true tells the GestureDetector the gesture is consumed, so it keeps
			// delivering the rest of it.
			return true;
		}


		@Override
		public void onShowPress(MotionEvent e) {

		}

		Rect rect;
		RectF rectF;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			

		}

	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return false;
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {

			// Values arrive as strings. Integer.parseInt throws NumberFormatException if a stored
			// value is not numeric.
			if (key.equals("Name_falling_speed")) {
				interval = Integer.parseInt(sharedPreferences.getString(key, "20"));
			} else if (key.equals("Name_number")) {
				amount = Integer.parseInt(sharedPreferences.getString(key, "50"));
			} else if (key.equals("Name_moving_direction")) {
				String movingDirection = sharedPreferences.getString(key, "0");
				if (movingDirection.equals("0")) {
					fallingDown = true;
				} else {
					fallingDown = false;
				}
			} else if (key.equals("Name_color")) {
				// Decodes the four bitmaps for the chosen set and records it in the static flag.
				// Any value outside "0" to "4" leaves the bitmaps and flag unchanged.
				colorFlag = sharedPreferences.getString(key, "0");
				if (colorFlag.equals("0")) {
					btp1 = BitmapFactory.decodeResource(
							getResources(), R.drawable.black1);
					btp2 = BitmapFactory.decodeResource(
							getResources(), R.drawable.red1);
					btp3 = BitmapFactory.decodeResource(
							getResources(), R.drawable.blue1);
					btp4 = BitmapFactory.decodeResource(
							getResources(), R.drawable.white3);
					flag = "0";
				} else if (colorFlag.equals("1")) {
					btp1 = BitmapFactory.decodeResource(
							getResources(), R.drawable.black1);
					btp2 = BitmapFactory.decodeResource(
							getResources(), R.drawable.black2);
					btp3 = BitmapFactory.decodeResource(
							getResources(), R.drawable.black3);
					btp4 = BitmapFactory.decodeResource(
							getResources(), R.drawable.black4);
					flag = "1";
				} else if (colorFlag.equals("2")) {
					btp1 = BitmapFactory.decodeResource(
							getResources(), R.drawable.red1);
					btp2 = BitmapFactory.decodeResource(
							getResources(), R.drawable.red2);
					btp3 = BitmapFactory.decodeResource(
							getResources(), R.drawable.red3);
					btp4 = BitmapFactory.decodeResource(
							getResources(), R.drawable.red4);
					flag = "2";
				} else if (colorFlag.equals("3")) {
					btp1 = BitmapFactory.decodeResource(
							getResources(), R.drawable.blue1);
					btp2 = BitmapFactory.decodeResource(
							getResources(), R.drawable.blue2);
					btp3 = BitmapFactory.decodeResource(
							getResources(), R.drawable.blue3);
					btp4 = BitmapFactory.decodeResource(
							getResources(), R.drawable.blue4);
					flag = "3";
				} else if (colorFlag.equals("4")) {
					btp1 = BitmapFactory.decodeResource(
							getResources(), R.drawable.white1);
					btp2 = BitmapFactory.decodeResource(
							getResources(), R.drawable.white2);
					btp3 = BitmapFactory.decodeResource(
							getResources(), R.drawable.white3);
					btp4 = BitmapFactory.decodeResource(
							getResources(), R.drawable.white4);
					flag = "4";
				}
				// Empties the list so that flakes already on screen, which hold the old bitmaps,
				// are dropped. New flakes built from the new set refill it one every tenth frame.
				flakes.removeAll(flakes);
			} else if (key.equals("background")) {
				backgroundFlag = sharedPreferences.getString(key, "0");
				// A background chosen from the list replaces a gallery image, whichever listener
				// hears of the change first.
				backgroundSource = 0;
				updateBackground(backgroundFlag);

			}

		}
		private void updateBackground(String flag) {
			Bitmap btb;
			// flag "0" and any unknown value fall through to background1.
			if (backgroundSource == 0) {
				if (flag.equals("1")) {
					btb = BitmapFactory.decodeResource(getResources(),
							R.drawable.background2);
				} else if (flag.equals("2")) {
					btb = BitmapFactory.decodeResource(getResources(),
							R.drawable.background3);
				} else if (flag.equals("3")) {
					btb = BitmapFactory.decodeResource(getResources(),
							R.drawable.background4);
				} else {
					btb = BitmapFactory.decodeResource(getResources(),
							R.drawable.background1);
				}
			} else {
				btb = backfile;
			}
			
			
			// Keeps the image's own width but forces its height to hCanvas, so it must run after
			// the canvas size is known.
			backfile = Bitmap.createScaledBitmap(btb, btb.getWidth(),
					hCanvas, true);
		}

		
		

		/**
		 * Sets up the per-engine state, loads the bitmaps for the static flag and reads every
		 * preference once. Later changes arrive through onSharedPreferenceChanged.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);
			flakes = new ArrayList<Name>();

			paint = new Paint();
			paint.setAntiAlias(true);

			// Starts at -1 so that the first increment in drawPaper gives 0, which spawns a flake
			// on the very first frame.
			count = -1;

			rand = new Random();
			detector = new GestureDetector(this);
			touchX = -1.0F;
			touchY = -1.0F;

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(NameFloatingService.this);
			// Takes the stored color set, so a new engine draws the colors chosen in the settings.
			flag = sharedPreferences.getString("Name_color", flag);
			if (flag.equals("0")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.black1);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red1);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue1);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.white3);
			} else if (flag.equals("1")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.black1);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.black2);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.black3);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.black4);
			} else if (flag.equals("2")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red1);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red2);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red3);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red4);
			} else if (flag.equals("3")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue1);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue2);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue3);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue4);
			} else if (flag.equals("4")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.white1);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.white2);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.white3);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.white4);
			}

			// Registered here and unregistered in onDestroy, so the listener lives exactly as long
			// as the engine.
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);

			// The defaults give a 20 ms delay between frames and 50 drawn flakes.
			interval = Integer.parseInt(sharedPreferences.getString(
					"Name_falling_speed", "20"));
			amount = Integer.parseInt(sharedPreferences.getString("Name_number", "50"));
			colorFlag = sharedPreferences.getString("Name_color", "0");
			backgroundFlag = sharedPreferences.getString("background", "0");
			String movingDirection = sharedPreferences.getString(
					"Name_moving_direction", "0");

			if (movingDirection.equals("0")) {
				fallingDown = true;
			} else {
				fallingDown = false;

			}

			// Without this the engine receives no onTouchEvent calls, and the touch handling in
			// onDown never runs.
			setTouchEventsEnabled(true);
		
		}

		@Override
		public void onDestroy() {

			// Stops the frame loop before teardown, so no queued draw runs against a destroyed
			// engine.
			mHandler.removeMessages(DRAW_MSG);
			if (btp2 != null) {
				btp2.recycle();
				btp2 = null;
			}
			if (btp3 != null) {
				btp3.recycle();
				btp3 = null;
			}
			if (btp4 != null) {
				btp4.recycle();
				btp4 = null;
			}
			PreferenceManager.getDefaultSharedPreferences(
					NameFloatingService.this)
					.unregisterOnSharedPreferenceChangeListener(this);
			System.out.println("hello inside destory sdfsdf");
			
			super.onDestroy();
			
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
			// Both dimensions are set to the larger side, making the drawing area square. For
			// example, 1920x1080 gives 1920x1920.
			if (height < width) {
				System.out.println("inside surface changed if");
				hCanvas = width;
				wCanvas = width;
			} else {
				hCanvas = height;
				wCanvas = height;
			}
			

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder);

			// Locks the canvas once just to learn its size, then posts it back unchanged.
			Canvas canvas = holder.lockCanvas();

			hCanvas = canvas.getHeight();
			wCanvas = canvas.getWidth();
			if (hCanvas < wCanvas) {
				hCanvas = wCanvas;
			} else {
				wCanvas = hCanvas;
			}


			// Runs after hCanvas is set because updateBackground scales to that height.
			updateBackground(backgroundFlag);

			holder.unlockCanvasAndPost(canvas);

			// Starts the frame loop. Every drawPaper call reposts itself from then on.
			mHandler.sendEmptyMessage(DRAW_MSG);
			
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {

			// Removing pending draws stops drawPaper from reaching for the surface after this
			// point. The bitmaps stay for a new surface; the engine's onDestroy releases them.
			mHandler.removeMessages(DRAW_MSG);
			System.out.println("inside surface destory");
			super.onSurfaceDestroyed(holder);
		}

		/**
		 * No-argument Handler, bound to the looper of the thread that creates the engine. Every
		 * frame is therefore drawn on that thread, one at a time.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case DRAW_MSG:
					drawPaper();
					break;
				}
			}
		};

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {

			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);

			bgX = xPixelOffset;

		}

		/**
		 * Draws one frame of snowflakes and schedules the next one.
		 */
		private void drawPaper() {

			// Frame counter wraps from 10000 back to 0. Since 10000 is a multiple of 10, the
			// one-in-ten spawn rhythm is unbroken.
			count++;
			if (count >= 10000) {
				count = 0;
			}

			if (count % 10 == 0) {

				// Caps the list at 101 flakes. Only the first amount of them are ever moved or
				// drawn.
				if (flakes.size() < MAX_SIZE) {

					int ran;

					Bitmap btp = btp1;

					// Picks 1 to 4 with equal chance, so the default branch is never reached.
					ran = rand.nextInt(4) + 1;
					switch (ran) {
					case 1:
						btp = btp1;
						break;
					case 2:
						btp = btp2;
						break;
					case 3:
						btp = btp3;
						break;
					case 4:
						btp = btp4;
						break;
					default:
						btp = btp1;
						break;
					}

					// Passes height before width, matching the Name constructor's parameter order.
					Name drop = new Name(btp, hCanvas, wCanvas);
					flakes.add(drop);
				}
			}
			SurfaceHolder holder = getSurfaceHolder();
			try {

				c = holder.lockCanvas();
				if (c != null) {

					// The background is painted first so it covers the previous frame before any
					// flake is drawn.
					drawBackground(c);

					int limit = Math.min(amount, flakes.size());
					for (int i = 0; i < limit; i++) {
						Name drop = flakes.get(i);
						// A touched flake is moved by handleTouched with the last touch point, not
						// by its normal falling step.
						if (drop.isTouched()) {
							drop.handleTouched(touchX, touchY);
						} else {
							drop.handleFalling(fallingDown);
						}
						drop.drawName(c, paint);
					}

				}
			} finally {

				// Posts only a canvas that was actually locked. An IllegalArgumentException from
				// posting is printed, and the loop goes on.
				try {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				} catch (IllegalArgumentException e) {

					e.printStackTrace();
				}
			}
			// Schedules the next frame even if the canvas could not be locked, so the animation
			// resumes once the surface is available again.
			mHandler.sendEmptyMessageDelayed(DRAW_MSG, interval);
		}

		private void drawBackground(Canvas canvas) {

			rect = new Rect(0, 0, canvas.getWidth(),
					canvas.getHeight());
			rectF = new RectF(rect);
			// A null source rectangle draws the whole bitmap, stretched to fill the full canvas.
			canvas.drawBitmap(backfile, null, rectF, paint);

		}

	
		@Override
		public void onTouchEvent(MotionEvent event) {

			super.onTouchEvent(event);
			// The detector calls back onDown on this engine, which is where touches mark flakes.
			detector.onTouchEvent(event);
		}

	}

	
}
