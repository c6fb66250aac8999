// Stands in for the OA system's server: answers the client's service.do methods from seed.json and from what earlier calls stored.
package oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static oaserver.Store.*;

/*
 * Start: java -cp <classes>:<gson.jar> oaserver.OaServer [port (8080)] [seed (stubs/oa-server/seed.json)]
 * Wire: POST /service.do?<method>, body = the JSON object (raw, or a form field holding it); answer
 * {"errorCode":0,"result":...}, or a non-zero errorCode with errorDesc. getMyUse / getMeetExamine answer "rows".
 *
 * Methods named here for screens that the client's code did not contain:
 *   sendMail  {userid, title, content, receiverids "id1,id2", mailid (optional: the draft being sent)} -> result {mailid}
 *   saveMail  {the same keys; keeps a draft, mailid updates that draft} -> result {mailid}
 *   mAddDaily (HttpComm.getLog) {userid, date "yyyy-MM-dd", amContent, pmContent}
 *             -> result {dailyid}; 1302 both texts empty, 1304 that day has a log already
 * mailContent also gives receiverids / receivernames (a draft reopened for sending).
 * getNoticeList takes an optional rec_flag ("0" unread / "1" read) filter.
 * The getLog methods need the userid (1300 without it).
 * uploadwrite takes the form fields writeId and file (base64), and answers errorCode 1 for an empty file;
 * GET HANDWRITE_URL + writePath gives the last file uploaded under that writeId (else a generated .docx).
 * Other files: GET /files/<name> (generated), GET service.do?viewFile&fileid=<id> (the seed's "files").
 */
