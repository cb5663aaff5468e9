/*
 * Exercises repair inquiries from activity.MainActivity against the test backend. publish() fills
 * XunJiaActivity from the list's add button and waits for it to finish. The main test reloads the
 * list by pausing and resuming its controller, opens the quotes, the shop, its map and its
 * comments, and then deletes the inquiry in edit mode. The second test shows that a resume drops
 * an inquiry the server no longer holds.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.centre;
import static com.veltanor.autobang.AppTestSupport.toastText;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.veltanor.autobang.activity.BaojiaListActivity;
import com.veltanor.autobang.activity.MainActivity;
import com.veltanor.autobang.activity.MapViewActivity;
import com.veltanor.autobang.activity.PingLunActivity;
import com.veltanor.autobang.activity.ShopActivity;
import com.veltanor.autobang.activity.XunJiaActivity;
import com.veltanor.autobang.activity.XunjiaListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Repair inquiries, their quotes, the shop, its map and comments, from the older home screen. */
@RunWith(RobolectricTestRunner.class)
public class RepairInquiryTest extends OldVersionTestBase {

	@Test
	public void publishQuoteShopMapCommentAndDelete() throws Exception {
		// server.inquiryIds looks inquiries up by this device id, and the other test uses a
		// different id so the two lists never mix.
		sp.edit().putString("deviceid", "dev-repair").commit();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_btn_xunjia).performClick();
		Intent toList = shadowOf(home).getNextStartedActivity();
		ActivityController<XunjiaListActivity> listCtl = Robolectric.buildActivity(XunjiaListActivity.class, toList)
				.setup();
		XunjiaListActivity list = listCtl.get();
		// A new device has no inquiries, so the list first toasts that none are published.
		waitForToast("暂未发布询价需求信息。");

		// publish an inquiry
		publish(list);
		String eid = server.inquiryIds("dev-repair").get(0);

		// back on the list it shows, with the seed shops' two quotes
		listCtl.pause().resume();
		ListView lv = list.findViewById(R.id.xunjia_listview1);
		int foot = lv.getAdapter().getCount() - 1; // a tap on the loading footer opens nothing
		lv.performItemClick(lv.getAdapter().getView(foot, null, lv), foot, 0);
		waitUntil(() -> lv.getAdapter().getCount() == 2); // the row and the footer
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("更换刹车片", ((TextView) row.findViewById(R.id.xunjia_adapter_desc)).getText().toString());
		// addQuote below adds a third quote to these two, which is why the quotes screen later
		// counts a header plus three.
		assertEquals("2", ((TextView) row.findViewById(R.id.xunjia_adapter_replay)).getText().toString());

		// a shop's quote shows under it
		server.addQuote(eid, "502", "299", "今日特价");
		lv.performItemClick(row, 0, 0);
		BaojiaListActivity quotes = follow(list, BaojiaListActivity.class);
		ListView qv = quotes.findViewById(R.id.baojia_listview1);
		waitUntil(() -> qv.getAdapter().getCount() == 4); // header and three quotes
		assertEquals("更换刹车片", text(quotes, R.id.baojia_title));
		// Position 0 is the header, so position 3 is the last quote, the one just added, whose
		// price 299 is shown with a 元 suffix.
		View q = qv.getAdapter().getView(3, null, qv);
		assertEquals("海淀快修店", ((TextView) q.findViewById(R.id.baojia_adapter_name)).getText().toString());
		assertEquals("299元", ((TextView) q.findViewById(R.id.baojia_adapter_price)).getText().toString());
		quotes.findViewById(R.id.form_refresh).performClick();
		assertEquals(1, qv.getCount()); // only the header while the quotes reload
		waitUntil(() -> qv.getAdapter().getCount() == 4);

		// the shop page
		qv.performItemClick(qv.getAdapter().getView(1, null, qv), 1, 0);
		ShopActivity shop = follow(quotes, ShopActivity.class);
		assertEquals("朝阳汽修服务中心", text(shop, R.id.shop_name));
		assertEquals("地址： 北京市朝阳区建国路88号", text(shop, R.id.shop_addr));
		assertEquals("380", text(shop, R.id.shop_price));
		shop.findViewById(R.id.shop_call).performClick();
		// shop_call starts an intent whose data is a tel: URI holding the shop's number.
		assertEquals("tel:13900000001", shadowOf(shop).getNextStartedActivity().getData().toString());

