/*
 * Robolectric tests of the settings, about and appset screens: each test clicks a view and checks
 * the toast it shows or the Intent it starts, read from the activity's shadow. The update test
 * runs one check with no newer version on the server. It then sets version 2 and makes the package
 * manager report a signature for the downloaded archive that differs from the installed package's,
 * so the download must start nothing. Once the archive reports the installed signature, the
 * download must end in an install Intent. The third test sets the newer version before the screen
 * opens and passes the rest to a shared helper on the same server.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.veltanor.autobang.activity.AboutActivity;
import com.veltanor.autobang.activity.AppSetActivity;
import com.veltanor.autobang.activity.FuWuTiaoKuanActivity;
import com.veltanor.autobang.activity.HelpActivity;
import com.veltanor.autobang.activity.YinSiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** Settings, about and the 客服 button; the update check from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BackendTestBase {

	/**
	 * getNextStartedActivity removes the Intent it returns, so two calls in a row see two
	 * different clicks. When nothing was started it returns null and this line throws a
	 * NullPointerException.
	 */
	private static String startedClass(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsAndAboutOpenTheirPagesAndServiceCallsTheDialer() {
		AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		set.findViewById(R.id.appset_yinsi).performClick();
		assertEquals(YinSiActivity.class.getName(), startedClass(set));
		set.findViewById(R.id.appset_tiaokuan).performClick();
		assertEquals(FuWuTiaoKuanActivity.class.getName(), startedClass(set));
		set.findViewById(R.id.appset_haoping).performClick();
		// The appset_haoping click is checked only by this toast.
		assertEquals("系统维护,望请见谅!", AppTestSupport.toastText());

		YinSiActivity yinsi = Robolectric.buildActivity(YinSiActivity.class).setup().get();
		yinsi.findViewById(R.id.form_kefu).performClick();
		Intent dial = shadowOf(yinsi).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected number comes from the kefu_tel resource, so changing that resource does not
		// break the test.
		assertEquals("tel:" + yinsi.getString(R.string.kefu_tel), dial.getDataString());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_guanyu).performClick();
		Intent help = shadowOf(about).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// This action is what makes the guide finish instead of opening the main screen, as
		// StartUpTest.guideOpenedFromAboutReturns checks.
		assertEquals(AboutActivity.action, help.getAction());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		set.findViewById(R.id.appset_gengxin).performClick();
		// Before setLatestVersion is called, the check must end in this toast.
		waitUntil(() -> "当前已经是最近版本了哦~".equals(AppTestSupport.toastText()));

		// the device reads the downloaded file as the app's package, first signed with another key
		File apk = new File(Environment.getExternalStorageDirectory(), "veltanor/autobang.apk");
		// The installed package gets signature key, while the archive at the download path reports
		// a different one. setPackageArchiveInfo ties that PackageInfo to the file's absolute
		// path.
		ShadowPackageManager pm = shadowOf(set.getPackageManager());
		Signature key = new Signature("0a0b0c");
		pm.getInternalMutablePackageInfo(set.getPackageName()).signatures = new Signature[] {key};
		PackageInfo archive = new PackageInfo();
		archive.packageName = set.getPackageName();
		archive.signatures = new Signature[] {new Signature("0d0e0f")};
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		server.setLatestVersion(2, "2.0", "新版本");
		set.findViewById(R.id.appset_gengxin).performClick();
		waitUntil(() -> AppTestSupport.topWindow(set).findViewById(R.id.msg_content) != null);
		TextView prompt = (TextView) AppTestSupport.topWindow(set).findViewById(R.id.msg_content);
		assertTrue(prompt.getText().toString().contains("2.0"));
		// Submitting the prompt starts the download of the mismatched archive.
		AppTestSupport.topWindow(set).findViewById(R.id.form_submit).performClick();
		// the next check's prompt comes after that download has ended: nothing was installed
		set.findViewById(R.id.appset_gengxin).performClick();
		waitUntil(() -> AppTestSupport.topWindow(set).findViewById(R.id.msg_content) != null);
		// peekNextStartedActivity leaves the queue as it is. A null here shows that the mismatched
		// download started no install.
		assertNull(shadowOf(set).peekNextStartedActivity());

		// The archive now reports the installed package's signature, so submitting the second
		// check's prompt must lead to an install.
		archive.signatures = new Signature[] {key};
		AppTestSupport.topWindow(set).findViewById(R.id.form_submit).performClick();
		waitUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent install = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// A non-empty file shows that the download really wrote to the path given in the Intent.
		assertTrue(apk.length() > 0);
	}

	@Test
	public void failedDownloadClosesItsProgressAndInstallsNothing() {
		// With the newer version set before the screen is built, the first click goes straight to
		// the update prompt.
		server.setLatestVersion(2, "2.0", "新版本");
		AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		set.findViewById(R.id.appset_gengxin).performClick();
		AppTestSupport.updateFromAReplacedRelease(set, server);
	}
}
