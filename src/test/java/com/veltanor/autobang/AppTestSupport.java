/*
 * Collects helpers the screen tests share. startServer points plain http at a local BackendServer
 * through JVM-wide proxy properties, and waitUntil pumps the main looper until a condition holds.
 * The remaining helpers read toasts, build request maps and find the topmost window. The proxy
 * setting lasts for the whole JVM, so each test's server takes over the port from the previous
 * one.
 */
package com.veltanor.autobang;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the screen tests: the backend stand-in behind the JVM's proxy, waiting, toasts. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the backend stand-in on a free port and sends the app's http requests to it. */
	public static BackendServer startServer() throws IOException {
		BackendServer server = BackendServer.start(0);
		// http.proxyHost and http.proxyPort affect only plain http requests, so every http host
		// the app asks for reaches this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on their own threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 15 seconds from now; past it the wait fails.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the results that background threads have posted to the main thread;
			// without it those callbacks would stay queued and the condition would never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A short pause gives the worker threads time before the next check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the app's latest toast (a custom view), or null. */
	public static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
	}

	/** A request map from key, value pairs. */
	public static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are key, value pairs: params("a","1","b","2") gives {a=1, b=2}; a repeated key
		// keeps its last value, and an odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The point at the middle of the map view. */
	public static GeoPoint centre(MapView mv) {
		// Integer halves: a width of 481 gives x 240.
		return mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
	}

	/** The window the screen opened last (a popup or dialog), to find its views in. */
	public static View topWindow(Activity activity) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
				.getViews();
		// The last view added is the top one; with no window open this throws.
		return views.get(views.size() - 1);
	}

	/** Accepts the update prompt after its release is replaced: the download fails, nothing installs. */
	public static void updateFromAReplacedRelease(Activity activity, BackendServer server) {
		waitUntil(() -> topWindow(activity).findViewById(R.id.msg_content) != null);
		server.setLatestVersion(3, "3.0", "新版本");
		topWindow(activity).findViewById(R.id.form_submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		// Peeking leaves the queue as it is; null means no install screen was started.
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
