package com.dornemex.stub;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.basesync.IBaseSync;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext.HighItemType;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncBaseUtil;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.imp.WXSyncDeptService;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.imp.WXSyncPersonService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * Stand-in for the ERP server's part: opens the database named by -Dsync.db (a JDBC URL), creates
 * the host's and the sync tool's tables on a new database, runs the SQL files given with -f, then
 * runs one job of the WeChat Work sync (type 0) and prints what comes back.
 * Usage: SyncHost [-f file.sql]... COMMAND ARGS (see README)
 */
public class SyncHost {
	public static void main(String[] args) throws Exception {
		Connection conn = DriverManager.getConnection(System.getProperty("sync.db", "jdbc:h2:./erpdb;MODE=MSSQLServer"), "sa", "");
		init(conn);
		int i = 0;
		for (; i + 1 < args.length && "-f".equals(args[i]); i += 2) {
			runScript(conn, new FileInputStream(args[i + 1]));
		}
		if (i < args.length) {
			System.out.println(run(new Context(conn), Arrays.copyOfRange(args, i, args.length)));
		}
		conn.close();
	}

	/** Creates both schemas when the database has no sync tables yet. */
	public static void init(Connection conn) throws Exception {
		try (ResultSet rs = conn.getMetaData().getTables(null, null, "T_WX_ORG", null)) {
			if (rs.next()) {
				return;
			}
		}
		for (String schema : new String[] {"/host-schema.sql", "/xtsync-schema.sql"}) {
			runScript(conn, SyncHost.class.getResourceAsStream(schema));
		}
	}

	/** Runs a UTF-8 SQL script and closes it. */
	public static void runScript(Connection conn, InputStream script) throws Exception {
		try (Reader in = new InputStreamReader(script, StandardCharsets.UTF_8)) {
			RunScript.execute(conn, in);
		}
	}

	public static String run(Context ctx, String... cmd) throws Exception {
		switch (cmd[0]) {
		case "sync":
			String result = service(ctx, cmd[1].contains("Person")).sync(cmd[1]);
			return result == null ? cmd[1] + " done" : result;
		case "bind":
			service(ctx, "Person".equals(cmd[1])).dataBind();
			return "bound " + cmd[1];
		case "setNoSyncOrg":
			return String.valueOf(SyncBaseUtil.setNoSyncOrg(ctx, Boolean.parseBoolean(cmd[1]), Boolean.parseBoolean(cmd[2]), cmd[3], 0));
		case "setNoSyncPosition":
			return String.valueOf(SyncBaseUtil.setNoSyncPosition(ctx, Boolean.parseBoolean(cmd[1]), Boolean.parseBoolean(cmd[2]), cmd[3], 0));
		case "setNoSyncPerson":
			return String.valueOf(SyncBaseUtil.setNoSyncPerson(ctx, Boolean.parseBoolean(cmd[1]), rest(cmd, 2), 0));
		case "getSyncCondition":
			return SyncBaseUtil.getSyncCondition(ctx, cmd[1]);
		case "getXtPerson4Bind":
			return SyncBaseUtil.getXtPerson4Bind(ctx, cmd[1], 0);
		case "handBindXtId":
			return String.valueOf(SyncBaseUtil.handBindXtId(ctx, cmd[1], cmd[2], cmd[3], 0));
		case "deleteFromMiddle":
			return String.valueOf(SyncBaseUtil.deleteFromMiddle(ctx, rest(cmd, 1), 0));
		case "updatePersonRealDelete":
			SyncBaseUtil.updatePersonRealDelete(new SyncContext(ctx, 0, HighItemType.Person), new JSONArray(new ArrayList<Object>(rest(cmd, 1))));
			return "updated";
		case "lastSyncTime":
			return SyncBaseUtil._getLastUCTime(ctx);
		case "isFirstSync":
			return String.valueOf(SyncBaseUtil.isFirstSync(ctx, 0));
		default:
			throw new IllegalArgumentException("unknown command: " + cmd[0]);
		}
	}

	private static List<String> rest(String[] cmd, int from) {
		return new ArrayList<String>(Arrays.asList(cmd).subList(from, cmd.length));
	}

	private static IBaseSync service(Context ctx, boolean person) {
		return person ? new WXSyncPersonService(new SyncContext(ctx, 0, HighItemType.Person))
				: new WXSyncDeptService(new SyncContext(ctx, 0, HighItemType.Org));
	}
}
