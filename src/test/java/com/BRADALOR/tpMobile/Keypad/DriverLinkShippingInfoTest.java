/*
 * Enters a route number through the driver link's shipping info option and checks the event-30
 * message it produces.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.HOS.Forms.ShippingInfoActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverLinkShippingInfoTest extends DriverLinkTestBase {

	@Test
	public void routeNumberReachesServer() {
		login();
		ShippingInfoActivity shipping = open(R.string.option_enter_shipping_info, ShippingInfoActivity.class);
		clickRow(shipping, shipping.getString(R.string.shipping_info_option_enter_route_number));
		enterText(shipping, "R-55");
		// The manifest entered at login produces the first event-30 message, so the route number's
		// message is at index 1.
		waitFor(() -> m_server.byEvent(30).size() == 2, "route number event");
		assertEquals("R-55", m_server.byEvent(30).get(1).get("mno"));
	}
}
