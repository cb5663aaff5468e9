/*
 * Runs the violation-handling flow end to end. The test creates a server account, adds a car
 * through RequestUtil.addCar and seeds three violations on 京N54321, the last of them with 6
 * points. It opens the screen from MainActivity, ticks rows and checks the totals, then submits
 * the ticked rows. Logged out, a submit leads to the account screen. Logged in, it creates an
 * order that the visit form moves from one server status to the next. A second pass pays another
 * row from the balance, first failing with too little money and then succeeding after setBalance.
 * Order numbers travel in the "payno" extra, and server.orderStatus reads the state back.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.Md5;
import com.veltanor.autobang.activity.ShangMenActivity;
import com.veltanor.autobang.activity.UserActivity;
import com.veltanor.autobang.activity.WeiZhangDaiBanActivity;
import com.veltanor.autobang.activity.WeiZhangListActivity;
import com.veltanor.autobang.activity.YuEActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.WeiZhangInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Ticking violations, their list, and the order paid on a visit or from the balance. */
@RunWith(RobolectricTestRunner.class)
public class WeiZhangDaiBanTest extends BackendTestBase {

	/**
	 * The same number serves as the server account, the stored sp_phone and the contact number the
	 * visit form must show.
	 */
	private static final String PHONE = "13900000007";

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The violations screen as the main screen opens it for the selected car. */
	private WeiZhangDaiBanActivity openFromMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A count of "3" matches the three seeded violations. main_local_yes then starts the
		// violations screen, and its Intent is passed on so the screen gets the selected car.
		waitUntil(() -> text(main, R.id.main_weizhang_count).equals("3"));
		main.findViewById(R.id.main_local_yes).performClick();
		return Robolectric.buildActivity(WeiZhangDaiBanActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Submits the ticked rows with one of the payment buttons; returns the screen it leads to. */
	private static Intent submit(WeiZhangDaiBanActivity daiban, int payButton) {
		// daiban_submit opens a payment dialog, read from the top window, before one of its
		// buttons is clicked.
		daiban.findViewById(R.id.daiban_submit).performClick();
		AppTestSupport.topWindow(daiban).findViewById(payButton).performClick();
		ShadowActivity shadow = shadowOf(daiban);
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		// Returns the started Intent and takes it off the queue, so the next submit sees only its
		// own Intent.
		return shadow.getNextStartedActivity();
	}

	@Test
	public void tickedViolationsAreOrderedAndPaidOnAVisitOrFromTheBalance() {
		server.addUser(PHONE, "pw");
		RequestUtil.addCar(RuntimeEnvironment.getApplication(), AppTestSupport.params("phone", PHONE,
				"uname", "张三", "city", "北京", "hpsf", "京", "hphm", "N54321", "hpzl", "02", "sbdm", "E123456|"));
		server.addViolation("京N54321", "2013-01-02 08:00", "北京市西城区", "违反规定停放", 0, 200);
		server.addViolation("京N54321", "2013-01-03 09:00", "北京市东城区", "违反禁止标线指示", 0, 100);
		server.addViolation("京N54321", "2013-01-04 10:00", "北京市朝阳区", "闯红灯", 6, 200);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("sp_phone", PHONE).commit();

		WeiZhangDaiBanActivity daiban = openFromMainScreen();
		assertEquals("京N54321", text(daiban, R.id.daiban_no));
		ListView rows = daiban.findViewById(R.id.daijiao_listview1);
		// Row 2 has 6 points, so ticking it is refused. Row 0 then totals 200 fine plus 20 fee,
		// 220.
		rows.performItemClick(null, 2, 0);
		assertEquals("该违章记录为扣分项,请联系客服!", toastText());
		rows.performItemClick(null, 0, 0);
		assertEquals("200", text(daiban, R.id.main_weizhang_fakuan));
		assertEquals("20", text(daiban, R.id.main_weizhang_daibanfei));
		assertEquals("0", text(daiban, R.id.main_weizhang_koufen));
		assertEquals("220", text(daiban, R.id.main_weizhang_gongji));

		daiban.findViewById(R.id.daiban_weizhanginfo).performClick();
		WeiZhangListActivity list = Robolectric.buildActivity(WeiZhangListActivity.class,
				shadowOf(daiban).getNextStartedActivity()).setup().get();
		assertEquals("京N54321", text(list, R.id.weizhang_carno));
		// The list shows all three violations, including the one that cannot be ticked.
		assertEquals(3, ((ListView) list.findViewById(R.id.weizhang_listview)).getAdapter().getCount());

		// logged out: the account screen
		Intent login = submit(daiban, R.id.zhifu_shangmen);
		assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
		// No order is made while logged out. The submit leads to UserActivity with action_zhifu
		// instead.
		assertEquals("action_zhifu", login.getAction());

		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putBoolean("sp_islogin", true).putString("sp_password", Md5.getMD5("pw")).commit();
		Intent visit = submit(daiban, R.id.zhifu_shangmen);
		String payno = visit.getStringExtra("payno");
		assertEquals("待支付", server.orderStatus(payno));
		// the ordered row is no longer ticked, so another row is totalled alone
		rows.performItemClick(null, 1, 0);
		// 120 is row 1's fine of 100 plus the same 20 fee as row 0.
		assertEquals("120", text(daiban, R.id.main_weizhang_gongji));
		ShangMenActivity shangmen = Robolectric.buildActivity(ShangMenActivity.class, visit).setup().get();
		assertEquals(PHONE, text(shangmen, R.id.shangmen_lianxidianhua));
		((EditText) shangmen.findViewById(R.id.shangmen_lianxiren)).setText("张三");
		((EditText) shangmen.findViewById(R.id.shangmen_addr)).setText("北京市西城区二龙路1号");
		shangmen.findViewById(R.id.form_submit).performClick();
		// The first submit sends the contact name and address, and the second confirms them in a
		// dialog.
		AppTestSupport.topWindow(shangmen).findViewById(R.id.form_submit).performClick();
		waitUntil(() -> "待上门".equals(server.orderStatus(payno)));

		// the next visit to the screen: the second violation, paid from the balance
		daiban = openFromMainScreen();
		rows = daiban.findViewById(R.id.daijiao_listview1);
		rows.performItemClick(null, 0, 0);
		// Row 0 already has an order from the first pass, so it can no longer be ticked.
		assertEquals("该违章记录已下单!", toastText());
		((WeiZhangInfo) rows.getItemAtPosition(1)).setFen(""); // points not given count as none
		rows.performItemClick(null, 1, 0);
		assertEquals("120", text(daiban, R.id.main_weizhang_gongji));
		Intent pay = submit(daiban, R.id.zhifu_yue);
		assertEquals(YuEActivity.class.getName(), pay.getComponent().getClassName());
		String payno2 = pay.getStringExtra("payno");

		YuEActivity poor = Robolectric.buildActivity(YuEActivity.class, pay).setup().get();
		// The amount due is the 120 total. With the balance not yet set, submitting must fail and
		// leave the order unpaid.
		waitUntil(() -> text(poor, R.id.yuezhifu_pay).equals("需付金额: ￥120.00"));
		poor.findViewById(R.id.form_submit).performClick();
		assertTrue(toastText().contains("余额不足"));
		assertEquals("待支付", server.orderStatus(payno2));

		server.setBalance(PHONE, 500);
		// A new YuEActivity from the same Intent reads the balance again, now 500. Paying 120
		// leaves 380.00.
		YuEActivity yue = Robolectric.buildActivity(YuEActivity.class, pay).setup().get();
		waitUntil(() -> text(yue, R.id.yuezhifu_yue).equals("账户余额: ￥500.00"));
		yue.findViewById(R.id.form_submit).performClick();
		waitUntil(() -> "已支付".equals(server.orderStatus(payno2)));
		assertEquals("380.00", server.balance(PHONE));
	}
}
