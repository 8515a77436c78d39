/*
 * Checks that the manifest number entered during login reaches m_server as the first event-30
 * message, carrying driver id 4411.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

@RunWith(RobolectricTestRunner.class)
public class ManifestAtStartTest extends DriverLinkTestBase {

	@Test
	public void manifestAskedAtStartReachesServer() {
		login();
		// The event arrives asynchronously, so the test waits for it.
		waitFor(() -> !m_server.byEvent(30).isEmpty(), "manifest event");
		FleetMessage manifest = m_server.byEvent(30).get(0);
		assertEquals("4411", manifest.get("did"));
		assertEquals("M-77", manifest.get("mno"));
	}
}
