/*
 * A plain stand-in for the in-truck Bluetooth unit (the RT unit and its access point), used by the
 * Robolectric tests and the local start only; it is not part of the app.
 *
 * It serves every RFCOMM socket the app connects to its Bluetooth address (ShadowBluetoothSocket
 * pipes) and answers each command with the framing the app parses (shared/notes/device.md 3-6):
 * position bursts, current AVL, device info, continuous mode, disconnect and the access-point file
 * exchange. All answers are computed from a scripted trip: engine off, idling, or driving at a
 * speed (km/h) and heading (degrees clockwise from north) for some seconds; positions and the
 * odometer (in miles, as the app reads it) are integrated over time from a start point. The last
 * step of the script lasts for ever. Time comes from a clock the caller can move
 * (System.currentTimeMillis by default).
 * It also answers discovery with the broadcasts Robolectric does not send.
 */
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in truck unit; see the top of this file. */
public class TruckUnit
{
	private static final int POLL_MS = 3;
	private static final int SAMPLE_MS = 5000;
	private static final int INQUIRY_MS = 500;
	private static final int LINK_CHUNK = 128;
	private static final int LINK_PAUSE_MS = 5;
	private static final double KM_PER_DEGREE = 111.195;
	private static final double KM_PER_MILE = 1.609344;

	private static final int OFF = 0;
	private static final int IDLE = 1;
	private static final int DRIVE = 2;

	// access-point exchange codes and data types
	private static final int READY = 100003;
	private static final int REQUESTDATA = 100002;
	private static final int REQUESTIDANDVER = 100001;
	private static final int DATARECVD = 100004;
	private static final int DATACOMPLETE = 100007;
	private static final int FINISHED = 100011;
	private static final int[] AP_TYPES = {200001, 400001, 500001};
	private static final int FM_STEP_MS = 60000;

	private static Thread s_responder = null;
	private static volatile boolean s_responding = false;

	private final String m_address;
	private final long m_serial;
	private final String m_version;
	private final LongSupplier m_clock;
	private final List<double[]> m_script = new ArrayList<double[]>();	// {kind, km/h, heading, seconds}
	private final List<String> m_commands = new Vector<String>();
	private final long[] m_apFrom = new long[3];
	private long m_tripStart;
	private double m_startLat = 43.52;
	private double m_startLon = -79.65;
	private double m_startOdometer = 100000;
	private volatile boolean m_running = false;
	private Thread m_watcher = null;

	/** The unit's position and motion at one moment of the trip. */
	public static class State
	{
		private final long m_time;
		private final double m_lat;
		private final double m_lon;
		private final double m_odometer;
		private final float m_heading;
		private final float m_speed;
		private final int m_kind;

		State(long time, double lat, double lon, double odometer, float heading, float speed, int kind)
		{
			m_time = time;
			m_lat = lat;
			m_lon = lon;
			m_odometer = odometer;
			m_heading = heading;
			m_speed = speed;
			m_kind = kind;
		}

		public long getTime() { return m_time; }
		public double getLatitude() { return m_lat; }
		public double getLongitude() { return m_lon; }
		public double getOdometer() { return m_odometer; }
		public float getHeading() { return m_heading; }
		/** km/h, 0 unless driving */
		public float getSpeed() { return m_speed; }
		public boolean isEngineOn() { return m_kind != OFF; }
		public boolean isMoving() { return m_kind == DRIVE; }

		/** motion byte: bits 0-1 engine (2 = idle), bit 2 in motion */
		public byte getMotion()
		{
			return (byte)(m_kind == DRIVE ? 0x05 : (m_kind == IDLE ? 0x02 : 0x00));
		}

		/** whole km/h as the engine reports it, 0 with the engine off */
		public byte getEcmSpeed()
		{
			return (byte)Math.min(127, Math.round(m_speed));
		}
	}