		// the map page searches the shop's address and centres the map on the shop
		shop.findViewById(R.id.shop_map).performClick();
		MapViewActivity map = follow(shop, MapViewActivity.class);
		map.findViewById(R.id.map_shoplocation).performClick();
		MapView mv = map.findViewById(R.id.myMapView1);
		// E6 values are degrees times a million, so 39907500 is 39.9075 degrees and ±20 allows
		// 0.00002 degrees. The centre is polled because it only settles after the click returns.
		waitUntil(() -> Math.abs(centre(mv).getLatitudeE6() - 39907500) <= 20);
		assertEquals(116471000, centre(mv).getLongitudeE6(), 20);

		// comments: none yet, an empty one is refused, a new one joins the list and the average
		shop.findViewById(R.id.shop_pinglun).performClick();
		// The call intent was consumed by getNextStartedActivity and the map intent by follow, so
		// this follow sees the comment screen's intent.
		PingLunActivity pl = follow(shop, PingLunActivity.class);
		waitForToast("暂无评论信息。");
		pl.findViewById(R.id.pinglun_submit).performClick();
		assertEquals("评论内容 不能为空!", toastText());
		((RatingBar) pl.findViewById(R.id.pinglun_level)).setRating(4);
		((TextView) pl.findViewById(R.id.pinglun_content)).setText("师傅很专业");
		pl.findViewById(R.id.pinglun_submit).performClick();
		waitUntil(() -> text(pl, R.id.pinglun_count).equals("1 条评论"));
		// With a single 4-star comment, the shop's average rating is exactly 4.
		assertEquals(4f, ((RatingBar) pl.findViewById(R.id.shop_level)).getRating(), 0f);
		ListView cv = pl.findViewById(R.id.pinglun_listview1);
		assertEquals("师傅很专业", ((TextView) cv.getAdapter().getView(0, null, cv)
				.findViewById(R.id.pinglun_adapter_content)).getText().toString());

		// edit mode deletes the inquiry on the server
		list.findViewById(R.id.form_edit).performClick();
		View editRow = lv.getAdapter().getView(0, null, lv);
		// Edit mode shows each row's delete button, and tapping it opens a PopupWindow, found
		// through the application's shadow, whose form_submit confirms.
		assertEquals(View.VISIBLE, editRow.findViewById(R.id.xunjia_adapter_del).getVisibility());
		editRow.findViewById(R.id.xunjia_adapter_del).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.form_submit).performClick();
		waitForToast(" 询价信息 删除成功! ");
		assertTrue(server.inquiryIds("dev-repair").isEmpty());
		// With the inquiry gone, only the footer row remains.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void inquiryGoneFromServerLeavesTheList() throws Exception {
		sp.edit().putString("deviceid", "dev-repair2").commit();
		ActivityController<XunjiaListActivity> listCtl = Robolectric.buildActivity(XunjiaListActivity.class).setup();
		publish(listCtl.get());
		listCtl.pause().resume();
		ListView lv = listCtl.get().findViewById(R.id.xunjia_listview1);
		// Two rows are the new inquiry plus the footer. After the server removal, the next resume
		// leaves just the footer.
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		server.removeInquiry(server.inquiryIds("dev-repair2").get(0));
		listCtl.pause().resume();
		waitUntil(() -> lv.getAdapter().getCount() == 1);
	}

	/** Publishes an inquiry through the list's form. */
	private static void publish(XunjiaListActivity list) {
		list.findViewById(R.id.xunjia_add).performClick();
		XunJiaActivity form = follow(list, XunJiaActivity.class);
		((TextView) form.findViewById(R.id.xunjia_broken)).setText("更换刹车片");
		((TextView) form.findViewById(R.id.xunjia_linkp)).setText("王五");
		((TextView) form.findViewById(R.id.xunjia_tel)).setText("13700000003");
		form.findViewById(R.id.form_submit).performClick();
		// Waiting for the form to finish makes sure the inquiry exists before the caller reads
		// server.inquiryIds.
		waitUntil(form::isFinishing);
	}
}
