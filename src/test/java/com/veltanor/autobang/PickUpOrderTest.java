/*
 * Tests the pick-up flow shared by the maintenance and designated-driver orders. pickUpAddress
 * opens LocationGatherActivity from this package's MainActivity, feeds it a GPS fix, and checks
 * that submit is refused before an address is confirmed. It then releases the pin, reads the
 * address and coordinates from the confirm dialog, and returns the order screen's intent carrying
 * them. Each test fills its form from that intent, submits through confirmAndWait, and reads the
 * stored order back with onlyOrder.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltanor.autobang.activity.BaoYangActivity;
import com.veltanor.autobang.activity.CarTypeChangeActivity;
import com.veltanor.autobang.activity.DaiJiaActivity;
import com.veltanor.autobang.activity.DaijiaFuwuBiaozhunActivity;
import com.veltanor.autobang.activity.LocationGatherActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.DingDanInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The pick-up map (pin, address lookup, confirm) → the maintenance / designated driver order. */
@RunWith(RobolectricTestRunner.class)
public class PickUpOrderTest extends BackendTestBase {

	private static final String PHONE = "13900000010";
	// 上海人民广场
	private static final double LAT = 31.230416, LNG = 121.473701;

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the pick-up map from the main screen's button, lets the phone report a fix there, and
	 * releases the pin; returns the started order screen's intent. */
	static Intent pickUpAddress(int mainButton, Class<?> orderScreen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(mainButton).performClick();
		Intent toMap = shadowOf(main).getNextStartedActivity();
		LocationGatherActivity map = Robolectric.buildActivity(LocationGatherActivity.class, toMap).setup().get();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to the location manager's listeners, and idling the main
		// looper runs what they posted, so the map is centred on the fix before the pin is used.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// submitting before any address is confirmed is refused
		map.findViewById(R.id.gather_submit).performClick();
		assertEquals("请先获取位置信息 ！", toastText());
		assertNull(shadowOf(map).getNextStartedActivity());

		// releasing the pin looks its tip up through the map's search
		View pin = map.findViewById(R.id.point);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point (5, 5) in the pin's coordinates form a
		// plain release with no drag.
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idling runs the work that the release posted to the main thread, so the confirm dialog
		// is showing before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		String addr = text(confirm.getWindow().getDecorView(), R.id.gather_addr);
		double lng = Double.parseDouble(text(confirm.getWindow().getDecorView(), R.id.gather_lon));
		double lat = Double.parseDouble(text(confirm.getWindow().getDecorView(), R.id.gather_lat));
		// the pin sits on the middle of the map, which the fix centred: its tip is a few metres south
		assertEquals(LNG, lng, 0.0005);
		// Latitude gets the wider tolerance because the pin's tip lies south of the centre, and
		// lat < LAT checks that direction.
		assertEquals(LAT, lat, 0.001);
		assertTrue(lat < LAT);
		// The address must contain both coordinates printed with six decimals, for example a
		// latitude of 31.230400 as "31.230400". addr is also the assertion message, so a failure
		// prints it.
		assertTrue(addr, addr.contains(String.format("%.6f", lat)) && addr.contains(String.format("%.6f", lng)));

		confirm.findViewById(R.id.gather_confirm).performClick();
		// Confirming shows the address followed by " 附近", and exactly that text leaves as the
		// intent's addr extra.
		assertEquals(addr + " 附近", text(map, R.id.gather_addrinfo));
		map.findViewById(R.id.gather_submit).performClick();
		Intent order = shadowOf(map).getNextStartedActivity();
		assertEquals(orderScreen.getName(), order.getComponent().getClassName());
		assertEquals(addr + " 附近", order.getStringExtra("addr"));
		// lng travels as a string, so it must equal String.valueOf of the parsed double, and any
		// other formatting on either side fails.
		assertEquals(String.valueOf(lng), order.getStringExtra("lng"));
		return order;
	}

	/** Presses the confirm popup's submit and waits for the order-sent popup. */
	private static void confirmAndWait(Activity screen) {
		// Here the top window is the confirm popup opened by the form's submit.
		View pop = AppTestSupport.topWindow(screen);
		assertEquals("确认提交该订单?", text(pop, R.id.msg_content));
		pop.findViewById(R.id.form_submit).performClick();
		String sent = screen.getString(R.string.dingdan_msg1);
		// The popup's text turns to dingdan_msg1 once the order is in. Until then the top window
		// may lack msg_content altogether, hence the null check.
		waitUntil(() -> {
			View top = AppTestSupport.topWindow(screen);
			return top.findViewById(R.id.msg_content) != null && sent.equals(text(top, R.id.msg_content));
		});
	}