	public TruckUnit(String address, long serial, String version)
	{
		this(address, serial, version, System::currentTimeMillis);
	}

	/**
	 * @param address Bluetooth address, e.g. "00:1A:7D:DA:71:13"
	 * @param serial unit serial number (fits in 32 bits)
	 * @param version firmware version, without '-'
	 * @param clock current time in ms since 1970 (UTC)
	 */
	public TruckUnit(String address, long serial, String version, LongSupplier clock)
	{
		m_address = address.toUpperCase(Locale.ROOT).replace('.', ':');
		m_serial = serial;
		m_version = version;
		m_clock = clock;
		m_tripStart = clock.getAsLong();
	}

	public String getAddress() { return m_address; }

	public long getSerial() { return m_serial; }

	public String getVersion() { return m_version; }

	/** Bluetooth name sent with discovery. */
	public String getName() { return "RT" + m_serial; }

	/** The greetings the app sent, oldest first. */
	public List<String> getCommands() { return new ArrayList<String>(m_commands); }

	// ---------------------------------------------------------------------------------
	// the trip

	/** Where the trip starts (default 43.52, -79.65, odometer 100000 miles). */
	public synchronized TruckUnit from(double lat, double lon, double odometerMiles)
	{
		m_startLat = lat;
		m_startLon = lon;
		m_startOdometer = odometerMiles;
		return this;
	}

	/** When the trip starts, in clock ms (default: the clock when the unit was made). */
	public synchronized TruckUnit startingAt(long millis)
	{
		m_tripStart = millis;
		return this;
	}

	public synchronized TruckUnit engineOff(int seconds)
	{
		m_script.add(new double[] {OFF, 0, 0, seconds});
		return this;
	}

	public synchronized TruckUnit idle(int seconds)
	{
		m_script.add(new double[] {IDLE, 0, 0, seconds});
		return this;
	}

	public synchronized TruckUnit drive(float kmh, float heading, int seconds)
	{
		m_script.add(new double[] {DRIVE, kmh, heading, seconds});
		return this;
	}

	public State now() { return stateAt(m_clock.getAsLong()); }

	/** The truck at a clock time; before the trip it stands at the start with the engine off. */
	public synchronized State stateAt(long millis)
	{
		double lat = m_startLat;
		double lon = m_startLon;
		double odo = m_startOdometer;
		float heading = 0;
		float speed = 0;
		int kind = OFF;
		long t0 = m_tripStart;

		for (int i = 0; i < m_script.size() && millis > t0; i++)
		{
			double[] step = m_script.get(i);
			boolean last = (i == m_script.size() - 1);
			long end = last ? Long.MAX_VALUE : t0 + (long)(step[3] * 1000);
			double secs = (Math.min(millis, end) - t0) / 1000.0;

			kind = (int)step[0];
			speed = (kind == DRIVE) ? (float)step[1] : 0f;
			if (kind == DRIVE)
			{
				double km = step[1] * secs / 3600.0;
				double rad = Math.toRadians(step[2]);
				lon += km * Math.sin(rad) / (KM_PER_DEGREE * Math.cos(Math.toRadians(lat)));
				lat += km * Math.cos(rad) / KM_PER_DEGREE;
				odo += km / KM_PER_MILE;
				heading = (float)step[2];
			}
			if (millis <= end)
			{
				break;
			}
			t0 = end;
		}
		return new State(millis, lat, lon, odo, heading, speed, kind);
	}

