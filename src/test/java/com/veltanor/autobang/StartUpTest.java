/*
 * Runs the app from WelcomeActivity twice against the test server. The first launch must open the
 * guide, fill the car brand table and store a device id. Leaving the guide opens the main screen
 * and records the app version code. The second launch, with credentials saved in the "user"
 * preferences, must go straight to the main screen, keep the same device id and log the user in. A
 * separate test opens the guide with the about action and checks that it only finishes.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.common.util.CommonTools;
import com.common.util.Md5;
import com.veltanor.autobang.activity.HelpActivity;
import com.veltanor.autobang.dao.DaoCarType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Start-up and the help guide, from the launcher as the program joins itself. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends BackendTestBase {

	/**
	 * Builds a new WelcomeActivity, waits until it starts an activity, and returns that Intent
	 * after taking it off the queue.
	 */
	private Intent launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(welcome);
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() {
		Intent first = launch();
		assertEquals(HelpActivity.class.getName(), first.getComponent().getClassName());
		DaoCarType dao = new DaoCarType(RuntimeEnvironment.getApplication());
		// The brand table is queried through its own DAO, which is closed afterwards. The test
		// waits until at least one brand exists.
		waitUntil(() -> !dao.queryAll_brand_order().isEmpty());
		dao.close();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String deviceId = sp.getString("deviceid", null);
		// The id stored on the first launch is compared again after the second launch, which must
		// not replace it.
		assertNotNull(deviceId);

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, first).setup().get();
		View go = help.findViewById(R.id.goto_next);
		// goto_next stays hidden until the pager is moved to item 4.
		assertEquals(View.GONE, go.getVisibility());
		((ViewPager) help.findViewById(R.id.viewpager)).setCurrentItem(4);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		// Only this path, started from the launcher, writes appversion_curr. The about path checks
		// that the key is absent.
		assertEquals(CommonTools.getAppVersionCode(help), sp.getInt("appversion_curr", -1));

		String uid = server.addUser("13800000001", "secret");
		SharedPreferences user = help.getSharedPreferences("user", 0);
		// Only the phone and the MD5 of the password are saved, with no sp_islogin. The second
		// launch must log in itself and store the uid the server gave.
		user.edit().putString("sp_phone", "13800000001")
				.putString("sp_password", Md5.getMD5("secret")).commit();
		Intent second = launch();
		assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
		assertEquals(deviceId, sp.getString("deviceid", null));
		assertTrue(user.getBoolean("sp_islogin", false));
		assertEquals(uid, user.getString("sp_userid", null));
	}

	@Test
	public void guideOpenedFromAboutReturns() {
		Intent about = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
				.setAction(com.veltanor.autobang.activity.AboutActivity.action);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, about).setup().get();
		((ViewPager) help.findViewById(R.id.viewpager)).setCurrentItem(4);
		help.findViewById(R.id.goto_next).performClick();
		// Started with AboutActivity.action, goto_next finishes the guide and writes no version
		// code.
		assertTrue(help.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(help).contains("appversion_curr"));
	}
}
