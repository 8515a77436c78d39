/*
 * Adds a task to driver 9057's trip on the server after login, then moves the app clock 16 minutes
 * so that an idle ping falls due. It checks that the app acknowledges the task and shows its two
 * rows after the existing last stop.
 */
package com.BRADALOR.tpMobile.Common.Trips;

import static org.junit.Assert.assertTrue;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripTaskPingTest extends TripsTestBase {

	@Test
	public void newTaskComesWithTheIdlePing() {
		m_hos = Flows.loginHos(this, "9057");
		waitFor(() -> tripAcks() == 1, "acknowledgement of the trip");
		m_server.addTripTask("9057", "id=10004;rid=300;seq=4;pst=$today 14:00:00;ast=;pet=$today 14:20:00;aet=;text=Depot;form=2;cmet=5;cmpl=0");
		int idlePings = m_server.byMode("IDLE").size();
		// the next periodic idle ping is due after the SHELL module's 15 minutes
		Flows.setAppClock(new DTDateTime(new DTDateTime().getTime() + 16 * 60000L));
		waitFor(() -> tripAcks() == 2, "acknowledgement of the new task");
		assertTrue(m_server.byMode("IDLE").size() > idlePings);
		assertTrue(screenText(openSchedule()).contains("> 13:15 E:Check\n> 14:00 S:Depot\n> 14:20 E:Depot\n"));
	}

	private long tripAcks() {
		// Counts trip acknowledgements, event 35 of type 1: the login's trip gives the first and
		// the new task the second.
		return m_server.byEvent(35).stream().filter(m -> "1".equals(m.get("type"))).count();
	}
}
