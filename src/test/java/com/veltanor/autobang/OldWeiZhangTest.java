/*
 * Drives the violation screen end to end against the backend from BackendTestBase. It seeds a
 * device id and opens WeiZhangActivity from activity.MainActivity's button, then checks the
 * required-field toasts and queries a car. It checks that recycled rows keep their own tick,
 * submits a handling request and inspects what the server received, and finally reopens the
 * screen. The steps share one test because each relies on the car and preferences the step before
 * recorded.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.autobang.activity.MainActivity;
import com.veltanor.autobang.activity.WeiZhangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Violation query and handling request (WeiZhangActivity), from the older home screen. */
@RunWith(RobolectricTestRunner.class)
public class OldWeiZhangTest extends OldVersionTestBase {

	@Test
	public void recordCarListViolationsRequestHandlingAndRefresh() throws Exception {
		sp.edit().putString("deviceid", "dev-weizhang").commit();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_btn_weizhang).performClick();
		WeiZhangActivity w = follow(home, WeiZhangActivity.class);

		// plate and engine number are both required
		w.findViewById(R.id.weizhang_query).performClick();
		assertEquals(" 车牌号码 不能为空!", toastText());
		((TextView) w.findViewById(R.id.weizhang_chepai)).setText("京a12345");
		w.findViewById(R.id.weizhang_query).performClick();
		assertEquals(" 发动机号 不能为空!", toastText());

		// the car is recorded and its violations listed
		((TextView) w.findViewById(R.id.weizhang_fadongjihao)).setText("E2");
		w.findViewById(R.id.weizhang_query).performClick();
		ListView list = w.findViewById(R.id.listview_wzmx);
		// The rows arrive only after the query completes, so the count is polled rather than
		// checked once after the click.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// The plate was typed with a lower-case letter but the title and the stored chepaihao show
		// it upper-cased, so the screen normalises the plate before recording it.
		assertEquals("京A12345", text(w, R.id.weizhang_title));
		assertEquals("京A12345", sp.getString("chepaihao", null));

		// a ticked row's view, reused for another row, shows that row's own tick
		View row = list.getAdapter().getView(0, null, list);
		((CheckBox) row.findViewById(R.id.weizhang_mx_checkbox)).setChecked(true);
		// Passing row as convertView makes the adapter rebind that same view for position 1. An
		// unchecked box proves the tick belongs to position 0, not to the recycled view, and the
		// next assert shows position 0 still has it.
		CheckBox reused = list.getAdapter().getView(1, row, list).findViewById(R.id.weizhang_mx_checkbox);
		assertFalse(reused.isChecked());
		assertTrue(((CheckBox) list.getAdapter().getView(0, row, list)
				.findViewById(R.id.weizhang_mx_checkbox)).isChecked());

		// a handling request with contact and phone reaches the server
		w.findViewById(R.id.weizhang_showdialog).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.weizhang_lianxiren)).setText("李四");
		((TextView) form.findViewById(R.id.weizhang_phone)).setText("13800000002");
		form.findViewById(R.id.weizhang_submit2).performClick();
		waitUntil(() -> w.findViewById(R.id.weizhang_ok).getVisibility() == View.VISIBLE);
		assertEquals("违章处理完成！", toastText());
		// Once the request succeeds, the handled violations are cleared from the list, leaving
		// zero rows.
		assertEquals(0, list.getAdapter().getCount());
		Map<String, String> req = server.handlingRequests().get(0);
		// The request's pid must equal the carid that the query stored in preferences, which ties
		// the handling request to the recorded car.
		assertEquals(sp.getString("carid", null), req.get("pid"));
		assertEquals("李四", req.get("call"));
		assertEquals("13800000002", req.get("tel"));

		// opened again, the screen queries the recorded car at once; refresh queries again
		WeiZhangActivity again = Robolectric.buildActivity(WeiZhangActivity.class).setup().get();
		ListView list2 = again.findViewById(R.id.listview_wzmx);
		waitUntil(() -> list2.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, again.findViewById(R.id.form_refresh).getVisibility());
		// A fourth violation for the same plate means a count of 4 can only come from a fresh
		// query, not from the first result.
		server.addViolation("京A12345", "2013-01-05 10:00", "北京市西城区", "违反禁令标志指示", 0, 100);
		again.findViewById(R.id.form_refresh).performClick();
		waitUntil(() -> list2.getAdapter().getCount() == 4);
	}
}
