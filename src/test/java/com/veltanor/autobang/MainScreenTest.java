/*
 * Covers the newer main screen in three situations. In the first, a stored user's car, violation
 * and order are set up through RequestUtil against the test server before the screen starts. In
 * the second there is no stored user at all, and in the third the server offers an update. The
 * screen takes the phone from the "user" preferences, so whether sp_phone is written before the
 * activity is built decides which panel shows. The menu entries and the add-car panel are checked
 * only through the intents they start.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltanor.autobang.activity.AboutActivity;
import com.veltanor.autobang.activity.AppSetActivity;
import com.veltanor.autobang.activity.CarInfoAddActivity;
import com.veltanor.autobang.activity.MyCarsActivity;
import com.veltanor.autobang.activity.TongZhiZhongXinActivity;
import com.veltanor.autobang.activity.UserActivity;
import com.veltanor.autobang.condition.MyGestureListener_MAIN;
import com.veltanor.autobang.condition.RequestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The main screen with and without a user, its two pages, its menu and the exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends BackendTestBase {

	private static final String PHONE = "13900000002";

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void userWithACarSeesPlateViolationsOrdersAndMenu() {
		server.addUser(PHONE, "pw");
		Map<String, String> car = AppTestSupport.params("phone", PHONE, "uname", "张三", "city", "北京",
				"hpsf", "京", "hphm", "A12345", "hpzl", "02", "sbdm", "123456|");
		// addCar returns the new car's id in obj, and the violation and order calls below need
		// that id.
		String cid = (String) RequestUtil.addCar(RuntimeEnvironment.getApplication(), car).obj;
		// commit writes synchronously, so the activity built afterwards already sees the stored
		// phone.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("sp_phone", PHONE).commit();
		String wid = server.addViolation("京A12345", "2013-05-06 10:00", "北京市朝阳区", "违反规定停放", 0, 200);
		// Submitting a shangmen order for the violation leaves the user one unconfirmed order,
		// which the orders page's "1" depends on.
		RequestUtil.weizhangdanban_submit(RuntimeEnvironment.getApplication(), AppTestSupport.params(
				"phone", PHONE, "cid", cid, "wid", wid, "action", "action_shangmen"));
		// The expected violation count is read from the server through the same request, not
		// written into the test, so the badge is compared with what the server actually returns.
		int violations = RequestUtil.getServerCarWeiZhangInfo(RuntimeEnvironment.getApplication(),
				AppTestSupport.params("phone", PHONE, "cid", cid)).objs.size();
		assertTrue(violations > 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The plate and the violation count arrive from asynchronous loads, so both are waited for
		// in one condition.
		waitUntil(() -> text(main, R.id.main_no).equals("A12345")
				&& text(main, R.id.main_weizhang_count).equals(String.valueOf(violations)));
		assertEquals("京", text(main, R.id.main_no_tou));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_local_yes).getVisibility());

		// a swipe to the left shows the orders page, which loads the counts
		MyGestureListener_MAIN gestures = ReflectionHelpers.getField(main, "mGes");
		gestures.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 100, 0), -1000, 0);
		assertEquals("滑动屏幕进入首页", text(main, R.id.main_pageinfo));
		waitUntil(() -> main.findViewById(R.id.main_dingdan_loading).getVisibility() == View.GONE);
		assertEquals("1", text(main, R.id.main_dingdan_notconfirm));
		main.findViewById(R.id.main_back).performClick();
		assertEquals("滑动屏幕进入我的订单", text(main, R.id.main_pageinfo));

		Class<?>[] screens = { MyCarsActivity.class, TongZhiZhongXinActivity.class,
				AppSetActivity.class, UserActivity.class, AboutActivity.class };
		int[] items = { R.id.main_pop_genghuancheliang, R.id.main_pop_tongzhizhongxin,
				R.id.main_pop_yingyongshezhi, R.id.main_pop_wodezhanghu, R.id.main_pop_guanyuwomen };
		// Each pass opens the menu again and takes exactly one started intent, so every menu entry
		// is matched with its own screen in the parallel arrays.
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.main_set).performClick();
			AppTestSupport.topWindow(main).findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withoutAUserTheAddCarPanelShowsAndBackAsksToExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View addCar = main.findViewById(R.id.main_local_no);
		assertEquals(View.VISIBLE, addCar.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_local_yes).getVisibility());
		addCar.performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(CarInfoAddActivity.class.getName(), add.getComponent().getClassName());
		// Besides its target, the add-car intent has to carry the action "car_type_server".
		assertEquals("car_type_server", add.getAction());

		// A true return means the back key was consumed. The activity only finishes once the
		// prompt's submit button is clicked.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		View prompt = AppTestSupport.topWindow(main);
		assertEquals("是否退出应用?", ((TextView) prompt.findViewById(R.id.msg_content)).getText());
		prompt.findViewById(R.id.form_submit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedUpdateDownloadClosesItsProgressAndInstallsNothing() {
		server.setLatestVersion(2, "2.0", "新版本");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shared helper carries out the update checks, given this activity and the server that
		// offers version 2.
		AppTestSupport.updateFromAReplacedRelease(main, server);
	}
}
