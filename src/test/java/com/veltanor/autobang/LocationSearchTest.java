/*
 * Exercises the pick-up map screen opened with the baoyang type. A tap on the map shows a keyword
 * panel, and a submitted keyword runs the map's place search and recentres the map. Location fixes
 * come through the shadowed LocationManager, and the locate button returns the map to the last
 * fix. No backend base class is involved: the test drives touches, clicks and simulated fixes, and
 * it idles or advances the main looper after each step so that posted and delayed work runs before
 * the assertions.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.centre;
import static com.veltanor.autobang.AppTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.veltanor.autobang.activity.LocationGatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The pick-up map's keyword search and the phone's location. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

	/**
	 * Sends a down event, an optional move and an up event, all sharing one downTime, so the view
	 * sees a single gesture 40 ms long. Equal start and end points make a tap with no move;
	 * different points make a drag. Idling the main looper lets any handlers the gesture posted
	 * run before the caller checks.
	 */
	private static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		if (x1 != x0 || y1 != y0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keywordPanelSearchAndLocationFix() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationGatherActivity.class)
				.putExtra("type", LocationGatherActivity.type_baoyang);
		LocationGatherActivity map = Robolectric.buildActivity(LocationGatherActivity.class, intent).setup().get();
		MapView mv = (MapView) map.findViewById(R.id.myMapView1);
		View panel = map.findViewById(R.id.map_search_panel);
		TextView keyword = (TextView) map.findViewById(R.id.map_search_keyword);

		// a tap on the map shows the keyword panel; an empty keyword is refused
		assertEquals(View.GONE, panel.getVisibility());
		touch(mv, 100, 100, 100, 100);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// A keyword of only spaces gets the same refusal as an empty one.
		keyword.setText("  ");
		map.findViewById(R.id.map_search_submit).performClick();
		assertEquals("请输入地理位置关键字!", toastText());
		// the keyword goes to the map's POI search: the map centres on the place found, at zoom 17
		// (one pixel is 360 / (256 * 2^17) degrees of longitude), and an unknown keyword is refused
		keyword.setText("西湖");
		map.findViewById(R.id.map_search_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tolerance of 20 in E6 units allows for rounding when degrees are converted to
		// microdegrees.
		assertEquals(30246000, centre(mv).getLatitudeE6(), 20);
		assertEquals(120150000, centre(mv).getLongitudeE6(), 20);
		// At zoom 17 a pixel spans 360 / (256 × 131072) degrees of longitude. So 100 pixels east
		// of centre is 36000 / 33554432 ≈ 0.001073°, which is 1073 in E6 units; the check allows
		// ±2.
		GeoPoint east = mv.getProjection().fromPixels(mv.getWidth() / 2 + 100, mv.getHeight() / 2);
		assertEquals(1073, east.getLongitudeE6() - centre(mv).getLongitudeE6(), 2);
		keyword.setText("加油站");
		map.findViewById(R.id.map_search_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有匹配区域", toastText());

		// the locate button does nothing before a fix; the phone's first fix centres the map and,
		// shortly after, looks up the pin
		GeoPoint before = centre(mv);
		// No fix has arrived yet, so the locate button leaves the centre unchanged.
		map.findViewById(R.id.form_dingwei).performClick();
		assertEquals(before.getLatitudeE6(), centre(mv).getLatitudeE6());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to the registered listeners, and the idle that follows
		// lets the map recentre on it.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39915000, centre(mv).getLatitudeE6(), 20);
		assertEquals(116404000, centre(mv).getLongitudeE6(), 20);
		// The pin lookup runs later than the recentring, so the looper is advanced by 600 ms
		// before the address dialog is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Dialog found = ShadowDialog.getLatestDialog();
		// The address line starts with the fix's latitude, so the text begins "北纬39.91" for
		// 39.915.
		assertTrue(((TextView) found.findViewById(R.id.gather_addr)).getText().toString().startsWith("北纬39.91"));
		found.findViewById(R.id.gather_cancle).performClick();

		// a drag pans the map away (and hides the panel); the locate button brings it back to the fix
		touch(mv, 100, 100, 250, 300);
		assertEquals(View.GONE, panel.getVisibility());
		// The 1000 tolerance means the drag has to move the latitude by more than 0.001° for this
		// check to pass.
		assertNotEquals(39915000, centre(mv).getLatitudeE6(), 1000);
		map.findViewById(R.id.form_dingwei).performClick();
		assertEquals(39915000, centre(mv).getLatitudeE6(), 20);
		assertEquals(116404000, centre(mv).getLongitudeE6(), 20);
		shadowOf(Looper.getMainLooper()).idle();
		// Recentring also starts a new lookup, which shows a fresh dialog rather than reopening
		// the one cancelled earlier.
		assertTrue(ShadowDialog.getLatestDialog() != found && ShadowDialog.getLatestDialog().isShowing());
	}
}
