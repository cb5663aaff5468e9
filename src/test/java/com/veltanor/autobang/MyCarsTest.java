/*
 * Seeds a logged-in user with three cars on the test server before each test. The test then
 * reaches the car list from the main screen's menu, makes another car the default, adds a fourth
 * car through the add form, hits the four-car limit and deletes a car in edit mode. The form
 * helpers come from AddCarTest. Rows are read as the list's child views, so several waits check
 * getChildCount as well as getCount to be sure the rows are laid out, not just that the adapter is
 * filled.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AddCarTest.openForm;
import static com.veltanor.autobang.AddCarTest.pick;
import static com.veltanor.autobang.AddCarTest.type;
import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.autobang.activity.CarInfoAddActivity2;
import com.veltanor.autobang.activity.MyCarsActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.CarInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** My cars: list, make a car the default, add (reloads), at most 4, delete in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsTest extends BackendTestBase {

	private static final String PHONE = "13900000006";
	private Context app;

	/**
	 * Runs before each test, so every test starts with the same user, the login flag set and three
	 * cars on the server.
	 */
	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		server.addUser(PHONE, "pw6666");
		app.getSharedPreferences("user", 0).edit().putString("sp_phone", PHONE).putBoolean("sp_islogin", true)
				.commit();
		for (String plate : new String[] { "A11111", "A22222", "A33333" }) {
			Map<String, String> car = RequestUtil.getParams();
			car.put("phone", PHONE);
			car.put("uname", "李四");
			car.put("city", "北京");
			car.put("hpsf", "京");
			car.put("hphm", plate);
			car.put("hpzl", "小型车");
			// Each car gets its own sbdm, built from its plate and ending in "|".
			car.put("sbdm", "E" + plate + "|");
			// Checks every addCar answer, so a refused car stops the setup here rather than
			// surfacing later as a wrong list count.
			assertEquals(RequestUtil.MSG_SUCC, RequestUtil.addCar(app, car).state);
		}
	}

	@Test
	public void listSelectAddLimitAndDelete() {
		// reached from the main screen's menu, once the main screen has loaded the cars
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the first plate and then for the loading dialog to close keeps the menu
		// click from racing the main screen's own load.
		waitUntil(() -> "A11111".equals(text(main.getWindow().getDecorView(), R.id.main_no)));
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		main.findViewById(R.id.main_set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.main_pop_genghuancheliang).performClick();
		MyCarsActivity my = Robolectric.buildActivity(MyCarsActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView lv = my.findViewById(R.id.mycar_listview);
		// row() reads child views, so the three rows must be laid out as children, not just
		// counted by the adapter.
		waitUntil(() -> lv.getCount() == 3 && lv.getChildCount() == 3);
		assertEquals("京A11111", text(row(lv, 0), R.id.mycar_adapter_chepai));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.mycar_adapter_ischecked).getVisibility());

		// tap the second car: it becomes the default, here and on the server
		lv.performItemClick(null, 1, 1);
		waitUntil(() -> "车辆变更成功!".equals(toastText()));
		assertEquals(1, my.getSharedPreferences("user", 0).getInt("sp_selectcarindex", -1));

		my.findViewById(R.id.mycar_addcar).performClick();
		Intent toAdd = shadowOf(my).getNextStartedActivity();
		assertEquals(CarInfoAddActivity2.class.getName(), toAdd.getComponent().getClassName());
		CarInfoAddActivity2 add = openForm(CarInfoAddActivity2.class, toAdd);
		pick(add, R.id.car_city, "北京");
		pick(add, R.id.car_chexing, "大型车");
		type(add, R.id.car_chepai, "A44444");
		type(add, R.id.car_fadongji, "E44444");
		type(add, R.id.car_lianxiren, "李四");
		// The contact phone field is filled in advance from the stored phone, so the form takes no
		// typed phone.
		assertEquals(PHONE, text(add.getWindow().getDecorView(), R.id.car_lianxidianhua));
		add.findViewById(R.id.form_submit).performClick();
		waitUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Hands RESULT_OK back with no data, which is enough for the list to reload from the
		// server.
		shadowOf(my).receiveResult(toAdd, Activity.RESULT_OK, null);
		waitUntil(() -> lv.getCount() == 4 && lv.getChildCount() == 4);
		assertEquals("京A44444", text(row(lv, 3), R.id.mycar_adapter_chepai));
		// the reloaded list marks the car the server recorded as the default
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.mycar_adapter_ischecked).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.mycar_adapter_ischecked).getVisibility());

		// a fifth car is refused
		my.findViewById(R.id.mycar_addcar).performClick();
		assertEquals("每位用户最大支持4辆车!", toastText());
		// The refusal starts no add form, so no intent is waiting.
		assertNull(shadowOf(my).getNextStartedActivity());

		// edit mode: delete the first car through its row's button
		my.findViewById(R.id.form_edit).performClick();
		// The delete buttons appear only once edit mode has redrawn the rows, so the test waits
		// for the first row's button.
		waitUntil(() -> row(lv, 0).findViewById(R.id.mycar_adapter_del).getVisibility() == View.VISIBLE);
		row(lv, 0).findViewById(R.id.mycar_adapter_del).performClick();
		waitUntil(() -> lv.getCount() == 3);
		assertEquals("车辆删除成功!", toastText());
		Map<String, String> q = RequestUtil.getParams();
		q.put("phone", PHONE);
		@SuppressWarnings("unchecked")
		List<CarInfo> left = (List<CarInfo>) RequestUtil.getMyCars(app, q).objs;
		assertEquals(3, left.size());
		// The server's first remaining car is A22222, which shows that the deleted row was A11111.
		assertEquals("A22222", left.get(0).getHphm());
	}

	/**
	 * getChildAt indexes only the rows on screen, so the adapter position is shifted by the first
	 * visible position; position 3 with row 0 at the top is child 3. It gives null for a row that
	 * is scrolled off.
	 */
	private static View row(ListView lv, int position) {
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
