/*
 * Draws the activity's decor view into an ARGB bitmap and writes it as a PNG to a Screenshots
 * folder under the public Pictures directory, then shows a toast with the path. Any failure is
 * only logged through Log.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏并保存为 PNG
 */
public class ScreenShotTools {

	public static void takeScreenShot(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			// createBitmap throws for a zero width or height, as before layout; the catch below
			// handles that.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
			// The mkdirs result is ignored. If the folder is missing, FileOutputStream throws and
			// the catch logs it.
			dir.mkdirs();
			// A millisecond timestamp in the name keeps each shot distinct.
			File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
			Toast.makeText(activity, "截图已保存: " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("ScreenShotTools", "takeScreenShot failed: " + e);
		}
	}
}
