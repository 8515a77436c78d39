/*
 * Checks the wire handling seen by the app: fleet server replies through HttpTPMResults, URL
 * encoding, HTTP calls to a server that never answers, the truck unit's buffered stream, and
 * RTMessageParser on a burst of binary frames. Reply tests add a java.util.zip.CRC32 line that the
 * parser must accept. Network calls run through within, so a hang fails the test rather than
 * blocking it. The burst is built in memory, 45 bytes per frame, with one corrupt checksum.
 */
package com.BRADALOR.Lib.RT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Lib.BT.WaitableStream;
import com.BRADALOR.Lib.Crc32;
import com.BRADALOR.Lib.Http.HttpPointsCollector;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app checks on the wire: the fleet server's reply (CRC line, response code), the URL
 * encoding of what it sends, a server that never answers, the truck unit's stream and its AVL
 * burst frames (in this package, as the parser's constructor is package-private).
 */
@RunWith(RobolectricTestRunner.class)
public class WireLogicTest
{
	private static final String REPLY = "RSP|1|13-0|0|2024-03-05 10:00:00|103|20|resp=0;dname=Sam";

	/**
	 * Each reply gets a new results object, so no test sees another's parse state.
	 */
	private static HttpTPMResults parse(String reply) {
		HttpTPMResults r = new HttpTPMResults();
		r.parseResponse(reply);
		return r;
	}

	@Test
	public void replyCrcLineIsChecked() {
		// The app's own CRC is pinned to a fixed value for a short input.
		assertEquals(1111215365L, Crc32.calculate("RSP|1|x"));
		CRC32 crc = new CRC32();
		crc.update(REPLY.getBytes());
		// The CRC of the reply text goes on a second line; a matching value yields success and
		// exposes the body after the last '|'.
		HttpTPMResults r = parse(REPLY + "\n" + crc.getValue());
		assertEquals(HttpTPMErrors.ERR_SUCCESS, r.getResponseCode());
		assertEquals("resp=0;dname=Sam", r.getRespBody());
		// Adding 1 to the checksum must be detected as a mismatch.
		assertEquals(HttpTPMErrors.ERR_CRC_MISMATCH, parse(REPLY + "\n" + (crc.getValue() + 1)).getResponseCode());
	}

	@Test
	public void replyWithoutUsableCodeIsAnError() {
		// no CRC on the last line: that line is dropped unchecked
		HttpTPMResults r = parse("RSP|1|13-0|0|2024-03-05 10:00:00|103|20|dname=Sam\nL2");
		assertEquals("RSP|1|13-0|0|2024-03-05 10:00:00|103|20|dname=Sam", r.getRawResponse());
		assertEquals(HttpTPMErrors.ERR_NO_RESPONSE, r.getResponseCode());
		// A resp value that is not a number is reported as a bad response, rather than no
		// response.
		assertEquals(HttpTPMErrors.ERR_BAD_RESPONSE, parse(REPLY.replace("resp=0", "resp=x")).getResponseCode());
	}

	@Test
	public void urlKeepsOnlyLettersDigitsAndSeparators() {
		// The expected string keeps letters, digits, '/', ';', '=', '-' and '.' as they are and
		// turns everything else into lowercase %xx escapes.
		assertEquals("a%20b%7cc%3ad%2ce%21f/g;h=i-j.k%5fl%2bm%26n%3fo%23p%25q%e9%20ac%0a",
				HttpSend.encodeURL("a b|c:d,e!f/g;h=i-j.k_l+m&n?o#p%qé€\n"));
	}

	/** Runs the call on a thread of its own, so that a call that never returns fails the test. */
	private static <T> T within(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread t = new Thread(task);
		// A daemon thread does not keep the JVM alive if the call under test never returns.
		t.setDaemon(true);
		t.start();
		// If there is no result within 60 seconds, get throws TimeoutException and the test fails.
		return task.get(60, TimeUnit.SECONDS);
	}

	@Test
	public void serverThatNeverAnswersEndsTheRequest() throws Exception {
		// Bound to loopback with a backlog of 5 and never accepted from, so connections are queued
		// but no reply ever comes.
		try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
			HttpSettings.setPostURLs(url);
			// Both calls must give up by themselves: the post reports RESP_Error and the GET
			// returns error code 7.
			assertEquals(HttpPointsCollector.RESP_Error, (int)within(() -> new HttpPointsCollector(null).postData("AP1", new byte[] {1, 2}, 7, null)));
			assertEquals(7, (int)within(() -> new HttpSend(null).sendGetRequest(url, null).getErrorCode()));
		}
	}

	@Test
	public void unitStreamKeepsBytesTheReaderHasNotTakenYet() throws Exception {
		byte[] sent = new byte[10000];
		for (int i = 0; i < sent.length; i++)
			sent[i] = (byte)i;
		WaitableStream stream = new WaitableStream(new ByteArrayInputStream(sent), new ByteArrayOutputStream());
		stream.setReadTimeout(500);
		// The stream fills its buffer without any read call; waiting for 4096 bytes makes the
		// reads below start from a partly filled buffer.
		while (stream.size() < 4096)
			Thread.sleep(10);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] chunk = new byte[1000];
		// The loop stops at the first read that returns zero or less; all 10000 bytes must have
		// arrived in order by then.
		for (int n; (n = stream.read(chunk, 0, chunk.length)) > 0; )
			got.write(chunk, 0, n);
		assertArrayEquals(sent, got.toByteArray());
	}

	@Test
	public void burstDropsFrameWithBadChecksum() {
		// Each frame is 2+3+2+4+4 header bytes, then four floats (16), 3 bytes, 6 time bytes, 3
		// bytes and a 2-byte checksum, 45 bytes in all.
		ByteBuffer b = ByteBuffer.allocate(100 * 45).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 100; i++) {
			int start = b.position();
			b.put((byte)'R').put((byte)'T').put(new byte[3]).putShort((short)38).putInt(4711).put(new byte[4]);
			b.putFloat(-75.7f).putFloat(45.4f).putFloat(1000 + i).putFloat(90).put((byte)1).put((byte)4).put((byte)-56);
			// Frame 10 carries different time bytes; the assertions at the end expect a simulated
			// position for it.
			if (i == 10)
				b.put(new byte[] {6, 12, 4, 19, 39, 32});
			else
				b.put(new byte[] {24, 3, 5, 10, (byte)(i / 60), (byte)(i % 60)});
			b.put((byte)1).put((byte)44).put((byte)0);
			// The checksum is the sum of every frame byte from 'R' onward, stored as a
			// little-endian short.
			int sum = 0;
			for (int j = start; j < b.position(); j++)
				sum += b.get(j) & 0xFF;
			// XOR with 1 changes only the lowest bit, so frame 50 alone fails its check.
			b.putShort((short)(i == 50 ? sum ^ 1 : sum));
		}
		RTMessageParser parser = new RTMessageParser(null);
		Vector<AVLData> recs = parser.Parse(b.array());
		// One of the 100 frames is dropped and counted as a checksum failure.
		assertEquals(99, recs.size());
		assertEquals(1, parser.getChecksumFailureCount());
		AVLData first = recs.get(0);
		assertEquals("4711", first.getSerialNo());
		assertEquals(45.4f, first.getLatitude(), 0);
		assertEquals(-75.7f, first.getLongitude(), 0);
		// The signed byte -56 is reported unchanged as ECM speed.
		assertEquals(-56, first.getECMSpeed());
		assertEquals(30.0f, first.getGPSSpeed(), 0);
		// Frame 0's time bytes must give this timestamp.
		assertEquals("2024-03-05 10:00:00", first.getDateTime().toString());
		// the frame after the bad one moves up
		assertEquals(1051f, recs.get(50).getOdometer(), 0);
		// the unit's test record is replaced by a simulated position
		assertTrue(Math.abs(recs.get(10).getLatitude() - 43.52f) <= 0.25f);
		// The simulated position must lie within 0.25 degrees of 43.52 north, 79.65 west.
		assertTrue(Math.abs(recs.get(10).getLongitude() + 79.65f) <= 0.25f);
	}
}
