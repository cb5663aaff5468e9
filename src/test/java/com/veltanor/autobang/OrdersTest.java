/*
 * Checks the orders path of com.veltanor.autobang.MainActivity, which is not imported and so
 * resolves to this package. The test creates a user, a car, a violation order and an
 * annual-inspection order directly through RequestUtil, and marks the user logged in through the
 * "user" preferences. It then opens the orders page, the order list, each order's detail, and
 * finally pays the violation order by home visit. next() waits for and consumes the intent an
 * activity starts, and detail() taps a row and builds the detail screen from it.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.params;
import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.autobang.activity.DingDanListActivity;
import com.veltanor.autobang.activity.DingDanSimpleInfoActivity;
import com.veltanor.autobang.activity.ShangMenActivity;
import com.veltanor.autobang.condition.RequestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The orders list, an order's detail by its kind, and paying an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends BackendTestBase {

	/**
	 * The seeded user, its orders and the logged-in preference must all use this one number, or
	 * the orders page would list nothing.
	 */
	private static final String PHONE = "13900000013";

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		ShadowActivity shadow = shadowOf(a);
		// The start can happen after the tap returns, so the test polls with peek, which leaves
		// the intent queued, and then consumes it with getNextStartedActivity.
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/** Taps an order of the list and opens its detail screen. */
	private static DingDanSimpleInfoActivity detail(DingDanListActivity list, int position) {
		((ListView) list.findViewById(R.id.dingdan_listview)).performItemClick(null, position, 0);
		return Robolectric.buildActivity(DingDanSimpleInfoActivity.class, next(list)).setup().get();
	}

	@Test
	public void ordersListDetailsByKindAndPaymentOfAnUnpaidOrder() {
		Context app = RuntimeEnvironment.getApplication();
		server.addUser(PHONE, "pw");
		// addCar returns the new car id in obj, and the violation order below needs it as cid.
		String cid = (String) RequestUtil.addCar(app, params("phone", PHONE, "uname", "张三", "city", "北京",
				"hpsf", "京", "hphm", "N54321", "hpzl", "02", "sbdm", "E123456|")).obj;
		String wid = server.addViolation("京N54321", "2013-01-02 08:00", "北京市西城区", "违反规定停放", 0, 200);
		// The pay number returned in obj is matched later on the detail screen and in the server's
		// order status.
		String payno = (String) RequestUtil.weizhangdanban_submit(app, params("phone", PHONE, "cid", cid,
				"wid", wid, "action", "action_shangmen")).obj;
		RequestUtil.nianjian_submit(app, params("phone", PHONE, "njdate", "2013-03-01", "uname", "张三",
				"clxh", "雅阁 2.0L", "addr", "北京市西城区二龙路1号"));
		// Writing sp_phone and sp_islogin directly puts the test in a logged-in state for PHONE
		// without going through a login screen.
		app.getSharedPreferences("user", 0).edit().putString("sp_phone", PHONE)
				.putBoolean("sp_islogin", true).commit();

		// the main screen's orders page, then its order list
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Delivering an ACTION_DINGDAN intent to the running screen switches it to the orders
		// page, whose loading view turns GONE once the orders are in.
		controller.newIntent(new Intent(main, MainActivity.class).setAction(MainActivity.ACTION_DINGDAN));
		waitUntil(() -> main.findViewById(R.id.main_dingdan_loading).getVisibility() == View.GONE);
		main.findViewById(R.id.main_dingdaninfo).performClick();
		DingDanListActivity list = Robolectric.buildActivity(DingDanListActivity.class, next(main))
				.setup().get();
		ListView orders = list.findViewById(R.id.dingdan_listview);
		// There are two orders, and the annual-inspection one, submitted last, is listed first.
		assertEquals(2, orders.getAdapter().getCount());
		View newest = orders.getAdapter().getView(0, null, orders);
		assertEquals("年检代办", text(newest, R.id.adapter_dingdan_leixing));
		assertEquals("￥ 150.00", text(newest, R.id.adapter_dingdan_feiyong));

		// another kind lists its rows
		DingDanSimpleInfoActivity nianjian = detail(list, 0);
		ListView rows = nianjian.findViewById(R.id.dingdan_listview2);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, nianjian.findViewById(R.id.dingdan_listview).getVisibility());
		// Row 1 of this kind's name/value list is the vehicle-model row, filled from the clxh
		// submitted above.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("车辆型号", text(row, R.id.dingdan_simp_name));
		assertEquals("雅阁 2.0L", text(row, R.id.dingdan_simp_value));

		// the violation order lists its violations and, unpaid, offers payment
		DingDanSimpleInfoActivity weizhang = detail(list, 1);
		assertEquals(payno, text(weizhang.getWindow().getDecorView(), R.id.dingdan_simp_payno));
		ListView wz = weizhang.findViewById(R.id.dingdan_listview);
		assertEquals(1, wz.getAdapter().getCount());
		assertEquals("违反规定停放", text(wz.getAdapter().getView(0, null, wz), R.id.adapter_weizhang_xingwei));
		assertEquals(View.VISIBLE, weizhang.findViewById(R.id.public_bottom_panel).getVisibility());

		weizhang.findViewById(R.id.form_submit).performClick();
		// topWindow gives the newest window over the screen, here the payment-choice popup, whose
		// zhifu_shangmen button starts ShangMenActivity.
		AppTestSupport.topWindow(weizhang).findViewById(R.id.zhifu_shangmen).performClick();
		Intent visit = next(weizhang);
		ShangMenActivity shangmen = Robolectric.buildActivity(ShangMenActivity.class, visit).setup().get();
		((EditText) shangmen.findViewById(R.id.shangmen_lianxiren)).setText("张三");
		((EditText) shangmen.findViewById(R.id.shangmen_addr)).setText("北京市西城区二龙路1号");
		shangmen.findViewById(R.id.form_submit).performClick();
		// The first submit opens a confirm popup, and that popup's own form_submit sends the visit
		// request.
		AppTestSupport.topWindow(shangmen).findViewById(R.id.form_submit).performClick();
		waitUntil(shangmen::isFinishing);
		// The server marks the order with this status once the visit request is accepted.
		assertEquals("待上门", server.orderStatus(payno));

		// Robolectric does not route a finished activity's result back to its caller. The test
		// therefore feeds ShangMenActivity's result code and data to the violation detail by hand,
		// using the same intent, and the detail then toasts and finishes.
		shadowOf(weizhang).receiveResult(visit, shadowOf(shangmen).getResultCode(),
				shadowOf(shangmen).getResultIntent());
		assertEquals("支付完成!", toastText());
		assertTrue(weizhang.isFinishing());
	}
}
