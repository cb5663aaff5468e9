/*
 * Sends GET or form-encoded POST requests over HttpURLConnection and returns the whole reply body
 * as an in-memory stream. Both request methods go through open for timeouts and through read for
 * the status check and buffering. Any IOException is logged and turned into null, the same result
 * as a non-200 reply, so callers cannot tell the two cases apart.
 */
package com.common.util;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP 请求：返回应答内容，连接失败或应答码不是 200 时返回 null
 */
public class HttpClientUtil {

	/**
	 * Values are in milliseconds: 10 seconds to connect and 20 seconds between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** 以表单（UTF-8）提交参数 */
	public InputStream httpRequestPost(List<BasicNameValuePair> params,
			String url) {
		StringBuilder body = new StringBuilder();
		try {
			for (BasicNameValuePair p : params) {
				// The & goes only between pairs, so an empty params list gives an empty body.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			CommonTools.debugPrint("httpRequestPost " + url + " --->> " + e);
			return null;
		}
	}

	public InputStream httpRequestGet(String url) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (IOException e) {
			CommonTools.debugPrint("httpRequestGet " + url + " --->> " + e);
			return null;
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private InputStream read(HttpURLConnection conn) throws IOException {
		try {
			// Any final code other than 200, such as 201 or 404, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body is copied into memory so the connection can be released in the finally
			// block while the caller still reads the data.
			return new ByteArrayInputStream(buf.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
