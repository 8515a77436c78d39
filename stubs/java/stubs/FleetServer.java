/*
 * Stand-in for the fleet server, for tests and the start command; not part of the app and uses none of its classes.
 * A small HTTP server on 127.0.0.1 speaking the app's protocol (shared/notes/server.md):
 *   GET  /RealtimeMessaging?message=<EVT line, Latin-1 percent escapes>&crc32=0
 *        -> lines "RSP|<vsn>|13-0|0|<UTC date>|<svc>|<code>|<body>" joined by \n, then \n and the CRC32 of the text
 *   POST /FileUpload (Base64 body, decoded and kept) -> "0"
 * Every answer is computed from the data file (stubs/fleet.data, format in its header) and from what the app sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class FleetServer {
	public static final String DATA_FILE = "stubs/fleet.data";
	private static final String HOST = "127.0.0.1";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	// DLOG command per event type (EventsFactory.extractDriverEvents); 24 and 25 become OD and DS lines
	private static final Map<Integer, String> LOG_CMDS = new HashMap<Integer, String>();
	static {
		String[] cmds = { "22LI", "23LO", "26EX", "27RM", "28RU", "30MN", "31WX", "32DF", "33SM", "38AU" };
		for (String c : cmds)
			LOG_CMDS.put(Integer.valueOf(c.substring(0, 2)), c.substring(2));
	}

	/** one data record: kind=key;payload */
	private static class Rec {
		String kind, key, payload;
		Map<String, String> kv;
		String get(String k) {
			return kv.containsKey(k) ? kv.get(k) : "";
		}
	}

	private HttpServer m_http;
	private ExecutorService m_pool;
	private int m_port;
	private final List<Rec> m_recs = new ArrayList<Rec>();
	private final Set<String> m_phones = new TreeSet<String>();
	private final Map<String, String> m_drivers = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> m_sms = new HashMap<String, List<String>>();
	private final Map<String, List<String>> m_trips = new HashMap<String, List<String>>();
	private final Map<String, List<String>> m_newTasks = new HashMap<String, List<String>>();
	private final List<FleetMessage> m_received = new ArrayList<FleetMessage>();
	private final Map<String, byte[]> m_uploads = new LinkedHashMap<String, byte[]>();
	private long m_lastSmid;

	/** loads stubs/fleet.data (relative to the working directory, the project root under Maven) */
	public FleetServer() throws IOException {
		loadData(new File(DATA_FILE));
	}

	// ==============================================================================================
	// API for tests and the host

	public FleetServer loadData(File file) throws IOException {
		return loadDataString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** replaces the data (and the queues built from it); received messages and uploads are kept */
	public synchronized FleetServer loadDataString(String text) {
		m_recs.clear();
		m_phones.clear();
		m_drivers.clear();
		m_sms.clear();
		m_trips.clear();
		m_newTasks.clear();
		m_lastSmid = 0;
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			Rec r = new Rec();
			int semi = line.indexOf(';');
			String head = (semi < 0) ? line : line.substring(0, semi);
			r.payload = (semi < 0) ? "" : line.substring(semi + 1);
			r.kind = head.substring(0, Math.max(0, head.indexOf('=')));
			r.key = head.substring(head.indexOf('=') + 1);
			r.kv = FleetMessage.parseKv(r.payload);
			m_recs.add(r);
			if (r.kind.equals("phone"))
				m_phones.add(r.key);
			else if (r.kind.equals("driver"))
				m_drivers.put(r.key, r.get("name"));
			else if (r.kind.equals("sms")) {
				list(m_sms, r.key).add(r.payload);
				m_lastSmid = Math.max(m_lastSmid, toLong(r.get("smid"), 0));
			} else if (r.kind.equals("trip"))
				list(m_trips, r.key).add(r.payload);
		}
		return this;
	}

	public synchronized void start(int port) throws IOException {
		m_http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		m_http.createContext("/RealtimeMessaging", this::onMessage);
		m_http.createContext("/FileUpload", this::onUpload);
		m_pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "FleetServer");
			t.setDaemon(true);
			return t;
		});
		m_http.setExecutor(m_pool);
		m_http.start();
		m_port = m_http.getAddress().getPort();
	}

	public int getPort() {
		return m_port;
	}

	/** http://127.0.0.1:<port> */
	public String getBaseUrl() {
		return "http://" + HOST + ":" + m_port;
	}

	public synchronized void stop() {
		if (m_http != null) {
			m_http.stop(0);
			m_pool.shutdownNow();
			m_http = null;
		}
	}

	public synchronized void registerPhone(String id) {
		m_phones.add(id);
	}

	/** queues a message for the driver (ct = now); returns its smid */
	public synchronized long addSms(String driverId, int type, int flag, String text) {
		long smid = ++m_lastSmid;
		list(m_sms, driverId).add("smid=" + smid + ";type=" + type + ";detail=0;flag=" + flag + ";ct=" + now() + ";text=" + text);
		return smid;
	}

	/** adds a triptask1 line (with or without its leading cmd=triptask1) to the driver's trip, sent until acknowledged */
	public synchronized void addTripTask(String driverId, String line) {
		String task = line.startsWith("cmd=") ? line : "cmd=triptask1;" + line;
		list(m_trips, driverId).add(task);
		list(m_newTasks, driverId).add(task);
	}

	public synchronized List<FleetMessage> received() {
		return new ArrayList<FleetMessage>(m_received);
	}

	/** requests with that cmd= (case ignored), in arrival order */
	public synchronized List<FleetMessage> byCmd(String cmd) {
		List<FleetMessage> ret = new ArrayList<FleetMessage>();
		for (FleetMessage m : m_received)
			if (m.cmd().equalsIgnoreCase(cmd))
				ret.add(m);
		return ret;
	}

	/** PINGs with that mode= (case ignored) */
	public synchronized List<FleetMessage> byMode(String mode) {
		List<FleetMessage> ret = new ArrayList<FleetMessage>();
		for (FleetMessage m : byCmd("PING"))
			if (mode.equalsIgnoreCase(m.get("mode")))
				ret.add(m);
		return ret;
	}

	/** events of that type (103|type) */
	public List<FleetMessage> byEvent(int type) {
		return bySvc(103, type);
	}

	/** messages by service and code, e.g. AVL 102|20, warning 102|24, unit details 102|25 */
	public synchronized List<FleetMessage> bySvc(int svc, int code) {
		List<FleetMessage> ret = new ArrayList<FleetMessage>();
		for (FleetMessage m : m_received)
			if (m.svc == svc && m.code == code)
				ret.add(m);
		return ret;
	}

	/** uploaded files, name -> decoded bytes */
	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<String, byte[]>(m_uploads);
	}

	// ==============================================================================================
	// HTTP

	private void onMessage(HttpExchange ex) throws IOException {
		String reply;
		try {
			String line = null;
			String query = ex.getRequestURI().getRawQuery();
			for (String p : (query == null ? "" : query).split("&"))
				if (p.startsWith("message="))
					line = decode(p.substring(8));
			FleetMessage m = FleetMessage.parse(line);
			reply = (m == null) ? frame(1, 103, 20, Collections.singletonList("resp=8")) : answer(m);
		} catch (Exception e) {
			e.printStackTrace();
			reply = frame(1, 103, 20, Collections.singletonList("resp=2"));
		}
		send(ex, reply);
	}

	private void onUpload(HttpExchange ex) throws IOException {
		String reply;
		try (InputStream in = ex.getRequestBody()) {
			byte[] data = Base64.getMimeDecoder().decode(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).trim());
			String name = ex.getRequestHeaders().getFirst("filename");
			long total = toLong(ex.getRequestHeaders().getFirst("totalbytes"), data.length);
			synchronized (this) {
				m_uploads.put((name == null) ? "upload" + m_uploads.size() : name, data);
			}
			reply = (total == data.length) ? "0" : "1";
		} catch (IllegalArgumentException e) {
			reply = "8";
		}
		send(ex, reply);
	}

	private static void send(HttpExchange ex, String reply) throws IOException {
		byte[] b = reply.getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=us-ascii");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** the message value: every %XX is one Latin-1 char (HttpSend.encodeURL), other chars as they are */
	static String decode(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** lines framed as RSP lines, then "\n" and the unsigned CRC32 of the ASCII text before it */
	static String frame(int vsn, int svc, int code, List<String> lines) {
		String head = "RSP|" + vsn + "|13-0|0|" + now() + "|" + svc + "|" + code + "|";
		StringBuilder sb = new StringBuilder();
		for (String l : lines) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(head).append(ascii(l));
		}
		CRC32 crc = new CRC32();
		crc.update(sb.toString().getBytes(StandardCharsets.US_ASCII));
		return sb.append('\n').append(crc.getValue()).toString();
	}

	/** accents dropped, '|' and line breaks replaced, anything else outside printable ASCII becomes '?' */
	private static String ascii(String s) {
		String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		StringBuilder sb = new StringBuilder();
		for (char c : n.toCharArray())
			sb.append(c == '|' ? '/' : (c < 0x20) ? ' ' : (c > 0x7E) ? '?' : c);
		return sb.toString();
	}

	// ==============================================================================================
	// Answers

	private synchronized String answer(FleetMessage m) {
		m_received.add(m);
		List<String> out = new ArrayList<String>();
		if (!m_phones.contains(m.sender))
			out.add("resp=3");
		else if (m.svc == 103 && m.code >= 22 && m.code <= 39)
			onEvent(m, out);
		else if ((m.svc == 103 && m.code == 20) || (m.svc == 102 && m.code == 21))
			onRequest(m, out);
		else if ((m.svc == 102 && (m.code == 20 || m.code == 24 || m.code == 25)) || (m.svc == 103 && m.code == 21))
			out.add("resp=0");
		else
			out.add("resp=6");
		if (out.get(0).startsWith("resp=0")) {
			int x = toInt(m.get("_x"), 0);
			if ((x & 1) != 0)
				addSmsLines(m.get("did"), out);
			if ((x & 2) != 0)
				for (String t : list(m_newTasks, m.get("did")))
					out.add(sub(t));
		}
		return frame(m.vsn, m.svc, m.code, out);
	}

	private void onRequest(FleetMessage m, List<String> out) {
		String cmd = m.cmd().toUpperCase();
		String did = (m.get("did") == null) ? "" : m.get("did");
		boolean known = m_drivers.containsKey(did);
		if (cmd.equals("PING"))
			out.add("resp=0;cmd=PONG");
		else if (cmd.equals("TIME"))
			out.add("resp=0;date=" + now());
		else if (cmd.equals("MODULES") || cmd.equals("PMODULES"))
			modules(did, out);
		else if (cmd.equals("FLEET"))
			fleet(m, out);
		else if (!known && !cmd.equals("GEOTAG"))
			out.add("resp=30");
		else if (cmd.equals("DNAME"))
			out.add("resp=0;dname=" + m_drivers.get(did));
		else if (cmd.equals("DCOMPANY"))
			company(out);
		else if (cmd.equals("AUTHORITY"))
			authorities(out);
		else if (cmd.equals("DLOG"))
			driverLog(m, did, out);
		else if (cmd.equals("GEOTAG"))
			geotag(m, out);
		else if (cmd.equals("ROUTENUMS"))
			matches("routes", "rn", "route", m.get("rnp"), null, null, out);
		else if (cmd.equals("TRAILERS"))
			matches("trailers", "tl", "trailer", m.get("trlname"), m.get("trlplate"), m.get("trltype"), out);
		else if (cmd.equals("DDF"))
			distanceFixes(m, did, out);
		else if (cmd.equals("VEHICLE"))
			vehicle(m.get("bdaddr"), out);
		else if (cmd.equals("LASTINSP"))
			lastInspection(m, out);
		else if (cmd.equals("DSMS")) {
			out.add("resp=0");
			addSmsLines(did, out);
		} else if (cmd.equals("TRIPS")) {
			out.add("resp=0");
			for (String t : list(m_trips, did))
				out.add(sub(t));
		} else
			out.add("resp=6");
	}

	private void onEvent(FleetMessage m, List<String> out) {
		// an acknowledgement moves the SMS queue (type 2, text = smids) or the new trip tasks (type 1, text = route id) on
		if (m.code == 35 && m.get("text") != null) {
			int type = toInt(m.get("type"), 0);
			Map<String, List<String>> queues = (type == 2) ? m_sms : (type == 1) ? m_newTasks : null;
			String key = (type == 2) ? "smid" : "rid";
			List<String> ids = Arrays.asList(m.get("text").split(","));
			if (queues != null)
				for (List<String> q : queues.values())
					q.removeIf(s -> ids.contains(FleetMessage.parseKv(s).get(key)));
		}
		out.add("resp=0");
	}

	private void modules(String did, List<String> out) {
		String owner = (did.length() == 0) ? "0" : did;
		if (!owner.equals("0") && !m_drivers.containsKey(owner)) {
			out.add("resp=30");
			return;
		}
		for (Rec r : recs("for"))
			if (Arrays.asList(r.key.split(",")).contains(owner))
				out.add("resp=0;" + sub(r.payload));
		if (out.isEmpty())
			out.add("resp=0");
	}

	private void fleet(FleetMessage m, List<String> out) {
		boolean plates = "1".equals(m.get("plates")), tgt = "1".equals(m.get("tgt"));
		Map<String, StringBuilder> groups = new LinkedHashMap<String, StringBuilder>();
		for (Rec r : recs("truck")) {
			StringBuilder sb = groups.computeIfAbsent(r.get("group"), g -> new StringBuilder());
			sb.append(sb.length() > 0 ? "," : "").append(r.key).append(',').append(r.get("name"));
			if (plates || tgt)
				sb.append('!').append(r.get("plate"));
			if (tgt)
				sb.append('!').append(r.get("tgt"));
		}
		for (Map.Entry<String, StringBuilder> g : groups.entrySet())
			out.add((out.isEmpty() ? "resp=0;" : "") + "group=" + g.getKey() + ";fleet=" + g.getValue());
		if (out.isEmpty())
			out.add("resp=0");
	}

	// base keys before the hos* keys: the app finds them by substring
	private void company(List<String> out) {
		StringBuilder base = new StringBuilder("resp=0"), hos = new StringBuilder();
		for (Rec r : recs("company"))
			for (Map.Entry<String, String> e : r.kv.entrySet())
				(e.getKey().startsWith("hos") ? hos : base).append(';').append(e.getKey()).append('=').append(e.getValue());
		out.add(base.append(hos).toString());
	}

	private void authorities(List<String> out) {
		StringBuilder sb = new StringBuilder();
		for (Rec r : recs("authority")) {
			sb.append(sb.length() > 0 ? "/" : "").append(r.key).append(',').append(r.get("short")).append(',').append(escapeField(r.get("official")));
			for (String k : new String[] { "valid", "street", "city", "state", "pcode", "ctry" })
				sb.append(',').append(r.get(k));
		}
		out.add("resp=0;auth=" + sb);
	}

	/** as the app's StrUtils.escapeField: %, separators and line breaks become %XX (upper-case hex) */
	static String escapeField(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append("%;,/|=\n\r".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
		return sb.toString();
	}

	/** the driver's log rebuilt from the events received for that driver in the last lday days */
	private void driverLog(FleetMessage m, String did, List<String> out) {
		long from = System.currentTimeMillis() - toInt(m.get("lday"), 8) * 86400000L;
		List<FleetMessage> evts = new ArrayList<FleetMessage>();
		for (FleetMessage e : m_received)
			if (e.svc == 103 && e.code >= 22 && e.code <= 39 && did.equals(e.get("did")) && e.time >= from)
				evts.add(e);
		evts.sort((a, b) -> Long.compare(a.time, b.time));
		Map<String, StringBuilder> ds = new TreeMap<String, StringBuilder>(), od = new TreeMap<String, StringBuilder>();
		List<String> other = new ArrayList<String>();
		for (FleetMessage e : evts) {
			String day = DATE.format(Instant.ofEpochMilli(e.time)).substring(0, 10);
			int sec = (int) ((e.time / 1000) % 86400);
			if (e.code == 25)
				append(ds, day, ((m.vsn == 1) ? sec / 60 : sec) + "," + e.get("ds"));
			else if (e.code == 24)
				append(od, day, sec + "," + e.get("odom"));
			else if (LOG_CMDS.containsKey(e.code))
				other.add("cmd=" + LOG_CMDS.get(e.code) + ";date=" + e.date + ";" + e.eventBody());
		}
		out.add("resp=0;cmd=LOG;edited=0;what=");
		for (Map.Entry<String, StringBuilder> d : ds.entrySet())
			out.add("cmd=DS;date=" + d.getKey() + ";status=" + d.getValue());
		for (Map.Entry<String, StringBuilder> d : od.entrySet())
			out.add("cmd=OD;date=" + d.getKey() + ";val2=" + d.getValue());
		out.addAll(other);
	}

	private static void append(Map<String, StringBuilder> map, String day, String pair) {
		StringBuilder sb = map.computeIfAbsent(day, d -> new StringBuilder());
		sb.append(sb.length() > 0 ? "," : "").append(pair);
	}

	private void geotag(FleetMessage m, List<String> out) {
		double lat = toDouble(m.get("lat")), lon = toDouble(m.get("lon"));
		String label = "";
		double best = Double.MAX_VALUE;
		for (Rec r : recs("place")) {
			double d = distance(lat, lon, toDouble(r.get("lat")), toDouble(r.get("lon")));
			if (d <= toDouble(r.get("radius")) && d < best) {
				best = d;
				label = r.key;
			}
		}
		out.add("resp=0;lat=" + m.get("lat") + ";lon=" + m.get("lon") + ";label=" + label);
	}

	/** metres between two positions (haversine) */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** route numbers (rn=<number>,<id>/..) or trailers (tl=<name>,<plate>,<state>,<id>/..) whose name and plate hold the parts */
	private void matches(String limit, String key, String kind, String namePart, String platePart, String type, List<String> out) {
		List<String> found = new ArrayList<String>();
		for (Rec r : recs(kind)) {
			if (!contains(r.key, namePart) || !contains(r.get("plate"), platePart) || (type != null && !type.equals(r.get("type"))))
				continue;
			found.add(kind.equals("route") ? r.key + "," + r.get("id") : r.key + "," + r.get("plate") + "," + r.get("state") + "," + r.get("id"));
		}
		int max = 10;
		for (Rec r : recs("limit"))
			if (r.key.equals(limit))
				max = toInt(r.get("max"), max);
		int stt = found.isEmpty() ? 0 : (found.size() > max) ? 2 : 1;
		out.add("resp=0;stt=" + stt + ";" + key + "=" + (stt == 1 ? String.join("/", found) : ""));
	}

	private static boolean contains(String value, String part) {
		return part == null || value.toLowerCase().contains(part.toLowerCase());
	}

	private void distanceFixes(FleetMessage m, String did, List<String> out) {
		out.add("resp=0");
		String day = (m.get("dfd") == null) ? "" : m.get("dfd");
		for (Rec r : recs("ddf")) {
			String line = sub(r.payload);
			if (r.key.equals(did) && FleetMessage.parseKv(line).getOrDefault("date", "").startsWith(day))
				out.add("cmd=DF;" + line);
		}
	}

	private void vehicle(String bdaddr, List<String> out) {
		for (Rec r : recs("truck")) {
			if (sameAddress(r.key, bdaddr)) {
				StringBuilder sb = new StringBuilder("resp=0");
				for (String k : new String[] { "make", "modl", "year", "ownb", "fdo", "leas", "plate", "state", "ctry" })
					sb.append(';').append(k).append('=').append(r.get(k));
				out.add(sb.toString());
				return;
			}
		}
		out.add("resp=17");
	}

	private static boolean sameAddress(String a, String b) {
		return a != null && b != null && a.replaceAll("[^0-9A-Za-z]", "").equalsIgnoreCase(b.replaceAll("[^0-9A-Za-z]", ""));
	}

	/** the last inspection (remark event 27, type 1/2/12/13) of that tractor or trailer, one def= per defect */
	private void lastInspection(FleetMessage m, List<String> out) {
		boolean tractor = "tractor".equals(m.get("what"));
		FleetMessage last = null;
		for (FleetMessage e : m_received) {
			if (e.svc != 103 || e.code != 27 || !Arrays.asList("1", "2", "12", "13").contains(e.get("type")))
				continue;
			boolean match = tractor ? !"2".equals(e.get("vehtype")) && sameAddress(e.get("bdaddr"), m.get("bdaddr"))
					: e.get("trailname") != null && e.get("trailname").equalsIgnoreCase(m.get("trlname")) && String.valueOf(e.get("trltype")).equals(m.get("trltype"));
			if (match && (last == null || e.time >= last.time))
				last = e;
		}
		StringBuilder sb = new StringBuilder("resp=0");
		if (last != null) {
			String did = last.get("did");
			sb.append(";date=").append(last.date).append(";driver=").append(m_drivers.getOrDefault(did, did));
			sb.append(";type=").append(Arrays.asList("1", "12").contains(last.get("type")) ? 1 : 2);
			sb.append(";notes=").append(last.kv.getOrDefault("notes", ""));
			List<String> others = new ArrayList<String>();
			for (Rec r : recs("defother"))
				if (r.key.equals(tractor ? "tractor" : "trailer" + m.get("trltype")))
					others = Arrays.asList(r.get("ids").split(","));
			String[] defs = last.kv.getOrDefault("def", "").split(",");
			String[] sevs = last.kv.getOrDefault("sev", "").split(",");
			for (int i = 0; i < defs.length; i++) {
				if (toInt(defs[i], 0) < 1)
					continue;
				String other = others.contains(defs[i]) ? last.kv.getOrDefault("other", "") : "";
				sb.append(";def=").append(defs[i]).append(",,,,").append(other).append(',').append(i < sevs.length ? toInt(sevs[i], 0) : 0);
			}
		}
		out.add(sb.toString());
	}

	private void addSmsLines(String did, List<String> out) {
		for (String s : list(m_sms, did))
			out.add("cmd=sms;" + sub(s));
	}

	// ==============================================================================================
	// helpers

	private List<Rec> recs(String kind) {
		List<Rec> ret = new ArrayList<Rec>();
		for (Rec r : m_recs)
			if (r.kind.equals(kind))
				ret.add(r);
		return ret;
	}

	private static List<String> list(Map<String, List<String>> map, String key) {
		return map.computeIfAbsent((key == null) ? "" : key, k -> new ArrayList<String>());
	}

	private String sub(String s) {
		return s.replace("$base", getBaseUrl()).replace("$hostport", HOST + ":" + m_port).replace("$today", now().substring(0, 10));
	}

	static String now() {
		return DATE.format(Instant.now());
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
