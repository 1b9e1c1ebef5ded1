/*
 * Builds authenticated WX API URLs. Each call rereads the settings, finds or fetches an access
 * token for the token type and secret name, and appends it to apiUrl plus the path. Tokens stay in
 * a static map shared by all callers and are replaced only when they expire.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.util;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncCommunitcateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 企业微信接口地址：设置 apiUrl + 路径 + access_token，token 按名称保存到过期为止
 */
public class WXSyncURLUtil {
	private static final Map<String, Object[]> tokens = new HashMap<String, Object[]>();

	public static String getSyncUrl(Context ctx, String path) throws BOSException {
		return getSyncUrl(ctx, path, "token", "secret");
	}

	/**
	 * Synchronized so calls run one at a time, which keeps concurrent callers from fetching the
	 * same token twice or updating the plain HashMap together.
	 */
	public static synchronized String getSyncUrl(Context ctx, String path, String tokenType, String secretName) throws BOSException {
		Map config = new WXSyncHelper(ctx).getConfig(ctx);
		String apiUrl = (String) config.get("apiUrl");
		String corpId = (String) config.get("corpid");
		String secret = (String) config.get(secretName);
		// The key includes apiUrl, corpid and secret, so changing any of them in the settings
		// fetches a new token rather than reusing the old one.
		String key = tokenType + "|" + apiUrl + "|" + corpId + "|" + secret;
		Object[] token = tokens.get(key);
		if (token == null || System.currentTimeMillis() > (Long) token[1]) {
			try {
				JSONObject response = SyncCommunitcateUtil.getSyncResponse(apiUrl + "/cgi-bin/gettoken?corpid="
						+ encode(corpId) + "&corpsecret=" + encode(secret));
				if (!"0".equals(response.getString("errcode"))) {
					throw new BOSException(response.getString("errmsg"));
				}
				// Expiry is set 60 seconds early: an expires_in of 7200 makes the token stale
				// after 7140 seconds, so it is renewed before the server rejects it.
				token = new Object[] {response.getString("access_token"),
						System.currentTimeMillis() + (response.getLongValue("expires_in") - 60) * 1000};
			} catch (IOException e) {
				throw new BOSException(e);
			}
			tokens.put(key, token);
		}
		return apiUrl + path + "?access_token=" + token[0];
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
