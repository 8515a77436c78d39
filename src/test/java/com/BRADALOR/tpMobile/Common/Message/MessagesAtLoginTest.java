/*
 * Checks that the three messages queued for 9057 show as new, in order, right after login. It also
 * checks that the app acknowledges them to the server as event 35 of type 2 listing all three
 * smids.
 */
package com.BRADALOR.tpMobile.Common.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesAtLoginTest extends MessagesTestBase {

	@Test
	public void queuedMessagesArriveAsNew() {
		assertTrue(screenText(openMessages()).startsWith("Messages (3/3)\n"));
		String[] texts = { "Load is ready at Acme Yard", "Arrive in time?", "Expected delay?" };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], row(i).get("MESSAGE_NAME"));
			assertEquals(R.drawable.icon_new, row(i).get("MESSAGE_NEW"));
		}
		// The acknowledgement may reach the server after the list is shown, hence the wait.
		waitFor(() -> !m_server.byEvent(35).isEmpty(), "acknowledgements");
		assertTrue(m_server.byEvent(35).stream().anyMatch(m -> m.body.startsWith("did=9057;type=2;text=5001,5002,5003;")));
	}
}
