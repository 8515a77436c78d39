/*
 * Checks the requests a normal start sends and the shell it reaches. It also checks that a start
 * with two listed addresses keeps to the first one that answers. Finally, a phone missing from the
 * server's data gets a message with a retry, and the retry works once the phone is registered.
 */
package com.BRADALOR.tpMobile.Shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.StartupData;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetServer;

/** The start through MainActivity, online and for a phone the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void startsOnlineToTheShell() {
		ShellActivity shell = startApp();
		assertEquals(1, m_server.byMode("STARTUP").size());
		// The modules request is sent before any login, with driver id 0.
		assertEquals("0", m_server.byCmd("MODULES").get(0).get("did"));
		assertEquals(1, m_server.byCmd("TIME").size());
		assertEquals(1, m_server.byCmd("FLEET").size());
		assertTrue(screenText(shell).contains("> " + shell.getString(R.string.option_exit)));
	}

	@Test
	public void startKeepsToTheAddressThatAnswered() throws Exception {
		// a second address, listed after the stand-in's, that would answer as well
		FleetServer spare = new FleetServer();
		spare.start(0);
		StartupData data = new StartupData();
		data.load();
		// Both addresses are saved as ones to add, the test's own server first.
		data.setUrlsToAdd(m_server.getBaseUrl() + "/RealtimeMessaging," + spare.getBaseUrl() + "/RealtimeMessaging");
		data.save();
		startApp();
		assertEquals(1, m_server.byCmd("FLEET").size());
		// The second server got nothing, so no request went to the second address once the first
		// had answered.
		assertEquals(0, spare.received().size());
		spare.stop();
	}

	@Test
	public void unregisteredPhoneRetriesOnceRegistered() throws Exception {
		String data = new String(Files.readAllBytes(Paths.get(FleetServer.DATA_FILE)), "UTF-8");
		// Replacing the phone entry with # removes it, so the server does not know this phone.
		m_server.loadDataString(data.replace("phone=2222;", "#"));
		launch();
		waitForNext(MessageActivity.class);
		MessageActivity msg = startNext(MessageActivity.class);
		String text = screenText(msg);
		// The id is shown with a grouping separator, so 2222 appears as 2,222.
		assertTrue(text, text.contains(msg.getString(R.string.message_device_phoneid_notregister) + "2,222"));
		assertTrue(text, text.contains(msg.getString(R.string.btn_retry)));
		// No modules request is sent while the phone is unknown.
		assertEquals(0, m_server.byCmd("MODULES").size());

		m_server.registerPhone("2222");
		msg.findViewById(R.id.msg_btn).performClick();
		deliverResult(m_main, msg);
		waitForNext(ShellActivity.class);
		assertEquals(1, m_server.byCmd("FLEET").size());
	}
}
