/*
 * Opens driver 9057's first message and checks its time, its text and the read confirmation sent.
 * It then checks that the list counts one fewer unread (3/3 becomes 2/3) and that the row's new
 * marker is gone.
 */
package com.BRADALOR.tpMobile.Common.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReadTest extends MessagesTestBase {

	@Test
	public void openedMessageShowsItsTextAndIsRead() {
		openMessages();
		ShortMessageViewActivity view = openMessage(0);
		assertTrue(screenText(view).endsWith(" 06:30\nLoad is ready at Acme Yard\n"));
		// flag 1 asks for the read confirmation (type 100)
		assertEquals("5001", smsEvent(100).get("smid"));
		close(view);
		assertTrue(screenText(m_list).startsWith("Messages (2/3)\n"));
		assertEquals("", row(0).get("MESSAGE_NEW"));
	}
}
