/*
 * Shortens the app's timing settings in the server data, logs a driver into a locked truck and
 * replays a drive on the unit. It checks that the HOS screen shows driving and then on duty, and
 * that two duty status events and two departure or arrival events reach the server. It also checks
 * that the AVL records match the unit's scripted position at their times.
 */
package com.BRADALOR.tpMobile.Truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;
import stubs.FleetServer;
import stubs.TruckUnit;

/** A logged-in driver's truck drives, then stops (a class of its own: the driver stays logged in). */
@RunWith(RobolectricTestRunner.class)
public class TruckDrivingTest extends TruckUnitTestBase {

	@Test
	public void drivingSendsPositionsAndSetsDrivingThenOnDuty() throws Exception {
		// The app's own settings, shortened: AVL read every 5 s and stored every 31 s; the duty
		// status changes after 10 s of motion or standstill, at most every 10 s.
		String data = new String(Files.readAllBytes(Paths.get(FleetServer.DATA_FILE)), "UTF-8");
		m_server.loadDataString(data.replace("module=SHELL;", "module=SHELL;rtdp=5;")
				.replace("stoi=240;", "stoi=31;").replace("module=HOS;", "module=HOS;adds=10;ados=10;dspr=10;"));
		HOSActivity hos = Flows.loginHos(this, lockTruck(startApp()), "9057");
		// The hour of idling ends 5 s from now: 45 s east at 60 km/h, then idling again.
		m_unit.drive(60, 90, 45).idle(1).startingAt(System.currentTimeMillis() - 3595000);
		waitFor(() -> hos.findViewById(R.id.dr_status).isSelected(), "driving", 60000);
		waitFor(() -> hos.findViewById(R.id.on_status).isSelected(), "on duty", 60000);
		waitFor(() -> m_server.byEvent(25).size() == 2, "the duty status events");
		// Both ds values in order, the first change's then the second's, joined by a space.
		assertEquals("2 3", m_server.byEvent(25).get(0).get("ds") + " " + m_server.byEvent(25).get(1).get("ds"));
		// Each change is also a departure or arrival, with the unit's odometer in whole miles.
		waitFor(() -> m_server.byEvent(36).size() == 2, "the departure and arrival events");
		for (FleetMessage m : m_server.byEvent(36))
			assertEquals(m.line, (int) m_unit.stateAt(m.time).getOdometer(), Double.parseDouble(m.get("odo")), 0);

		// Each AVL record holds the unit's position at its GPS time; one was sent while driving.
		List<String> speeds = new ArrayList<String>();
		// For each record bySvc(102, 20) returns, lat and long must agree with the scripted
		// position at its time within 1e-4 degrees.
		for (FleetMessage m : m_server.bySvc(102, 20)) {
			TruckUnit.State s = m_unit.stateAt(m.time);
			assertEquals(m.line, s.getLatitude(), Double.parseDouble(m.get("lat")), 1e-4);
			assertEquals(m.line, s.getLongitude(), Double.parseDouble(m.get("long")), 1e-4);
			speeds.add(m.get("speed"));
		}
		// At least one record must have been sent during the 45 s at 60 km/h.
		assertTrue(speeds.toString(), speeds.contains("60"));
	}
}
