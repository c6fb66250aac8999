// The OA server replacement's data: the seed file's tables held in memory, with the JSON helpers the server uses.
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

class Store {
	final JsonObject root;
	private int seq = 1000;

	/** Dates in the seed may be written {D-3} (yyyy-MM-dd, three days ago) or {M+1} (yyyy-MM, next month). */
	Store(String seed) {
		Matcher m = Pattern.compile("\\{([DM])([+-]\\d+)\\}").matcher(seed);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Calendar c = Calendar.getInstance();
			boolean d = m.group(1).equals("D");
			c.add(d ? Calendar.DATE : Calendar.MONTH, Integer.parseInt(m.group(2)));
			m.appendReplacement(sb, new SimpleDateFormat(d ? "yyyy-MM-dd" : "yyyy-MM").format(c.getTime()));
		}
		m.appendTail(sb);
		root = JsonParser.parseString(sb.toString()).getAsJsonObject();
	}

	List<JsonObject> t(String table) {
		return objs(root.getAsJsonArray(table));
	}

	List<JsonObject> objs(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		if (a != null)
			for (JsonElement e : a)
				l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject add(String table, JsonObject o) {
		if (!root.has(table))
			root.add(table, new JsonArray());
		root.getAsJsonArray(table).add(o);
		return o;
	}

	JsonObject find(String table, String key, String value) {
		for (JsonObject o : t(table))
			if (s(o, key).equals(value))
				return o;
		return null;
	}

	JsonObject user(String id) {
		return find("users", "id", id);
	}

	String name(String userId) {
		return s(user(userId), "realname");
	}

	JsonObject doc(String id) {
		return find("docs", "id", id);
	}

	JsonObject app() {
		return root.getAsJsonObject("app");
	}

	synchronized int seq() {
		return ++seq;
	}

	String id(String prefix) {
		return prefix + seq();
	}

	// ---- helpers

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int n(JsonObject o, String key) {
		try {
			return Integer.parseInt(s(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean b(JsonObject o, String key) {
		return s(o, key).equals("true");
	}

	static String or(String a, String b) {
		return a.isEmpty() ? b : a;
	}

	/** The user id as the screens send it (userid, userId, user_id, or userd). */
	static String uid(JsonObject p) {
		return or(or(or(s(p, "userid"), s(p, "userId")), s(p, "user_id")), s(p, "userd"));
	}

	static List<String> list(JsonObject o, String key) {
		List<String> l = new ArrayList<>();
		if (o != null && o.has(key))
			for (JsonElement e : o.getAsJsonArray(key))
				l.add(e.getAsString());
		return l;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			with(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static JsonObject with(JsonObject o, String key, Object v) {
		o.add(key, v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
				: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
		return o;
	}

	static JsonObject ok(Object result) {
		return obj("errorCode", 0, "result", result);
	}

	static JsonObject err(int code, String desc) {
		return obj("errorCode", code, "errorDesc", desc);
	}

	/** Rows sRow..eRow (1-based, inclusive) of l. */
	static JsonArray page(List<JsonObject> l, JsonObject p, String start, String end) {
		int s = Math.max(1, n(p, start)), e = n(p, end);
		JsonArray a = new JsonArray();
		for (int i = s; i <= e && i <= l.size(); i++)
			a.add(l.get(i - 1));
		return a;
	}

	static <T> List<T> rev(List<T> l) {
		Collections.reverse(l);
		return l;
	}

	/** Ids from a picker's comma list whose items are "dept_person" or plain ids; dept = the part before "_". */
	static List<String> ids(String s, boolean dept) {
		List<String> l = new ArrayList<>();
		for (String t : s.split(","))
			if (!t.trim().isEmpty())
				l.add(dept ? t.trim().split("_")[0] : t.trim().substring(t.trim().lastIndexOf('_') + 1));
		return l;
	}

	static String day(String s) {
		String[] a = s.trim().split("[-/ ]");
		try {
			return a.length < 3 ? s : String.format("%s-%02d-%02d", a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
		} catch (NumberFormatException e) {
			return s;
		}
	}

	static String month(String s) {
		String d = day(s + "-1");
		return d.length() >= 7 ? d.substring(0, 7) : s;
	}

	static String hm(String time) {
		return time.length() > 5 ? time.substring(0, 5) : time;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Generated file content by the name's extension: an image, a small .docx-like zip, or text. */
	static byte[] content(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (name.matches("(?i).*\\.(png|jpe?g|gif)")) {
				BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 60; x++)
					for (int y = 0; y < 80; y++)
						img.setRGB(x, y, name.hashCode() & 0xffffff);
				ImageIO.write(img, "png", out);
			} else if (name.matches("(?i).*\\.(docx|xlsx|pptx|zip)")) {
				try (ZipOutputStream z = new ZipOutputStream(out)) {
					ZipEntry entry = new ZipEntry("word/document.xml");
					entry.setTime(0);
					z.putNextEntry(entry);
					z.write(("<w:document><w:body><w:p><w:r><w:t>" + name + "</w:t></w:r></w:p></w:body></w:document>").getBytes(UTF_8));
				}
			} else {
				out.write(("File " + name).getBytes(UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
