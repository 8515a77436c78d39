/*
 * Runs a pre-trip of the linked tractor with no defects on a fresh login. It checks the previous
 * report and certification texts and the event-27 message that m_server receives. It then checks
 * that pressing the driving status produces an event-25 message with ds 2, which the wait names
 * driving.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** A pre-trip inspection of the linked tractor without defects, after which driving is allowed. */
@RunWith(RobolectricTestRunner.class)
public class InspectPreTripTest extends HosTestBase {

	@Test
	public void preTripWithoutDefectsAllowsDriving() {
		loginInTruck();
		InspectionActivity inspection = inspect("Pre-trip inspection: tractor Unit 101");
		String previous = confirmPrevious(inspection);
		// No earlier inspection of the unit exists, so the previous report shows the no-details
		// text.
		assertTrue(previous, previous.contains(m_hos.getString(R.string.inspection_hos_previous_inspection_viewer_no_inspection_details_available)));
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		defects.findViewById(R.id.btn_accept).performClick();
		deliverResult(inspection, defects);
		String certified = certify(inspection);
		assertTrue(certified, certified.contains(m_hos.getString(R.string.inspection_hos_certify_satisfactory)));

		waitFor(() -> m_server.byEvent(27).size() == 1, "the pre-trip");
		FleetMessage sent = m_server.byEvent(27).get(0);
		assertEquals("1", sent.get("type"));
		assertEquals(UNIT_101, sent.get("bdaddr"));
		// Without defects the message carries no def field at all, rather than an empty one.
		assertNull(sent.get("def"));

		m_hos.findViewById(R.id.dr_status).performClick();
		// anyMatch is used because other event-25 messages can precede the driving one.
		waitFor(() -> m_server.byEvent(25).stream().anyMatch(m -> "2".equals(m.get("ds"))), "driving");
	}
}
