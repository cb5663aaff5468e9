/*
 * Checks the annual-inspection and licence-review order forms opened from this package's
 * MainActivity. open() builds the main screen, taps a button, builds the form from the started
 * intent, and keeps the controller in main. confirmAndGoToOrders later hands that controller the
 * orders intent, so open must run first. Each test checks a required-field toast, fills the form,
 * confirms through two popups, then reads the stored order back as name/value rows through
 * theOrder.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.params;
import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.activity.JiaZhaoNianShenActivity;
import com.veltanor.autobang.activity.NianJianActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.DingDanInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Annual inspection and licence review: the order forms opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderFormTest extends BackendTestBase {

	private static final String PHONE = "13900000008";

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Set by open() and used by confirmAndGoToOrders, so it is null until open has run.
	 */
	private ActivityController<MainActivity> main;

	private <T extends Activity> T open(int mainButton, Class<T> form) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(mainButton).performClick();
		// The form is built from the very intent the button started, so it receives whatever
		// extras the main screen put in.
		return Robolectric.buildActivity(form, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	private static void type(Activity form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	/**
	 * Confirms the filled form and, once the order is in, goes on to the orders page: MainActivity is
	 * single task, so Android hands the intent to the running main screen.
	 */
	private void confirmAndGoToOrders(Activity form, int submitButton) throws Exception {
		form.findViewById(submitButton).performClick();
		// The first submit opens a confirm popup, and its form_submit sends the order.
		AppTestSupport.topWindow(form).findViewById(R.id.form_submit).performClick();
		String done = form.getString(R.string.dingdan_msg1);
		// Once the order is in, the top window becomes a message popup showing dingdan_msg1. The
		// null check covers top windows that have no msg_content.
		waitUntil(() -> {
			TextView msg = AppTestSupport.topWindow(form).findViewById(R.id.msg_content);
			return msg != null && done.equals(msg.getText().toString());
		});
		// This popup's button starts MainActivity with ACTION_DINGDAN.
		AppTestSupport.topWindow(form).findViewById(R.id.form_submit).performClick();
		Intent orders = shadowOf(form).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(MainActivity.ACTION_DINGDAN, orders.getAction());
		ActivityInfo info = app.getPackageManager().getActivityInfo(orders.getComponent(), 0);
		// Robolectric records the start without routing it, so the test checks the manifest's
		// singleTask mode and then delivers the intent to the kept controller with newIntent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		ViewFlipper pages = main.get().findViewById(R.id.main_flipper);
		// Page 0 is showing before the intent, and the intent switches the flipper to child 1, the
		// orders page.
		assertEquals(0, pages.getDisplayedChild());
		main.newIntent(orders);
		assertEquals(1, pages.getDisplayedChild());
	}

	/** The rows (name → value) of the phone's only order, which must be of the given kind. */
	private Map<String, String> theOrder(String type) throws Exception {
		ResponseInfo list = RequestUtil.listDingDanInfo(app, params("phone", PHONE));
		assertEquals(1, list.objs.size());
		DingDanInfo order = (DingDanInfo) list.objs.get(0);
		assertEquals(type, order.getType());
		Map<?, ?> detail = (Map<?, ?>) RequestUtil.listDingDanInfo_xiangqing(app,
				params("payno", order.getNo())).obj;
		Map<String, String> rows = new HashMap<String, String>();
		// lists is a JSON array of objects with name and value. A repeated name keeps only its
		// last value in the map.
		for (JSONObject row : JsonUtil.parseJsonArray((String) detail.get("lists"))) {
			rows.put(row.getString("name"), row.getString("value"));
		}
		return rows;
	}

	@Test
	public void annualInspectionOrder() throws Exception {
		NianJianActivity form = open(R.id.main_to_nianjiandaiban, NianJianActivity.class);
		type(form, R.id.nianjian_lianxidianhua, PHONE);
		form.findViewById(R.id.nianjian_submit).performClick();
		assertEquals("请输入联系人信息", toastText());
		// The refused submit sent nothing, so the server holds no order for the phone yet.
		assertEquals(0, RequestUtil.listDingDanInfo(app, params("phone", PHONE)).objs.size());

		type(form, R.id.nianjian_lianxiren, "李四");
		type(form, R.id.nianjian_xinghao, "本田 雅阁 2.0L 舒适版");
		type(form, R.id.nianjian_addr, "北京市海淀区中关村大街12号");
		confirmAndGoToOrders(form, R.id.nianjian_submit);

		Map<String, String> rows = theOrder("年检代办");
		// No date was typed, so the stored inspection date is the form's default, today's date as
		// CommonTools.getSimpDate formats it.
		assertEquals(CommonTools.getSimpDate(), rows.get("年检日期"));
		assertEquals("本田 雅阁 2.0L 舒适版", rows.get("车辆型号"));
		assertEquals("北京市海淀区中关村大街12号", rows.get("联系地址"));
		assertEquals("李四", rows.get("联系人"));
		// the phone is kept to fill in the next form
		assertEquals(PHONE, app.getSharedPreferences("user", 0).getString("sp_phone", ""));
	}

	@Test
	public void licenceReviewOrder() throws Exception {
		JiaZhaoNianShenActivity form = open(R.id.main_to_jiazhaonianshen, JiaZhaoNianShenActivity.class);
		type(form, R.id.app_chizhengrenxingming, "王五");
		form.findViewById(R.id.form_submit).performClick();
		assertEquals("驾驶证号 不能为空!", toastText());

		type(form, R.id.app_jiashizhenghao, "110101198001010011");
		type(form, R.id.app_jiazhaosuozaidi, "北京");
		type(form, R.id.app_lianxiren, "王五");
		type(form, R.id.app_lianxidianhua, PHONE);
		confirmAndGoToOrders(form, R.id.form_submit);

		Map<String, String> rows = theOrder("驾照年审");
		assertEquals("110101198001010011", rows.get("驾驶证号"));
		assertEquals("王五", rows.get("持证人姓名"));
		assertEquals("北京", rows.get("驾照所在地"));
		// The first-licence date is also never typed and likewise holds today's date.
		assertEquals(CommonTools.getSimpDate(), rows.get("初领时间"));
		assertEquals(PHONE, rows.get("联系电话"));
	}
}
