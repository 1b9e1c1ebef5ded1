package com.dornemex.eas.base.xtsync.trdsync;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncCommunitcateUtil;
import com.dornemex.stub.SyncHost;
import com.dornemex.stub.WXDirectoryServer;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * The sample ERP data and settings in an in-memory H2 database, the sample directory served on
 * an ephemeral loopback port, and the jobs run as the host example runs them.
 */
public abstract class SyncTestBase {
	/**
	 * Each test gets its own database name, sync1, sync2 and so on, so no rows carry over between
	 * tests.
	 */
	private static int databases = 0;
	private WXDirectoryServer server;
	private Connection conn;
	protected Context ctx;
	private String apiUrl;

	@Before
	public void setUp() throws Exception {
		server = new WXDirectoryServer(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/sample/directory.json")), StandardCharsets.UTF_8)));
		// Port 0 lets the system pick a free port.
		apiUrl = "http://127.0.0.1:" + server.start(0);
		// MSSQLServer mode lets H2 accept SQL Server syntax in the scripts and queries.
		conn = DriverManager.getConnection("jdbc:h2:mem:sync" + (++databases) + ";MODE=MSSQLServer");
		SyncHost.init(conn);
		for (String file : new String[] {"stubs/sample/erp.sql", "stubs/sample/settings.sql"}) {
			SyncHost.runScript(conn, new FileInputStream(file));
		}
		// Set after settings.sql has run, so the code under test calls the stub rather than the
		// address in the script.
		sql("update T_BS_SyncSaveSetting set FValue = ? where FKey = 'apiUrl'", apiUrl);
		ctx = new Context(conn);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		conn.close();
	}

	protected String run(String... cmd) throws Exception {
		return SyncHost.run(ctx, cmd);
	}

	/** Runs a job that answers getSyncResultCount's JSON and gives "succCount/failCount". */
	protected String counts(String... cmd) throws Exception {
		JSONObject result = JSON.parseObject(run(cmd));
		return result.getString("succCount") + "/" + result.getString("failCount");
	}

	protected void sql(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}

	/** Each row's columns joined by "|". */
	protected List<String> rows(String sql, Object... params) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Calls the directory with the self-built app's token. */
	protected JSONObject api(String path, JSONObject body) throws Exception {
		// Fetches its own token on each call, apart from the cache in WXSyncURLUtil.
		String token = SyncCommunitcateUtil.getSyncResponse(apiUrl + "/cgi-bin/gettoken?corpid=ww-demo&corpsecret=self-secret").getString("access_token");
		// A path that already has a query gets the token after &.
		String url = apiUrl + "/cgi-bin/" + path + (path.contains("?") ? "&" : "?") + "access_token=" + token;
		return body == null ? SyncCommunitcateUtil.getSyncResponse(url) : SyncCommunitcateUtil.getSyncResponse(body, url);
	}

	/** The directory's department or user with that id, or null. */
	protected JSONObject directory(String list, String key, Object id) throws Exception {
		for (Object o : api("user".equals(list) ? "user/list?department_id=1&fetch_child=1" : "department/list", null).getJSONArray("user".equals(list) ? "userlist" : "department")) {
			// Compares as strings, so an Integer id matches a numeric id in the JSON.
			if (String.valueOf(id).equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** GetAllOrg and bind Org. */
	protected void bindOrgs() throws Exception {
		run("sync", "GetAllOrg");
		run("bind", "Org");
	}

	/** The ERP's orgs all in the directory and bound, then GetAllPerson and bind Person. */
	protected void bindPersons() throws Exception {
		// Binds the orgs, creates the missing ones with AddNewOrg, then fetches and binds again so
		// persons find their departments.
		bindOrgs();
		run("sync", "AddNewOrg");
		bindOrgs();
		run("sync", "GetAllPerson");
		run("bind", "Person");
	}
}
