package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.MainActivity;

import backend.TestBackend;

/**
 * The start command's host: Robolectric stands in for the device. Starts the launcher against the backend stand-in
 * (started by TestBackend on 127.0.0.1), prints the visible texts of the first screen and writes target/start.png; then
 * leaves the guide by its last page and does the same for the home (target/home.png).
 */
@RunWith(TestBackend.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + TestBackend.SERVER.baseUrl());
		Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		if (next != null) { // first run: the guide
			first = show("start", Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get());
			((ViewPager) first.findViewById(R.id.viewpager)).setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment last = ((FragmentActivity) first).getSupportFragmentManager().getFragments().get(2);
			last.getView().findViewById(R.id.start).performClick();
			next = shadowOf(first).getNextStartedActivity();
			show("home", Robolectric.buildActivity(MainActivity.class, next).setup().get());
		} else {
			show("start", first);
		}
	}

	private static Activity show(String name, Activity a) throws Exception {
		for (int i = 0; i < 100; i++) { // let the backend's replies and the images arrive
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		View decor = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		System.out.println(a.getClass().getSimpleName() + ": " + texts);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/" + name + ".png");
		return a;
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
