/*
 * Robolectric tests that parse inspection records from their comma- and semicolon-separated lines
 * and check what is kept, dropped or counted.
 */
package com.BRADALOR.Common.Inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Defect lists, repairs, previous inspections and the assigned-vehicle record as stored and received. */
@RunWith(RobolectricTestRunner.class)
public class InspectLogicTest
{
	@Test
	public void defectListSkipsNonNumbersAndPairsSeverities() {
		Defects d = new Defects();
		// 'x' is skipped but 0 is kept. Without a severity string, getSeveritiesString returns
		// null.
		d.fromString("3,7,x,0", null);
		assertEquals("3,7,0", d.getDefectsString());
		assertNull(d.getSeveritiesString());
		// a repeated code keeps its first severity; a code without a severity is dropped
		d.fromString("5,5,6,9", "2,1,1");
		// Pairing by position gives 5→2, 5→1, 6→1 and 9 with nothing, which leaves 5 with 2 and 6
		// with 1.
		assertEquals("5,6", d.getDefectsString());
		assertEquals("2,1", d.getSeveritiesString());
		assertEquals(2, d.getDefectSeverity(5));
	}

	@Test
	public void repairLineNeedsPositiveIdAndDate() {
		DefectRepair r = new DefectRepair();
		r.setFromString("12,2024-03-05 10:20:30,Kim,Fixed,,2");
		assertEquals(12, r.getDefectId());
		assertEquals("2024-03-05 10:20:30", r.getRepairDate().toString());
		assertEquals("Kim", r.getMechanics());
		assertEquals(2, r.getDefectSeverity());
		assertTrue(r.isRepaired());
		// A repair line can read as repaired and still not be valid.
		assertFalse(r.isValid());
		r.setFromString("0,2024-03-05 10:20:30,Kim");
		// An id of 0 reads back as -1, and such a repair never counts as repaired.
		assertEquals(-1, r.getDefectId());
		assertFalse(r.isRepaired());
	}

	@Test
	public void previousInspectionCountsUnrepairedDefects() {
		PreviousInspection p = new PreviousInspection();
		// Only the first def has a repair date. Def 11 has an empty one and def 4 has none, which
		// gives 2 outstanding; type 2 is not a pre-trip.
		p.fromString("date=2024-03-04 08:00:00;driver=Sam Rider;type=2;notes=CHECK OIL;"
				+ "def=1,2024-03-05 09:00:00,Alex,,GLOVE;def=11,,;def=4");
		assertEquals("2024-03-04 08:00:00", p.getInspDate().toString());
		assertEquals("Sam Rider", p.getDriverName());
		assertFalse(p.isPretrip());
		assertEquals(3, p.getDefectRepairs().size());
		assertEquals(2, p.numberOfOutstandingDefects());
		assertEquals("GLOVE", p.getDefectRepairs().get(0).getOther());
	}

	@Test
	public void assignedTrailersAreUniqueByName() {
		// Vehicles is a singleton, so it is cleared to keep other tests' trailers out.
		Vehicles v = Vehicles.getInstance();
		v.clear();
		assertFalse(v.hasPendingInspections());
		v.addTrailer(new Trailer(0, "T1", "P1"));
		// "t1" differs from "T1" only in case and is dropped, so names compare without case and
		// the first one stays.
		v.addTrailer(new Trailer(1, "t1", "P2"));
		v.setPreInspectionDone(true);
		v.setPostInspectionDone(false);
		assertEquals(";pre=1;post=0;trl=T1#P1###0;man=0", v.toString());
		assertTrue(v.hasPendingInspections());
		// "A#dup" repeats A and "#x" has no name; both are dropped, which leaves A and then B.
		v.fromString(";pre=0;post=1;trl=A#1###0,B####1,A#dup###0,#x;man=1");
		assertEquals(2, v.getTrailersCount());
		assertEquals("B", v.getLastTrailerName());
		assertTrue(v.isManualMode());
		assertEquals(";pre=0;post=1;trl=A#1###0,B####1;man=1", v.toString());
	}

	@Test
	public void otherDefectDependsOnTable() {
		// Whether a code is an "other" defect depends on the table: 35 is one in trailer table 0
		// but not in table 1.
		assertTrue(DefectTypes.isTractorDefectOther(71));
		assertFalse(DefectTypes.isTractorDefectOther(2));
		assertFalse(DefectTypes.isTractorDefectOther(50));
		assertTrue(DefectTypes.isTrailerDefectOther(0, 35));
		assertFalse(DefectTypes.isTrailerDefectOther(1, 35));
		assertTrue(DefectTypes.isTrailerDefectOther(1, 23));
		// an unknown trailer type uses table 0
		assertTrue(DefectTypes.isTrailerDefectOther(7, 35));
		// The argument selects a tractor list: 2 gives 46 ids and 1 gives 24.
		assertEquals(46, DefectTypes.getTractorDefectIds(2).size());
		assertEquals(24, DefectTypes.getTractorDefectIds(1).size());
	}
}