	/** The server's detail of the phone's only order. */
	private static String onlyOrder(String type) {
		Context app = RuntimeEnvironment.getApplication();
		ResponseInfo list = RequestUtil.listDingDanInfo(app, AppTestSupport.params("phone", PHONE));
		// Exactly one order proves the form's submission reached the server once.
		assertEquals(1, list.objs.size());
		DingDanInfo o = (DingDanInfo) list.objs.get(0);
		assertEquals(type, o.getType());
		@SuppressWarnings("unchecked")
		Map<String, String> detail = (Map<String, String>) RequestUtil.listDingDanInfo_xiangqing(app,
				AppTestSupport.params("payno", o.getNo())).obj;
		// lists holds the order's name/value rows as a JSON string, which callers search with
		// contains.
		return detail.get("lists");
	}

	@Test
	public void maintenanceOrderFromThePickUpMap() {
		Intent toOrder = pickUpAddress(R.id.main_to_baoyang, BaoYangActivity.class);
		BaoYangActivity form = Robolectric.buildActivity(BaoYangActivity.class, toOrder).setup().get();
		assertEquals("取车地点: " + toOrder.getStringExtra("addr"), text(form, R.id.baoyang_addr));
		((TextView) form.findViewById(R.id.baoyang_lianxiren)).setText("李四");
		((TextView) form.findViewById(R.id.baoyang_lianxidianhua)).setText(PHONE);

		form.findViewById(R.id.form_submit).performClick();
		// Without a model the submit only toasts; the model is set next through
		// CarTypeChangeActivity's result.
		assertEquals("车辆型号不能为空！", toastText());

		form.findViewById(R.id.baoyang_getcartype).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		assertEquals(CarTypeChangeActivity.class.getName(), picker.getComponent().getClassName());
		// This hands the form what CarTypeChangeActivity returns on success: response_code_ok with
		// the chosen model in the info extra.
		shadowOf(form).receiveResult(picker, CarTypeChangeActivity.response_code_ok, new Intent().putExtra("info", "大众 速腾"));
		assertEquals("大众 速腾", text(form, R.id.baoyang_cheliangxinghao));

		form.findViewById(R.id.form_submit).performClick();
		confirmAndWait(form);
		String rows = onlyOrder("保养代理");
		// rows is the assertion message, so a failure prints the stored rows.
		assertTrue(rows, rows.contains(toOrder.getStringExtra("addr")) && rows.contains("大众 速腾")
				&& rows.contains("李四"));
	}

	@Test
	public void designatedDriverOrderFromThePickUpMapAndItsFeeStandard() {
		Intent toOrder = pickUpAddress(R.id.main_to_daijia, DaiJiaActivity.class);
		DaiJiaActivity form = Robolectric.buildActivity(DaiJiaActivity.class, toOrder).setup().get();
		assertEquals("代驾地点: " + toOrder.getStringExtra("addr"), text(form, R.id.daijia_addr));

		form.findViewById(R.id.daijia_fuwufeibiaozhun).performClick();
		Intent fees = shadowOf(form).getNextStartedActivity();
		DaijiaFuwuBiaozhunActivity feePage = Robolectric.buildActivity(DaijiaFuwuBiaozhunActivity.class, fees)
				.setup().get();
		// Back only finishes the fee page, and the order form stays open to be filled below.
		feePage.findViewById(R.id.form_back).performClick();
		assertTrue(feePage.isFinishing());

		((TextView) form.findViewById(R.id.daijia_daijiazhongdian)).setText("虹桥机场");
		((TextView) form.findViewById(R.id.daijia_didianbuchong)).setText("南京东路口");
		((TextView) form.findViewById(R.id.daijia_lianxiren)).setText("王五");
		form.findViewById(R.id.form_submit).performClick();
		// Only the phone is left empty, so this toast shows the other fields already passed
		// validation.
		assertEquals("联系电话不能为空！", toastText());
		((TextView) form.findViewById(R.id.daijia_lianxidianhua)).setText(PHONE);
		form.findViewById(R.id.form_submit).performClick();
		confirmAndWait(form);
		String rows = onlyOrder("代驾服务");
		assertTrue(rows, rows.contains(toOrder.getStringExtra("addr")) && rows.contains("虹桥机场"));
	}
}
