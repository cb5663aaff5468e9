/*
 * Start harness (a stand-in for a device): runs the app under Robolectric from the launcher
 * activity that the manifest names, with stubs/server behind the JVM's proxy, and follows the
 * app's own start-up (welcome screen, the help guide on a first run, then the main screen),
 * printing each screen reached with its visible texts. Run with `mvn -B -q test -Pstart`.
 */
package com.veltanor.autobang.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanor.autobang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		BackendServer server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int screens = 0; intent != null && screens < 3; screens++) {
				Activity activity = open(intent);
				intent = waitForNext(activity);
				if (intent == null && activity.findViewById(R.id.goto_next) != null) {
					// the help guide: page to its last page and press its button
					ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					activity.findViewById(R.id.goto_next).performClick();
					intent = waitForNext(activity);
				}
			}
		} finally {
			server.stop();
		}
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the screen starts another one, or 5 s pass; prints the screen. */
	private Intent waitForNext(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(50);
		}
		print(activity);
		return next;
	}

	private void print(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("   ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
