/*
 * Tests for the settings screen, run as a Robolectric activity with ads counted through the
 * StartAppAd log tag. They check each list's summary text, the ad cadence, and the back key. They
 * also follow the gallery flow: a row click starts a pick intent, and a fake media provider
 * answers with a file path. That path must become NameFloatingService.backfile, sampled to the
 * screen, or leave it alone or fall back.
 */
package com.cynovex.coloredflakeslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameSettingsActivityTest {
	/**
	 * List position of the gallery row, after the five list preferences.
	 */
	private static final int GALLERY_ITEM = 5;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private NameSettingsActivity activity;
	// the DATA path the gallery gives for the picked image.
	private String picked;

	@Before
	public void setUp() {
		NameFloatingService.backgroundSource = 0;
		activity = Robolectric.setupActivity(NameSettingsActivity.class);
	}

	private ListPreference list(String key) {
		return (ListPreference) activity.findPreference(key);
	}

	private static long ads() {
		return ShadowLog.getLogsForTag("StartAppAd").size();
	}

	@Test
	public void listsShowPrefixAndLabelOfTheirValue() {
		// Five lists plus the gallery row make six rows.
		assertEquals(GALLERY_ITEM + 1, activity.getListView().getAdapter().getCount());
		assertEquals("Number: Normal", list("Name_number").getSummary());
		assertEquals("Speed: Medium", list("Name_falling_speed").getSummary());
		assertEquals("Direction: Downward", list("Name_moving_direction").getSummary());
		assertEquals("Colour: Random mix", list("Name_color").getSummary());
		assertEquals("Background: Background 1", list("background").getSummary());

		list("Name_color").setValue("4");
		assertEquals("Colour: White", list("Name_color").getSummary());
		list("Name_number").setValue("7");
		// "7" is not among the number entries, so only the prefix remains.
		assertEquals("an unknown value has no label", "Number: ", list("Name_number").getSummary());
	}

	@Test
	public void anAdShowsOnOpenAndAfterEveryFifthChange() {
		// Opening the screen requests the first ad.
		assertEquals(1, ads());
		list("Name_number").setValue("100");
		list("Name_falling_speed").setValue("10");
		list("Name_moving_direction").setValue("1");
		list("Name_color").setValue("3");
		// Four changes request nothing; the fifth below requests the second ad.
		assertEquals(1, ads());
		list("background").setValue("2");
		assertEquals(2, ads());
	}

	/**
	 * Clicks the gallery row, checks it starts an ACTION_PICK on external images, then delivers
	 * the given result to the activity.
	 */
	private void pick(int resultCode, Intent data) {
		activity.getListView().performItemClick(null, GALLERY_ITEM, GALLERY_ITEM);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, resultCode, data);
	}

	@Test
	public void aPickedGalleryImageBecomesTheBackgroundSampledToTheScreen() throws IOException {
		File image = folder.newFile("photo.png");
		picked = image.getPath();
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 700 x 1000 image, larger than the 320 x 470 screen.
			Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers any media query with one row holding picked in the single requested column;
		// picked may be null or name a non-image file.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] { picked });
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});

		pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Bitmap background = NameFloatingService.backfile;
		// Sample size 2 gives 350 x 500, still at least 320 x 470, while 4 would give 175 x 250,
		// so the loop stops at 2.
		assertEquals("the screen is 320x470", 350, background.getWidth());
		assertEquals(500, background.getHeight());
		assertEquals(1, NameFloatingService.backgroundSource);

		// A cancelled pick leaves the background and its source as they were.
		pick(Activity.RESULT_CANCELED, null);
		assertSame(background, NameFloatingService.backfile);
		assertEquals(1, NameFloatingService.backgroundSource);

		picked = null;
		pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		assertSame("an image with no path changes nothing", background, NameFloatingService.backfile);

		// A file that cannot be decoded as an image replaces the background with the bundled one.
		picked = folder.newFile("notes.txt").getPath();
		pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		Bitmap bundled = NameFloatingService.backfile;
		assertEquals("a file that is no image keeps the bundled one", 0xFF7A5C48,
				bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2));
	}

	@Test
	public void theBackKeyClosesTheScreen() {
		// Back must finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
