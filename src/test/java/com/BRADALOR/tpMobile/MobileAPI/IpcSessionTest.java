/*
 * Follows the API across one app session. No listener answers before the start, and a silent login
 * for an unknown id is refused with the server's error. A silent login and logout then succeed,
 * and after exit the listener is gone again. The logout passes through a wait screen whose result
 * must go back to the HOS screen before the call is answered.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSWaitActivity;
import com.BRADALOR.tpMobile.IpcTestBase;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login and logout through the API; refused before the start and after the exit. */
@RunWith(RobolectricTestRunner.class)
public class IpcSessionTest extends IpcTestBase {

	/**
	 * The text send returns when nothing accepts the connection, so the test uses it to show the
	 * listener is down.
	 */
	private static final String REFUSED = "Nobody's listening... No connection could be made because the target machine actively refused it.";

	@Test
	public void logsInAndOutSilently() throws Exception {
		assertEquals(REFUSED, send("cmd=ping"));
		ShellActivity shell = startApp();
		Call call = new Call("cmd=login;did=1234;mode=silent");
		waitForNext(LoginActivity.class);
		startNext(LoginActivity.class);
		assertEquals("resp=nack;err=13;text=Login failed for 1234;errmsg=Driver 1234 not found", call.answer());

		HOSActivity hos = login("9057");
		call = new Call("cmd=logout;mode=silent");
		waitForNext(HOSWaitActivity.class);
		HOSWaitActivity wait = startNext(HOSWaitActivity.class);
		waitFor(wait::isFinishing, "the logout clearance");
		// The wait screen's result is handed to the HOS screen, as the activity stack would
		// deliver it, before the answer is read.
		deliverResult(hos, wait);
		assertEquals("resp=ack;text=Logout success", call.answer());
		// The first message of that event number carries the id of the driver who logged out.
		assertEquals("9057", m_server.byEvent(23).get(0).get("did"));

		assertEquals("resp=ack;text=Success", send("cmd=exit"));
		assertTrue(shell.isFinishing());
		assertEquals(REFUSED, send("cmd=ping"));
	}
}
