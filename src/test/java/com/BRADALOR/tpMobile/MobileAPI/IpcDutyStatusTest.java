/*
 * Logs driver 9057 in through the API and sets the on-duty status by command. It then checks the
 * status query, the HOS screen's selected button, and the event-25 message with ds 3.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.IpcTestBase;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duty status set through the API. */
@RunWith(RobolectricTestRunner.class)
public class IpcDutyStatusTest extends IpcTestBase {

	@Test
	public void setsOnDuty() throws Exception {
		startApp();
		HOSActivity hos = login("9057");
		assertEquals("resp=ack;text=Success", send("cmd=sethosstatus;status=on"));
		// The status is logged asynchronously, so the query is repeated until it reports On.
		waitFor(() -> send("cmd=hosstatus").equals("resp=ack;status=On"), "the status logged");
		assertTrue(hos.findViewById(R.id.on_status).isSelected());
		// The answer to sendnow is not checked; the command only comes before the wait for the
		// event.
		send("cmd=sendnow");
		waitFor(() -> !m_server.byEvent(25).isEmpty(), "the duty status event");
		assertEquals("3", m_server.byEvent(25).get(0).get("ds"));
	}
}
