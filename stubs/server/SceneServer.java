/*
 * Stand-in for the SceneServer that the app's SceneApi (model/SceneApi.java) talks to: the real
 * carrier server can't be had, so this small server answers the same calls from its own state.
 * JDK only (com.sun.net.httpserver). It seeds its state from scenes.txt beside it and serves the
 * files in files/ beside it (icons, the apk, the ring audio).
 *
 *   java stubs/server/SceneServer.java PORT      (prints where it listens)
 *   SceneServer s = SceneServer.start(0); ... s.apiUrl() ... s.outbox.poll(5, SECONDS) ... s.stop();
 *
 * Every call but the plain files needs apikey (401 otherwise). SMS codes the carrier would send
 * go to the outbox (and are printed); whoever plays the phone network delivers them.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SceneServer implements HttpHandler {

	public static final String CONTEXT = "/SceneServer/";
	/** The two rings anyone may set without ordering them. */
	public static final List<String> FREE_RINGS = Arrays.asList("810024400274", "810024400266");

	/** A subscriber of the carrier. */
	public static class Subscriber {
		public String imsi;
		public String number;
		/** CRBT (colour ring back tone) open */
		public boolean crbt;
		public Set<String> ownedRings = new LinkedHashSet<String>();
		public String defaultRingId;
		public String defaultRingName;
		public String defaultPlayMode;
		/** the last code sent by user opr 2, until opr 4 uses it */
		public String pendingCode;
		/** the scene set by scene opr 3, null before */
		public SceneSetting scene;

		/** The ring a caller hears now: the scene's ring1 for its time, then ring2, else the default ring. */
		public String playingRing() {
			if (scene == null) {
				return defaultRingId;
			}
			long now = System.currentTimeMillis();
			long start = scene.setAt + scene.waitStart;
			if (now < start) {
				return defaultRingId;
			}
			if (now < start + scene.waitEnd) {
				return scene.ring1;
			}
			return scene.ring2 == null || "0".equals(scene.ring2) ? defaultRingId : scene.ring2;
		}
	}

	/** A number's scene: ring1 from setAt + waitStart for waitEnd ms, then ring2. */
	public static class SceneSetting {
		public String ring1;
		public String ring2;
		public String mode1;
		public String mode2;
		public long waitStart;
		public long waitEnd;
		public long setAt;
	}

	/** A scene of the catalog; rings are {ringName, ringSysId} pairs, files name files in files/. */
	public static class Scene {
		public int id;
		public String name;
		public boolean isDefault;
		public String icon;
		public String smallIcon;
		public String middleIcon;
		public List<String[]> rings = new ArrayList<String[]>();
	}

	/** A ring box order (ringBox opr 2): the ring joins the number's rings once the SMS code is checked. */
	public static class Order {
		public String id;
		public String number;
		public String ringId;
		public String code;
		public boolean confirmed;
	}

	/** An SMS the carrier sends. */
	public static class Sms {
		public final String to;
		public final String body;

		public Sms(String to, String body) {
			this.to = to;
			this.body = body;
		}

		public String toString() {
			return "SMS to " + to + ": " + body;
		}
	}

	/** A recording uploaded by POST record. */
	public static class Upload {
		public String number;
		public String name;
		public byte[] data;
	}

	// State: seeded from scenes.txt, changed by the calls; a test may change it too.
	public String apiKey;
	/** by number */
	public final Map<String, Subscriber> subscribers = new LinkedHashMap<String, Subscriber>();
	public final List<Scene> scenes = new ArrayList<Scene>();
	public int versionCode;
	public String versionName;
	public String updateDesc;
	/** file in files/ */
	public String apkFile;
	public String forceUpdate = "0";
	public int sceneVersionId;
	public String sceneVersionUpdateTime;
	public String sceneVersionStatus;
	/** file in files/ served as every ring's audio */
	public String ringAudioFile;
	/** by order id */
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** SMS messages sent, oldest first: take one with outbox.poll(timeout, unit) */
	public final BlockingQueue<Sms> outbox = new LinkedBlockingQueue<Sms>();
	public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

	public final File dir;
	private final Random random = new Random();
	private int orderCount = 0;
	private HttpServer http;

	public SceneServer(File dir) throws IOException {
		this.dir = dir;
		load(new File(dir, "scenes.txt"));
	}

	/** Starts on 127.0.0.1 (port 0: a free port) with the data beside this file. */
	public static SceneServer start(int port) throws IOException {
		return start(port, home());
	}

	public static SceneServer start(int port, File dir) throws IOException {
		SceneServer server = new SceneServer(dir);
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext(CONTEXT, server);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/SceneServer/", the app's api_url */
	public String apiUrl() {
		return "http://127.0.0.1:" + port() + CONTEXT;
	}

	/** The absolute URL of a file in files/. */
	public String fileUrl(String name) {
		return apiUrl() + "files/" + name;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SceneServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("SceneServer stand-in listening on " + server.apiUrl());
	}

	/** The folder of this source file when run from it, else stubs/server under the working folder. */
	static File home() {
		try {
			File f = new File(SceneServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (f.getName().endsWith(".java")) {
				return f.getAbsoluteFile().getParentFile();
			}
		} catch (Exception e) {
		}
		return new File("stubs/server");
	}

	/** Lines of fields split by '|'; '#' starts a comment line. */
	private void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if ("apikey".equals(f[0])) {
				apiKey = f[1];
			} else if ("subscriber".equals(f[0])) {
				Subscriber s = new Subscriber();
				s.imsi = f[1];
				s.number = f[2];
				s.crbt = "Y".equals(f[3]);
				for (String ring : f[4].split(",")) {
					if (ring.length() > 0) {
						s.ownedRings.add(ring);
					}
				}
				s.defaultRingId = f[5];
				s.defaultRingName = f[6];
				s.defaultPlayMode = f[7];
				subscribers.put(s.number, s);
			} else if ("scene".equals(f[0])) {
				Scene s = new Scene();
				s.id = Integer.parseInt(f[1]);
				s.name = f[2];
				s.isDefault = "1".equals(f[3]);
				s.icon = f[4];
				s.smallIcon = f[5];
				s.middleIcon = f[6];
				for (int i = 7; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					s.rings.add(new String[]{f[i].substring(0, eq), f[i].substring(eq + 1)});
				}
				scenes.add(s);
			} else if ("version".equals(f[0])) {
				versionCode = Integer.parseInt(f[1]);
				versionName = f[2];
				updateDesc = f[3];
				apkFile = f[4];
				forceUpdate = f[5];
			} else if ("sceneversion".equals(f[0])) {
				sceneVersionId = Integer.parseInt(f[1]);
				sceneVersionUpdateTime = f[2];
				sceneVersionStatus = f[3];
			} else if ("ringaudio".equals(f[0])) {
				ringAudioFile = f[1];
			}
		}
	}

	public Subscriber byImsi(String imsi) {
		for (Subscriber s : subscribers.values()) {
			if (s.imsi != null && s.imsi.equals(imsi)) {
				return s;
			}
		}
		return null;
	}

	/** Sends an SMS: into the outbox, and printed. */
	public void sendSms(String to, String body) {
		Sms sms = new Sms(to, body);
		System.out.println(sms);
		outbox.add(sms);
	}

	private String newCode() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	private boolean mayUse(Subscriber s, String ringId) {
		return FREE_RINGS.contains(ringId) || s.ownedRings.contains(ringId);
	}

	private boolean knownRing(String ringId) {
		if (FREE_RINGS.contains(ringId)) {
			return true;
		}
		for (Scene scene : scenes) {
			for (String[] ring : scene.rings) {
				if (ring[1].equals(ringId)) {
					return true;
				}
			}
		}
		for (Subscriber s : subscribers.values()) {
			if (ringId.equals(s.defaultRingId)) {
				return true;
			}
		}
		return false;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (this) {
				serve(ex);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "{\"code\":\"500\",\"desc\":" + q(String.valueOf(e)) + "}");
		} finally {
			ex.close();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String resource = ex.getRequestURI().getPath().substring(CONTEXT.length());
		if (resource.startsWith("files/")) {
			String name = resource.substring("files/".length());
			if (name.length() == 0 || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
				send(ex, 404, codeDesc("404", "文件不存在"));
			} else {
				sendFile(ex, name);
			}
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if (!"record".equals(resource)) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		if (apiKey == null || !apiKey.equals(p.get("apikey"))) {
			send(ex, 401, codeDesc("401", "apikey无效"));
			return;
		}
		String opr = p.get("opr");
		String answer;
		if ("user".equals(resource)) {
			answer = user(opr, p);
		} else if ("scene".equals(resource)) {
			answer = scene(opr, p);
		} else if ("version".equals(resource)) {
			answer = version(opr);
		} else if ("ringtone".equals(resource)) {
			answer = ringtone(opr, p);
		} else if ("ringBox".equals(resource)) {
			answer = ringBox(opr, p);
		} else if ("scenering".equals(resource)) {
			String ringId = p.get("ringid");
			if (!"1".equals(opr)) {
				answer = null;
			} else if (ringId != null && knownRing(ringId)) {
				sendFile(ex, ringAudioFile);
				return;
			} else {
				send(ex, 404, codeDesc("404", "铃音不存在"));
				return;
			}
		} else if ("record".equals(resource)) {
			Upload upload = new Upload();
			upload.number = p.get("number");
			upload.name = p.get("name");
			upload.data = body;
			uploads.add(upload);
			System.out.println("record from " + upload.number + ": " + upload.name + ", " + body.length + " bytes");
			answer = "{\"code\":\"200\"}";
		} else {
			send(ex, 404, codeDesc("404", "未知接口"));
			return;
		}
		if (answer == null) {
			send(ex, 400, codeDesc("400", "未知操作"));
		} else {
			send(ex, 200, answer);
		}
	}

	private String user(String opr, Map<String, String> p) {
		if ("1".equals(opr)) {
			Subscriber s = byImsi(p.get("imsi"));
			return s == null ? codeDesc("404", "用户不存在") : "{\"response\":" + q(s.number) + "}";
		}
		Subscriber s = subscribers.get(p.get("number"));
		if ("2".equals(opr)) {
			if (s == null) {
				return codeDesc("404", "用户不存在");
			}
			s.pendingCode = newCode();
			sendSms(s.number, "您的验证码是" + s.pendingCode);
			return "{\"response\":" + q(s.pendingCode) + "}";
		}
		if ("3".equals(opr)) {
			return s == null ? codeDesc("404", "用户不存在") : "{\"response\":" + q(s.crbt ? "Y" : "N") + "}";
		}
		if ("4".equals(opr)) {
			String code = p.get("code");
			if (s != null && s.pendingCode != null && s.pendingCode.equals(code)) {
				s.pendingCode = null;
				s.crbt = true;
				return "{\"response\":\"200\"}";
			}
			return "{\"response\":\"400\"}";
		}
		return null;
	}

	private String scene(String opr, Map<String, String> p) {
		if ("1".equals(opr)) {
			boolean onlyDefault = "1".equals(p.get("default"));
			StringBuilder sb = new StringBuilder("{\"records\":[");
			boolean first = true;
			for (Scene s : scenes) {
				if (onlyDefault && !s.isDefault) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append("{\"scene\":").append(s.id)
						.append(",\"scenename\":").append(q(s.name))
						.append(",\"icon\":").append(q(fileUrl(s.icon)))
						.append(",\"smallIcon\":").append(q(fileUrl(s.smallIcon)))
						.append(",\"middleIcon\":").append(q(fileUrl(s.middleIcon)))
						.append(",\"rings\":[");
				for (int i = 0; i < s.rings.size(); i++) {
					if (i > 0) {
						sb.append(',');
					}
					sb.append("{\"ringName\":").append(q(s.rings.get(i)[0]))
							.append(",\"ringSysId\":").append(q(s.rings.get(i)[1])).append('}');
				}
				sb.append("]}");
			}
			return sb.append("]}").toString();
		}
		if ("3".equals(opr)) {
			Subscriber s = subscribers.get(p.get("number"));
			String ring1 = p.get("ringid1");
			String reason = null;
			long waitStart = 0;
			long waitEnd = 0;
			try {
				waitStart = Long.parseLong(p.get("waitstart"));
				waitEnd = Long.parseLong(p.get("waitend"));
			} catch (NumberFormatException e) {
				reason = "时间参数错误";
			}
			if (s == null) {
				reason = "用户不存在";
			} else if (!s.crbt) {
				reason = "用户未开通彩铃业务";
			} else if (ring1 == null) {
				reason = "缺少铃音";
			} else if (!mayUse(s, ring1)) {
				reason = "用户未订购该铃音";
			}
			if (reason != null) {
				return "{\"info\":" + q(reason) + "}";
			}
			SceneSetting setting = new SceneSetting();
			setting.ring1 = ring1;
			setting.ring2 = p.get("ringid2");
			setting.mode1 = p.get("mode1");
			setting.mode2 = p.get("mode2");
			setting.waitStart = waitStart;
			setting.waitEnd = waitEnd;
			setting.setAt = System.currentTimeMillis();
			s.scene = setting;
			return "{\"info\":\"成功\"}";
		}
		return null;
	}

	private String version(String opr) {
		if ("1".equals(opr)) {
			return "{\"records\":[{\"versionCode\":" + q(String.valueOf(versionCode))
					+ ",\"versionName\":" + q(versionName)
					+ ",\"updateDesc\":" + q(updateDesc)
					+ ",\"downloadUrl\":" + q(fileUrl(apkFile))
					+ ",\"forceUpdate\":" + q(forceUpdate) + "}]}";
		}
		if ("2".equals(opr)) {
			return "{\"records\":[{\"updateTime\":" + q(sceneVersionUpdateTime)
					+ ",\"sceneVersionStatus\":" + q(sceneVersionStatus)
					+ ",\"sceneVersionId\":" + q(String.valueOf(sceneVersionId)) + "}]}";
		}
		return null;
	}

	private String ringtone(String opr, Map<String, String> p) {
		Subscriber s = subscribers.get(p.get("number"));
		if ("2".equals(opr)) {
			String code = p.get("code");
			if (s == null) {
				return codeDesc("404", "用户不存在");
			}
			if (FREE_RINGS.contains(code)) {
				return codeDesc("200", "免费铃音");
			}
			if (s.ownedRings.contains(code)) {
				return codeDesc("200", "用户已订购该铃音");
			}
			return codeDesc("404", "用户未订购该铃音");
		}
		if ("3".equals(opr)) {
			if (s == null) {
				return codeDesc("404", "用户不存在");
			}
			return "{\"response\":{\"crbtId\":" + q(s.defaultRingId)
					+ ",\"ringName\":" + q(s.defaultRingName)
					+ ",\"playMode\":" + q(s.defaultPlayMode) + "}}";
		}
		return null;
	}

	private String ringBox(String opr, Map<String, String> p) {
		if ("2".equals(opr)) {
			Subscriber s = subscribers.get(p.get("number"));
			String ringId = p.get("imsi");
			if (s == null) {
				return "{\"code\":\"404\",\"response\":\"用户不存在\"}";
			}
			if (ringId == null || ringId.length() == 0) {
				return "{\"code\":\"400\",\"response\":\"缺少铃音\"}";
			}
			Order order = new Order();
			order.id = String.format("RB%08d", ++orderCount);
			order.number = s.number;
			order.ringId = ringId;
			orders.put(order.id, order);
			return "{\"code\":\"200\",\"response\":" + q(order.id) + "}";
		}
		if ("1".equals(opr)) {
			Order open = null;
			for (Order o : orders.values()) {
				if (!o.confirmed && o.number.equals(p.get("number"))) {
					open = o;
				}
			}
			if (open == null) {
				return codeDesc("404", "没有待确认的订单");
			}
			open.code = newCode();
			sendSms(open.number, "您订购彩铃的验证码是" + open.code);
			return codeDesc("200", "验证码已发送");
		}
		if ("3".equals(opr)) {
			Order o = orders.get(p.get("orderid"));
			if (o == null) {
				return codeDesc("404", "订单不存在");
			}
			if (o.confirmed || o.code == null || !o.code.equals(p.get("checkcode"))) {
				return codeDesc("400", "验证码错误");
			}
			o.confirmed = true;
			subscribers.get(o.number).ownedRings.add(o.ringId);
			return codeDesc("200", "订购成功");
		}
		return null;
	}

	private static String codeDesc(String code, String desc) {
		return "{\"code\":" + q(code) + ",\"desc\":" + q(desc) + "}";
	}

	/** A JSON string literal. */
	static String q(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// a malformed pair is left out
			}
		}
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void sendFile(HttpExchange ex, String name) throws IOException {
		File file = new File(new File(dir, "files"), name);
		if (!file.isFile()) {
			send(ex, 404, codeDesc("404", "文件不存在"));
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String type = "application/octet-stream";
		if (name.endsWith(".png")) {
			type = "image/png";
		} else if (name.endsWith(".wav")) {
			type = "audio/x-wav";
		} else if (name.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
