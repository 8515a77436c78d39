/*
 * Starts with the server down and expects the no-session message with a retry. It then brings the
 * server back on the same port and retries into the shell. A second start with the server down
 * comes up from the stored state: restored, with a fleet, and with no new fleet request.
 */
package com.BRADALOR.tpMobile.Shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start without a server, first with nothing stored, then after a good start. The
 * app tries its start-up ping for 60 seconds each time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest extends AppTestBase {

	@Test
	public void startsOfflineFromTheStoredShell() throws Exception {
		// The port is kept so the server can come back where the app already looks for it.
		int port = m_server.getPort();
		m_server.stop();
		launch();
		// 90 s leaves room past the 60 s start-up ping before the message appears.
		waitForNext(MessageActivity.class, 90000);
		MessageActivity msg = startNext(MessageActivity.class);
		String text = screenText(msg);
		assertTrue(text, text.contains(msg.getString(R.string.wait_no_session_found).trim()));
		assertTrue(text, text.contains(msg.getString(R.string.btn_retry)));

		m_server.start(port);
		msg.findViewById(R.id.msg_btn).performClick();
		deliverResult(m_main, msg);
		waitForNext(ShellActivity.class);
		startNext(ShellActivity.class).exitApplication();
		idle();

		m_server.stop();
		// Counted before the offline start, so any FLEET request the start made would show as a
		// difference.
		int fleetRequests = m_server.byCmd("FLEET").size();
		launch();
		waitForNext(ShellActivity.class, 90000);
		assertTrue(m_main.isRestored());
		assertTrue(Fleet.getInstance().getFleetSize() > 0);
		assertEquals(fleetRequests, m_server.byCmd("FLEET").size());
	}
}
