/*
 * Drives a TruckUnit, on the app's clock, into the area of stop 10001 and out again. It checks
 * that the server gets the stop's arrival (det 2) and departure (det 4) events, both with cmpl 2.
 * The app clock is moved forward by hand, so that the unit's position advances and the app's next
 * position download falls due.
 */
package com.BRADALOR.tpMobile.Common.Trips;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.HosTestBase;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;
import stubs.TruckUnit;

/** The truck drives into a stop's area and out again; the stop's arrival and departure go to the server. */
@RunWith(RobolectricTestRunner.class)
public class TripStopsTest extends HosTestBase {

	@Test
	public void arrivalAndDepartureAtAStopAreSent() {
		TruckUnit.prepareRealBluetooth(m_app, "00:1A:7D:DA:71:13");
		// on the app's clock: ten minutes in Acme Yard (stop 10001, 280 m around it), then east at 60 km/h
		m_truck = new TruckUnit(UNIT_101, 101, "2.31", () -> new DTDateTime().getTime())
				.from(43.51594, -79.68708, 150000).idle(600).drive(60, 90, 86400).start();
		ShellActivity shell = startApp();
		clickRow(shell, shell.getString(R.string.option_list_truck));
		ScanPickTractorActivity pick = next(ScanPickTractorActivity.class);
		clickRow(pick, "Unit 101 (ABC 123)/Company");
		deliverResult(shell, pick);
		// Login uses the shell already showing instead of starting the app again.
		m_hos = Flows.loginHos(this, shell, "9057");
		// stops are watched once a pre-trip is done: recorded as the inspection screen records an accepted one (inspections issue)
		EventUtils.createInspectionEvent(TPMGlobals.getEventsLog(), DTDateTime.now(), 60, true, true, UNIT_101,
				null, false, null, AvlProcessorThread.getInstance().getCurrentHOSRulesID(), "", 0, false, 2);
		// each move of the clock makes the next position download (every 125 s) due
		moveAppClock(3);
		waitFor(() -> stopEvent("2") != null, "arrival at Acme Yard", 60000);
		// 3 + 8 = 11 minutes in, one minute past the ten idle ones. At 60 km/h the truck is then
		// about 1000 m east, well outside the 280 m area.
		moveAppClock(8);
		waitFor(() -> stopEvent("4") != null, "departure from Acme Yard", 60000);
		assertEquals("2 2", stopEvent("2").get("cmpl") + " " + stopEvent("4").get("cmpl"));
	}

	private static void moveAppClock(int minutes) {
		// minutes * 60000L is computed in long; 8 minutes adds 480,000 ms.
		Flows.setAppClock(new DTDateTime(new DTDateTime().getTime() + minutes * 60000L));
	}

	/** The trip-detail event of stop 10001 for that detail: 2 the arrival, 4 the departure. */
	private FleetMessage stopEvent(String det) {
		return m_server.byEvent(34).stream().filter(m -> "10001".equals(m.get("task")) && det.equals(m.get("det"))).findFirst().orElse(null);
	}
}
