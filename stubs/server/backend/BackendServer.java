// Stand-in for the app's backend (client.carhelper.example, api.autoservice.example and
// 203.0.113.10/service_api), which cannot be had here. One JDK HttpServer with its state in memory;
// what operators, shops and the traffic police would enter comes from /backend/seed.json, and tests
// add their own through the public methods below. The app reaches it as its HTTP proxy
// (http.proxyHost/http.proxyPort), so requests carry absolute URIs and are dispatched on host and path.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

	static final String CLIENT_HOST = "client.carhelper.example";
	static final String OLD_HOST = "api.autoservice.example";
	static final String OLD_IP_HOST = "203.0.113.10";
	static final String OLD_IP_PREFIX = "/service_api/";

	// order types and statuses, as the app's order screens compare them
	static final String T_WEIZHANG = "违章代缴", T_NIANJIAN = "年检代办", T_JIAZHAO = "驾照年审",
			T_BAOYANG = "保养代理", T_DAIJIA = "代驾服务";
	static final String S_UNPAID = "待支付", S_VISIT = "待上门", S_PAID = "已支付", S_DONE = "已完成";

	static final int PAGE_SIZE = 10;
	static final int MAX_CARS = 4;

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static class Account {
		String uid, phone, passwd;
		BigDecimal balance = BigDecimal.ZERO;
	}

	static class Car {
		String cid, phone, city, hpsf, hphm, hpzl, engine, frame, uname;

		String plate() {
			return hpsf + hphm;
		}
	}

	static class Violation {
		String wid, plate, date, area, act;
		int fen, money, smoney;
		boolean ordered;
	}

	static class Order {
		String payno, phone, type, status, time, uname;
		BigDecimal money;
		List<Violation> violations = new ArrayList<>();
		Map<String, String> rows = new LinkedHashMap<>();
	}

	static class Notice {
		String mid, phone, title, time, text;
		boolean read;
	}

	static class Shop {
		String bid, cname, ctel, addr, pname, pmobile;
		List<JsonObject> offers = new ArrayList<>();
	}

	static class Inquiry {
		String eid, uid, city, carid, carname, call, tel, canbao, typename, ccsj;
		long created;
	}

	static class Quote {
		String oid, eid, bid, price, odesc;
		long time;
	}

	static class Comment {
		String rid, bid, uid, text, target;
		int rank;
		long time;
	}

	static class OldCar {
		String pid, uid, city, plate, engine, cls;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final ExecutorService executor;

	private JsonObject cities, carTypes;
	private final Map<String, BigDecimal> fees = new HashMap<>();
	private final List<JsonObject> welcomeNotices = new ArrayList<>();
	private int verCode;
	private String verName, releaseText, releaseTime;

	private long seq = 1000, orderSeq;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> checkCodes = new HashMap<>();
	private final List<Car> cars = new ArrayList<>();
	private final Map<String, String> selectedCar = new HashMap<>();
	private final List<Violation> violations = new ArrayList<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, String[]> payTokens = new HashMap<>();
	private final List<Notice> notices = new ArrayList<>();
	private final Map<String, Shop> shops = new LinkedHashMap<>();
	private final List<Inquiry> inquiries = new ArrayList<>();
	private final List<Quote> quotes = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, OldCar> oldCars = new LinkedHashMap<>();
	private final List<Map<String, String>> handlingRequests = new ArrayList<>();
	private final List<Map<String, String>> shopApplications = new ArrayList<>();
	private final Set<String> failNext = new HashSet<>();

	private BackendServer(int port) throws IOException {
		loadSeed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one) with the seed data loaded. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Runs the server on the port given as the first argument until the process is killed. */
	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend server listening on 127.0.0.1:" + server.port());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- test API

	/** Registers an account as user/register would; password is plain text. Returns the uid. */
	public synchronized String addUser(String phone, String password) {
		if (accounts.containsKey(phone)) {
			throw new IllegalArgumentException("phone taken: " + phone);
		}
		return newAccount(phone, md5(password)).uid;
	}

	public synchronized void setBalance(String phone, double amount) {
		account(phone).balance = money(BigDecimal.valueOf(amount));
	}

	public synchronized String balance(String phone) {
		return money(account(phone).balance).toPlainString();
	}

	/** The check code user/forgot made for this phone, or null. */
	public synchronized String checkCode(String phone) {
		return checkCodes.get(phone);
	}

	/** A violation recorded against a plate (province letter included, e.g. 京A12345). Returns wid. */
	public synchronized String addViolation(String plate, String date, String area, String act, int fen,
			int money) {
		Violation v = new Violation();
		v.wid = nextId();
		v.plate = plate.toUpperCase();
		v.date = date;
		v.area = area;
		v.act = act;
		v.fen = fen;
		v.money = money;
		v.smoney = fee(T_WEIZHANG).intValue();
		violations.add(v);
		return v.wid;
	}

	/** A notice for a phone, unread. Returns mid. */
	public synchronized String addNotice(String phone, String title, String text) {
		Notice n = new Notice();
		n.mid = nextId();
		n.phone = phone;
		n.title = title;
		n.text = text;
		n.time = now();
		notices.add(n);
		return n.mid;
	}

	/** A shop's quote on an inquiry. Returns oid. */
	public synchronized String addQuote(String eid, String bid, String price, String odesc) {
		if (findInquiry(eid) == null || !shops.containsKey(bid)) {
			throw new IllegalArgumentException("no inquiry " + eid + " or shop " + bid);
		}
		return quote(eid, bid, price, odesc).oid;
	}

	/** Takes an inquiry and its quotes off the server, as its device's delete does. */
	public synchronized void removeInquiry(String eid) {
		deleteInquiry(strings("eid", eid, "uid", findInquiry(eid).uid));
	}

	/** The ids of a device's inquiries, oldest first. */
	public synchronized List<String> inquiryIds(String uid) {
		List<String> ids = new ArrayList<>();
		for (Inquiry q : inquiries) {
			if (q.uid.equals(uid)) {
				ids.add(q.eid);
			}
		}
		return ids;
	}

	public synchronized void setLatestVersion(int versionCode, String versionName, String text) {
		verCode = versionCode;
		verName = versionName;
		releaseText = text;
		releaseTime = now();
	}

	/** The version answers leave out the release time, as for a release not yet dated. */
	public synchronized void clearReleaseTime() {
		releaseTime = null;
	}

	public synchronized String orderStatus(String payno) {
		Order o = orders.get(payno);
		return o == null ? null : o.status;
	}

	/** The operator marks an order done. */
	public synchronized void finishOrder(String payno) {
		orders.get(payno).status = S_DONE;
	}

	/** Shop join requests (name, call, tel, addr) received through other/businessCheckIn. */
	public synchronized List<Map<String, String>> shopApplications() {
		return new ArrayList<>(shopApplications);
	}

	/** Violation handling requests (pid, plate, call, tel, time) received through weizhang/postEnquiry. */
	public synchronized List<Map<String, String>> handlingRequests() {
		return new ArrayList<>(handlingRequests);
	}

	/** The next request to this path (e.g. user/msglist) is answered with an error, as a busy server would. */
	public synchronized void failNext(String path) {
		failNext.add(path);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			Map<String, String> p = new HashMap<>();
			readForm(uri.getRawQuery(), p);
			readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Object answer;
			synchronized (this) {
				answer = route(host.toLowerCase(), uri.getPath(), p);
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "not served".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				send(ex, 200, "application/vnd.android.package-archive", (byte[]) answer);
			} else {
				send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void readForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** JSON with every non-ASCII character escaped, so the reply reads the same in any charset. */
	private String json(Object answer) {
		String s = gson.toJson(answer);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private Object route(String host, String path, Map<String, String> p) {
		if (failNext.remove(trim(path))) {
			return fail("服务器繁忙");
		}
		if (host.equals(CLIENT_HOST)) {
			return routeClient(trim(path), p);
		}
		if (host.equals(OLD_HOST)) {
			return routeOld(trim(path), p);
		}
		if (host.equals(OLD_IP_HOST) && path.startsWith(OLD_IP_PREFIX)) {
			return routeOld(trim(path.substring(OLD_IP_PREFIX.length())), p);
		}
		return null;
	}

	private static String trim(String path) {
		return path.replaceAll("^/+|/+$", "");
	}

	private Object routeClient(String path, Map<String, String> p) {
		switch (path) {
		case "user/register": return register(p);
		case "user/login": return login(p);
		case "user/forgot": return forgot(p);
		case "user/forgotaction": return forgotAction(p);
		case "user/getcartypes": return carTypes;
		case "weizhang/onlinecity": return cities;
		case "weizhang/addcars": return addCar(p);
		case "weizhang/listcars": return listCars(p);
		case "weizhang/removecars": return removeCar(p);
		case "weizhang/wzaction": return carViolations(p);
		case "weizhang/orders": return violationOrder(p);
		case "Nianjian/orders":
			return serviceOrder(T_NIANJIAN, p, "年检日期", "njdate", "车辆型号", "clxh", "联系地址", "addr");
		case "Jiazhao/orders":
			return serviceOrder(T_JIAZHAO, p, "驾驶证号", "jszh", "持证人姓名", "czrxm", "驾照所在地", "jzszd",
					"初领时间", "clsj");
		case "baoyang/orders":
			return serviceOrder(T_BAOYANG, p, "取车时间", "qcsj", "取车地点", "qcdd", "车辆型号", "clxh");
		case "daijia/orders":
			return serviceOrder(T_DAIJIA, p, "代驾起点", "djqd", "代驾终点", "djzd", "地点补充", "ddbc", "代驾时间",
					"djsj");
		case "user/orderlist": return orderList(p);
		case "user/orderdetail": return orderDetail(p);
		case "pay/shangmen": return bookVisit(p);
		case "Pay/yue": return balanceQuote(p);
		case "Pay/yueAction": return payFromBalance(p);
		case "user/msglist": return noticeList(p);
		case "user/msgdetail": return noticeDetail(p);
		case "user/msgdel": return deleteNotice(p);
		case "update/current_version/type/2/app/sjb_daiban":
			return ok("ver", String.valueOf(verCode), "ver_name", enc(verName), "release_text", releaseText,
					"release_time", releaseTime, "url", apkUrl(CLIENT_HOST));
		default:
			return path.equals("download/" + apkName()) ? apk() : null;
		}
	}

	private Object routeOld(String path, Map<String, String> p) {
		switch (path) {
		case "other/getAndroidVer":
			return obj("vercode", String.valueOf(verCode), "ver", enc(verName), "updateTime", releaseTime, "url",
					apkUrl(OLD_HOST));
		case "weizhang/savecarsnew": return saveOldCar(p);
		case "weizhang/updateCar": return oldCarViolations(p);
		case "weizhang/postEnquiry": return handlingRequest(p);
		case "other/businessCheckIn": return shopJoin(p);
		case "qixiu/postEnquiry": return postInquiry(p);
		case "qixiu/getEnquiryNew": return inquiryList(p);
		case "other/getAllResponse/uid/demouser": return quoteCount(p);
		case "qixiu/deleteEnquiry": return deleteInquiry(p);
		case "qixiu/getDetailNew": return quoteList(p);
		case "other/getEvaluteByIdnew": return commentList(p);
		case "other/postEvalute": return postComment(p);
		default:
			return path.equals("download/" + apkName()) ? apk() : null;
		}
	}

	// ---------------------------------------------------------------- accounts

	private Object register(Map<String, String> p) {
		String phone = p(p, "phone"), passwd = p(p, "passwd");
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		if (!passwd.matches("[0-9a-fA-F]{32}")) {
			return fail("密码格式不正确");
		}
		if (accounts.containsKey(phone)) {
			return fail("该手机号码已注册");
		}
		return loginReply(newAccount(phone, passwd.toLowerCase()));
	}

	private Object login(Map<String, String> p) {
		Account a = accounts.get(p(p, "phone"));
		if (a == null) {
			return fail("该手机号码未注册");
		}
		if (!a.passwd.equalsIgnoreCase(p(p, "passwd"))) {
			return fail("密码错误");
		}
		return loginReply(a);
	}

	private Object loginReply(Account a) {
		List<Car> list = carsOf(a.phone);
		int selected = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).cid.equals(selectedCar.get(a.phone))) {
				selected = i;
			}
		}
		return ok("uid", a.uid, "balance", money(a.balance).toPlainString(), "selected", String.valueOf(selected));
	}

	private Object forgot(Map<String, String> p) {
		String phone = p(p, "phone");
		if (!accounts.containsKey(phone)) {
			return fail("该手机号码未注册");
		}
		// The code is only kept in memory, where checkCode() hands it to tests; nothing sends it
		// to the phone, whereas the real service has to get it to the user, who must type it back
		// into forgotaction.
		checkCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return ok();
	}

	private Object forgotAction(Map<String, String> p) {
		String phone = p(p, "phone"), code = checkCodes.get(phone);
		if (code == null || !code.equals(p(p, "code"))) {
			return fail("验证码错误");
		}
		String newpwd = p(p, "newpwd");
		if (!newpwd.matches("[0-9a-fA-F]{32}")) {
			return fail("密码格式不正确");
		}
		accounts.get(phone).passwd = newpwd.toLowerCase();
		checkCodes.remove(phone);
		return ok();
	}

	private Account newAccount(String phone, String passwdMd5) {
		Account a = new Account();
		a.uid = nextId();
		a.phone = phone;
		a.passwd = passwdMd5;
		accounts.put(phone, a);
		for (JsonObject n : welcomeNotices) {
			addNotice(phone, str(n, "title"), str(n, "text"));
		}
		return a;
	}

	private Account account(String phone) {
		Account a = accounts.get(phone);
		if (a == null) {
			throw new IllegalArgumentException("no account for " + phone);
		}
		return a;
	}

	// ---------------------------------------------------------------- cars and violations

	private Object addCar(Map<String, String> p) {
		String phone = p(p, "phone"), city = p(p, "city"), hphm = p(p, "hphm").toUpperCase();
		JsonObject cityInfo = cityInfo(city);
		if (phone.isEmpty()) {
			return fail("请填写联系电话");
		}
		if (cityInfo == null) {
			return fail("该城市暂未开通违章查询");
		}
		if (hphm.isEmpty()) {
			return fail("请填写车牌号码");
		}
		String[] sbdm = p(p, "sbdm").split("\\|", -1);
		String engine = sbdm[0].trim(), frame = sbdm.length > 1 ? sbdm[1].trim() : "";
		String type = str(cityInfo, "type");
		if (engine.isEmpty() && !"2".equals(type)) {
			return fail("请填写发动机号");
		}
		if (frame.isEmpty() && !"1".equals(type)) {
			return fail("请填写车架号");
		}
		List<Car> own = carsOf(phone);
		String hpsf = p(p, "hpsf").isEmpty() ? str(cityInfo, "hpsf") : p(p, "hpsf");
		for (Car c : own) {
			if (c.plate().equals(hpsf + hphm)) {
				return fail("该车辆已添加");
			}
		}
		if (own.size() >= MAX_CARS) {
			return fail("每位用户最多添加" + MAX_CARS + "辆车");
		}
		Car c = new Car();
		c.cid = nextId();
		c.phone = phone;
		c.city = city;
		c.hpsf = hpsf;
		c.hphm = hphm;
		c.hpzl = p(p, "hpzl");
		c.engine = engine;
		c.frame = frame;
		c.uname = p(p, "uname");
		cars.add(c);
		selectedCar.putIfAbsent(phone, c.cid);
		return ok("cid", c.cid);
	}

	private Object listCars(Map<String, String> p) {
		String phone = p(p, "phone");
		List<Object> list = new ArrayList<>();
		for (Car c : carsOf(phone)) {
			list.add(obj("cid", c.cid, "city", c.city, "hpsf", c.hpsf, "hphm", c.hphm, "hpzl", c.hpzl,
					"fadongjihao", c.engine, "chejiahao", c.frame, "lianxiren", c.uname, "lianxidianhua", c.phone,
					"selected", c.cid.equals(selectedCar.get(phone)) ? "1" : "0"));
		}
		return ok("lists", list);
	}

	private Object removeCar(Map<String, String> p) {
		String phone = p(p, "phone");
		Car c = car(phone, p(p, "cid"));
		if (c == null) {
			return fail("车辆不存在");
		}
		cars.remove(c);
		if (c.cid.equals(selectedCar.get(phone))) {
			List<Car> rest = carsOf(phone);
			if (rest.isEmpty()) {
				selectedCar.remove(phone);
			} else {
				selectedCar.put(phone, rest.get(0).cid);
			}
		}
		return ok();
	}

	private Object carViolations(Map<String, String> p) {
		String phone = p(p, "phone");
		Car c = car(phone, p(p, "cid"));
		if (c == null) {
			return fail("车辆不存在");
		}
		selectedCar.put(phone, c.cid);
		List<Object> list = new ArrayList<>();
		for (Violation v : violationsOf(c.plate())) {
			list.add(obj("wid", v.wid, "fen", String.valueOf(v.fen), "money", String.valueOf(v.money), "smoney",
					String.valueOf(v.smoney), "act", v.act, "date", v.date, "isorder", v.ordered ? "1" : "0"));
		}
		return ok("lists", list);
	}

	private List<Car> carsOf(String phone) {
		List<Car> list = new ArrayList<>();
		for (Car c : cars) {
			if (c.phone.equals(phone)) {
				list.add(c);
			}
		}
		return list;
	}

	private Car car(String phone, String cid) {
		for (Car c : cars) {
			if (c.phone.equals(phone) && c.cid.equals(cid)) {
				return c;
			}
		}
		return null;
	}

	private List<Violation> violationsOf(String plate) {
		List<Violation> list = new ArrayList<>();
		for (Violation v : violations) {
			if (v.plate.equals(plate.toUpperCase())) {
				list.add(v);
			}
		}
		return list;
	}

	private JsonObject cityInfo(String cityName) {
		for (Map.Entry<String, JsonElement> province : cities.entrySet()) {
			JsonObject byCity = province.getValue().getAsJsonObject();
			if (byCity.has(cityName)) {
				return byCity.getAsJsonObject(cityName);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- orders and payment

	private Object violationOrder(Map<String, String> p) {
		String phone = p(p, "phone");
		if (!accounts.containsKey(phone)) {
			return fail("请先登录");
		}
		Car c = car(phone, p(p, "cid"));
		if (c == null) {
			return fail("车辆不存在");
		}
		List<Violation> picked = new ArrayList<>();
		for (String wid : p(p, "wid").split(",")) {
			Violation v = null;
			for (Violation x : violationsOf(c.plate())) {
				if (x.wid.equals(wid.trim())) {
					v = x;
				}
			}
			if (v == null) {
				return fail("违章记录不存在");
			}
			if (v.fen > 0) {
				return fail("扣分违章请联系客服办理");
			}
			if (v.ordered) {
				return fail("该违章记录已下单");
			}
			if (!picked.contains(v)) {
				picked.add(v);
			}
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Violation v : picked) {
			v.ordered = true;
			total = total.add(BigDecimal.valueOf(v.money + v.smoney));
		}
		Order o = newOrder(phone, T_WEIZHANG, c.uname, total);
		o.violations.addAll(picked);
		o.rows.put("车牌号码", c.plate());
		return ok("payno", o.payno);
	}

	/** An order of one of the four service kinds; labelKeys are pairs of row label and param name. */
	private Object serviceOrder(String type, Map<String, String> p, String... labelKeys) {
		String phone = p(p, "phone"), uname = p(p, "uname");
		if (phone.isEmpty() || uname.isEmpty()) {
			return fail("请填写联系人和联系电话");
		}
		Order o = newOrder(phone, type, uname, fee(type));
		for (int i = 0; i < labelKeys.length; i += 2) {
			o.rows.put(labelKeys[i], p(p, labelKeys[i + 1]));
		}
		o.rows.put("联系人", uname);
		o.rows.put("联系电话", phone);
		return ok("payno", o.payno);
	}

	private Order newOrder(String phone, String type, String uname, BigDecimal amount) {
		Order o = new Order();
		o.payno = LocalDateTime.now().format(DAY) + String.format("%06d", ++orderSeq);
		o.phone = phone;
		o.type = type;
		o.status = S_UNPAID;
		o.time = now();
		o.uname = uname;
		o.money = money(amount);
		orders.put(o.payno, o);
		return o;
	}

	private Object orderList(Map<String, String> p) {
		String phone = p(p, "phone");
		int finish = 0, execute = 0, notconfirm = 0;
		List<Object> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (!o.phone.equals(phone)) {
				continue;
			}
			if (o.status.equals(S_DONE)) {
				finish++;
			} else if (o.status.equals(S_UNPAID)) {
				notconfirm++;
			} else {
				execute++;
			}
			list.add(0, obj("no", o.payno, "status", o.status, "type", o.type, "time", o.time, "money",
					o.money.toPlainString()));
		}
		return ok("finish", String.valueOf(finish), "execute", String.valueOf(execute), "notconfirm",
				String.valueOf(notconfirm), "lists", list);
	}

	private Object orderDetail(Map<String, String> p) {
		Order o = orders.get(p(p, "payno"));
		if (o == null) {
			return fail("订单不存在");
		}
		List<Object> wz = new ArrayList<>();
		for (Violation v : o.violations) {
			wz.add(obj("wzdate", v.date, "wzarea", v.area, "wzact", v.act, "fen", String.valueOf(v.fen), "money",
					String.valueOf(v.money)));
		}
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<String, String> r : o.rows.entrySet()) {
			rows.add(obj("name", r.getKey(), "value", r.getValue()));
		}
		rows.add(obj("name", "订单金额", "value", o.money.toPlainString()));
		return ok("payno", o.payno, "ddtype", o.type, "ddstatus", o.status, "uname", o.uname, "phone", o.phone,
				"wzlists", wz, "lists", rows);
	}

	private Object bookVisit(Map<String, String> p) {
		Order o = orders.get(p(p, "payno"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!o.status.equals(S_UNPAID)) {
			return fail("该订单已处理");
		}
		String name = p(p, "name"), phone = p(p, "phone"), addr = p(p, "addr"), date = p(p, "yydate");
		if (name.isEmpty() || phone.isEmpty() || addr.isEmpty() || date.isEmpty()) {
			return fail("请填写完整的上门信息");
		}
		o.status = S_VISIT;
		o.rows.put("上门联系人", name);
		o.rows.put("上门联系电话", phone);
		o.rows.put("上门地址", addr);
		o.rows.put("预约时间", date);
		return ok();
	}

	private Object balanceQuote(Map<String, String> p) {
		Account a = accounts.get(p(p, "phone"));
		if (a == null || !a.passwd.equalsIgnoreCase(p(p, "passwd"))) {
			return fail("用户验证失败");
		}
		Order o = orders.get(p(p, "payno"));
		if (o == null) {
			return fail("订单不存在");
		}
		String token = "0";
		if (o.status.equals(S_UNPAID) && a.balance.compareTo(o.money) >= 0) {
			token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			payTokens.put(token, new String[] { a.phone, o.payno });
		}
		return ok("phone", a.phone, "payno", o.payno, "yue", money(a.balance).toPlainString(), "paymoney",
				o.money.toPlainString(), "afterpaymoney", money(a.balance.subtract(o.money)).toPlainString(),
				"allowpay", token);
	}

	private Object payFromBalance(Map<String, String> p) {
		String[] token = payTokens.get(p(p, "allowpay"));
		if (token == null || !token[0].equals(p(p, "phone"))) {
			return fail("支付凭证无效");
		}
		Account a = accounts.get(token[0]);
		Order o = orders.get(token[1]);
		if (!o.status.equals(S_UNPAID)) {
			payTokens.remove(p(p, "allowpay"));
			return fail("该订单已处理");
		}
		if (a.balance.compareTo(o.money) < 0) {
			return fail("余额不足");
		}
		payTokens.remove(p(p, "allowpay"));
		a.balance = money(a.balance.subtract(o.money));
		o.status = S_PAID;
		return ok("yue", a.balance.toPlainString());
	}

	private BigDecimal fee(String type) {
		return fees.getOrDefault(type, BigDecimal.ZERO);
	}

	// ---------------------------------------------------------------- notices

	private Object noticeList(Map<String, String> p) {
		List<Notice> own = noticesOf(p(p, "phone"));
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(p(p, "page")));
		} catch (NumberFormatException e) {
			// first page
		}
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(own.size(), page * PAGE_SIZE); i++) {
			Notice n = own.get(i);
			list.add(obj("mid", n.mid, "msg_title", n.title, "msg_time", n.time, "msg_status", n.read ? "1" : "0"));
		}
		return ok("count", String.valueOf(own.size()), "lists", list);
	}

	private Object noticeDetail(Map<String, String> p) {
		Notice n = notice(p(p, "phone"), p(p, "mid"));
		if (n == null) {
			return fail("消息不存在");
		}
		n.read = true;
		return ok("mid", n.mid, "msg_title", n.title, "msg_time", n.time, "msg_text", n.text, "msg_status", "1");
	}

	private Object deleteNotice(Map<String, String> p) {
		Notice n = notice(p(p, "phone"), p(p, "mid"));
		if (n == null) {
			return fail("消息不存在");
		}
		notices.remove(n);
		return ok();
	}

	/** A phone's notices, newest first. */
	private List<Notice> noticesOf(String phone) {
		List<Notice> list = new ArrayList<>();
		for (Notice n : notices) {
			if (n.phone.equals(phone)) {
				list.add(0, n);
			}
		}
		return list;
	}

	private Notice notice(String phone, String mid) {
		for (Notice n : notices) {
			if (n.phone.equals(phone) && n.mid.equals(mid)) {
				return n;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- old version: cars, shops, inquiries

	private Object saveOldCar(Map<String, String> p) {
		String uid = p(p, "uid"), plate = p(p, "plate").toUpperCase(), engine = p(p, "engine");
		if (uid.isEmpty() || plate.isEmpty() || engine.isEmpty()) {
			return failEncoded("请填写车牌号码和发动机号");
		}
		OldCar c = null;
		for (OldCar x : oldCars.values()) {
			if (x.uid.equals(uid) && x.plate.equals(plate)) {
				c = x;
			}
		}
		if (c == null) {
			c = new OldCar();
			c.pid = nextId();
			oldCars.put(c.pid, c);
		}
		c.uid = uid;
		c.city = p(p, "city");
		c.plate = plate;
		c.engine = engine;
		c.cls = p(p, "class");
		return ok("pid", c.pid);
	}

	private Object oldCarViolations(Map<String, String> p) {
		OldCar c = oldCars.get(p(p, "pid"));
		if (c == null) {
			return fail("车辆信息不存在,请重新添加");
		}
		List<Object> list = new ArrayList<>();
		for (Violation v : violationsOf(c.plate)) {
			list.add(obj("wid", v.wid, "act", v.act, "date", v.date, "area", v.area, "fine", String.valueOf(v.money),
					"score", String.valueOf(v.fen)));
		}
		return ok("plate", c.plate, "engine", c.engine, "update", now(), "count", String.valueOf(list.size()),
				"lists", list);
	}

	private Object handlingRequest(Map<String, String> p) {
		OldCar c = oldCars.get(p(p, "pid"));
		if (c == null) {
			return fail("车辆信息不存在,请重新添加");
		}
		if (p(p, "call").isEmpty() || p(p, "tel").isEmpty()) {
			return fail("请填写联系人和联系电话");
		}
		handlingRequests.add(strings("pid", c.pid, "plate", c.plate, "call", p(p, "call"), "tel", p(p, "tel"),
				"time", now()));
		return ok();
	}

	private Object shopJoin(Map<String, String> p) {
		if (p(p, "name").isEmpty() || p(p, "tel").isEmpty()) {
			return fail("请填写商户名称和联系电话");
		}
		shopApplications.add(strings("name", p(p, "name"), "call", p(p, "call"), "tel", p(p, "tel"), "addr",
				p(p, "addr")));
		return ok();
	}

	private Object postInquiry(Map<String, String> p) {
		if (p(p, "uid").isEmpty() || p(p, "call").isEmpty() || p(p, "tel").isEmpty()) {
			return fail("请填写联系人和联系电话");
		}
		Inquiry q = new Inquiry();
		q.eid = nextId();
		q.uid = p(p, "uid");
		q.city = p(p, "city");
		q.carid = p(p, "carid").isEmpty() ? "0" : p(p, "carid");
		q.carname = p.containsKey("carname") ? p(p, "carname") : modelName(q.carid);
		q.call = p(p, "call");
		q.tel = p(p, "tel");
		q.canbao = p(p, "canbao");
		q.typename = p(p, "typename");
		q.ccsj = p(p, "ccsj");
		q.created = System.currentTimeMillis() / 1000;
		inquiries.add(q);
		// Every seeded offer whose typename is empty or matches the inquiry's becomes a quote in
		// this same request, so the device sees answers at once rather than waiting for shops to
		// reply.
		for (Shop s : shops.values()) {
			for (JsonObject offer : s.offers) {
				String kind = str(offer, "typename");
				if (kind.isEmpty() || kind.equals(q.typename)) {
					quote(q.eid, s.bid, str(offer, "price"), str(offer, "odesc"));
				}
			}
		}
		return ok();
	}

	private Object inquiryList(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Inquiry q : inquiries) {
			if (!q.uid.equals(p(p, "uid"))) {
				continue;
			}
			List<Quote> qs = quotesOf(q.eid);
			BigDecimal lowest = null;
			for (Quote x : qs) {
				BigDecimal price = new BigDecimal(x.price);
				lowest = lowest == null || price.compareTo(lowest) < 0 ? price : lowest;
			}
			list.add(0, obj("eid", q.eid, "call", q.call, "tel", q.tel, "carid", q.carid, "carname", q.carname,
					"city", q.city, "createtime", String.valueOf(q.created), "createtimestr", time(q.created),
					"faultname", q.typename, "lowerPrice", lowest == null ? "0" : lowest.toPlainString(), "replay",
					String.valueOf(qs.size()), "mpics", obj(), "spics", obj()));
		}
		return list;
	}

	private Object quoteCount(Map<String, String> p) {
		int count = 0;
		for (Inquiry q : inquiries) {
			if (q.uid.equals(p(p, "uid"))) {
				count += quotesOf(q.eid).size();
			}
		}
		return obj("qixiu", String.valueOf(count));
	}

	private Object deleteInquiry(Map<String, String> p) {
		Inquiry q = findInquiry(p(p, "eid"));
		if (q == null || !q.uid.equals(p(p, "uid"))) {
			return fail("询价信息不存在");
		}
		inquiries.remove(q);
		quotes.removeIf(x -> x.eid.equals(q.eid));
		return ok();
	}

	private Object quoteList(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Quote q : quotesOf(p(p, "eid"))) {
			Shop s = shops.get(q.bid);
			int pub = 0, monthPub = 0;
			Set<String> users = new HashSet<>(), monthUsers = new HashSet<>();
			for (Quote x : quotes) {
				if (x.bid.equals(s.bid)) {
					Inquiry of = findInquiry(x.eid);
					boolean thisMonth = YearMonth.from(local(x.time)).equals(YearMonth.now());
					pub++;
					monthPub += thisMonth ? 1 : 0;
					users.add(of.uid);
					if (thisMonth) {
						monthUsers.add(of.uid);
					}
				}
			}
			list.add(obj("oid", q.oid, "bid", s.bid, "cname", s.cname, "ctel", s.ctel, "mapIndex", s.addr,
					"mntPubCount", String.valueOf(monthPub), "mntuserCount", String.valueOf(monthUsers.size()),
					"odesc", q.odesc, "pmobile", s.pmobile, "pname", s.pname, "price", q.price, "pubcount",
					String.valueOf(pub), "rank", String.valueOf(averageRank(s.bid)), "time", time(q.time),
					"userCount", String.valueOf(users.size())));
		}
		return list;
	}

	private Object commentList(Map<String, String> p) {
		String target = p(p, "target").isEmpty() ? "1" : p(p, "target");
		List<Object> list = new ArrayList<>();
		for (Comment c : comments) {
			if (c.bid.equals(p(p, "id")) && c.target.equals(target)) {
				list.add(0, obj("rid", c.rid, "rank", String.valueOf(c.rank), "text", c.text, "time", time(c.time),
						"timestamp", String.valueOf(c.time), "target", c.target));
			}
		}
		return ok("pingjunfen", String.valueOf(averageRank(p(p, "id"))), "count", String.valueOf(list.size()),
				"lists", list);
	}

	private Object postComment(Map<String, String> p) {
		int rank;
		try {
			rank = Integer.parseInt(p(p, "rank"));
		} catch (NumberFormatException e) {
			return fail("评分格式不正确");
		}
		if (!shops.containsKey(p(p, "bid")) || rank < 0 || rank > 5 || p(p, "evalText").isEmpty()) {
			return fail("评论信息不完整");
		}
		Comment c = new Comment();
		c.rid = nextId();
		c.bid = p(p, "bid");
		c.uid = p(p, "uid");
		c.rank = rank;
		c.text = p(p, "evalText");
		c.target = p(p, "target").isEmpty() ? "1" : p(p, "target");
		c.time = System.currentTimeMillis() / 1000;
		comments.add(c);
		return ok();
	}

	private Quote quote(String eid, String bid, String price, String odesc) {
		Quote q = new Quote();
		q.oid = nextId();
		q.eid = eid;
		q.bid = bid;
		q.price = new BigDecimal(price).toPlainString();
		q.odesc = odesc;
		q.time = System.currentTimeMillis() / 1000;
		quotes.add(q);
		return q;
	}

	private List<Quote> quotesOf(String eid) {
		List<Quote> list = new ArrayList<>();
		for (Quote q : quotes) {
			if (q.eid.equals(eid)) {
				list.add(q);
			}
		}
		return list;
	}

	private Inquiry findInquiry(String eid) {
		for (Inquiry q : inquiries) {
			if (q.eid.equals(eid)) {
				return q;
			}
		}
		return null;
	}

	/** The rounded average of a shop's comment ranks (target 1), 0 without comments. */
	private int averageRank(String bid) {
		int sum = 0, n = 0;
		for (Comment c : comments) {
			if (c.bid.equals(bid) && c.target.equals("1")) {
				sum += c.rank;
				n++;
			}
		}
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	/** "type  model" of a catalog model id, as the app's own catalog names it; "未知" when not found. */
	private String modelName(String modelId) {
		for (Map.Entry<String, JsonElement> index : carTypes.entrySet()) {
			for (Map.Entry<String, JsonElement> brand : index.getValue().getAsJsonObject().entrySet()) {
				for (Map.Entry<String, JsonElement> type : brand.getValue().getAsJsonObject().entrySet()) {
					JsonObject models = type.getValue().getAsJsonObject();
					if (models.has(modelId)) {
						return brand.getKey() + " " + type.getKey() + "  " + models.get(modelId).getAsString();
					}
				}
			}
		}
		return "未知";
	}

	// ---------------------------------------------------------------- app version

	private String apkName() {
		return "autobang-" + verCode + ".apk";
	}

	private String apkUrl(String host) {
		return "http://" + host + "/download/" + apkName();
	}

	/** A small zip standing in for the release's apk. */
	private byte[] apk() {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(buf)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(("versionCode=" + verCode + "\nversionName=" + verName + "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return buf.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- seed and helpers

	private void loadSeed() throws IOException {
		JsonObject seed;
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
			if (in == null) {
				throw new IOException("/backend/seed.json is not on the class path");
			}
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		cities = seed.getAsJsonObject("cities");
		carTypes = seed.getAsJsonObject("carTypes");
		for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("fees").entrySet()) {
			fees.put(f.getKey(), money(f.getValue().getAsBigDecimal()));
		}
		for (JsonElement e : seed.getAsJsonArray("violations")) {
			JsonObject v = e.getAsJsonObject();
			addViolation(str(v, "plate"), str(v, "date"), str(v, "area"), str(v, "act"), v.get("fen").getAsInt(),
					v.get("money").getAsInt());
		}
		for (JsonElement e : seed.getAsJsonArray("shops")) {
			JsonObject o = e.getAsJsonObject();
			Shop s = new Shop();
			s.bid = str(o, "bid");
			s.cname = str(o, "cname");
			s.ctel = str(o, "ctel");
			s.addr = str(o, "addr");
			s.pname = str(o, "pname");
			s.pmobile = str(o, "pmobile");
			for (JsonElement offer : o.getAsJsonArray("offers")) {
				s.offers.add(offer.getAsJsonObject());
			}
			shops.put(s.bid, s);
		}
		for (JsonElement e : seed.getAsJsonArray("welcomeNotices")) {
			welcomeNotices.add(e.getAsJsonObject());
		}
		JsonObject v = seed.getAsJsonObject("latestVersion");
		setLatestVersion(v.get("ver").getAsInt(), str(v, "ver_name"), str(v, "release_text"));
		releaseTime = str(v, "release_time");
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> strings(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", "0");
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> fail(String text) {
		return obj("status", "1", "error_text", text);
	}

	/** For the one reply whose error_text the app URL-decodes (weizhang/savecarsnew). */
	private static Map<String, Object> failEncoded(String text) {
		return fail(enc(text));
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static BigDecimal money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	private static String now() {
		return LocalDateTime.now().format(MINUTE);
	}

	private static LocalDateTime local(long epochSeconds) {
		return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	private static String time(long epochSeconds) {
		return local(epochSeconds).format(MINUTE);
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
