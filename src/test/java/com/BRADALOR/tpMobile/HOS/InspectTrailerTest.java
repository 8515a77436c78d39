/*
 * Logs in, picks a trailer through the plate search of the trailer selector, and runs its pre-trip
 * with no defects. It checks the TRAILERS search command and the event-27 message that m_server
 * receives.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionTrailerSelectorActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** A pre-trip inspection of a trailer found through the trailer search. */
@RunWith(RobolectricTestRunner.class)
public class InspectTrailerTest extends HosTestBase {

	@Test
	public void trailerFoundByPlateIsInspected() {
		// Uses login, not the loginInTruck that the tractor tests use.
		login();
		InspectionActivity inspection = inspect("Pre-trip inspection: trailer");
		InspectionTrailerSelectorActivity selector = next(InspectionTrailerSelectorActivity.class);
		pick(selector, selector.getString(R.string.inspection_hos_trailer_selection_method_plate));
		type(selector, "TGZ");
		// The search result is picked by its full displayed text.
		pick(selector, "TT302 (TGZ 2991) TX");
		// The selector's result returns to the inspection screen before the previous report is
		// confirmed.
		deliverResult(inspection, selector);
		confirmPrevious(inspection);
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		defects.findViewById(R.id.btn_accept).performClick();
		deliverResult(inspection, defects);
		certify(inspection);

		waitFor(() -> m_server.byEvent(27).size() == 1, "the trailer's pre-trip");
		// The typed plate fragment is sent as trlplate in the first TRAILERS command.
		assertEquals("TGZ", m_server.byCmd("TRAILERS").get(0).get("trlplate"));
		FleetMessage sent = m_server.byEvent(27).get(0);
		assertEquals("2", sent.get("vehtype"));
		// Both the name as shown and 302 as trlid are checked.
		assertEquals("TT302", sent.get("trailname"));
		assertEquals("302", sent.get("trlid"));
	}
}
