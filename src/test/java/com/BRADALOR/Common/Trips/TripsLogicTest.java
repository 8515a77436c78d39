/*
 * Robolectric tests for trip forms and tasks parsed from server lines, point-in-polygon checks for
 * stops and the bounds on trip schedule settings.
 */
package com.BRADALOR.Common.Trips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.Modules.ModTripSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trip forms and tasks as the server sends them, stop polygons and the trip schedule settings. */
@RunWith(RobolectricTestRunner.class)
public class TripsLogicTest
{
	@Test
	public void formKeepsPlannedAndActualFirstAndDropsBadIds() {
		TripForm form = new TripForm();
		// From 10,11,2,10,0,-3,x, the values 0, -3, x and the second 10 are dropped. 1 and 2 are
		// put first and 1 is added, which gives 1,2,10,11.
		form.fromString("id=1;text=Trip Detail;det=10,11,2,10,0,-3,x");
		assertEquals("id=1;text=Trip Detail;det=1,2,10,11", form.toString());
	}

	@Test
	public void formWithKnownIdIsReplaced() {
		TripForms forms = new TripForms();
		// add returns true for a new id and false when it replaces one. The output keeps the
		// cmd=tripform1 prefix even though the second line had none.
		assertTrue(forms.add("cmd=tripform1;id=1;text=A;det=10,11"));
		assertFalse(forms.add("id=1;text=B;det=12"));
		assertArrayEquals(new String[] {"cmd=tripform1;id=1;text=B;det=1,2,12"}, forms.toStrings());
	}

	@Test
	public void tasksOfAnotherRouteAreRejected() {
		TripTasks tasks = new TripTasks();
		// The first task fixes route 300. Each rejected line adds its route to getRejected, hence
		// "301,301".
		assertTrue(tasks.add("id=1;rid=300;text=first"));
		assertFalse(tasks.add("id=2;rid=301;text=x"));
		assertFalse(tasks.add("cmd=triptask1;id=3;rid=301;text=y"));
		assertFalse(tasks.add("id=1;rid=300;text=upd"));
		assertEquals(1, tasks.size());
		assertEquals("301,301", tasks.getRejected());
		assertEquals(300, tasks.getRouteID());
		// get takes the task id: the update to id 1 returned false but replaced the label, and the
		// list holds only one task.
		assertEquals("upd", tasks.get(1).getLabel());
		tasks.del("id=1");
		assertEquals(0, tasks.size());
	}

	@Test
	public void concavePolygonExcludesItsNotch() {
		// an L: the north-east quarter of the box is cut out
		GeoPolygon l = new GeoPolygon();
		// Vertices follow in lat,lon pairs. The checks cover the southern arm, the western arm,
		// the cut-out corner and a point north of the box.
		assertTrue(l.fromString("geo=2,43.50,-79.70,43.52,-79.70,43.52,-79.69,43.51,-79.69,43.51,-79.68,43.50,-79.68"));
		assertTrue(l.pointInside(new LatLon(43.505f, -79.685f)));
		assertTrue(l.pointInside(new LatLon(43.515f, -79.695f)));
		assertFalse(l.pointInside(new LatLon(43.515f, -79.685f)));
		assertFalse(l.pointInside(new LatLon(43.53f, -79.695f)));
	}

	@Test
	public void scheduleSettingsAreBounded() {
		ModTripSchedule m = new ModTripSchedule();
		// ord=5 gives sequence sorting, cfab=3 is kept and the negative matb becomes 0.
		m.initialize("module=TRIPS;name=Trips;ord=5;cfab=3;matb=-4;estp=6");
		assertEquals(ModTripSchedule.SORT_SEQUENCE, m.getSortMethod());
		assertEquals(3, m.checkFullAVLBurst());
		assertEquals(0, m.getMultistopArrivalTimeBuffer());
		assertFalse(m.isArrivalEditable());
		assertTrue(m.isDepartureEditable());
		assertTrue(m.isOnlyCurrentStopEditable());
		assertEquals("Trips", m.getTitle());
	}
}
