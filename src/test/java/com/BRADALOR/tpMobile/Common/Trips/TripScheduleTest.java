/*
 * Checks that opening the schedule lists the trip's six stop rows in time order, two rows for each
 * of its three stops.
 */
package com.BRADALOR.tpMobile.Common.Trips;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripScheduleTest extends TripsTestBase {

	@Test
	public void scheduleShowsTheStopsOfTheTrip() {
		String stops = screenText(openSchedule());
		assertTrue(stops, stops.contains("Trip Schedule\n> 10:00 A:Acme Yard\n> 10:30 D:Acme Yard\n> 12:00 A:Costco\n"
				+ "> 12:30 D:Costco\n> 13:00 S:Check\n> 13:15 E:Check\n"));
	}
}
