/*
 * Logs a remark and shipping info over the text API and checks what reaches the server after
 * sendnow. It then opens the remark screen twice without text and leaves it each time. A plain
 * remark is left with the back key. A remark asked by id is left from its confirmation dialog.
 * Both calls are refused with err=18.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.BRADALOR.tpMobile.HOS.Forms.HOSRemarkActivity;
import com.BRADALOR.tpMobile.IpcTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** A remark and shipping info logged through the API, and a remark screen left. */
@RunWith(RobolectricTestRunner.class)
public class IpcRemarkTest extends IpcTestBase {

	@Test
	public void logsRemarkAndShippingInfo() throws Exception {
		startApp();
		login("9057");
		assertEquals("resp=ack;text=Success", send("cmd=newremark;msg=Waiting at Dock 4"));
		assertEquals("resp=ack;", send("cmd=shippinginfo;type=0;text=MF-778"));
		send("cmd=sendnow");
		// The remark is matched in lower case, as it reaches the server, not as it was sent.
		waitFor(() -> m_server.byEvent(27).stream().anyMatch(m -> "waiting at dock 4".equals(m.get("text"))), "the remark");
		waitFor(() -> !m_server.byEvent(30).isEmpty(), "the manifest");
		FleetMessage manifest = m_server.byEvent(30).get(0);
		assertEquals("0", manifest.get("type"));
		// mno carries the shipping text lower-cased, and type carries the type=0 given in the
		// command.
		assertEquals("mf-778", manifest.get("mno"));

		// With no msg, the command opens the remark screen instead of logging at once, and the
		// call stays unanswered until that screen is left.
		Call call = new Call("cmd=newremark");
		waitForNext(HOSRemarkActivity.class);
		HOSRemarkActivity remark = startNext(HOSRemarkActivity.class);
		call.waiting();
		remark.onBackPressed();
		assertEquals("resp=nack;err=18;text=Remark cancelled", call.answer());

		// asked by id, the remark's confirmation is cancelled and its screen closes
		Call byId = new Call("cmd=newremark;id=2");
		waitForNext(HOSRemarkActivity.class);
		HOSRemarkActivity confirm = startNext(HOSRemarkActivity.class);
		byId.waiting();
		// The negative button of the dialog on the confirmation screen does the cancelling.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(confirm.isFinishing());
		assertEquals("resp=nack;err=18;text=Remark cancelled", byId.answer());
	}
}