	/** Clock times at which a script step begins, the trip start first. */
	private synchronized List<Long> stepStarts()
	{
		List<Long> ret = new ArrayList<Long>();
		long t = m_tripStart;
		for (double[] step : m_script)
		{
			ret.add(t);
			t += (long)(step[3] * 1000);
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------
	// encodings

	private static void putU16(byte[] b, int pos, int value)
	{
		b[pos] = (byte)value;
		b[pos + 1] = (byte)(value >> 8);
	}

	private static void putU32(byte[] b, int pos, long value)
	{
		for (int i = 0; i < 4; i++)
		{
			b[pos + i] = (byte)(value >> (8 * i));
		}
	}

	private static void putFloat(byte[] b, int pos, double value)
	{
		putU32(b, pos, Float.floatToIntBits((float)value));
	}

	private static ZonedDateTime utc(long millis)
	{
		return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC);
	}

	/** The 28-byte AVL record (frame bytes 15-42), also an FM file record. */
	private static void putRecord(byte[] b, int pos, State s)
	{
		ZonedDateTime t = utc(s.getTime());
		int gps = Math.round(s.getSpeed() * 10);

		putFloat(b, pos, s.getLongitude());
		putFloat(b, pos + 4, s.getLatitude());
		putFloat(b, pos + 8, s.getOdometer());
		putFloat(b, pos + 12, s.getHeading());
		b[pos + 16] = 0x01;	// GPS fix
		b[pos + 17] = s.getMotion();
		b[pos + 18] = s.getEcmSpeed();
		b[pos + 19] = (byte)(t.getYear() - 2000);
		b[pos + 20] = (byte)t.getMonthValue();
		b[pos + 21] = (byte)t.getDayOfMonth();
		b[pos + 22] = (byte)t.getHour();
		b[pos + 23] = (byte)t.getMinute();
		b[pos + 24] = (byte)t.getSecond();
		b[pos + 25] = (byte)(gps >> 8);	// GPS speed x10, big-endian
		b[pos + 26] = (byte)gps;
	}

	private byte[] frame(State s)
	{
		byte[] f = new byte[45];
		f[0] = 'R';
		f[1] = 'T';
		putU16(f, 5, 28 + 10);
		putU32(f, 7, m_serial);
		f[11] = 1;
		putRecord(f, 15, s);
		int sum = 0;
		for (int i = 0; i < 43; i++)
		{
			sum += f[i] & 0xFF;
		}
		putU16(f, 43, sum);
		return f;
	}

	private long lastSample()
	{
		return m_clock.getAsLong() / SAMPLE_MS * SAMPLE_MS;
	}

	/** The last nr records at 5 s steps, oldest first, zero-filled where the trip is shorter. */
	private byte[] burst(int nr)
	{
		byte[] out = new byte[nr * 45];
		long last = lastSample();
		int count = 0;
		while (count < nr && last - (long)count * SAMPLE_MS > m_tripStart - SAMPLE_MS)
		{
			count++;
		}
		for (int i = 0; i < count; i++)
		{
			System.arraycopy(frame(stateAt(last - (long)(count - 1 - i) * SAMPLE_MS)), 0, out, i * 45, 45);
		}
		return out;
	}

	/** Current AVL: 4 hex length chars and ';', then the AVLData shared string. */
	private byte[] currentAVL()
	{
		State s = stateAt(lastSample());
		ZonedDateTime t = utc(s.getTime());
		String body = String.format(Locale.ROOT, "gdat=%04d-%02d-%02d %02d:%02d:%02d", t.getYear(), t.getMonthValue(),
				t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond())
			+ ";mot=" + s.getMotion()
			+ ";spd=" + s.getEcmSpeed()
			+ ";gspd=" + s.getSpeed()
			+ ";odo=" + (float)s.getOdometer()
			+ ";dir=" + s.getHeading()
			+ ";lon=" + (float)s.getLongitude()
			+ ";lat=" + (float)s.getLatitude()
			+ ";stt=1;sn=" + m_serial + ";dmy=0";
		return (String.format("%04X;", body.length()) + body).getBytes(StandardCharsets.US_ASCII);
	}

	private byte[] deviceInfo()
	{
		String info = m_serial + "-" + m_version + "-addr=" + m_address + ";copr=1.0;ftr=CM,XAVL";
		byte[] ret = new byte[200];
		byte[] b = info.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, ret, 0, b.length);
		return ret;
	}

