/*
 * Writes a post-trip with two defects and other-defect text into the events log and waits for it
 * to reach m_server. It then starts the next pre-trip of the same unit through the screens. The
 * previous report must name the driver, count the unrepaired defects and list them, and the
 * defects screen title must show the count carried over.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The next pre-trip of a tractor shows its previous report and carries its unrepaired defects over. */
@RunWith(RobolectricTestRunner.class)
public class InspectPreviousReportTest extends HosTestBase {

	@Test
	public void nextPreTripShowsUnrepairedDefects() {
		loginInTruck();
		// the last post-trip left two defects
		Defects found = new Defects();
		found.add(8);
		found.add(1);
		found.setOtherDefects("Cracked step");
		EventUtils.createInspectionEvent(TPMGlobals.getEventsLog(), DTDateTime.now(), 60, false, true, UNIT_101, null,
				false, found, 0, "", 0, false, 2);
		// The pre-trip starts only after the server has the seeded post-trip, so the previous
		// report can draw on it.
		waitFor(() -> m_server.byEvent(27).size() == 1, "the post-trip");

		InspectionActivity inspection = inspect("Pre-trip inspection: tractor Unit 101");
		String previous = confirmPrevious(inspection);
		assertTrue(previous, previous.contains("Sam Rider"));
		assertTrue(previous, previous.contains(inspection.getString(R.string.inspection_hos_previous_inspection_viewer_defects_not_repaired, 2)));
		// Defect lines are prefixed with ">> ", and the expected label is taken from DefectTypes
		// for id 8.
		assertTrue(previous, previous.contains(">> " + DefectTypes.getTractorDefectLabelById(8)));
		assertTrue(previous, previous.contains("Cracked step"));
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		String title = ((TextView) defects.findViewById(R.id.defect_title)).getText().toString();
		// The title ends with the carried count in parentheses: two, for defects 8 and 1.
		assertTrue(title, title.endsWith(" (2)"));
		// The report is fetched with exactly one LASTINSP command.
		assertEquals(1, m_server.byCmd("LASTINSP").size());
	}
}
