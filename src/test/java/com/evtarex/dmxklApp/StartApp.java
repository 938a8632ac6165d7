/*
 * Runs the game's launcher against a started PlatformServer, idles the main looper until
 * BPLoginDialog shows, prints the dialog's texts and draws its window into
 * target/start-screen.png. Native graphics mode makes the draw produce real pixels. If the window
 * has no size yet, it is first measured within 1280x720 and laid out at the measured size, so the
 * picture and the view agree.
 */
package com.evtarex.dmxklApp;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bp.sdkplatform.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): the game's launcher on a new install, with
 * the server stand-in running; prints what the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		PlatformServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		final Dialog[] login = new Dialog[1];
		// The one-element array lets the lambda keep the dialog it found. The class is matched by
		// simple name, so any other dialog shown first keeps the wait going.
		idleUntil(() -> (login[0] = latestDialog()) != null && login[0].isShowing()
				&& login[0].getClass().getSimpleName().equals("BPLoginDialog"));
		View decor = login[0].getWindow().getDecorView();
		System.out.println("== screen ==\n" + TestSupport.texts(decor) + "============");
		// 1280x720 is only the upper bound for measuring when the decor view has not been laid
		// out; a laid-out view keeps its own size.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 1280;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 720;
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			// The assignments inside the call take the measured size, so a dialog that measures
			// 900x500 gets a 900x500 bitmap rather than a 1280x720 one.
			decor.layout(0, 0, w = decor.getMeasuredWidth(), h = decor.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		// The directory is created so the write also works when target does not exist yet.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen picture: " + png.getAbsolutePath());
	}
}
