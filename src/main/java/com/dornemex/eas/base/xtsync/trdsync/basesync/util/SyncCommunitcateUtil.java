/*
 * Sends one HTTP request per call and parses the reply body as JSON. The overload taking a
 * JSONObject serialises it and posts it; the URL-only overload does a GET. Each exchange is logged
 * with its URL, any body, and the reply.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * 与第三方通讯：GET 或 POST JSON，应答按JSON解析
 */
public class SyncCommunitcateUtil {
	private static Logger logger = Logger.getLogger(SyncCommunitcateUtil.class);

	public static JSONObject getSyncResponse(String url) throws IOException {
		return send(url, null);
	}

	public static JSONObject getSyncResponse(JSONObject data, String url) throws IOException {
		return send(url, data.toJSONString());
	}

	/**
	 * Connect timeout is 10 s and read timeout 30 s. For status 400 and above the body comes from
	 * the error stream, so error replies are still parsed; that stream can be null, which the loop
	 * reads as an empty body.
	 */
	private static JSONObject send(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
			byte[] chunk = new byte[8192];
			for (int n; in != null && (n = in.read(chunk)) > 0; ) {
				buffer.write(chunk, 0, n);
			}
		}
		String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		// Token and secret query values are masked before logging, so a URL ending &corpsecret=abc
		// is logged with corpsecret=***.
		logger.info((body == null ? "GET " : "POST ") + url.replaceAll("(access_token|corpsecret)=[^&]*", "$1=***")
				+ (body == null ? "" : " " + body) + " -> " + text);
		return JSON.parseObject(text);
	}
}
