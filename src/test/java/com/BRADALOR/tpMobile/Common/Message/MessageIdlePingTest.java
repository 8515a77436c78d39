/*
 * Checks that a message queued on the server after login reaches the app through the idle ping.
 * The server's ping interval is cut to 5 s, and a fourth message is added once the login's three
 * have arrived. The test then waits for it in the SMS log, checks that more IDLE requests came,
 * and finds it marked new in the list.
 */
package com.BRADALOR.tpMobile.Common.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class MessageIdlePingTest extends MessagesTestBase {

	@Test
	public void messageQueuedLaterComesWithTheIdlePing() throws Exception {
		// the idle ping after 5 s without traffic instead of 300
		m_server.loadDataString(new String(Files.readAllBytes(Paths.get(FleetServer.DATA_FILE)), "UTF-8").replace(";ping=300;", ";ping=5;"));
		m_hos = Flows.loginHos(this, "9057");
		waitFor(() -> TPMGlobals.SmsLog.getCount() == 3, "the messages of the login");
		int pings = m_server.byMode("IDLE").size();
		long smid = m_server.addSms("9057", 1, 0, "Gate code 4321");
		waitFor(() -> TPMGlobals.SmsLog.getCount() == 4, "the new message");
		assertTrue(m_server.byMode("IDLE").size() > pings);
		// the log is ordered by message time, and the login's messages are dated 06:30-06:50 today
		int at = 0;
		// Scans until the added smid; its position is then the row to check in the list.
		while (((MEvSMS) TPMGlobals.SmsLog.elementAt(at)).getSmID() != smid)
			at++;
		// m_hos is already set, so openMessages does not log in again.
		openMessages();
		assertEquals("Gate code 4321", row(at).get("MESSAGE_NAME"));
		assertEquals(R.drawable.icon_new, row(at).get("MESSAGE_NEW"));
	}
}
