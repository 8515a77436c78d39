/*
 * Part of the fleet server stand-in (FleetServer), for tests and the start command; not part of the app.
 * One message line the app sent: EVT|<vsn>|12-<phone id>|<key>|<UTC date>|<svc>|<code>|<body>.
 */
package stubs;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FleetMessage {
	static final DateTimeFormatter READ_DATE = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");

	public final String line;
	public final int vsn;
	public final String sender;
	public final String date;
	public final long time;
	public final int svc;
	public final int code;
	public final String body;
	public final Map<String, String> kv;

	private FleetMessage(String[] f) {
		line = String.join("|", f);
		vsn = FleetServer.toInt(f[1], 0);
		sender = f[2].substring(f[2].indexOf('-') + 1);
		date = f[4];
		time = parseTime(f[4]);
		svc = FleetServer.toInt(f[5], 0);
		code = FleetServer.toInt(f[6], 0);
		body = f[7];
		kv = Collections.unmodifiableMap(parseKv(f[7]));
	}

	/** null when the line has fewer than 8 '|' fields */
	static FleetMessage parse(String line) {
		if (line == null)
			return null;
		String[] f = line.split("\\|", 8);
		return (f.length < 8) ? null : new FleetMessage(f);
	}

	/** key=value pairs joined by ';' (the first of a repeated key wins; a token without '=' maps to "") */
	static Map<String, String> parseKv(String s) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String tok : s.split(";")) {
			int i = tok.indexOf('=');
			String key = (i < 0) ? tok : tok.substring(0, i);
			if (key.length() > 0 && !map.containsKey(key))
				map.put(key, (i < 0) ? "" : tok.substring(i + 1));
		}
		return map;
	}

	static long parseTime(String s) {
		try {
			return LocalDateTime.parse(s.trim(), READ_DATE).toEpochSecond(ZoneOffset.UTC) * 1000L;
		} catch (Exception ex) {
			return 0;
		}
	}

	/** value of key in the body, or null */
	public String get(String key) {
		return kv.get(key);
	}

	public String cmd() {
		return kv.containsKey("cmd") ? kv.get("cmd") : "";
	}

	/** the body without what the transport adds (sysmil, delt, _x) */
	String eventBody() {
		StringBuilder sb = new StringBuilder();
		for (String tok : body.split(";")) {
			if (tok.startsWith("sysmil=") || tok.startsWith("delt=") || tok.startsWith("_x=") || tok.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(';');
			sb.append(tok);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return line;
	}
}