public class OaServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String[] STATUS = {"", "审批中", "已通过", "已驳回"};
	final HttpServer http;
	final Store db;
	final Map<String, Function<JsonObject, JsonObject>> methods = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();

	public OaServer(int port) throws IOException {
		this(port, "stubs/oa-server/seed.json");
	}

	public OaServer(int port, String seed) throws IOException {
		db = new Store(new String(Files.readAllBytes(Paths.get(seed)), UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		login();
		documents();
		notices();
		mail();
		requests();
		meetings();
		personal();
	}

	public OaServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		OaServer s = new OaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/oa-server/seed.json").start();
		System.out.println("OA server on http://127.0.0.1:" + s.getPort() + "/");
	}

	// ---- HTTP

	synchronized void serve(HttpExchange x) throws IOException {
		String path = URLDecoder.decode(x.getRequestURI().getRawPath(), UTF_8), q = x.getRequestURI().getRawQuery();
		byte[] body = x.getRequestBody().readAllBytes();
		if (path.startsWith("/files/")) {
			send(x, 200, path, content(path));
			return;
		}
		if (!path.endsWith("service.do")) {
			byte[] up = uploads.get(path.substring(1));
			send(x, 200, "write.docx", up != null ? up : content("write.docx"));
			return;
		}
		String method = q == null ? "" : q.split("&")[0];
		JsonObject r;
		try {
			JsonObject p = params(q, body, x.getRequestHeaders().getFirst("Content-Type"));
			if (method.equals("viewFile")) {
				JsonObject f = db.find("files", "id", s(p, "fileid"));
				send(x, f == null ? 404 : 200, s(f, "name"), f == null ? new byte[0] : content(s(f, "name")));
				return;
			}
			Function<JsonObject, JsonObject> h = methods.get(method);
			r = h == null ? err(1, "未知方法 " + method) : h.apply(p);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = err(1, String.valueOf(e));
		}
		send(x, 200, ".json", GSON.toJson(r).getBytes(UTF_8));
	}

	static void send(HttpExchange x, int code, String name, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json;charset=UTF-8"
				: name.matches("(?i).*\\.(png|jpe?g|gif)") ? "image/png" : "application/octet-stream");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	static JsonObject params(String q, byte[] body, String ctype) {
		String text = new String(body, UTF_8).trim(), type = ctype == null ? "" : ctype.toLowerCase();
		JsonObject p = new JsonObject();
		if (text.startsWith("{")) {
			p = JsonParser.parseString(text).getAsJsonObject();
		} else if (type.contains("urlencoded")) {
			form(text, p);
		}
		form(q, p);
		return p;
	}

	static void form(String s, JsonObject p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0)
				continue;
			String k = URLDecoder.decode(kv.substring(0, i), UTF_8), v = URLDecoder.decode(kv.substring(i + 1), UTF_8);
			if (v.trim().startsWith("{"))
				try {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(v).getAsJsonObject().entrySet())
						p.add(e.getKey(), e.getValue());
					continue;
				} catch (RuntimeException e) {
					// not JSON: keep it as text
				}
			p.addProperty(k, v);
		}
	}

	void m(String name, Function<JsonObject, JsonObject> h) {
		methods.put(name, h);
	}

	String base() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	String apk() {
		return base() + "files/" + s(db.app(), "apk");
	}

	// ---- login, contacts, settings, app version

	void login() {
		m("login", p -> {
			JsonObject u = db.find("users", "account", s(p, "username"));
			if (u == null || !s(u, "password").equals(s(p, "password")))
				return err(1, "用户名或密码错误");
			JsonArray deps = new JsonArray();
			for (String d : list(u, "depts"))
				deps.add(obj("departid", d, "departname", s(db.find("depts", "id", d), "departname")));
			return ok(obj("userid", s(u, "id"), "ifGusPwd", s(u, "ifGusPwd"), "gusturePwd", s(u, "gusturePwd"), "isrz", s(u, "isrz"),
					"menuhave", or(or(s(u, "menuhave"), s(db.root, "menuhave")), s(p, "defaultmenuhave")), "menuother", s(u, "menuother"),
					"depinfo", deps, "appbbh", s(db.app(), "version"), "appPath", apk()));
		});
		m("update", p -> {
			JsonObject u = db.user(s(p, "userid"));
			if (u == null)
				return err(1, "用户不存在");
			JsonArray persons = new JsonArray();
			for (JsonObject x : db.t("users"))
				for (String d : list(x, "depts")) {
					JsonObject r = obj("id", s(x, "id"), "org_id", d);
					for (String k : new String[] {"realname", "account", "mobilePhone", "mobilePhone2", "officePhone", "homePhone", "dh1", "dh2", "zw", "px"})
						r.addProperty(k, s(x, k));
					persons.add(r);
				}
			return ok(obj("nameAndDept", obj("realname", s(u, "realname"), "rolename", s(u, "rolename"), "portid", s(u, "id")),
					"deptlevone", db.root.get("groups"), "deptlevtwo", db.root.get("depts"), "bmks", db.root.get("bmks"), "person", persons));
		});
		m("appSession", p -> ok(obj("appbbh", s(db.app(), "version"), "appPath", apk())));
		m("updateApp", p -> ok(obj("version", s(db.app(), "version"), "apkPath", apk())));
		m("updatePwd", p -> {
			JsonObject u = db.user(s(p, "userid"));
			if (u == null)
				return err(1, "用户不存在");
			u.addProperty("ifGusPwd", s(p, "ifGusPwd"));
			u.addProperty("gusturePwd", s(p, "gusturePwd"));
			return ok("");
		});
		m("updatePhonePwd", p -> {
			JsonObject u = db.user(s(p, "userid"));
			if (u == null || !s(u, "password").equals(s(p, "oldPwd")))
				return err(1, "当前密码错误");
			if (s(p, "newPwd").isEmpty())
				return err(2, "新密码不能为空");
			u.addProperty("password", s(p, "newPwd"));
			return ok("");
		});
		m("initCount", p -> {
			p.addProperty("sRow", 1);
			p.addProperty("eRow", 10);
			return methods.get("getDsAndDbList").apply(p);
		});
	}

	JsonObject counts(String u, String d) {
		long mails = db.t("mails").stream().filter(m -> !b(m, "draft"))
				.flatMap(m -> db.objs(m.getAsJsonArray("recv")).stream()).filter(r -> s(r, "userid").equals(u) && s(r, "read").equals("0")).count();
		return obj("gwTotal", String.valueOf(flows("lz", f -> s(f, "depid").equals(d), new JsonObject()).size() + flows("yb", f -> s(f, "userid").equals(u), new JsonObject()).size()),
				"noticeTotal", String.valueOf(db.t("notices").stream().filter(x -> !read(x, u)).count()), "mailTotal", String.valueOf(mails));
	}

	// ---- documents: flows are lz (to a department, to receive), dz (received, to transfer), yb (to a person, to read), zb (a transfer made)

	void documents() {
		m("getDsAndDbList", p -> {
			List<JsonObject> all = pending(p);
			JsonObject r = counts(uid(p), s(p, "depid"));
			JsonArray ds = new JsonArray(), dbl = new JsonArray();
			for (JsonElement e : page(all, p, "sRow", "eRow"))
				(s(e.getAsJsonObject(), "lzid").isEmpty() ? dbl : ds).add(e);
			r.add("dsDocList", ds);
			r.add("dbDocList", dbl);
			return ok(r);
		});
		m("getDocYbList", p -> ok(page(handled(uid(p), p), p, "sRow", "eRow")));
		m("getDocDzList", p -> ok(page(rows(flows("dz", f -> s(f, "depid").equals(s(p, "depid")), p), "待转公文"), p, "sRow", "eRow")));
		m("doDocSearch", p -> ok(page("1".equals(s(p, "stauts")) ? handled(uid(p), p) : pending(p), p, "sRow", "eRow")));
		m("getDocDetial", p -> detail(s(p, "docuid"), uid(p)));
		m("doGwReceive", p -> {
			JsonObject f = db.find("flows", "id", s(p, "lzid"));
			if (f == null || b(f, "done"))
				return err(1, "该公文已签收");
			done(f, uid(p), "");
			db.add("flows", obj("kind", "dz", "id", db.id("DZ"), "doc", s(f, "doc"), "depid", s(f, "depid"), "time", now(), "done", false));
			return detail(s(f, "doc"), uid(p));
		});
		m("doDocYb", p -> {
			JsonObject f = db.find("flows", "id", s(p, "ybid"));
			if (f == null || b(f, "done"))
				return err(1, "该公文已办理");
			done(f, uid(p), s(p, "blresult"));
			for (String id : ids(s(p, "blruserid"), false))
				if (db.user(id) != null)
					toRead(s(f, "doc"), id, uid(p), "1", "传阅");
			return ok("");
		});
		m("doDocZb", p -> {
			String u = uid(p), doc = s(p, "docuid"), type = s(p, "type"), tname = type.equals("2") ? "分发" : type.equals("3") ? "拟办" : "批示";
			if (db.doc(doc) == null)
				return err(1, "公文不存在");
			for (JsonObject f : flows("dz", f -> s(f, "doc").equals(doc) && s(f, "depid").equals(s(p, "depid")), new JsonObject()))
				done(f, u, s(p, "blresult"));
			List<String> names = new ArrayList<>();
			for (String id : ids(s(p, "blruserid"), type.equals("2")))
				if (type.equals("2") && db.find("depts", "id", id) != null) {
					db.add("flows", obj("kind", "lz", "id", db.id("LZ"), "doc", doc, "depid", id, "time", now(), "done", false));
					names.add(s(db.find("depts", "id", id), "departname"));
				} else if (!type.equals("2") && db.user(id) != null) {
					toRead(doc, id, u, type, tname);
					names.add(db.name(id));
				}
			db.add("flows", obj("kind", "zb", "id", db.id("ZB"), "doc", doc, "userid", u, "depid", s(p, "depid"), "ybtype", type, "ybtypeName", tname,
					"names", String.join(",", names), "blresult", s(p, "blresult"), "time", now(), "bltime", now(), "done", true));
			return ok("");
		});
		m("docCollect", p -> {
			JsonObject f = fav(uid(p), s(p, "docuid"));
			if (f != null)
				db.root.getAsJsonArray("favs").remove(f);
			else
				db.add("favs", obj("userid", uid(p), "doc", s(p, "docuid")));
			return ok(obj("isFavorite", f == null ? "1" : "0"));
		});
		m("getScList", p -> {
			String u = uid(p), d = s(p, "depid");
			JsonArray dbl = new JsonArray(), yb = new JsonArray(), dz = new JsonArray();
			for (JsonObject f : rev(db.t("favs").stream().filter(x -> s(x, "userid").equals(u)).collect(Collectors.toList()))) {
				JsonObject q = obj("title", s(p, "title"));
				List<JsonObject> open = flows("yb", x -> s(x, "doc").equals(s(f, "doc")) && s(x, "userid").equals(u), q), trans = flows("dz", x -> s(x, "doc").equals(s(f, "doc")) && s(x, "depid").equals(d), q);
				if (!open.isEmpty())
					dbl.add(rows(open, "待阅公文").get(0));
				else if (!trans.isEmpty() && s(db.user(u), "rolename").equals("公文收发员"))
					dz.add(rows(trans, "待转公文").get(0));
				else if (match(db.doc(s(f, "doc")), q)) {
					JsonObject done = db.t("flows").stream().filter(x -> b(x, "done") && s(x, "userid").equals(u) && s(x, "doc").equals(s(f, "doc")))
							.reduce((a, b) -> b).orElse(new JsonObject());
					yb.add(row(obj("doc", s(f, "doc"), "bltime", s(done, "bltime")), "已办公文"));
				}
			}
			return ok(obj("dbDocList", dbl, "ybDocList", yb, "dzDocList", dz));
		});
		m("uploadwrite", p -> {
			byte[] b = Base64.getMimeDecoder().decode(s(p, "file"));
			if (b.length == 0)
				return err(1, "文件为空");
			uploads.put(s(p, "writeId"), b);
			return ok(obj("writeId", s(p, "writeId"), "size", b.length));
		});
	}

	/** Open flow records of a kind that pass the filter and whose document matches the search keys of p, newest first. */
	List<JsonObject> flows(String kind, Predicate<JsonObject> f, JsonObject p) {
		return rev(db.t("flows").stream().filter(x -> s(x, "kind").equals(kind) && !b(x, "done") && f.test(x) && match(db.doc(s(x, "doc")), p))
				.collect(Collectors.toList()));
	}

	List<JsonObject> pending(JsonObject p) {
		List<JsonObject> all = rows(flows("lz", f -> s(f, "depid").equals(s(p, "depid")), p), "待收公文");
		all.addAll(rows(flows("yb", f -> s(f, "userid").equals(uid(p)), p), "待阅公文"));
		return all;
	}

	List<JsonObject> handled(String u, JsonObject p) {
		Map<String, JsonObject> m = new LinkedHashMap<>();
		for (JsonObject f : db.t("flows"))
			if (b(f, "done") && s(f, "userid").equals(u) && s(f, "kind").matches("yb|zb") && match(db.doc(s(f, "doc")), p)) {
				m.remove(s(f, "doc"));
				m.put(s(f, "doc"), row(f, "已办公文"));
			}
		return rev(new ArrayList<>(m.values()));
	}

	boolean match(JsonObject d, JsonObject p) {
		String day = day(s(d, "time"));
		return d != null && s(d, "title").contains(s(p, "title")) && s(d, "wh").contains(s(p, "docunoJgdz"))
				&& (s(p, "doc_from").isEmpty() || s(p, "doc_from").equals(s(d, "from")))
				&& (s(p, "startTime").isEmpty() || day.compareTo(day(s(p, "startTime"))) >= 0)
				&& (s(p, "endTime").isEmpty() || day.compareTo(day(s(p, "endTime"))) <= 0);
	}

	List<JsonObject> rows(List<JsonObject> flows, String typeName) {
		return flows.stream().map(f -> row(f, typeName)).collect(Collectors.toList());
	}

	JsonObject row(JsonObject f, String typeName) {
		JsonObject d = db.doc(s(f, "doc"));
		return obj("docuid", s(d, "id"), "title", s(d, "title"), "typeName", typeName, "lzid", s(f, "kind").equals("lz") ? s(f, "id") : "",
				"ybid", s(f, "kind").equals("yb") ? s(f, "id") : "", "fwdepartname", s(d, "dept"), "send_time", s(d, "time"),
				"bltime", s(f, "bltime"), "swtime", s(f, "time"), "attatchNums", String.valueOf(d.getAsJsonArray("attach").size()));
	}

	void done(JsonObject f, String u, String result) {
		f.addProperty("done", true);
		f.addProperty("by", u);
		f.addProperty("blresult", result);
		f.addProperty("bltime", now());
	}

	void toRead(String doc, String to, String from, String type, String typeName) {
		db.add("flows", obj("kind", "yb", "id", db.id("YB"), "doc", doc, "userid", to, "from", from, "ybtype", type, "ybtypeName", typeName, "time", now(), "done", false));
	}

	JsonObject fav(String u, String doc) {
		return db.t("favs").stream().filter(x -> s(x, "userid").equals(u) && s(x, "doc").equals(doc)).findFirst().orElse(null);
	}

	JsonObject detail(String id, String u) {
		JsonObject d = db.doc(id);
		if (d == null)
			return err(1, "公文不存在");
		JsonArray att = new JsonArray(), yb = new JsonArray(), zb = new JsonArray();
		for (String f : list(d, "attach"))
			att.add(obj("attachPath", base() + "service.do?viewFile&fileid=" + f, "attachmenttitle", s(db.find("files", "id", f), "name")));
		JsonObject bl = null;
		for (JsonObject f : db.t("flows"))
			if (s(f, "doc").equals(id) && s(f, "kind").equals("yb")) {
				yb.add(obj("actionlxName", "阅办", "blruserName", db.name(s(f, "userid")), "blresult", s(f, "blresult"), "bltime", s(f, "bltime"),
						"ybtype", s(f, "ybtype"), "ybtypeName", s(f, "ybtypeName"), "zftime", s(f, "time"), "zfruserName", db.name(s(f, "from"))));
				if (b(f, "done") && s(f, "userid").equals(u))
					bl = obj("blresult", s(f, "blresult"));
			} else if (s(f, "doc").equals(id) && s(f, "kind").equals("zb")) {
				zb.add(obj("actionlxName", "转办", "blruserName", s(f, "names"), "blresult", s(f, "blresult"), "bltime", s(f, "bltime"),
						"ybtype", s(f, "ybtype"), "ybtypeName", s(f, "ybtypeName"), "zftime", s(f, "time"), "zfruserName", db.name(s(f, "userid"))));
			}
		String body = s(d, "body").isEmpty() ? "<p class=\"b2\">" + s(d, "title") + "</p><p>" + s(d, "wh") + "</p>" : s(d, "body");
		return ok(obj("doc", obj("id", id, "title", s(d, "title"), "wh", s(d, "wh"), "docBody", body, "gwBodyPath", base() + "files/" + id + ".docx",
				"gwBodyPrefix", "docx", "send_time", s(d, "time"), "sender_dep_name", s(d, "dept"), "isFavorite", fav(u, id) == null ? "0" : "1", "attList", att),
				"ybList", yb, "zbList", zb, "blMap", bl));
	}

	// ---- notices, meeting notices, news, periodicals

	boolean read(JsonObject notice, String u) {
		return db.t("noticereads").stream().anyMatch(r -> s(r, "noticeId").equals(s(notice, "id")) && s(r, "userid").equals(u));
	}

	void notices() {
		m("getNoticeList", p -> ok(page(rev(db.t("notices").stream().filter(x -> s(x, "title").contains(s(p, "title")))
				.map(x -> with(x, "rec_flag", read(x, uid(p)) ? "1" : "0")).filter(x -> s(p, "rec_flag").isEmpty() || s(p, "rec_flag").equals(s(x, "rec_flag")))
				.collect(Collectors.toList())), p, "sRow", "eRow")));
		m("doNoticeHZ", p -> {
			JsonObject x = db.find("notices", "id", s(p, "noticeId"));
			if (x == null)
				return err(1, "通知不存在");
			if (!read(x, uid(p)))
				db.add("noticereads", obj("noticeId", s(x, "id"), "userid", uid(p)));
			return ok("");
		});
		m("getMeetNoticeList", p -> ok(page(rev(db.t("meetrecv").stream().filter(r -> s(r, "userid").equals(uid(p))).map(r -> {
			JsonObject x = db.find("meetnotices", "id", s(r, "message_id")).deepCopy();
			for (Map.Entry<String, JsonElement> e : r.entrySet())
				x.add(e.getKey(), e.getValue());
			return x;
		}).filter(x -> s(x, "meet_name").contains(s(p, "meet_name"))).collect(Collectors.toList())), p, "sRow", "eRow")));
		m("receiveMeetNotice", p -> {
			JsonObject r = db.find("meetrecv", "id", s(p, "id"));
			if (r == null)
				return err(1, "会议通知不存在");
			r.addProperty("is_receive", 1);
			JsonArray files = new JsonArray();
			for (String f : list(db.find("meetnotices", "id", s(r, "message_id")), "files")) {
				String name = s(db.find("files", "id", f), "name");
				int dot = name.lastIndexOf('.');
				files.add(obj("id", f, "attachmenttitle", dot < 0 ? name : name.substring(0, dot), "extend", dot < 0 ? "" : name.substring(dot + 1)));
			}
			return ok(files);
		});
		m("feedbackMeetNotice", p -> {
			JsonObject r = db.find("meetrecv", "id", s(p, "id"));
			if (r == null)
				return err(1, "会议通知不存在");
			r.addProperty("feedback", s(p, "feedback"));
			return ok("");
		});
		m("getNewsList", p -> ok(page(rev(db.t("news").stream().filter(x -> s(x, "title").contains(s(p, "title"))).collect(Collectors.toList())), p, "sRow", "eRow")));
		m("traBk", p -> {
			JsonArray a = new JsonArray();
			for (JsonObject b : db.t("books"))
				a.add(obj("id", s(b, "id"), "periodicalname", s(b, "periodicalname"), "periodicalPath", base() + "files/" + s(b, "id") + "-cover.png"));
			return ok(a);
		});
		m("traDt", p -> {
			JsonObject b = db.find("books", "id", s(p, "bookId"));
			if (b == null)
				return err(1, "期刊不存在");
			JsonArray a = new JsonArray();
			for (int i = 1; i <= n(b, "pages"); i++)
				a.add(obj("page", String.valueOf(i), "periodicalPath", base() + "files/" + s(b, "id") + "-" + i + ".png"));
			return ok(a);
		});
	}

	// ---- mail: a mail has recv rows {lzid, userid, read}; drafts have none until sent

	void mail() {
		m("mailList", p -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : rev(db.t("mails")))
				for (JsonObject r : db.objs(x.getAsJsonArray("recv")))
					if (s(r, "userid").equals(uid(p)) && s(r, "read").equals(s(p, "rec_flag")) && s(x, "title").contains(s(p, "title")))
						l.add(obj("mailid", s(x, "id"), "title", s(x, "title"), "pub_time", s(x, "time"), "realname", db.name(s(x, "from")), "lzid", s(r, "lzid")));
			return ok(page(l, p, "start", "end"));
		});
		m("sendMailList", p -> ok(page(rev(db.t("mails").stream().filter(x -> s(x, "from").equals(uid(p)) && b(x, "draft") == "1".equals(s(p, "type"))
				&& s(x, "title").contains(s(p, "title"))).map(x -> obj("id", s(x, "id"), "title", s(x, "title"), "pub_time", s(x, "time"))).collect(Collectors.toList())), p, "start", "end")));
		m("mailContent", p -> {
			JsonObject x = db.find("mails", "id", s(p, "mailid"));
			if (x == null)
				return err(1, "邮件不存在");
			for (JsonObject r : db.objs(x.getAsJsonArray("recv")))
				if (s(r, "lzid").equals(s(p, "lzid")))
					r.addProperty("read", "1");
			JsonArray att = new JsonArray();
			for (String f : list(x, "attach"))
				att.add(obj("attachPath", base() + "service.do?viewFile&fileid=" + f, "attachmenttitle", s(db.find("files", "id", f), "name")));
			List<String> to = list(x, "to");
			return ok(obj("title", s(x, "title"), "content", s(x, "content"), "realname", db.name(s(x, "from")), "sender_portid", s(x, "from"), "pub_time", s(x, "time"),
					"attach", att, "receiverids", String.join(",", to), "receivernames", to.stream().map(db::name).collect(Collectors.joining(","))));
		});
		m("sendMail", p -> keepMail(p, true));
		m("saveMail", p -> keepMail(p, false));
	}

	JsonObject keepMail(JsonObject p, boolean send) {
		String u = s(p, "userid");
		JsonObject x = s(p, "mailid").isEmpty() ? null : db.find("mails", "id", s(p, "mailid"));
		if (x != null && !(b(x, "draft") && s(x, "from").equals(u)))
			return err(1, "草稿不存在");
		List<String> to = ids(s(p, "receiverids"), false).stream().filter(id -> db.user(id) != null).distinct().collect(Collectors.toList());
		if (send && to.isEmpty())
			return err(2, "请选择收件人");
		if (db.user(u) == null)
			return err(3, "用户不存在");
		if (x == null)
			x = db.add("mails", obj("id", db.id("ML"), "from", u, "attach", new JsonArray(), "recv", new JsonArray()));
		x.addProperty("title", s(p, "title"));
		x.addProperty("content", s(p, "content"));
		x.addProperty("time", now());
		x.addProperty("draft", !send);
		x.add("to", GSON.toJsonTree(to));
		if (send) {
			db.root.getAsJsonArray("mails").remove(x);
			db.add("mails", x);
			for (String id : to)
				x.getAsJsonArray("recv").add(obj("lzid", db.id("LZ"), "userid", id, "read", "0"));
		}
		return ok(obj("mailid", s(x, "id")));
	}

	// ---- one approval flow for leave / travel (type "1" / "2"), meal, supply and car requests

	void requests() {
		m("getLeaveTypeList", p -> ok(db.t("leavetypes").stream().filter(x -> s(x, "type").equals(s(p, "type")) || s(p, "type").isEmpty())
				.collect(JsonArray::new, JsonArray::add, JsonArray::addAll)));
		flow("leave", "addLeave", "myLeaveList", "leaveExamineList", "toLeaveInfo", "toLeaveExamine", "doLeaveExamine", "title", "start_time", "end_time", "l_type");
		flow("meal", "addMeal", "myMealList", "mealExamineList", "toMealInfo", "toMealExamine", "doMealExamine", "yc_reason", "l_depart", "l_person", "bz", "use_time");
		flow("supply", "addSupply", "mySupplyList", "supplyExamineList", "toSupplyInfo", null, "doSupplyExamine", "supply", "supplynum", "supplyvalue");
		flow("car", "addCar", "myCarList", "carExamineList", "toCarInfo", null, "doCarExamine", "usereason", "usedate", "driver", "address", "useremark");
	}

	void flow(String kind, String add, String mine, String list, String info, String exam, String decide, String... fields) {
		m(add, p -> {
			String u = s(p, "userid");
			JsonObject a = s(p, "ldid").isEmpty() ? approver(u, s(p, "depid")) : db.user(s(p, "ldid"));
			if (a == null)
				return err(1222, "当前部门没有部门领导");
			if (db.user(u) == null)
				return err(1, "用户不存在");
			JsonObject r = obj("id", db.seq(), "kind", kind, "userid", u, "user_name", db.name(u), "depid", s(p, "depid"), "create_time", now(), "status", 1, "status_name", STATUS[1]);
			for (String f : fields)
				r.addProperty(f, s(p, f));
			if (kind.equals("meal")) {
				if (!s(p, "l_person").matches("\\d+"))
					return err(2, "用餐人数须为数字");
				r.addProperty("l_person", Integer.parseInt(s(p, "l_person")));
			} else if (kind.equals("leave")) {
				JsonObject t = db.t("leavetypes").stream().filter(x -> s(x, "type_value").equals(s(p, "l_type"))).findFirst().orElse(new JsonObject());
				r.addProperty("type", or(s(p, "type"), "1"));
				r.addProperty("l_type_name", s(t, "type_name"));
			}
			db.add("requests", r);
			examine(r, a);
			return ok(obj("id", n(r, "id")));
		});
		m(mine, p -> ok(page(rev(db.t("requests").stream().filter(r -> of(r, kind, p) && s(r, "userid").equals(s(p, "userid"))).collect(Collectors.toList())), p, "sRow", "eRow")));
		m(list, p -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject e : rev(db.t("examines"))) {
				JsonObject r = db.find("requests", "id", s(e, "leave_id"));
				if (of(r, kind, p) && s(e, "userid").equals(s(p, "userid")) && s(e, "examine_status").equals(s(p, "status")))
					l.add(with(with(r.deepCopy(), "id", n(e, "id")), "leave_id", n(r, "id")));
			}
			return ok(page(l, p, "sRow", "eRow"));
		});
		m(info, p -> request(db.find("requests", "id", s(p, "id")), kind));
		if (exam != null)
			m(exam, p -> {
				JsonObject e = db.find("examines", "id", s(p, "id"));
				return request(e == null ? null : db.find("requests", "id", s(e, "leave_id")), kind);
			});
		m(decide, p -> {
			JsonObject e = db.find("examines", "id", s(p, "id")), r = e == null ? null : db.find("requests", "id", s(e, "leave_id"));
			int st = n(p, "examine_status");
			if (r == null || !s(r, "kind").equals(kind) || n(e, "examine_status") != 1)
				return err(1, "该申请已处理");
			if (st != 2 && st != 3)
				return err(2, "审批状态错误");
			e.addProperty("examine_status", st);
			e.addProperty("status_name", STATUS[st]);
			e.addProperty("examine_content", s(p, "examine_content"));
			e.addProperty("examine_time", now());
			JsonObject next = st == 2 ? db.user(s(p, "userid")) : null;
			if (next != null) {
				examine(r, next);
			} else {
				r.addProperty("status", st);
				r.addProperty("status_name", STATUS[st]);
			}
			return ok("");
		});
	}

	boolean of(JsonObject r, String kind, JsonObject p) {
		return r != null && s(r, "kind").equals(kind) && (s(p, "type").isEmpty() || s(p, "type").equals(s(r, "type")));
	}

	void examine(JsonObject r, JsonObject approver) {
		String name = s(approver, "realname");
		db.add("examines", obj("id", db.seq(), "leave_id", n(r, "id"), "userid", s(approver, "id"), "user_name", name, "username", name, "realname", name,
				"examine_status", 1, "status_name", "待审批", "examine_content", "", "examine_time", "", "create_time", now()));
	}

	JsonObject request(JsonObject r, String kind) {
		if (r == null || !s(r, "kind").equals(kind))
			return err(1, "申请不存在");
		return ok(obj("examine", r, "examineList", db.t("examines").stream().filter(e -> n(e, "leave_id") == n(r, "id"))
				.collect(JsonArray::new, JsonArray::add, JsonArray::addAll)));
	}

	/** The leader of the department, or for a leader a 局领导. */
	JsonObject approver(String u, String dep) {
		JsonObject me = db.user(u);
		for (JsonObject x : db.t("users"))
			if (!s(x, "id").equals(u) && s(x, "rolename").equals("部门主管") && list(x, "depts").contains(dep))
				return x;
		if (me != null && s(me, "rolename").matches("部门主管|局领导|镇领导"))
			for (JsonObject x : db.t("users"))
				if (!s(x, "id").equals(u) && s(x, "rolename").equals("局领导"))
					return x;
		return null;
	}

	// ---- meeting rooms

	void meetings() {
		m("getMeetroom", p -> ok(obj("meetList", db.root.get("rooms"))));
		m("addMeet", p -> {
			String u = s(p, "userid");
			JsonObject a = approver(u, s(p, "departid"));
			if (a == null)
				return err(1222, "当前部门没有部门领导");
			JsonObject x = obj("uid", db.seq(), "userid", u, "departid", s(p, "departid"), "usedate", day(s(p, "useDate")), "starttime", s(p, "timeStart"),
					"endtime", s(p, "timeEnd"), "roomid", s(p, "meetRoom"), "roomname", s(p, "roomname"), "reason", s(p, "roomReason"), "flag", "0", "unreason", "",
					"approver", s(a, "id"));
			if (s(x, "endtime").compareTo(s(x, "starttime")) <= 0)
				return err(2, "结束时间须晚于开始时间");
			if (clash(x, "1"))
				return err(1, "该时间段,会议室已被使用,请重新选择!");
			db.add("meets", x);
			return ok(obj("uid", n(x, "uid")));
		});
		m("getMyUse", p -> obj("errorCode", 0, "rows", page(rev(db.t("meets").stream().filter(x -> s(x, "userid").equals(s(p, "userid"))).collect(Collectors.toList())), p, "sRow", "eRow")));
		m("getMeetExamine", p -> obj("errorCode", 0, "rows", page(rev(db.t("meets").stream().filter(x -> s(x, "approver").equals(s(p, "userid")) && s(x, "flag").equals(s(p, "flag")))
				.map(x -> with(with(x.deepCopy(), "departname", s(db.find("depts", "id", s(x, "departid")), "departname")), "realname", db.name(s(x, "userid"))))
				.collect(Collectors.toList())), p, "sRow", "eRow")));
		m("agreeMeet", p -> {
			JsonObject x = db.find("meets", "uid", s(p, "uid"));
			if (x == null || !s(x, "flag").equals("0"))
				return err(2, "该申请已处理");
			if (s(p, "flag").equals("1") && clash(x, "1"))
				return err(1, "该时间段,会议室已被使用,请重新选择!");
			if (!s(p, "flag").matches("[12]"))
				return err(3, "审批状态错误");
			x.addProperty("flag", s(p, "flag"));
			x.addProperty("unreason", s(p, "unreason"));
			return ok("");
		});
		m("getMeetCalendar", p -> {
			Map<String, JsonArray> days = new java.util.TreeMap<>();
			for (JsonObject x : db.t("meets"))
				if (s(x, "flag").matches("[01]") && s(x, "usedate").startsWith(month(s(p, "date"))))
					days.computeIfAbsent(s(x, "usedate"), k -> new JsonArray()).add(hm(s(x, "starttime")) + "-" + hm(s(x, "endtime")) + " " + s(x, "roomname") + " " + s(x, "reason"));
			JsonArray a = new JsonArray();
			days.forEach((d, c) -> a.add(obj("date", d, "content", c)));
			return ok(a);
		});
	}

	boolean clash(JsonObject m, String flags) {
		String room = s(m, "roomid").equals("1") ? s(m, "roomname") : s(m, "roomid");
		return db.t("meets").stream().anyMatch(x -> x != m && s(x, "flag").matches(flags) && s(x, "usedate").equals(s(m, "usedate"))
				&& (s(x, "roomid").equals("1") ? s(x, "roomname") : s(x, "roomid")).equals(room)
				&& s(x, "starttime").compareTo(s(m, "endtime")) < 0 && s(m, "starttime").compareTo(s(x, "endtime")) < 0);
	}

	// ---- schedule, attendance, daily logs

	void personal() {
		m("schedule", p -> {
			Map<String, JsonArray> days = new java.util.TreeMap<>();
			for (JsonObject x : db.t("schedules"))
				if (s(x, "userid").equals(s(p, "userid")) && s(x, "date").startsWith(month(s(p, "date"))))
					days.computeIfAbsent(s(x, "date"), k -> new JsonArray()).add(obj("content", hm(s(x, "time")) + " " + s(x, "content"), "type", s(x, "type")));
			JsonArray a = new JsonArray();
			days.forEach((d, c) -> a.add(obj("date", d, "content", c)));
			return ok(a);
		});
		m("addschedule", p -> {
			if (s(p, "content").isEmpty() || s(p, "date").isEmpty())
				return err(1, "日程内容不能为空");
			db.add("schedules", obj("userid", s(p, "userid"), "date", day(s(p, "date")), "time", s(p, "time"), "type", s(p, "type"), "content", s(p, "content")));
			return ok("");
		});
		m("getMyAttendData", p -> {
			JsonObject u = db.user(s(p, "userid"));
			String dep = list(u, "depts").isEmpty() ? "" : s(db.find("depts", "id", list(u, "depts").get(0)), "departname");
			return ok(db.t("attend").stream().filter(x -> s(x, "userid").equals(s(p, "userid")) && s(x, "attenddate").startsWith(month(s(p, "date"))))
					.map(x -> with(with(x.deepCopy(), "departname", dep), "username", s(u, "realname"))).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
		});
		m("mGetDailySelf", p -> {
			String u = uid(p);
			if (u.isEmpty())
				return err(1300, "缺少用户");
			List<JsonObject> l = db.t("logs").stream().filter(x -> s(x, "userid").equals(u) && s(x, "add_day").startsWith(month(s(p, "daily_month"))))
					.sorted((a, b) -> s(b, "add_day").compareTo(s(a, "add_day"))).collect(Collectors.toList());
			return ok(page(l, p, "sRow", "eRow"));
		});
		m("mGetDailyDetail", p -> {
			JsonObject x = db.find("logs", "dailyid", s(p, "dailyid"));
			return x == null ? err(1301, "日志不存在") : ok(x);
		});
		m("mUpdateDaily", p -> {
			JsonObject x = db.find("logs", "dailyid", s(p, "dailyid"));
			if (x == null || !s(x, "userid").equals(uid(p)))
				return err(1301, "日志不存在");
			if (s(p, "amContent").isEmpty() && s(p, "pmContent").isEmpty())
				return err(1302, "日志内容不能为空");
			// Today's log, and yesterday's until nine in the morning, as the app offers them for editing.
			String nineHoursAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 9 * 3600000L));
			if (!s(x, "add_day").equals(now().substring(0, 10)) && !s(x, "add_day").equals(nineHoursAgo))
				return err(1303, "只能修改当天的日志");
			x.addProperty("amContent", s(p, "amContent"));
			x.addProperty("pmContent", s(p, "pmContent"));
			return ok("");
		});
		m("mAddDaily", p -> {
			String u = uid(p), d = day(s(p, "date")), am = s(p, "amContent"), pm = s(p, "pmContent");
			if (u.isEmpty())
				return err(1300, "缺少用户");
			if (am.isEmpty() && pm.isEmpty())
				return err(1302, "日志内容不能为空");
			if (db.t("logs").stream().anyMatch(x -> s(x, "userid").equals(u) && s(x, "add_day").equals(d)))
				return err(1304, "该日已有日志");
			JsonObject x = db.add("logs", obj("dailyid", db.seq(), "userid", u, "add_day", d, "amContent", am, "pmContent", pm, "pic", ""));
			return ok(obj("dailyid", n(x, "dailyid")));
		});
	}
}
