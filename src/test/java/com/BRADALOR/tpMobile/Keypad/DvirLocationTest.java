/*
 * Sets the DVIR location to Canada from the driver link and checks that the next pre-trip starts
 * with jurisdiction code 1.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkDvirJurisdictionActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DvirLocationTest extends DriverLinkTestBase {

	@Test
	public void canadaIsUsedByTheNextInspection() {
		login();
		DriverLinkDvirJurisdictionActivity location = open(R.string.driverlink_dvir_current_location_title, DriverLinkDvirJurisdictionActivity.class);
		clickRow(location, location.getString(R.string.driverlink_dvir_location_canada));
		location.findViewById(R.id.btn_ok).performClick();
		// The pre-trip option is picked only after the location screen's OK has been pressed.
		clickRow(m_link, m_link.getString(R.string.option_pre_trip_inspection));
		// 1 Canada, 2 US
		assertEquals(1, waitForNext(InspectionActivity.class).getIntExtra(InspectionActivity.KEY_JURISDICTION_CODE, 0));
	}
}