	// ---------------------------------------------------------------------------------
	// access-point files, generated from the trip between the last delivery and now

	/** FM: one 28-byte record a minute. */
	private byte[] fmFile(long from, long to)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (long t = from + FM_STEP_MS; t <= to; t += FM_STEP_MS)
		{
			byte[] rec = new byte[28];
			putRecord(rec, 0, stateAt(t));
			out.write(rec, 0, rec.length);
		}
		return out.toByteArray();
	}

	/** ENG: one 56-byte record per script step (at least 1 s) within the range: times, odometers, ends, speed. */
	private byte[] engFile(long from, long to)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Long> starts = stepStarts();
		for (int i = 0; i < starts.size(); i++)
		{
			long a = Math.max(from, starts.get(i));
			long b = Math.min(to, i + 1 < starts.size() ? starts.get(i + 1) : Long.MAX_VALUE);
			if (b - a >= 1000)
			{
				State sa = stateAt(a);
				State sb = stateAt(b);
				byte[] rec = new byte[56];
				putU32(rec, 0, a / 1000);
				putU32(rec, 4, b / 1000);
				putFloat(rec, 8, sa.getOdometer());
				putFloat(rec, 12, sb.getOdometer());
				putFloat(rec, 16, sa.getLatitude());
				putFloat(rec, 20, sa.getLongitude());
				putFloat(rec, 24, sb.getLatitude());
				putFloat(rec, 28, sb.getLongitude());
				putFloat(rec, 32, sb.getSpeed());
				putFloat(rec, 36, sb.getHeading());
				rec[40] = sb.getMotion();
				out.write(rec, 0, rec.length);
			}
		}
		return out.toByteArray();
	}

	/** EV: one 20-byte record per step change (engine on/off, start/stop moving). */
	private byte[] evFile(long from, long to)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (long t : stepStarts())
		{
			if (t >= from && t < to)
			{
				State s = stateAt(t + 1);
				byte[] rec = new byte[20];
				putU32(rec, 0, t / 1000);
				rec[4] = s.getMotion();
				putFloat(rec, 5, s.getLatitude());
				putFloat(rec, 9, s.getLongitude());
				putFloat(rec, 13, s.getOdometer());
				out.write(rec, 0, rec.length);
			}
		}
		return out.toByteArray();
	}

	private synchronized List<byte[]> apFiles(boolean unconditional, long to)
	{
		List<byte[]> ret = new ArrayList<byte[]>();
		for (int i = 0; i < 3; i++)
		{
			long from = (unconditional || m_apFrom[i] == 0) ? m_tripStart : m_apFrom[i];
			ret.add(i == 0 ? fmFile(from, to) : (i == 1 ? engFile(from, to) : evFile(from, to)));
		}
		return ret;
	}

	private synchronized void delivered(int type, long to)
	{
		m_apFrom[type] = to;
	}

	// ---------------------------------------------------------------------------------
	// serving the app's sockets

	/** Starts answering the app's connections to this unit's address. */
	public synchronized TruckUnit start()
	{
		if (!m_running)
		{
			m_running = true;
			m_watcher = daemon(this::watch, "TruckUnit " + m_address);
		}
		return this;
	}

	/** Stops answering; open connections are closed from the unit's side. */
	public void stop()
	{
		m_running = false;
		join(m_watcher);
	}

	/** Watches the app's socket and starts one session per new socket to this address. */
	private void watch()
	{
		BluetoothSocket seen = null;
		while (m_running)
		{
			BluetoothSocket socket = BTUtils.getConnection();
			if (socket != null && socket != seen)
			{
				seen = socket;
				if (m_address.equalsIgnoreCase(socket.getRemoteDevice().getAddress()))
				{
					final Session session = new Session(socket);
					daemon(session::run, "TruckUnit session " + m_address);
				}
			}
			pause(POLL_MS);
		}
	}

	private static void pause(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
		}
	}

	private static void join(Thread thread)
	{
		try
		{
			if (thread != null)
			{
				thread.join(2000);
			}
		}
		catch (InterruptedException ex)
		{
		}
	}

	private static Thread daemon(Runnable task, String name)
	{
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** One connection: reads what the app wrote and answers it; lives until the app closes. */
	private class Session
	{
		private final BluetoothSocket m_socket;
		private final PipedInputStream m_sink;
		private final PipedOutputStream m_feeder;
		private final ByteArrayOutputStream m_in = new ByteArrayOutputStream();
		private boolean m_ota = false;
		private List<byte[]> m_files;
		private int m_file;
		private long m_filesTo;

		Session(BluetoothSocket socket)
		{
			ShadowBluetoothSocket shadow = Shadow.extract(socket);
			m_socket = socket;
			m_sink = shadow.getOutputStreamSink();
			m_feeder = shadow.getInputStreamFeeder();
		}

		void run()
		{
			try
			{
				while (m_running && !m_socket.isConnected())
				{
					if (BTUtils.getConnection() != m_socket)
					{
						return;
					}
					pause(POLL_MS);
				}
				byte[] buf = new byte[1024];
				while (m_running && m_socket.isConnected())
				{
					int n = m_sink.available();
					if (n > 0)
					{
						n = m_sink.read(buf, 0, Math.min(n, buf.length));
						m_in.write(buf, 0, n);
						process();
					}
					else
					{
						pause(POLL_MS);
					}
				}
			}
			catch (IOException ex)
			{
				// the app closed its end
			}
			finally
			{
				try
				{
					m_feeder.close();
				}
				catch (IOException ex)
				{
				}
			}
		}

		/**
		 * Paced like a Bluetooth link (about 25 KB/s): the app copies the socket into a 4 KB buffer
		 * and drops a chunk that does not fit, so a 5400-byte burst written at once can be cut short.
		 */
		private void send(byte[] bytes) throws IOException
		{
			for (int pos = 0; pos < bytes.length; pos += LINK_CHUNK)
			{
				if (pos > 0)
				{
					pause(LINK_PAUSE_MS);
				}
				m_feeder.write(bytes, pos, Math.min(LINK_CHUNK, bytes.length - pos));
				m_feeder.flush();
			}
		}

		private void sendCode(long code) throws IOException
		{
			byte[] b = new byte[4];
			putU32(b, 0, code);
			send(b);
		}

		/** Greetings are two NUL-terminated strings; in the access-point exchange, 4-byte codes. */
		private void process() throws IOException
		{
			byte[] b = m_in.toByteArray();
			int pos = 0;
			while (true)
			{
				if (m_ota)
				{
					if (b.length - pos < 4)
					{
						break;
					}
					long code = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (long)(b[pos + 3] & 0xFF) << 24;
					pos += 4;
					onCode(code);
				}
				else
				{
					String text = new String(b, pos, b.length - pos, StandardCharsets.ISO_8859_1);
					int z1 = text.indexOf('\0');
					int z2 = (z1 < 0) ? -1 : text.indexOf('\0', z1 + 1);
					if (z2 < 0)
					{
						break;
					}
					pos += z2 + 1;
					onGreeting(text.substring(0, z1), text.substring(z1 + 1, z2));
				}
			}
			m_in.reset();
			m_in.write(b, pos, b.length - pos);
		}

		private void onGreeting(String greeting, String params) throws IOException
		{
			m_commands.add(greeting);
			switch (greeting)
			{
			case "TPG-RTPosition-175":
				Matcher nr = Pattern.compile("(^|;)nr=(\\d+)").matcher(params);
				send(burst(nr.find() ? Integer.parseInt(nr.group(2)) : 0));
				break;
			case "TPG-CurrentAVL-275":
				send(currentAVL());
				break;
			case "TPG-DeviceInfo-763":
				send(deviceInfo());
				break;
			case "TPG-EnterContinuousMode-98641":
			case "TPG-Disconnect-67242":
				send("ack".getBytes(StandardCharsets.US_ASCII));
				break;
			case "ACME-5550100001":
				m_filesTo = m_clock.getAsLong();
				m_files = apFiles(params.contains("udx"), m_filesTo);
				m_file = nextFile(0);
				m_ota = true;
				send("ACME-5550100002\0".getBytes(StandardCharsets.US_ASCII));
				break;
			default:
				break;	// unknown greeting: no answer
			}
		}

		private int nextFile(int from)
		{
			while (from < m_files.size() && m_files.get(from).length == 0)
			{
				from++;
			}
			return from;
		}

		private void onCode(long code) throws IOException
		{
			if (code == REQUESTIDANDVER)
			{
				byte[] h = new byte[15];
				putU32(h, 0, m_serial);
				byte[] v = String.format("%-10.10s", m_version).getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(v, 0, h, 5, 10);
				send(h);
			}
			else if (code == REQUESTDATA)
			{
				byte[] h = new byte[9];
				if (m_file < m_files.size())
				{
					byte[] data = m_files.get(m_file);
					int xor = 0;
					for (byte d : data)
					{
						xor ^= d & 0xFF;
					}
					putU32(h, 0, AP_TYPES[m_file]);
					putU32(h, 4, data.length);
					h[8] = (byte)xor;
				}
				else
				{
					putU32(h, 0, DATACOMPLETE);
				}
				send(h);
			}
			else if (code == READY && m_file < m_files.size())
			{
				send(m_files.get(m_file));
			}
			else if (code == DATARECVD && m_file < m_files.size())
			{
				delivered(m_file, m_filesTo);
				m_file = nextFile(m_file + 1);
				sendCode(READY);
			}
			else if (code == FINISHED)
			{
				m_ota = false;
			}
			// DATAATTEMPTTIMEOUT: the file stays undelivered
		}
	}

	// ---------------------------------------------------------------------------------
	// discovery and the phone's own Bluetooth

	/**
	 * Answers each discovery the app starts on the default adapter: after a short inquiry it sends
	 * ACTION_FOUND for each unit, ends the discovery and sends ACTION_DISCOVERY_FINISHED through
	 * the application context (delivered on the main looper when the test idles it).
	 */
	public static synchronized void startDiscoveryResponder(Context context, final TruckUnit... units)
	{
		stopDiscoveryResponder();
		final Context app = context.getApplicationContext();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		s_responding = true;
		s_responder = daemon(() -> {
			while (s_responding)
			{
				if (adapter.isDiscovering())
				{
					pause(INQUIRY_MS);
					for (TruckUnit unit : units)
					{
						BluetoothDevice device = adapter.getRemoteDevice(unit.getAddress());
						((ShadowBluetoothDevice)Shadow.extract(device)).setName(unit.getName());
						Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
						found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
						found.putExtra(BluetoothDevice.EXTRA_NAME, unit.getName());
						app.sendBroadcast(found);
					}
					adapter.cancelDiscovery();
					app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				}
				pause(POLL_MS);
			}
		}, "TruckUnit discovery");
	}

	public static synchronized void stopDiscoveryResponder()
	{
		s_responding = false;
		join(s_responder);
		s_responder = null;
	}

	/**
	 * Sets what keeps the app out of its emulator mode: ANDROID_ID, the phone adapter's address
	 * (enabled), and TPMobileApp.m_adapter pointing at this test's default adapter.
	 */
	public static BluetoothAdapter prepareRealBluetooth(Context context, String phoneAdapterAddress)
	{
		long id = Long.parseLong(phoneAdapterAddress.replace(":", ""), 16);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", id));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
		shadow.setAddress(phoneAdapterAddress);
		shadow.setEnabled(true);
		TPMobileApp.m_adapter = adapter;
		return adapter;
	}
}
