/*
 * Static helpers that send the app's server requests. Each one builds a list of name-value pairs
 * and hands it with a fixed endpoint to a new HttpClientUtil for a POST, or a GET for the version
 * check. The response stream is returned unread to the caller. User identity comes either from the
 * caller's map or from the default SharedPreferences, where deviceid and carid fall back to an
 * empty string when unset. Some endpoints take their arguments in the query string and send an
 * empty body, and no state is kept between calls.
 */
package com.veltanor.autobang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.util.CommonTools;
import com.common.util.HttpClientUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HttpRequestClient {
    
    /**
     * Used by checkUpdate in this class, which sends a GET.
     */
    public static final String httpurl_getversion = "http://api.autoservice.example/other/getAndroidVer";
    public static final String httpurl_upload_img = "http://203.0.113.10/service_api/index.php/qixiu/postPictures";

    /**
     * 获取违章查询城市列表
     */
    public static InputStream getCitiesOnline(Context context){
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	HttpClientUtil client = new HttpClientUtil();

	// Empty body: this endpoint receives no parameters.
	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	

	InputStream in = client
		.httpRequestPost(params, "http://203.0.113.10/service_api/weizhang/getWeizhangcitys");

	return in;
    }

    /**
     * 保存车辆信息。
     * map 中需含 uid、utype、city、plate、engine、class，pushid 取 uid 的值。
     */
    public static InputStream addMyCar(Context context, Map map) {
        CommonTools.debugPrint("addMyCar --->> " + map.toString());
        
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Each value goes through toString, so any value type is accepted, but a missing key makes
        // get return null and throws NullPointerException before any request is sent.
        BasicNameValuePair uid = new BasicNameValuePair("uid", map.get("uid")
                .toString());
        BasicNameValuePair utype = new BasicNameValuePair("utype", map
                .get("utype").toString());
        BasicNameValuePair city = new BasicNameValuePair("city", map.get("city")
                .toString());
        BasicNameValuePair plate = new BasicNameValuePair("plate",
                map.get("plate").toString());
        BasicNameValuePair engine = new BasicNameValuePair("engine",
                map.get("engine").toString());
        BasicNameValuePair class_ = new BasicNameValuePair("class", map.get(
                "class").toString());
        BasicNameValuePair pushid = new BasicNameValuePair("pushid", map.get(
                "uid").toString());

        params.add(uid);
        params.add(utype);
        params.add(city);
        params.add(plate);
        params.add(engine);
        params.add(class_);
        params.add(pushid);

        InputStream in = client.httpRequestPost(
                params, "http://api.autoservice.example/weizhang/savecarsnew");

        return in;
    }
    
    /**
     * 查询车辆
     */
    public static InputStream qeuryMyCar(Context context) {
	
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	HttpClientUtil client = new HttpClientUtil();

	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	
	// An unset carid sends an empty pid rather than leaving the pair out.
	BasicNameValuePair pid = new BasicNameValuePair("pid", sp.getString("carid",""));
	
	params.add(pid);

	InputStream in = client
		.httpRequestPost(params, "http://api.autoservice.example/weizhang/updateCar");

	return in;
    }
    
    /**
     * 商户入驻，map 中需含 name、call、tel、addr
     */
    public static InputStream shopJoin(Context context, Map<String, String> map) {
        CommonTools.debugPrint("shopJoin --->> " + map.toString());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil httpClientUtil = new HttpClientUtil();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Values are passed straight from the map, so an absent key gives that pair a null value.
        BasicNameValuePair name = new BasicNameValuePair("name", map.get("name"));
        BasicNameValuePair call = new BasicNameValuePair("call", map.get("call"));
        BasicNameValuePair tel = new BasicNameValuePair("tel", map.get("tel"));
        BasicNameValuePair addr = new BasicNameValuePair("addr", map.get("addr"));
        params.add(name);
        params.add(call);
        params.add(tel);
        params.add(addr);
        // No stored preference value is sent; the four map fields make up the whole request.
        InputStream in = httpClientUtil.httpRequestPost(params,
                "http://203.0.113.10/service_api/other/businessCheckIn");
        return in;
    }

    /**
     * 处理未处理的违章。
     * map 中需含 call（联系人）、tel（手机），车辆ID pid 取自偏好设置中的 carid。
     */
    public static InputStream weiZhangChuLi(Context context, Map<String, String> map) {
        CommonTools.debugPrint("weiZhangChuLi --->> " + map.toString());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair call = new BasicNameValuePair("call", map.get("call"));
        BasicNameValuePair tel = new BasicNameValuePair("tel", map.get("tel"));
        // The car id comes from stored preferences, not the map, and pid is added ahead of call
        // and tel.
        BasicNameValuePair pid = new BasicNameValuePair("pid", sp.getString("carid",""));
        params.add(pid);
        params.add(call);
        params.add(tel);

        InputStream in = client.httpRequestPost(params,
                "http://api.autoservice.example/weizhang/postEnquiry");
        return in;
    }
    
    /**
     * 车辆品牌的列表
     */
    public static InputStream getCarType(Context context){
	
	HttpClientUtil client = new HttpClientUtil();

	// Empty body; the request carries no filter.
	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	InputStream in = client
		.httpRequestPost(params, "http://203.0.113.10/service_api/other/getCarProduct");

	return in;
    }

    /**
     * 提交新的询价
     * 
     * map 中的键：cityid、cartype、linkp（联系人）、tel（联系电话）、canbao、broken（维修类型）、date。
     * uid 与 pushid 取自偏好设置中的 deviceid；未给出 cartype 时 carid 为 0，车品牌名称为“未知”。
     */
    public static InputStream addXunJia(Context context, Map<String, String> map) {
        CommonTools.debugPrint("addXunJia --->> " + map.toString());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Both identity pairs use the same deviceid, so an unset deviceid sends empty strings for
        // both.
        BasicNameValuePair uid = new BasicNameValuePair("uid", sp.getString("deviceid", ""));
        BasicNameValuePair pushid = new BasicNameValuePair("pushid", sp
                .getString("deviceid", ""));
        // utype is fixed here, whereas addMyCar takes it from the caller's map.
        BasicNameValuePair utype = new BasicNameValuePair("utype", "2");
        BasicNameValuePair city = new BasicNameValuePair("city", map
                .get("cityid"));
        BasicNameValuePair carid;
        // Worked case: a map without cartype sends carid 0 and also adds a carname pair; because
        // that pair is added now, it comes first in the body, ahead of uid.
        String cartype = map.get("cartype");
        if (cartype == null) {
            carid = new BasicNameValuePair("carid", "0");
            params.add(new BasicNameValuePair("carname", "未知"));
        } else {
            carid = new BasicNameValuePair("carid", cartype);
        }
        // Map keys are renamed for the server: linkp becomes call, broken becomes typename, date
        // becomes ccsj and cityid becomes city.
        BasicNameValuePair call = new BasicNameValuePair("call", map.get("linkp"));
        BasicNameValuePair tel = new BasicNameValuePair("tel", map.get("tel"));
        BasicNameValuePair canbao = new BasicNameValuePair("canbao", map
                .get("canbao"));
        BasicNameValuePair typename = new BasicNameValuePair("typename",
                map.get("broken"));
        BasicNameValuePair date = new BasicNameValuePair("ccsj", map.get("date"));

        params.add(uid);
        params.add(pushid);
        params.add(utype);
        params.add(city);
        params.add(carid);
        params.add(call);
        params.add(tel);
        params.add(canbao);
        params.add(typename);
        params.add(date);

        InputStream in = client.httpRequestPost(params,
                "http://203.0.113.10/service_api/qixiu/postEnquiry/");
        return in;
    }
    
    /**
     * 获取可以汽修的城市列表
     */
    public static InputStream getCitiesWithQiXiu(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        // Empty body; the city list needs no arguments.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        InputStream in = client.httpRequestPost(params,
                "http://203.0.113.10/service_api/other/getonlinecitys");
        return in;
    }

    /**
     * 查询询价
     */
    public static InputStream getXunJiaList(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The uid travels in the query string of a POST with an empty body; an unset deviceid
        // leaves uid= with no value.
        InputStream in = client.httpRequestPost(params,
                "http://api.autoservice.example/qixiu/getEnquiryNew?uid="
                      + sp.getString("deviceid", ""));
        return in;
    }
    
    /**
     * 查询回复个数
     */
    public static InputStream getResponseCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // Same query-string pattern as getXunJiaList; the path already carries a fixed uid
        // segment, and deviceid is appended again as the uid query parameter.
        InputStream in = client.httpRequestPost(params,
                "http://203.0.113.10/service_api/other/getAllResponse/uid/demouser?uid="
                        + sp.getString("deviceid", ""));
        return in;
    }
    
    /**
     * 删除询价
     * 
     * map 中的 eid 为询价ID，用户UID 取自偏好设置中的 deviceid。
     */
    public static InputStream delXunJia(Context context, Map<String, String> map) {
        CommonTools.debugPrint(map.toString());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // Both ids go into the query string; string concatenation turns an absent eid into the
        // literal text null, e.g. eid=null.
        InputStream in = client
                .httpRequestPost(params, "http://203.0.113.10/service_api/"
                        + "qixiu/deleteEnquiry?uid="
                        + sp.getString("deviceid", "") + "&eid="
                        + map.get("eid"));
        return in;
    }
    
    /**
     * 根据询价ID查询报价
     * 
     * @param eid
     *            询价ID
     * 
     * @return 当前询价存在的报价
     */
    public static InputStream getBaojiaList(Context context, String eid) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // eid is appended as given, so a null eid also becomes the text null in the URL.
        InputStream in = client.httpRequestPost(params,
                "http://api.autoservice.example/qixiu/getDetailNew?eid=" + eid);
        return in;
    }
    
    /**
     * 根据 map 中的 id 查询评论列表
     */
    public static InputStream getPinglunList(Context context, Map<String, String> map){
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	HttpClientUtil client = new HttpClientUtil();
	
	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	
	// Only the map's id is read, and target is fixed at 1 in the query.
	InputStream in = client.httpRequestPost(params, "http://api.autoservice.example/other/getEvaluteByIdnew?id=" + map.get("id") + "&target=1");
	return in;
    }
    
    /**
     * 检测新版本
     * GET方式，没参数
     */
    public static InputStream checkUpdate() {
        HttpClientUtil client = new HttpClientUtil();
        // GET against the constant URL; unlike the other helpers this one needs no Context.
        InputStream in = client.httpRequestGet(httpurl_getversion);
        return in;
    }
    
    /**
     * 发送评论
     * type   POST
     * 参数：
     * 
     * uid 用户的UID
     * bid 商户的ID
     * rank 星数
     * evalText 评论内容
     * target 评论类型
     */
    public static InputStream sendPingLun(Context context, Map<String, String> map) {
        CommonTools.debugPrint(map.toString());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClientUtil client = new HttpClientUtil();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // uid comes from the stored deviceid, never from the map, even though the parameter list
        // above names it.
        BasicNameValuePair uid = new BasicNameValuePair("uid", sp.getString("deviceid", ""));
        BasicNameValuePair bid = new BasicNameValuePair("bid", map.get("bid"));
        BasicNameValuePair rank =  new BasicNameValuePair("rank", map.get("rank"));
        // The map key content is sent under the server name evalText.
        BasicNameValuePair content = new BasicNameValuePair("evalText", map.get("content"));
        BasicNameValuePair target = new BasicNameValuePair("target", map.get("target"));
        
        params.add(uid);
        params.add(bid);
        params.add(rank);
        params.add(content);
        params.add(target);

        InputStream in = client
                .httpRequestPost(params, "http://api.autoservice.example/"
                        + "other/postEvalute");
        return in;
    }

}
