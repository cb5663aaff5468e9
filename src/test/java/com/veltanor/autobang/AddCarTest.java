/*
 * Exercises CarInfoAddActivity from MainActivity's add-car panel. Picking a city sets the plate
 * prefix and decides which number field shows. Each bad field is refused with one toast and the
 * form stays open. A valid submit finishes the form and sends MainActivity an ACTION_ADDCAR intent
 * that makes it reload the car. With the server stopped, a second form still lists cities, and the
 * static helpers are package-visible so other tests can reuse them.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.autobang.activity.CarInfoAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add a car from the main screen's "add a car" panel. */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest extends BackendTestBase {

	@Test
	public void citiesFromServerThenLocalTableValidationAndSubmit() {
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		// Tapping the panel starts the add form; its intent is kept so the second form can be
		// opened from it too.
		main.findViewById(R.id.main_local_no).performClick();
		Intent toAdd = shadowOf(main).getNextStartedActivity();
		CarInfoAddActivity add = openForm(CarInfoAddActivity.class, toAdd);

		pick(add, R.id.car_city, "北京");// type 1: engine number only
		assertEquals("京", ((TextView) add.findViewById(R.id.car_hpsf)).getText().toString());
		assertEquals(View.VISIBLE, add.findViewById(R.id.car_panel_fadongji).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.car_panel_chejiahao).getVisibility());
		pick(add, R.id.car_chexing, "小型车");
		type(add, R.id.car_lianxiren, "张三");
		// The messages show the validation order: the plate is checked first, then the engine
		// number, then the phone; five plate characters fail and six pass.
		submitSays(add, "请正确输入车牌号信息");
		type(add, R.id.car_chepai, "a1234");
		submitSays(add, "请正确输入车牌号信息");
		type(add, R.id.car_chepai, "a12345");
		submitSays(add, "请输入发动机号信息");
		type(add, R.id.car_fadongji, "E0001");
		// Seven digits are refused; the eleven-digit number below passes.
		type(add, R.id.car_lianxidianhua, "1390000");
		submitSays(add, "请正确输入手机号码信息");
		type(add, R.id.car_lianxidianhua, "13900000005");
		add.findViewById(R.id.form_submit).performClick();
		waitUntil(add::isFinishing);

		// the main screen reloads with the new car from the server
		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(MainActivity.ACTION_ADDCAR, back.getAction());
		// newIntent delivers the returned intent to the existing MainActivity instead of building
		// a new one.
		mainCtl.newIntent(back);
		waitUntil(() -> main.findViewById(R.id.main_local_yes).getVisibility() == View.VISIBLE);
		// The plate was typed in lower case and shows in upper case.
		assertEquals("A12345", ((TextView) main.findViewById(R.id.main_no)).getText().toString());

		// the second form reads the cities from the local table: the server is gone
		server.stop();
		CarInfoAddActivity add2 = openForm(CarInfoAddActivity.class, toAdd);
		pick(add2, R.id.car_city, "广州");// type 2: frame number only
		assertEquals(View.GONE, add2.findViewById(R.id.car_panel_fadongji).getVisibility());
		assertEquals(View.VISIBLE, add2.findViewById(R.id.car_panel_chejiahao).getVisibility());
	}

	/** Opens a car form and waits for its city list to load (its wait dialog closes). */
	static <T extends Activity> T openForm(Class<T> form, Intent intent) {
		T activity = Robolectric.buildActivity(form, intent).setup().get();
		// The dialog is taken right after setup, so the form must show its wait dialog while
		// loading; if it shows none, the next wait fails on null.
		Dialog wait = ShadowDialog.getLatestDialog();
		waitUntil(() -> !wait.isShowing());
		return activity;
	}

	/** Taps a picker field and chooses the item from its list dialog. */
	static void pick(Activity activity, int field, String item) {
		activity.findViewById(field).performClick();
		// Items are compared with string equality, so the list must hold the exact text; the click
		// passes position i and id i without a view.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listview_checkitem);
		for (int i = 0; i < lv.getCount(); i++) {
			if (item.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(null, i, i);
				assertEquals(item, ((TextView) activity.findViewById(field)).getText().toString());
				return;
			}
		}
		throw new AssertionError(item + " not in the list");
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void submitSays(Activity form, String message) {
		// Counting toasts proves the tap raised exactly one new toast, which an old toast with the
		// same text could not fake.
		int shown = ShadowToast.shownToastCount();
		form.findViewById(R.id.form_submit).performClick();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(message, toastText());
		// A refused submit must leave the form open.
		assertFalse(form.isFinishing());
	}
}
