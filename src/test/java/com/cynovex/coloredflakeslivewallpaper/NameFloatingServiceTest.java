/*
 * Tests for the wallpaper engine, each driving a Host over a bitmap surface while default
 * preferences are written between frames. Each frame's flake positions are checked against the
 * 3-pixel step in Name, and its pixels against known colours. Together the tests cover frame
 * timing, the flake count and its cap, direction changes, touch pushes, colour sets and a list
 * background replacing a gallery one. Every test starts with backgroundSource at 0, so a gallery
 * choice made in one test is not seen by another.
 */
package com.cynovex.coloredflakeslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameFloatingServiceTest {
	/**
	 * Expected centre or corner pixels of the bundled background and flake bitmaps.
	 */
	private static final int BACKGROUND1 = 0xFF4E9A4E;
	private static final int BACKGROUND3 = 0xFF9C6FB5;
	private static final int RED = 0xFFE53935;
	private static final int BLUE = 0xFF1E88E5;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		NameFloatingService.backgroundSource = 0;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void set(String key, String value) {
		// commit writes synchronously, so any preference listener has already run when the next
		// assertion checks its effect.
		prefs.edit().putString(key, value).commit();
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void framesDrawTheBackgroundThenTheFlakes() {
		Host host = new Host(400, 400);
		// Setting up the surface may already post frames, so only frames posted after this count.
		int posted = host.posted;
		set("Name_falling_speed", "50");
		host.run(500);

		// At 50 ms a frame, frames at 0, 50, …, 500 ms make 11.
		assertEquals("a frame every 50 ms", 11, host.posted - posted);
		List<Name> flakes = host.flakes();
		assertEquals("a new flake every tenth frame", 2, flakes.size());
		Name first = flakes.get(0);
		Bitmap bitmap = first.getBitmap();
		// Spawned at -height and moved 3 px in each of 11 frames: 33 - height.
		assertEquals(33 - bitmap.getHeight(), first.getY(), 0);
		assertEquals(centre(bitmap), host.screen.getPixel((int) first.getX() + bitmap.getWidth() / 2,
				(int) first.getY() + bitmap.getHeight() / 2));
		assertEquals(BACKGROUND1, host.screen.getPixel(0, 399));
		assertEquals(BACKGROUND1, host.screen.getPixel(399, 399));

		// Replacing the surface must keep the same list object and go on drawing into it.
		host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
		host.engine.onSurfaceCreated(host.engine.getSurfaceHolder());
		host.run(500);
		assertEquals("a new surface goes on with the same flakes", 3, flakes.size());
		assertEquals(centre(bitmap), host.screen.getPixel((int) first.getX() + bitmap.getWidth() / 2,
				(int) first.getY() + bitmap.getHeight() / 2));
	}

	@Test
	public void onlyTheFirstNameNumberFlakesMoveAndTheListStopsAt101() {
		set("Name_number", "20");
		set("Name_falling_speed", "10");
		Host host = new Host(300, 400);
		host.run(3000);

		List<Name> flakes = host.flakes();
		assertEquals(31, flakes.size());
		Name last = flakes.get(19);
		// Flake 19 appears at frame 190 of 301 (frames 0–300) and moves for 111 frames, 3 px each.
		assertEquals(3 * 111 - last.getBitmap().getHeight(), last.getY(), 0);
		// The 11 flakes past the first 20 exist but never move from their spawn height.
		for (Name still : flakes.subList(20, 31)) {
			assertEquals(-still.getBitmap().getHeight(), still.getY(), 0);
		}
		set("Name_number", "100");
		host.run(100);
		// Raising the number lets flake 20 move: 10 frames of 3 px in 100 ms.
		assertEquals(30 - flakes.get(20).getBitmap().getHeight(), flakes.get(20).getY(), 0);
		host.run(10000);
		assertEquals(101, flakes.size());
	}

	@Test
	public void directionTurnsWhileRunningAndFlakesWrapAtTheOtherEdge() {
		set("Name_falling_speed", "10");
		Host host = new Host(400, 300);
		host.run(100);
		Name first = host.flakes().get(0);
		int height = first.getBitmap().getHeight();
		// 11 frames downward: 33 px below -height.
		assertEquals(33 - height, first.getY(), 0);

		set("Name_moving_direction", "1");
		host.run(110);
		// 11 frames upward undo the 33 px.
		assertEquals(-height, first.getY(), 0);
		host.run(10);
		// One more upward step passes -height, so the flake reappears at y = hCanvas, which is 400
		// here although the surface is 300 tall.
		assertEquals("left at the top, back at the bottom", 400, first.getY(), 0);

		set("Name_moving_direction", "0");
		host.run(10);
		// From 400, one step down gives 403, which is past 400, so it re-enters at the top.
		assertEquals("left at the bottom, back at the top", -height, first.getY(), 0);
	}

	@Test
	public void aTouchWithin80PxPushesAFlakeAwayUntilItHasLeft() {
		set("Name_falling_speed", "10");
		Host host = new Host(400, 400);
		host.run(200);
		Name first = host.flakes().get(0);
		float x = first.getX() + first.getBitmap().getWidth() / 2.0F;
		float y = first.getY() + first.getBitmap().getHeight() / 2.0F;

		// 81 px below the centre is just outside the 80-px reach.
		host.touch(x, y + 81);
		host.run(10);
		assertFalse(first.isTouched());
		assertEquals(y + 3, first.getY() + first.getBitmap().getHeight() / 2.0F, 0);

		// The touch is 50 px to the side, on the canvas-centre side, at the height the centre will
		// have after the next fall. That makes dy zero and pushes the flake straight towards the
		// nearer edge.
		float touchX = x < 200 ? x + 50 : x - 50;
		host.touch(touchX, y + 3);
		assertTrue(first.isTouched());
		host.run(10);
		float cx = first.getX() + first.getBitmap().getWidth() / 2.0F;
		// One 10-px push along dx takes the distance from 50 to 60.
		assertEquals("moved 10 px away", 60, Math.abs(cx - touchX), 0.01);
		assertEquals(y + 3, first.getY() + first.getBitmap().getHeight() / 2.0F, 0.01);

		// 50 frames of 10 px cover 500 px, more than enough to leave a 400-wide canvas.
		host.run(500);
		assertFalse("back in as a falling flake", first.isTouched());
	}

	private static void assertAllFlakes(Host host, int colour) {
		for (Name flake : host.flakes()) {
			assertEquals(colour, centre(flake.getBitmap()));
		}
	}

	@Test
	public void colourSetPicksTheBitmapsAndClearsTheFlakes() {
		set("Name_falling_speed", "10");
		Host host = new Host(400, 400);
		host.run(200);
		assertEquals(3, host.flakes().size());

		set("Name_color", "2");
		// Changing the colour set empties the list at once, before any frame runs.
		assertEquals(0, host.flakes().size());
		host.run(4000);
		assertAllFlakes(host, RED);
		// The old engine is destroyed so that only the new host runs frames.
		host.engine.onDestroy();

		set("Name_color", "3");
		host = new Host(400, 400);
		host.run(4000);
		assertAllFlakes(host, BLUE);
	}

	@Test
	public void aListBackgroundReplacesTheGalleryOneScaledAndStretched() {
		Host host = new Host(300, 400);
		// The gallery source is set first, so the list choice must override it.
		NameFloatingService.backgroundSource = 1;
		set("background", "2");
		// The list background is scaled to the 400-px surface height.
		assertEquals(400, NameFloatingService.backfile.getHeight());
		host.run(20);
		// Both bottom corners match, so the image is stretched across the full 300-px width.
		assertEquals(BACKGROUND3, host.screen.getPixel(0, 399));
		assertEquals(BACKGROUND3, host.screen.getPixel(299, 399));
	}
}
