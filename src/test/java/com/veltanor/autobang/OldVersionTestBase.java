/*
 * Sets up tests that start from com.veltanor.autobang.activity.MainActivity. Before each test it
 * fetches the Robolectric application and its default shared preferences, so a subclass can seed
 * values such as the device id before it builds a screen. It also has helpers to wait for a toast,
 * to open the screen an activity just started, and to read a TextView's text.
 */
package com.veltanor.autobang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older version's tests: the backend stand-in (AppTestSupport) and following the screens' own starts. */
abstract class OldVersionTestBase extends BackendTestBase {

	protected Application app;
	protected SharedPreferences sp;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
	}

	static void waitForToast(String text) {
		AppTestSupport.waitUntil(() -> text.equals(AppTestSupport.toastText()));
	}

	/** Opens the screen that the activity started last, with the intent it started it with. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so a later follow on the same activity sees
		// only intents started after this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
