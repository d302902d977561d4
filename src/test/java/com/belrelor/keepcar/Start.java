package com.belrelor.keepcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would on this host: Robolectric builds KeepCarApplication and the
 * launcher activity named by the manifest, then this prints the texts the screen shows and writes
 * a PNG of it to target/start.png. A later run is the default; -Dkeepcar.firstRun=true shows the
 * first run's welcome pager. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Unless -Dkeepcar.firstRun=true is given, the later-run flag is written before the
		// activity is built, so the launcher skips the welcome pager.
		if (!Boolean.getBoolean("keepcar.firstRun")) {
			// commit() writes the value synchronously, so it is stored before the activity reads
			// it.
			context.getSharedPreferences("KeepCar", Context.MODE_PRIVATE).edit().putBoolean("isfirstrun", false).commit();
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The first launcher activity of this package. If the manifest declares none, get(0)
		// throws.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
		// Real time: default 3000 ms, or -Dkeepcar.wait. Every 50 ms the main looper is drained,
		// so work posted from background threads is handled within that window.
		long end = System.currentTimeMillis() + Long.getLong("keepcar.wait", 3000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activityClass.getSimpleName() + ":");
		printTexts(screen);
		// The decor view must have been laid out with a nonzero size, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target/ does not exist, the
		// FileOutputStream constructor throws.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("PNG of the screen: " + png.getAbsolutePath());
	}

	/**
	 * Prints depth first in child order. A view that is not VISIBLE is skipped with all its
	 * children, and so are empty texts. Buttons and edit fields print too, since they are
	 * TextViews.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
