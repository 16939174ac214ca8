package com.cynovex.coloredflakeslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a phone would: the wallpaper runs for a few seconds and takes one touch, then
 * the settings screen opens. Both screens are written as PNGs under target/.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws IOException {
		Host host = new Host(1080, 1920);
		host.run(8000);
		host.touch(540, 300);
		host.run(300);
		write(host.screen, "wallpaper.png");

		View screen = Robolectric.setupActivity(NameSettingsActivity.class).getWindow().getDecorView();
		Bitmap settings = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(settings));
		write(settings, "settings.png");
	}

	private static void write(Bitmap bitmap, String name) throws IOException {
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}
