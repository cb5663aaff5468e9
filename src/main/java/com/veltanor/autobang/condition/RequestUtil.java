/*
 * Wraps each server endpoint in a static method that posts form parameters, reads the whole reply
 * as text and returns a ResponseInfo holding a state code, a message and, on success, a parsed
 * object or list. Most methods pass their endpoint path and a string map to opRequest, which
 * appends the path to BASE_HTTPURL and posts through HttpClientUtil. A null stream back is
 * reported as MSG_TIMEOUT. The reply is parsed by JsonUtil into a flat string map, where a
 * "status" of "0" means success; any other status gives MSG_FAIL, and an exception while reading
 * or parsing gives MSG_EXCEPTION. getOnlineCity also writes each parsed city into the local
 * DaoCityInfo store, while getLocalCarWeiZhangInfo and checkUpdate send their own requests instead
 * of using opRequest.
 */
package com.veltanor.autobang.condition;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.common.util.HttpClientUtil;
import com.common.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.veltanor.autobang.dao.DaoCityInfo;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.DingDanInfo;
import com.veltanor.autobang.entity.LoginInfo;
import com.veltanor.autobang.entity.OnlineCityInfo;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.TongZhiXiaoXiInfo;
import com.veltanor.autobang.entity.WeiZhangInfo;
import com.veltanor.autobang.entity.YuEinfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * 数据请求工具类
 */
public class RequestUtil {
	/**
	 * Tag used by log(), so every response body printed by these methods appears under one logcat
	 * filter.
	 */
	private static final String TAG = "RequestUtil";
	/**
	 * Prefix for every opRequest path and for checkUpdate. It ends with a slash, so paths such as
	 * "user/login" must be written without a leading slash.
	 */
	public static final String BASE_HTTPURL = "http://client.carhelper.example/";

	// 返回成功
	public static final int MSG_SUCC = 1;
	// 返回失败
	public static final int MSG_FAIL = 2;
	// 返回异常
	public static final int MSG_EXCEPTION = 3;
	// 服务异常
	public static final int MSG_TIMEOUT = 4;
	public static final int MSG_EXIST = 5;

