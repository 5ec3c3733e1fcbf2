/*
 * Runs the app once as a program rather than as a check. It starts the test server, launches the
 * launcher activity and builds each activity started until two seconds pass with none new. It then
 * prints the front activity, its texts and any open dialog, and draws its window to a PNG.
 */
package com.ixvonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher activity with Robolectric as the
 * phone, then prints the screen it reached and saves it as target/screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.launch();
		// Build each activity the app starts, until it has started none for two seconds.
		long quietUntil = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < quietUntil) {
			// The condition is already true, so this only lets the host handle pending work
			// without blocking.
			host.runUntil(() -> true);
			if (shadowOf(host.app()).peekNextStartedActivity() != null) {
				// Each new start is built and the quiet period starts over.
				host.next();
				quietUntil = System.currentTimeMillis() + 2000;
			}
			// The pause gives background threads time between polls.
			Thread.sleep(50);
		}
		Activity front = host.front();
		View screen = front.getWindow().getDecorView();
		System.out.println("Activity in front: " + front.getClass().getName());
		System.out.println("Texts on its screen: " + AppHost.texts(screen));
		if (AppHost.dialog() != null) System.out.println("Dialog: " + AppHost.dialogText());

		// Under the native graphics mode, drawing into this bitmap produces real pixels; its size
		// is the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
