/*
 * Sends a canned message from the message list's create screen and checks the SMS event of type
 * 101 it produces: smid 0 and detail 5, the chosen remark.
 */
package com.BRADALOR.tpMobile.Common.Message;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageCreateTest extends MessagesTestBase {

	@Test
	public void cannedMessageReachesServer() {
		openMessages().findViewById(R.id.btn_create_message).performClick();
		ShortMessageCreateActivity create = startNext(ShortMessageCreateActivity.class);
		// CREM remark 5 "Weather" is in the message group (use 6 = 2 + 4)
		clickRow(create, "Weather");
		// OK leads to a dialog that is confirmed with its positive button; smsEvent then waits for
		// the server to have the event.
		create.findViewById(R.id.btn_ok).performClick();
		((AlertDialog) Flows.waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FleetMessage created = smsEvent(101);
		assertEquals("0", created.get("smid"));
		assertEquals("5", created.get("detail"));
	}
}