	// user/login
	public static ResponseInfo login(Context context,
			Map<String, String> params) {
		// The result starts as success and is only overwritten on failure paths. A reply whose
		// status is "0" therefore leaves state MSG_SUCC and msg "succ".
		ResponseInfo rs = new ResponseInfo();
		String path = "user/login";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		// opRequest catches its own exceptions and returns null, so a failed network call shows up
		// below as MSG_TIMEOUT rather than reaching this catch as MSG_EXCEPTION.
		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				// The body is decoded with the platform default charset. readLine strips line
				// terminators, so a reply split across lines as {"a":1, and "b":2} is joined into
				// the single string {"a":1,"b":2}.
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("login --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				// If the reply has no status key, get returns null and equals throws, which the
				// catch turns into MSG_EXCEPTION. A null map skips to the else branch, where
				// map.get throws the same way.
				if (map != null && map.get("status").equals("0")) {
					Type type = new TypeToken<LoginInfo>() {
					}.getType();
					// On success the whole body is mapped onto LoginInfo, not a nested field, so
					// its fields are taken from the top level of the reply.
					rs.obj = JsonUtil.getObjFromJson(sb.toString(), type);
				} else {
					rs.state = MSG_FAIL;
					// The server's error_text becomes the caller's message. For example, a reply
					// with status "1" and error_text "x" yields state MSG_FAIL and msg "x".
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/register
	public static ResponseInfo registry(Context context,
			Map<String, String> params) {
		// Same flow as login, but against the register endpoint. A successful reply is also mapped
		// onto LoginInfo, so the caller gets the same kind of object a login returns.
		ResponseInfo rs = new ResponseInfo();
		String path = "user/register";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("registry --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					Type type = new TypeToken<LoginInfo>() {
					}.getType();
					rs.obj = JsonUtil.getObjFromJson(sb.toString(), type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// weizhang/onlinecity
	public static ResponseInfo getOnlineCity(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "weizhang/onlinecity";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		// Declared outside the try so the catch can close the store when parsing fails partway
		// through.
		DaoCityInfo dao = null;
		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getOnlineCity --->> " + sb.toString());
				// This method does not check status. The whole body is treated as a map from
				// province name to a nested JSON object of cities.
				dao = new DaoCityInfo(context);
				List<OnlineCityInfo> cities = new ArrayList<OnlineCityInfo>();
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				// The reply has two nesting levels: province, then city name, then an object with
				// type, hpsf, enginedesc and framedesc. For example, {"P":{"C":{"type":"1"}}}
				// yields one OnlineCityInfo named C with type "1" and the other three fields null.
				Set<String> set = map.keySet();
				for (String province: set) {
					HashMap<String, String> cityMap = JsonUtil.parseJsonObject(map.get(province));
					Set<String> citySet = cityMap.keySet();
					for(String cityName: citySet) {
						OnlineCityInfo city = new OnlineCityInfo();
						city.setCityName(cityName);
						HashMap<String, String> cityInfo = JsonUtil.parseJsonObject(cityMap.get(cityName));
						city.setType(cityInfo.get("type"));
						city.setHpsf(cityInfo.get("hpsf"));
						city.setEnginedesc(cityInfo.get("enginedesc"));
						city.setFramedesc(cityInfo.get("framedesc"));
						// Each city is written to the store as soon as it is parsed. If an
						// exception occurs later, the cities already inserted stay stored, but the
						// result carries MSG_EXCEPTION and no list.
						dao.insert(city);
						cities.add(city);
					}
				}
				// On the normal path this is the only close, and it happens before the list is
				// handed to the result.
				dao.close();
				// This appends to the result's existing objs list, unlike the list methods below,
				// which assign a new list to objs.
				rs.objs.addAll(cities);
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dao != null) {
				dao.close();
			}
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	// 本地请求车辆违章信息
	public static ResponseInfo getLocalCarWeiZhangInfo(Context context,
			Map<String, String> param) {
		ResponseInfo rs = new ResponseInfo();
		// This is a full address, not a path under BASE_HTTPURL, so the method builds and sends
		// its request itself instead of calling opRequest.
		String path = "http://wzapi.carhelper.example/all/wzAction";
		rs.state = MSG_SUCC;
		rs.msg = "succ";
		try {
			// Because the request is sent inside this try, an exception from HttpClientUtil gives
			// MSG_EXCEPTION here. In the opRequest-based methods the same failure gives
			// MSG_TIMEOUT.
			HttpClientUtil client = new HttpClientUtil();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			if (param != null) {
				Set<String> set = param.keySet();
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String key = it.next();
					// A null value in param makes toString throw, which is caught as
					// MSG_EXCEPTION. The pairs are added in the map's iteration order.
					params.add(new BasicNameValuePair(key, param.get(key).toString()));
				}
			}
			InputStream is = client.httpRequestPost(params, path);
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getLocalCarWeiZhangInfo --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb.toString());
				// Status is trimmed before comparing, so " 0" counts as success. A missing status
				// key throws and ends as MSG_EXCEPTION.
				if ("0".equals(map.get("status").trim())) {
					Type type = new TypeToken<List<WeiZhangInfo>>() {
					}.getType();
					// The lists value is itself a JSON array string. It is parsed into
					// WeiZhangInfo objects that replace objs entirely.
					rs.objs = JsonUtil.getListFromJson(map.get("lists").trim(), type);
				} else {
					rs.state = MSG_FAIL;
					// Failure uses this fixed message; the reply's error_text is not read.
					rs.msg = "暂时无法获取违章信息!";
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// weizhang/listcars
	public static ResponseInfo getMyCars(Context context,
			Map<String, String> params) {
		// Same trimmed status check and lists parsing as getLocalCarWeiZhangInfo, but sent through
		// opRequest and producing CarInfo elements.
		ResponseInfo rs = new ResponseInfo();
		String path = "weizhang/listcars";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getMyCars --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if ("0".equals(map.get("status").trim())) {
					Type type = new TypeToken<List<CarInfo>>() {
					}.getType();
					rs.objs = JsonUtil.getListFromJson(map.get("lists").trim(),
							type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = "暂时无法获取车辆信息!";
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// weizhang/addcars
	public static ResponseInfo addCar(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "weizhang/addcars";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("addCar --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					// Only the cid string from a successful reply is kept, in obj. It is null if
					// the reply has no cid key.
					rs.obj = map.get("cid");
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}


	// weizhang/wzaction
	public static ResponseInfo getServerCarWeiZhangInfo(Context context,
			Map<String, String> params) {
		// Same WeiZhangInfo list parsing and fixed failure message as getLocalCarWeiZhangInfo, but
		// sent through opRequest to a path under BASE_HTTPURL, so a failed request reads as
		// MSG_TIMEOUT here.
		ResponseInfo rs = new ResponseInfo();
		String path = "weizhang/wzaction";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getServerCarWeiZhangInfo --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if ("0".equals(map.get("status").trim())) {
					Type type = new TypeToken<List<WeiZhangInfo>>() {
					}.getType();
					rs.objs = JsonUtil.getListFromJson(map.get("lists").trim(),
							type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = "暂时无法获取违章信息!";
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//Nianjian/orders
	public static ResponseInfo nianjian_submit(Context context,
			Map<String, String> params) {
		// This is a submit-style call. On status "0" nothing is parsed, so the result keeps
		// MSG_SUCC with obj and objs unchanged, and the caller learns only success or the server's
		// error_text.
		ResponseInfo rs = new ResponseInfo();
		String path = "Nianjian/orders";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("nianjian_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				// The empty branch leaves the initial success values in place.
				if (map != null && map.get("status").equals("0")) {
					
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	//user/orderlist
	public static ResponseInfo listDingDanInfo(Context context,
			Map<String, String> params) {
		// Returns two things: the order rows in objs and a map of three counters in obj.
		ResponseInfo rs = new ResponseInfo();
		String path = "user/orderlist";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("listDingDanInfo --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if ("0".equals(map.get("status").trim())) {
					// finish, execute and notconfirm are copied from the top level of the reply
					// into a new map. A counter missing from the reply is stored as null under its
					// key.
					Map<String, String> m = new HashMap<String, String>();
					m.put("finish",map.get("finish"));
					m.put("execute",map.get("execute"));
					m.put("notconfirm",map.get("notconfirm"));
					rs.obj = m;
					Type type = new TypeToken<List<DingDanInfo>>() {
					}.getType();
					// The order rows come from the lists array string, trimmed, and are parsed as
					// DingDanInfo.
					rs.objs = JsonUtil.getListFromJson(map.get("lists").trim(),
							type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = "暂时无法获取违章信息!";
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//user/orderdetail
	public static ResponseInfo listDingDanInfo_xiangqing(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "user/orderdetail";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("listDingDanInfo_xiangqing --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if ("0".equals(map.get("status").trim())) {
					// The entire parsed top-level map, status included, becomes obj, and callers
					// read detail fields from it by key. Failure uses the fixed message below
					// rather than error_text.
					rs.obj = map;
				} else {
					rs.state = MSG_FAIL;
					rs.msg = "暂时无法获取违章信息!";
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//Jiazhao/orders
	public static ResponseInfo jiazhaonianshen_submit(Context context,
			Map<String, String> params) {
		// Same submit pattern as nianjian_submit. Only status and, on failure, error_text are read
		// from the reply.
		ResponseInfo rs = new ResponseInfo();
		String path = "Jiazhao/orders";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("jiazhaonianshen_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//baoyang/orders
	public static ResponseInfo baoyangdaili_submit(Context context,
			Map<String, String> params) {
		// Same submit pattern as nianjian_submit. A "0" status leaves the initial success values
		// and no payload.
		ResponseInfo rs = new ResponseInfo();
		String path = "baoyang/orders";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("baoyangdaili_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//daijia/orders
	public static ResponseInfo daijia_submit(Context context,
			Map<String, String> params) {
		// Same submit pattern as nianjian_submit. Success yields MSG_SUCC with empty obj and objs.
		ResponseInfo rs = new ResponseInfo();
		String path = "daijia/orders";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("daijia_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//weizhang/orders
	public static ResponseInfo weizhangdanban_submit(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "weizhang/orders";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("weizhangdanban_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					// Unlike the other submit calls, a successful reply returns its payno string
					// in obj. It is null if the reply lacks that key.
					rs.obj = map.get("payno");
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//pay/shangmen
	public static ResponseInfo shangmen_submit(Context context,
			Map<String, String> params) {
		// Same submit pattern as nianjian_submit. Only status and error_text are read from the
		// reply.
		ResponseInfo rs = new ResponseInfo();
		String path = "pay/shangmen";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("shangmen_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//Pay/yue
	public static ResponseInfo getYuEinfo(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "Pay/yue";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getYuEinfo --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					Type type = new TypeToken<YuEinfo>() {
					}.getType();
					// As in login, the whole body is mapped onto YuEinfo. On failure a fixed
					// message is used instead of error_text.
					rs.obj = JsonUtil.getObjFromJson(sb.toString(), type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = "订单信息出错,请联系客服!";
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}
	
	//Pay/yueAction
	public static ResponseInfo yuE_submit(Context context,
			Map<String, String> params) {
		// Same submit pattern as nianjian_submit. The caller gets only the outcome and, on
		// failure, error_text.
		ResponseInfo rs = new ResponseInfo();
		String path = "Pay/yueAction";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("yuE_submit --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// weizhang/removecars
	public static ResponseInfo delCar(Context context,
			Map<String, String> params) {
		// Removal is reported only through state and msg; no field of a successful reply is
		// returned.
		ResponseInfo rs = new ResponseInfo();
		String path = "weizhang/removecars";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("delCar --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/forgot
	public static ResponseInfo getCheckCode(Context context,
			Map<String, String> params) {
		// Only status and error_text are read. A successful reply leaves obj and objs unset.
		ResponseInfo rs = new ResponseInfo();
		String path = "user/forgot";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getCheckCode --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/forgotaction
	public static ResponseInfo resetPWD(Context context,
			Map<String, String> params) {
		// Same outcome-only handling as getCheckCode, against the forgotaction endpoint.
		ResponseInfo rs = new ResponseInfo();
		String path = "user/forgotaction";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("resetPWD --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/msglist
	public static ResponseInfo getTongZhiList(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "user/msglist";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getTongZhiList --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					Type type = new TypeToken<List<TongZhiXiaoXiInfo>>() {
					}.getType();
					// obj receives the count string and objs the TongZhiXiaoXiInfo list. Unlike
					// the other list methods, lists is passed untrimmed, and a missing lists key
					// passes null to getListFromJson.
					rs.obj = map.get("count");
					rs.objs = JsonUtil.getListFromJson(map.get("lists"), type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/msgdetail
	public static ResponseInfo getTongZhiInfo(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "user/msgdetail";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getTongZhiInfo --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
					Type type = new TypeToken<TongZhiXiaoXiInfo>() {
					}.getType();
					// The whole body is mapped onto a single TongZhiXiaoXiInfo, the same way login
					// does with LoginInfo.
					rs.obj = JsonUtil.getObjFromJson(sb.toString(), type);
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/msgdel
	public static ResponseInfo delTongZhiInfo(Context context,
			Map<String, String> params) {
		// Outcome-only call: state and msg report the result, and nothing else is returned.
		ResponseInfo rs = new ResponseInfo();
		String path = "user/msgdel";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("delTongZhiInfo --->> " + sb.toString());
				Map<String, String> map = JsonUtil.parseJsonObject(sb
						.toString());
				if (map != null && map.get("status").equals("0")) {
				} else {
					rs.state = MSG_FAIL;
					rs.msg = map.get("error_text");
				}
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	// user/getcartypes
	public static ResponseInfo getCarType(Context context,
			Map<String, String> params) {
		ResponseInfo rs = new ResponseInfo();
		String path = "user/getcartypes";
		rs.state = MSG_SUCC;
		rs.msg = "succ";

		InputStream is = opRequest(context, path, params);
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String info = "";
				while ((info = br.readLine()) != null) {
					sb.append(info);
				}
				log("getCarType --->> " + sb.toString());
				// The raw body string becomes obj with no JSON parsing or status check. Any reply
				// that arrives counts as MSG_SUCC, and the caller must interpret it.
				rs.obj = sb.toString();
			} else {
				rs.state = MSG_TIMEOUT;
				rs.msg = "服务异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs.state = MSG_EXCEPTION;
			rs.msg = "请求异常";
		}
		return rs;
	}

	/**
	 * Sends a GET rather than a POST and returns the stream unread, so the caller must read, parse
	 * and close it. Nothing here catches exceptions, so any runtime exception from the request
	 * reaches the caller.
	 */
	public static InputStream checkUpdate() {
		HttpClientUtil client = new HttpClientUtil();
		InputStream in = client.httpRequestGet(RequestUtil.BASE_HTTPURL
				+ "update/current_version/type/2/app/sjb_daiban");
		return in;
	}

	/**
	 * Shared sender for every BASE_HTTPURL endpoint. It converts the string map into form pairs
	 * and posts them. It never throws: any exception is printed and turned into a null return,
	 * which callers report as MSG_TIMEOUT. A null map sends a POST with no parameters.
	 */
	private static InputStream opRequest(Context context, String path,
			Map<String, String> map) {
		// 得到程序的Preference与访问权限
		PreferenceManager.getDefaultSharedPreferences(context);

		try {
			HttpClientUtil client = new HttpClientUtil();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			if (map != null) {				
				Set<String> set = map.keySet();
				Iterator<String> it = set.iterator();
				while(it.hasNext()) {
					String key = it.next();
					// A null value in the map makes toString throw, so the whole request is
					// abandoned and null is returned.
					params.add(new BasicNameValuePair(key, map.get(key).toString()));
				}
			}
			// The path is appended directly. For example, "weizhang/listcars" is posted to
			// BASE_HTTPURL followed by weizhang/listcars.
			InputStream in = client.httpRequestPost(params,
					BASE_HTTPURL + path);
			return in;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a new, empty HashMap for the caller to fill before passing it to one of the request
	 * methods. Because it is a HashMap, the posted pairs follow hash order, not insertion order.
	 */
	public static Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	/**
	 * Logs at error level with a leading space. Every request method passes its full response body
	 * through here.
	 */
	public static void log(String s) {
		Log.e(TAG, " " + s);
	}
}
