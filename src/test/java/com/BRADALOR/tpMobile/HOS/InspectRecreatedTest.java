/*
 * Saves the state of the inspection screen while its defects screen is open, then builds a new
 * inspection activity from the same intent and that state. It checks that the defects result,
 * delivered to the new instance, completes the pre-trip and reaches m_server with the unit's
 * address.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** A pre-trip inspection whose screen is recreated while its defects screen is open. */
@RunWith(RobolectricTestRunner.class)
public class InspectRecreatedTest extends HosTestBase {

	@Test
	public void preTripGoesOnWhenTheScreenIsRecreated() {
		loginInTruck();
		InspectionActivity inspection = inspect("Pre-trip inspection: tractor Unit 101");
		confirmPrevious(inspection);
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		// the inspection screen is recreated (as on rotation) while the defects screen is open
		Bundle state = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(inspection, state);
		// setup(state) runs the lifecycle with the saved bundle, as happens after a configuration
		// change.
		InspectionActivity recreated = Robolectric.buildActivity(InspectionActivity.class, inspection.getIntent()).setup(state).get();
		idle();
		// The recreated screen must not start a second defects screen or any other activity.
		assertNull(shadowOf(m_app).peekNextStartedActivity());
		defects.findViewById(R.id.btn_accept).performClick();
		// The result is delivered to the recreated instance, not the saved one.
		deliverResult(recreated, defects);
		certify(recreated);

		waitFor(() -> m_server.byEvent(27).size() == 1, "the pre-trip");
		assertEquals(UNIT_101, m_server.byEvent(27).get(0).get("bdaddr"));
	}
}
