/*
 * Seeds a user whose welcome notice and eleven more make twelve notices, so the list spans two
 * pages of ten. The test checks the notice screen's paging, its retry after a failed page, reading
 * a notice and deleting one by long press. After reading and after deleting it compares the list
 * with the server's own first page. The activity is only created at first and started later, so
 * the first page arrives before layout, as the comment there explains.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.params;
import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.autobang.activity.TongZhiZhongXinActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.TongZhiXiaoXiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Notices in pages of 10, a tap reads one (and marks it read), a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends BackendTestBase {

	private static final String PHONE = "13900000014";

	/**
	 * Asks the server for page 1 directly, so the test can check server-side state apart from what
	 * the list shows.
	 */
	private static ResponseInfo serverPage(Context app) {
		return RequestUtil.getTongZhiList(app, params("phone", PHONE, "page", "1"));
	}

	@Test
	public void pagesReadAndDelete() {
		Context app = RuntimeEnvironment.getApplication();
		server.addUser(PHONE, "pw"); // with the welcome notice
		for (int i = 1; i <= 11; i++) {
			server.addNotice(PHONE, "通知" + i, "第 " + i + " 条通知的内容");
		}
		app.getSharedPreferences("user", 0).edit().putString("sp_phone", PHONE).commit();

		// The first page arrives before the list is laid out: laid out with only its footer, the list
		// would keep that row selected and scroll to the end, asking for the second page at once.
		ActivityController<TongZhiZhongXinActivity> controller =
				Robolectric.buildActivity(TongZhiZhongXinActivity.class).create();
		TongZhiZhongXinActivity screen = controller.get();
		ListView lv = screen.findViewById(R.id.tongzhi_listview);
		// The footer row counts in getCount, so it is subtracted whenever notices are counted.
		int footer = lv.getFooterViewsCount();
		waitUntil(() -> lv.getCount() - footer == 10);
		controller.start().resume().visible();
		// The last position is the footer, and a click on it must not open a notice.
		lv.performItemClick(null, lv.getCount() - 1, 0); // the footer row: nothing to read
		// the second page fails once, and the next scroll asks for it again
		server.failNext("user/msglist");
		lv.setSelection(lv.getCount() - 1);
		waitUntil(() -> "服务器繁忙".equals(AppTestSupport.toastText()));
		lv.setSelection(lv.getCount() - 1);
		// Ten notices from page 1 plus the two left for page 2 make twelve.
		waitUntil(() -> lv.getCount() - footer == 12);

		TongZhiXiaoXiInfo newest = (TongZhiXiaoXiInfo) lv.getItemAtPosition(0);
		assertEquals("通知11", newest.getMsg_title());
		lv.performItemClick(null, 0, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tongzhi_simple_title) != null);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("通知11", ((TextView) shown.findViewById(R.id.tongzhi_simple_title)).getText().toString());
		// The shown content starts with a tab and has no spaces around the number, though the
		// seeded text does.
		assertEquals("\t第11条通知的内容",
				((TextView) shown.findViewById(R.id.tongzhi_simple_content)).getText().toString());
		// Reading sets the notice's status to "1" both in the list item and on the server.
		assertEquals("1", newest.getMsg_status());
		assertEquals("1", ((TongZhiXiaoXiInfo) serverPage(app).objs.get(0)).getMsg_status());

		// The long press goes straight to the list's listener for position 1, the second-newest
		// notice. The prompt's submit button then confirms the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		AppTestSupport.topWindow(screen).findViewById(R.id.form_submit).performClick();
		waitUntil(() -> lv.getCount() - footer == 11);
		ResponseInfo left = serverPage(app);
		// Newest first, the server's page reads 通知11, then 通知9, and 11 notices remain, so the
		// notice deleted at position 1 was 通知10.
		assertEquals("11", left.obj);
		assertEquals("通知9", ((TongZhiXiaoXiInfo) left.objs.get(1)).getMsg_title());
	}
}
