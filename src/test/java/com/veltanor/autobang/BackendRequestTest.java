/*
 * Calls RequestUtil and HttpRequestClient directly, without screens, against the server
 * BackendTestBase starts. The tests check login answers, including one from a stopped server. They
 * follow a car's violations through an order to its list entry and detail, and pay from the
 * account balance with a single-use allowpay token. They also call the old-version car and inquiry
 * methods, whose raw streams are parsed as JSON. Helpers set up a user with one car and place
 * orders for it.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.params;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.common.util.JsonUtil;
import com.common.util.Md5;
import com.google.gson.reflect.TypeToken;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.DingDanInfo;
import com.veltanor.autobang.entity.LoginInfo;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.WeiZhangInfo;
import com.veltanor.autobang.entity.YuEinfo;
import com.veltanor.autobang.util.HttpRequestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's own request code (RequestUtil, HttpRequestClient) against stubs/server behind the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest extends BackendTestBase {

	private static final String PHONE = "13800000001";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginRightWrongAndWithoutServer() {
		// addUser returns the new uid, which the login answer must echo.
		String uid = server.addUser(PHONE, "secret");
		server.setBalance(PHONE, 88.5);

		// The password goes over as its MD5, the same form AccountTest finds stored.
		ResponseInfo ok = RequestUtil.login(context, params("phone", PHONE, "passwd", Md5.getMD5("secret")));
		assertEquals(RequestUtil.MSG_SUCC, ok.state);
		LoginInfo info = (LoginInfo) ok.obj;
		assertEquals(uid, info.getUid());
		assertEquals("88.50", info.getBalance());
		// With no car added, selected reads "0".
		assertEquals("0", info.getSelected());

		ResponseInfo wrong = RequestUtil.login(context, params("phone", PHONE, "passwd", Md5.getMD5("guess")));
		assertEquals(RequestUtil.MSG_FAIL, wrong.state);
		assertEquals("密码错误", wrong.msg);

		server.stop();
		ResponseInfo down = RequestUtil.login(context, params("phone", PHONE, "passwd", Md5.getMD5("secret")));
		// With the server gone, the call returns a state instead of throwing, and the failed
		// connection is reported as MSG_TIMEOUT.
		assertEquals(RequestUtil.MSG_TIMEOUT, down.state);
	}

	@Test
	public void violationOrderShowsInOrderListAndDetail() {
		String cid = loggedInUserWithCar();
		String plain = server.addViolation("京N54321", "2013-01-02 08:00", "北京市西城区", "违反规定停放", 0, 200);
		// The two violations differ in points, 0 and 6, and have the same fine of 200.
		String points = server.addViolation("京N54321", "2013-01-03 09:00", "北京市东城区", "闯红灯", 6, 200);

		ResponseInfo wz = RequestUtil.getServerCarWeiZhangInfo(context, params("phone", PHONE, "cid", cid));
		assertEquals(RequestUtil.MSG_SUCC, wz.state);
		assertEquals(2, wz.objs.size());
		assertEquals("0", ((WeiZhangInfo) wz.objs.get(0)).getIsorder());

		// Ordering the six-point violation is refused; the zero-point one succeeds, and its
		// answer's obj is the payment number.
		ResponseInfo refused = order(cid, points);
		assertEquals(RequestUtil.MSG_FAIL, refused.state);
		ResponseInfo ordered = order(cid, plain);
		assertEquals(RequestUtil.MSG_SUCC, ordered.state);
		String payno = (String) ordered.obj;

		ResponseInfo list = RequestUtil.listDingDanInfo(context, params("phone", PHONE));
		assertEquals(RequestUtil.MSG_SUCC, list.state);
		// notconfirm reads "1" with one unpaid order; the next test sees execute read "1" after
		// payment.
		assertEquals("1", ((Map<?, ?>) list.obj).get("notconfirm"));
		DingDanInfo dd = (DingDanInfo) list.objs.get(0);
		assertEquals(payno, dd.getNo());
		assertEquals("违章代缴", dd.getType());
		assertEquals("待支付", dd.getStatus());
		assertEquals("220.00", dd.getMoney()); // fine 200 + the seed's service fee 20

		ResponseInfo detail = RequestUtil.listDingDanInfo_xiangqing(context, params("payno", payno));
		assertEquals(RequestUtil.MSG_SUCC, detail.state);
		Map<?, ?> map = (Map<?, ?>) detail.obj;
		assertEquals(payno, map.get("payno"));
		assertEquals("违章代缴", map.get("ddtype"));
		// wzlists arrives as a JSON string inside the detail and is parsed on its own; it holds
		// only the ordered violation.
		List<WeiZhangInfo> wzlists = JsonUtil.getListFromJson((String) map.get("wzlists"),
				new TypeToken<List<WeiZhangInfo>>() {}.getType());
		assertEquals(1, wzlists.size());
		assertEquals("违反规定停放", wzlists.get(0).getWzact());

		wz = RequestUtil.getServerCarWeiZhangInfo(context, params("phone", PHONE, "cid", cid));
		// The first listed violation is the one that was ordered, since only it could turn "1".
		assertEquals("1", ((WeiZhangInfo) wz.objs.get(0)).getIsorder());
	}

	@Test
	public void orderIsPaidFromBalanceWithItsToken() {
		String cid = loggedInUserWithCar();
		String wid = server.addViolation("京N54321", "2013-01-02 08:00", "北京市西城区", "违反规定停放", 0, 100);
		// A fine of 100 plus the service fee of 20 makes a payment of 120.
		String payno = (String) order(cid, wid).obj;
		Map<String, String> yueParams = params("phone", PHONE, "passwd", Md5.getMD5("secret"), "payno", payno);

		YuEinfo poor = (YuEinfo) RequestUtil.getYuEinfo(context, yueParams).obj;
		// With a zero balance the order cannot be paid, so allowpay is "0".
		assertEquals("0", poor.getAllowpay());

		server.setBalance(PHONE, 500);
		YuEinfo yue = (YuEinfo) RequestUtil.getYuEinfo(context, yueParams).obj;
		assertEquals("500.00", yue.getYue());
		assertEquals("120.00", yue.getPaymoney());
		// 500 minus 120 leaves 380, which the server balance confirms later.
		assertEquals("380.00", yue.getAfterpaymoney());
		// Payment uses the allowpay value from the second answer, the one given after the balance
		// was funded.
		Map<String, String> pay = params("phone", yue.getPhone(), "allowpay", yue.getAllowpay());
		assertEquals(RequestUtil.MSG_SUCC, RequestUtil.yuE_submit(context, pay).state);
		assertEquals(RequestUtil.MSG_FAIL, RequestUtil.yuE_submit(context, pay).state); // the token is spent

		assertEquals("380.00", server.balance(PHONE));
		ResponseInfo list = RequestUtil.listDingDanInfo(context, params("phone", PHONE));
		assertEquals("1", ((Map<?, ?>) list.obj).get("execute"));
		assertEquals("已支付", ((DingDanInfo) list.objs.get(0)).getStatus());
	}

	@Test
	public void oldVersionCarAndInquiryReachBothOldHosts() throws Exception {
		Map<String, Object> car = new HashMap<>();
		car.put("uid", "device-1");
		car.put("utype", "2");
		car.put("city", "1");
		car.put("plate", "京A12345");
		car.put("engine", "E123456");
		car.put("class", "1");
		// The old calls return raw streams; status "0" marks success here, and pid is the new
		// car's id, used below.
		Map<String, String> saved = JsonUtil.parseJsonObject(read(HttpRequestClient.addMyCar(context, car)));
		assertEquals("0", saved.get("status"));

		// qeuryMyCar takes only the context, so the car and device ids are stored in the default
		// preferences first; commit writes them before the call is made.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("carid", saved.get("pid"))
				.putString("deviceid", "device-1").commit();
		Map<String, String> query = JsonUtil.parseJsonObject(read(HttpRequestClient.qeuryMyCar(context)));
		assertEquals("京A12345", query.get("plate"));
		assertEquals("3", query.get("count")); // the seed's violations of this plate

		// an inquiry on 203.0.113.10/service_api draws the seed shops' standing offers
		Map<String, String> xunjia = params("cityid", "1", "cartype", "1201", "linkp", "李四", "tel",
				"13700000000", "canbao", "1", "broken", "保养", "date", "2013-01-05");
		// Once the inquiry is saved, qixiu in the response count reads "2" and the inquiry list
		// holds one entry.
		assertEquals("0", JsonUtil.parseJsonObject(read(HttpRequestClient.addXunJia(context, xunjia))).get("status"));
		assertEquals("2", JsonUtil.parseJsonObject(read(HttpRequestClient.getResponseCount(context))).get("qixiu"));
		assertEquals(1, JsonUtil.parseJsonArray(read(HttpRequestClient.getXunJiaList(context))).size());
	}

	/**
	 * Registers the user and adds one car, then returns the car id from the answer's obj for later
	 * calls.
	 */
	private String loggedInUserWithCar() {
		server.addUser(PHONE, "secret");
		ResponseInfo added = RequestUtil.addCar(context, params("phone", PHONE, "uname", "张三", "city", "北京",
				"hpsf", "京", "hphm", "N54321", "hpzl", "小型车", "sbdm", "E123456|"));
		assertEquals(RequestUtil.MSG_SUCC, added.state);
		return (String) added.obj;
	}

	/**
	 * Places an order for one violation of that car as the logged-in phone.
	 */
	private ResponseInfo order(String cid, String wid) {
		return RequestUtil.weizhangdanban_submit(context,
				params("phone", PHONE, "cid", cid, "wid", wid, "action", "action_shangmen"));
	}

	/**
	 * Reads the stream to its end and decodes it as UTF-8; the stream is left open.
	 */
	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}}
