/*
 * Walks the older version's settings screen, reached from the home screen's settings button. It
 * records a car in car management, submits a shop join form, checks for updates twice and logs
 * out. Each screen is followed from the intent its parent started, through the base class's follow
 * helper. Results are checked in the preferences sp, in the server's recorded shop applications
 * and in the intents that were started.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltanor.autobang.activity.CarsManagerActivity;
import com.veltanor.autobang.activity.ConfigActivity;
import com.veltanor.autobang.activity.MainActivity;
import com.veltanor.autobang.activity.ShopJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Settings of the older version: car record, shop join, logout. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest extends OldVersionTestBase {

	@Test
	public void carRecordShopJoinAndLogout() throws Exception {
		sp.edit().putString("deviceid", "dev-settings").commit();
		// the update answer carries no release time; the home screen's check passes over it
		server.clearReleaseTime();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_set).performClick();
		ConfigActivity config = follow(home, ConfigActivity.class);

		// car management records a car
		config.findViewById(R.id.config_cheliangguanli).performClick();
		CarsManagerActivity cars = follow(config, CarsManagerActivity.class);
		((TextView) cars.findViewById(R.id.weizhang_chepai)).setText("京b54321");
		((TextView) cars.findViewById(R.id.weizhang_fadongjihao)).setText("E4");
		cars.findViewById(R.id.weizhang_query).performClick();
		waitUntil(cars::isFinishing);
		assertEquals("车辆信息收录成功！", toastText());
		// The plate was typed as 京b54321 and is stored upper-cased as 京B54321.
		assertEquals("京B54321", sp.getString("chepaihao", null));
		assertTrue(sp.getString("carid", "").length() > 0);

		// shop join: an empty field is refused, a full form reaches the server
		config.findViewById(R.id.config_shanghuruzhu).performClick();
		ShopJoinActivity join = follow(config, ShopJoinActivity.class);
		((TextView) join.findViewById(R.id.shop_name)).setText("顺义汽修");
		// With only the name filled in, the first empty field reported is the address.
		join.findViewById(R.id.form_submit).performClick();
		assertEquals("商户地址 不能为空!", toastText());
		((TextView) join.findViewById(R.id.shop_addr)).setText("北京市顺义区府前街1号");
		((TextView) join.findViewById(R.id.shop_linkp)).setText("赵六");
		((TextView) join.findViewById(R.id.shop_tel)).setText("010-69400000");
		join.findViewById(R.id.form_submit).performClick();
		waitUntil(join::isFinishing);
		// Map.of compares the whole application, so a missing, extra or renamed field fails the
		// check.
		assertEquals(Map.of("name", "顺义汽修", "call", "赵六", "tel", "010-69400000", "addr", "北京市顺义区府前街1号"),
				server.shopApplications().get(0));

		// 检查更新 passes over that answer; a package gone by the time 更新 is pressed closes the progress, no install
		config.findViewById(R.id.config_jianchagengxin).performClick();
		// The first check meets the answer without a release time, so the waiting popup closes and
		// no prompt follows.
		PopupWindow wait = shadowOf(app).getLatestPopupWindow();
		waitUntil(() -> !wait.isShowing());
		server.setLatestVersion(2, "2.0", "新版本");
		config.findViewById(R.id.config_jianchagengxin).performClick();
		PopupWindow wait2 = shadowOf(app).getLatestPopupWindow();
		// After version 2 is offered, the test waits until the prompt replaces the waiting popup.
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != wait2);
		server.setLatestVersion(3, "3.0", "新版本");
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.form_submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		// The failed download starts no install screen, so no intent is waiting.
		assertNull(shadowOf(config).getNextStartedActivity());

		// logout clears the preferences and restarts the app at its launcher screen
		config.findViewById(R.id.config_logout).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.form_submit).performClick();
		// An empty getAll shows that logout removed every key, including deviceid and carid.
		assertTrue(sp.getAll().isEmpty());
		Intent restart = shadowOf(config).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(config.isFinishing());
	}
}
