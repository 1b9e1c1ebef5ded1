package com.dornemex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement for the WeChat Work directory HTTP API (the outside server): an in-memory directory
 * of departments and users loaded from a JSON file, served on 127.0.0.1. It answers the calls the
 * sync tool makes with errcode/errmsg. The JSON holds "corpid", "secrets" (secret -> {"read": bool},
 * false answers list calls with 48009), "department" and "userlist".
 * Start: java ... com.dornemex.stub.WXDirectoryServer PORT DIRECTORY.json
 */
public class WXDirectoryServer {
	private final JSONObject dir;
	private HttpServer server;

	public WXDirectoryServer(JSONObject dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		int port = new WXDirectoryServer(JSON.parseObject(json)).start(Integer.parseInt(args[0]));
		System.out.println("WeChat Work directory replacement on http://127.0.0.1:" + port);
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; ) {
				body.write(chunk, 0, n);
			}
		}
		// Parameters come from the query string and the JSON body alike, whatever the HTTP method,
		// and a query key overwrites a body key with the same name. The WeChat Work API takes only
		// access_token in the query of its POST calls and reads their fields from the body.
		JSONObject req = body.size() > 0 ? JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8)) : new JSONObject();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject res;
		synchronized (this) {
			res = answer(ex.getRequestURI().getPath().substring("/cgi-bin/".length()), req);
		}
		byte[] out = res.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject answer(String path, JSONObject req) {
		if ("gettoken".equals(path)) {
			JSONObject app = dir.getJSONObject("secrets").getJSONObject(req.getString("corpsecret"));
			if (app == null || !dir.getString("corpid").equals(req.getString("corpid"))) {
				return result(40001, "invalid credential");
			}
			return result(0, "ok").fluentPut("access_token", token(req.getString("corpsecret"))).fluentPut("expires_in", 7200);
		}
		JSONObject app = null;
		for (String secret : dir.getJSONObject("secrets").keySet()) {
			app = token(secret).equals(req.getString("access_token")) ? dir.getJSONObject("secrets").getJSONObject(secret) : app;
		}
		if (app == null) {
			return result(40014, "invalid access_token");
		}
		if (path.endsWith("/list") && !app.getBooleanValue("read")) {
			return result(48009, "api forbidden");
		}
		switch (path) {
		case "department/list":
			return result(0, "ok").fluentPut("department", req.containsKey("id") ? inTree(dir.getJSONArray("department"), subtree(req.getInteger("id"))) : dir.getJSONArray("department"));
		case "department/create":
			return createDepartment(req);
		case "department/update":
			return updateDepartment(req);
		case "department/delete":
			return deleteDepartment(req.getInteger("id"));
		case "user/list":
			Set<Integer> depts = "1".equals(req.getString("fetch_child")) ? subtree(req.getInteger("department_id")) : singleton(req.getInteger("department_id"));
			return result(0, "ok").fluentPut("userlist", inTree(dir.getJSONArray("userlist"), depts));
		case "user/create":
			return createUser(req);
		case "user/update":
			return updateUser(req);
		case "user/delete":
			JSONObject user = find("userlist", "userid", req.getString("userid"));
			if (user == null) {
				return result(60111, "userid not found");
			}
			dir.getJSONArray("userlist").remove(user);
			return result(0, "deleted");
		case "user/getuserid":
			return userIdBy("mobile", req.getString("mobile"));
		case "user/get_userid_by_email":
			return userIdBy("1".equals(req.getString("email_type")) ? "biz_mail" : "email", req.getString("email"));
		default:
			return result(60020, "unknown api " + path);
		}
	}

	/** A token per secret of this directory, the same on every start. */
	private String token(String secret) {
		// The token is never checked for age here, while a WeChat Work access_token stops working
		// once expires_in seconds have passed.
		return "tk" + Integer.toHexString((dir.getString("corpid") + "|" + secret).hashCode());
	}

	private JSONObject createDepartment(JSONObject req) {
		Integer id = req.getInteger("id");
		if (id != null && find("department", "id", id) != null) {
			return result(60008, "department existed");
		}
		if (find("department", "id", req.getInteger("parentid")) == null) {
			return result(60004, "parent department not found");
		}
		if (id == null) {
			id = 1;
			for (Object d : dir.getJSONArray("department")) {
				id = Math.max(id, ((JSONObject) d).getIntValue("id") + 1);
			}
		}
		dir.getJSONArray("department").add(new JSONObject().fluentPut("id", id).fluentPut("name", req.getString("name"))
				.fluentPut("parentid", req.getInteger("parentid")).fluentPut("order", req.getIntValue("order")));
		return result(0, "created").fluentPut("id", id);
	}

	private JSONObject updateDepartment(JSONObject req) {
		JSONObject dept = find("department", "id", req.getInteger("id"));
		if (dept == null) {
			return result(60003, "department not found");
		}
		if (req.containsKey("parentid") && find("department", "id", req.getInteger("parentid")) == null) {
			return result(60004, "parent department not found");
		}
		for (String key : new String[] {"name", "parentid", "order"}) {
			if (req.containsKey(key)) {
				dept.put(key, "name".equals(key) ? req.getString(key) : req.getInteger(key));
			}
		}
		return result(0, "updated");
	}

	private JSONObject deleteDepartment(Integer id) {
		JSONObject dept = find("department", "id", id);
		if (dept == null) {
			return result(60003, "department not found");
		}
		if (find("department", "parentid", id) != null) {
			return result(60006, "department has sub-departments");
		}
		if (!inTree(dir.getJSONArray("userlist"), singleton(id)).isEmpty()) {
			return result(60005, "department has members");
		}
		dir.getJSONArray("department").remove(dept);
		return result(0, "deleted");
	}

	private JSONObject createUser(JSONObject req) {
		if (find("userlist", "userid", req.getString("userid")) != null) {
			return result(60102, "userid existed");
		}
		JSONObject user = new JSONObject().fluentPut("userid", req.getString("userid")).fluentPut("status", 4);
		JSONObject error = applyUser(user, req);
		if (error == null) {
			dir.getJSONArray("userlist").add(user);
		}
		return error == null ? result(0, "created") : error;
	}

	private JSONObject updateUser(JSONObject req) {
		JSONObject user = find("userlist", "userid", req.getString("userid"));
		if (user == null) {
			return result(60111, "userid not found");
		}
		JSONObject changed = (JSONObject) user.clone();
		JSONObject error = applyUser(changed, req);
		if (error == null) {
			user.clear();
			user.putAll(changed);
		}
		return error == null ? result(0, "updated") : error;
	}

	/** Copies the request's fields into the user, or answers the error that refuses them. */
	private JSONObject applyUser(JSONObject user, JSONObject req) {
		for (String unique : new String[] {"mobile", "email"}) {
			JSONObject other = isEmpty(req.getString(unique)) ? null : find("userlist", unique, req.getString(unique));
			if (other != null && !other.getString("userid").equals(user.getString("userid"))) {
				return "mobile".equals(unique) ? result(60104, "mobile existed:" + other.getString("userid")) : result(60106, "email existed:" + other.getString("userid"));
			}
		}
		for (String key : req.keySet()) {
			if (!"access_token".equals(key) && !"department".equals(key) && !"order".equals(key)) {
				user.put(key, req.get(key));
			}
		}
		if (req.containsKey("department")) {
			JSONArray depts = toIntArray(req.get("department"));
			for (Object d : depts) {
				if (find("department", "id", d) == null) {
					return result(60003, "department not found");
				}
			}
			user.put("department", depts);
			// is_leader_in_dept is reset to zeros whenever departments are sent, which drops any
			// values the request gave. WeChat Work's user/create and user/update accept
			// is_leader_in_dept with one value per department.
			user.put("is_leader_in_dept", new JSONArray(new ArrayList<Object>(java.util.Collections.nCopies(depts.size(), 0))));
			if (!req.containsKey("main_department")) {
				user.put("main_department", depts.get(0));
			}
		}
		if (req.containsKey("order") || req.containsKey("department")) {
			user.put("order", req.containsKey("order") ? toIntArray(req.get("order")) : new JSONArray().fluentAdd(0));
		}
		if (user.containsKey("main_department")) {
			user.put("main_department", user.getInteger("main_department"));
		}
		return null;
	}

	private JSONObject userIdBy(String key, String value) {
		JSONObject user = isEmpty(value) ? null : find("userlist", key, value);
		return user == null ? result(46004, "user not found") : result(0, "ok").fluentPut("userid", user.getString("userid"));
	}

	private Set<Integer> subtree(Integer root) {
		Set<Integer> ids = singleton(root);
		for (int size = 0; size != ids.size(); ) {
			size = ids.size();
			for (Object d : dir.getJSONArray("department")) {
				if (ids.contains(((JSONObject) d).getInteger("parentid"))) {
					ids.add(((JSONObject) d).getInteger("id"));
				}
			}
		}
		return ids;
	}

	/** Departments whose id, or users one of whose departments, is in the set. */
	private JSONArray inTree(JSONArray items, Set<Integer> ids) {
		JSONArray found = new JSONArray();
		for (Object o : items) {
			JSONObject item = (JSONObject) o;
			List<Object> its = item.containsKey("userid") ? toIntArray(item.get("department")) : java.util.Collections.<Object>singletonList(item.getInteger("id"));
			for (Object id : its) {
				if (ids.contains(id)) {
					found.add(item);
					break;
				}
			}
		}
		return found;
	}

	private JSONObject find(String list, String key, Object value) {
		for (Object o : dir.getJSONArray(list)) {
			Object v = ((JSONObject) o).get(key);
			if (v != null && value != null && v.toString().equals(value.toString())) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONArray toIntArray(Object value) {
		JSONArray out = new JSONArray();
		for (Object o : value instanceof List ? (List<?>) value : java.util.Collections.singletonList(value)) {
			out.add(o == null || isEmpty(o.toString()) ? 0 : Integer.valueOf(o.toString().trim()));
		}
		return out;
	}

	private static Set<Integer> singleton(Integer id) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(id);
		return ids;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject result(int errcode, String errmsg) {
		return new JSONObject(true).fluentPut("errcode", errcode).fluentPut("errmsg", errmsg);
	}
}
