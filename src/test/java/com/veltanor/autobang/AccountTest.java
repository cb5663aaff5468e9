/*
 * Walks one account through UserActivity's flipper: registering lands on child 3, logging out
 * returns to child 0, and a wrong password keeps child 1. The password is then reset in
 * ResetPwdActivity with the code the server issued. A login with the new password shows the
 * balance set on the server and stores the hashed password. Steps that wait on the network use
 * waitUntil, which polls while the main looper runs.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.util.Md5;
import com.veltanor.autobang.activity.ChangJianWenTiActivity;
import com.veltanor.autobang.activity.ResetPwdActivity;
import com.veltanor.autobang.activity.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account: register, logout, wrong password, password reset with the check code, login with the balance, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTestBase {

	private static final String PHONE = "13900000015";
	@Test
	public void registerLogoutResetLoginAndFaq() {
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		ViewFlipper vf = user.findViewById(R.id.user_viewflipper);
		assertEquals(0, vf.getDisplayedChild());

		user.findViewById(R.id.user_toregistry).performClick();
		type(user, R.id.userreg_username, PHONE);
		type(user, R.id.userreg_password, "old111");
		type(user, R.id.userreg_password2, "old111");
		user.findViewById(R.id.userreg_submit).performClick();
		// Registration answers on a background thread, so the flipper changes only after the
		// looper runs the result.
		waitUntil(() -> vf.getDisplayedChild() == 3);
		assertEquals(PHONE, ((TextView) user.findViewById(R.id.userinfo_username)).getText().toString());

		// 退出登录: tap the name, confirm in the popup
		user.findViewById(R.id.userinfo_username).performClick();
		// The confirmation is a popup window, so it is found through the application's shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.form_submit).performClick();
		// The flipper is back on child 0 at once, with no wait for the looper.
		assertEquals(0, vf.getDisplayedChild());

		user.findViewById(R.id.user_tologin).performClick();
		type(user, R.id.userlogin_username, PHONE);
		type(user, R.id.userlogin_password, "wrong1");
		user.findViewById(R.id.userlogin_submit).performClick();
		waitUntil(() -> "密码错误".equals(toastText()));
		// The failed login leaves the login form, child 1, showing.
		assertEquals(1, vf.getDisplayedChild());

		// 忘记密码: the check code the server made resets it
		user.findViewById(R.id.userlogin_forget).performClick();
		// Popping the started intent checks that the tap opened a screen and also hands the reset
		// screen its extras.
		Intent toReset = shadowOf(user).getNextStartedActivity();
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, toReset).setup().get();
		ViewFlipper resetVf = reset.findViewById(R.id.resetpwd_viewflipper);
		type(reset, R.id.resetpwd_phone, PHONE);
		reset.findViewById(R.id.resetpwd_getcheckcode).performClick();
		// The reset flipper moves to child 1 only after the check code request answers.
		waitUntil(() -> resetVf.getDisplayedChild() == 1);
		type(reset, R.id.resetpwd_checkcode, server.checkCode(PHONE));
		type(reset, R.id.resetpwd_newpassword1, "new222");
		type(reset, R.id.resetpwd_newpassword2, "new222");
		reset.findViewById(R.id.resetpwd_submit).performClick();
		waitUntil(reset::isFinishing);
		assertEquals("密码修改成功!", toastText());

		// Set before the login so that its answer carries 12.5, which the screen shows with two
		// decimals.
		server.setBalance(PHONE, 12.5);
		// The username typed earlier is still in the login form, so only the password is typed
		// again.
		type(user, R.id.userlogin_password, "new222");
		user.findViewById(R.id.userlogin_submit).performClick();
		waitUntil(() -> vf.getDisplayedChild() == 3);
		assertEquals("余额: ￥12.50元", ((TextView) user.findViewById(R.id.userinfo_balance)).getText().toString());
		// The stored value is the MD5 of the new password, kept in the "user" preferences.
		assertEquals(Md5.getMD5("new222"), user.getSharedPreferences("user", 0).getString("sp_password", ""));

		user.findViewById(R.id.userinfo_qa).performClick();
		ChangJianWenTiActivity faq = Robolectric
				.buildActivity(ChangJianWenTiActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		ListView lv = faq.findViewById(R.id.changjianwenti_listview);
		// The list fills only after its data loads; seven entries are expected.
		waitUntil(() -> lv.getChildCount() > 0);
		assertEquals(7, lv.getCount());
		assertEquals("为什么可以信任司机邦？",
				((TextView) lv.getChildAt(0).findViewById(R.id.changjian_adapter_qq)).getText().toString());
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
