/*
 * Loads a SQL resource once into a key-to-statement map and serves statements by key. getInstance
 * shares one instance built from SyncConfig.sql, and a subclass passes its own resource path to
 * the constructor.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步用的SQL模板，取自资源文件：每条以 "--@key" 一行开头。
 * 占位符：{0} 映射表, {1} 同步表, {2} id列, {3} 上级id列, {4} 不同步表
 */
public class SyncConfigUtil {
	private static SyncConfigUtil instance = null;
	private final Map<String, String> values = new HashMap<String, String>();

	protected SyncConfigUtil(String resource) {
		InputStream in = SyncConfigUtil.class.getResourceAsStream(resource);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String key = null;
			StringBuilder sql = new StringBuilder();
			// A header line or the end of input closes the statement being built. For
			// --@selectDeleteOrg followed by select ...; the stored value is the trimmed text
			// without its final semicolon. Lines before the first header are dropped, and a
			// repeated key keeps the later statement.
			for (String line = reader.readLine(); ; line = reader.readLine()) {
				if (line == null || line.startsWith("--@")) {
					if (key != null) {
						values.put(key, sql.toString().trim().replaceAll(";$", ""));
					}
					if (line == null) {
						break;
					}
					key = line.substring(3).trim();
					sql.setLength(0);
				} else {
					sql.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("读取SQL配置失败: " + resource, e);
		}
	}

	/**
	 * The relative name is resolved against this class's package on the classpath.
	 */
	public static synchronized SyncConfigUtil getInstance() {
		if (instance == null) {
			instance = new SyncConfigUtil("SyncConfig.sql");
		}
		return instance;
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
