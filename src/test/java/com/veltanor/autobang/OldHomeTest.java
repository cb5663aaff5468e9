/*
 * Tests the older home screen against the older-version base class, using its server, application
 * context and preferences sp. Before the screen starts, the test records a car and publishes an
 * inquiry through HttpRequestClient and has the server offer version 2. The screen's start-up
 * loads then fill the violation and inquiry badges, post one notification and show an update
 * prompt. The first test goes on to check that resuming refreshes the count without a second
 * notification, that a cropped picture becomes the skin with storage missing and present, and that
 * leaving needs a confirmation. The second test covers an update download that fails.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.params;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.JsonUtil;
import com.veltanor.autobang.activity.MainActivity;
import com.veltanor.autobang.util.HttpRequestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

/** The older home screen (activity/MainActivity), started directly. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest extends OldVersionTestBase {

	@Test
	public void badgesNotificationUpdatePromptSkinAndExit() throws Exception {
		// this device has recorded 京A12345 (three violations in the seed) and published an inquiry
		// that the seed's two shops quote on
		sp.edit().putString("deviceid", "dev-home").commit();
		Map<String, String> car = params("uid", "dev-home", "utype", "2", "city", "1", "plate", "京A12345", "engine",
				"E1", "class", "1");
		// The addMyCar answer is JSON, and its pid is stored in the preferences as carid.
		sp.edit().putString("carid", JsonUtil.parseJsonObject(read(HttpRequestClient.addMyCar(app, car))).get("pid"))
				.commit();
		read(HttpRequestClient.addXunJia(app, params("cityid", "1", "linkp", "张三", "tel", "13900000000", "canbao",
				"0", "broken", "更换刹车片", "date", "2010-05")));
		server.setLatestVersion(2, "2.0", "新版本");

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = home.get();
		TextView wz = a.findViewById(R.id.main_weizhang_count), xj = a.findViewById(R.id.main_xunjia_count);
		// The two badges and the update prompt come from separate loads, so the test waits until
		// all three are present.
		waitUntil(() -> wz.getVisibility() == View.VISIBLE && xj.getVisibility() == View.VISIBLE
				&& shadowOf(app).getLatestPopupWindow() != null);
		assertEquals("3", wz.getText().toString());
		assertEquals("2", xj.getText().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, for the three seeded violations; the inquiry quotes post none.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("发现违章信息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("发现3条违章信息，请登录司机邦了解详情。", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the newer version is offered; cancelling keeps the home screen
		PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
		assertTrue(((TextView) prompt.getContentView().findViewById(R.id.msg_content)).getText().toString()
				.contains("版本:2.0"));
		prompt.getContentView().findViewById(R.id.form_cancle).performClick();
		assertFalse(prompt.isShowing());

		// back on the screen a new violation raises the count, but no second notification comes
		nm.cancelAll();
		server.addViolation("京A12345", "2013-01-05 10:00", "北京市西城区", "违反禁令标志指示", 0, 100);
		// Pausing and resuming reloads the counts, which raises the violation badge from 3 to 4.
		home.pause().resume();
		waitUntil(() -> wz.getText().toString().equals("4"));
		assertEquals(0, shadowOf(nm).size());

		// skin: while storage is missing a cropped picture still shows, unsaved
		Environment.getExternalStorageDirectory().delete();
		// Calling startPhotoZoom directly starts the crop for a result, and the next line answers
		// it with a bitmap in the "data" extra.
		a.startPhotoZoom(Uri.parse("content://media/external/images/media/6"));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888)));
		assertEquals(20, ((BitmapDrawable) a.findViewById(R.id.main_panel_top).getBackground()).getBitmap().getWidth());

		// skin: a gallery picture, its crop, and the top panel shows it
		Environment.getExternalStorageDirectory().mkdirs();
		a.findViewById(R.id.main_huanfu).performClick();
		// The skin dialog's album button starts a gallery pick for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.huanfu_xiangce).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The pick's answer starts a crop of the picked image; its data carries the same content
		// URI.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		View top = a.findViewById(R.id.main_panel_top);
		assertTrue(top.getBackground() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) top.getBackground()).getBitmap().getWidth());
		// With storage back in place the cropped picture is also written as pic.jpg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pic.jpg").length() > 0);

		// back asks before leaving
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key alone only raises the prompt; the activity finishes once the prompt's
		// submit button is clicked.
		assertFalse(a.isFinishing());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.form_submit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedUpdateDownloadClosesItsProgress() {
		server.setLatestVersion(2, "2.0", "新版本");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
		// a newer release replaces the offered package before 更新 is pressed: its download fails
		server.setLatestVersion(3, "3.0", "新版本");
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.form_submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	/**
	 * Copies the whole stream and decodes it as UTF-8, which turns the HttpRequestClient answers
	 * into text for JsonUtil.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
