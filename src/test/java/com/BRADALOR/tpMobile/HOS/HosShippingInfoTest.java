/*
 * Enters manifest M100 from the shipping info menu, then reopens the menu to see the manifest kept
 * in its first row. It searches route numbers with R1 and picks R101 from the server's answers.
 * Two shipping events must reach the server: the manifest first, then the route with its route id.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.HOS.Forms.ShippingInfoActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** A manifest number and a route number found among the server's routes. */
@RunWith(RobolectricTestRunner.class)
public class HosShippingInfoTest extends HosTestBase {

	@Test
	public void manifestAndRouteNumberAreSent() {
		login();
		ShippingInfoActivity info = menu(ShippingInfoActivity.class, R.string.option_enter_shipping_info);
		clickRow(info, info.getString(R.string.shipping_info_option_enter_manifest_no));
		type(info, "M100");

		// A fresh screen is opened for the route, and its first row's data shows the manifest
		// entered before.
		info = menu(ShippingInfoActivity.class, R.string.option_enter_shipping_info);
		assertEquals("M100", ((OptionListItem) ((ListView) info.findViewById(R.id.list)).getItemAtPosition(0)).getData());
		clickRow(info, info.getString(R.string.shipping_info_option_enter_route_number));
		type(info, "R1");
		// The search results come in a list screen that the shipping info screen opened, so the
		// choice is delivered back to that screen.
		pick(info, "R101");
		waitFor(() -> m_server.byEvent(30).size() == 2, "the manifest and the route");
		assertEquals("R1", m_server.byCmd("ROUTENUMS").get(0).get("rnp"));
		FleetMessage route = m_server.byEvent(30).get(1);
		assertEquals("R101", route.get("mno"));
		assertEquals("58", route.get("rid"));
		assertEquals("M100", m_server.byEvent(30).get(0).get("mno"));
	}
}
