/*
 * Runs a silent tractor pre-trip command over the app's text API twice. The first run has no truck
 * linked, so the inspection screen opens but the command is refused. The truck command then links
 * the unit started in the test, and a second pre-trip is answered with the unit's name. After
 * sendnow, an upload for that address reaches the server. The unit field is shared with the
 * cleanup method, which stops the unit after each run.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.IpcTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TruckUnit;

/** A silent tractor pre-trip through the API, refused until a truck is linked. */
@RunWith(RobolectricTestRunner.class)
public class IpcInspectionTest extends IpcTestBase {

	private TruckUnit m_unit;

	@After
	public void stopUnit() {
		m_unit.stop();
	}

	@Test
	public void preTripsTheLinkedTractorSilently() throws Exception {
		TruckUnit.prepareRealBluetooth(m_app, "00:1A:7D:DA:71:13");
		m_unit = new TruckUnit("00:A0:96:10:01:01", 4711, "2.15").idle(1).start();
		startApp();
		login("9057");
		// The reply is read only after the inspection screen is started, because the command opens
		// that screen and its answer follows.
		Call call = new Call("cmd=pretrip;type=tractor;mode=silent");
		waitForNext(InspectionActivity.class);
		startNext(InspectionActivity.class);
		assertEquals("resp=nack;err=5;text=No linked truck", call.answer());

		// The truck command takes the address with dots in place of colons, and getinsptruck later
		// returns it in upper case.
		assertEquals("resp=ack;", new Call("cmd=truck;addr=00.a0.96.10.01.01;wait=20").answer());
		call = new Call("cmd=pretrip;type=tractor;mode=silent");
		waitForNext(InspectionActivity.class);
		startNext(InspectionActivity.class);
		assertEquals("resp=ack;name=Unit 101;defnum=0;text=Tractor PRE-TRIP", call.answer());
		assertEquals("resp=ack;addr=00.A0.96.10.01.01", send("cmd=getinsptruck"));
		send("cmd=sendnow");
		// Waits for a message of that event number that carries the linked address and type 1,
		// sent once sendnow asks for it.
		waitFor(() -> m_server.byEvent(27).stream().anyMatch(m -> "00.A0.96.10.01.01".equals(m.get("bdaddr"))
				&& "1".equals(m.get("type"))), "the pre-trip inspection");
	}
}
