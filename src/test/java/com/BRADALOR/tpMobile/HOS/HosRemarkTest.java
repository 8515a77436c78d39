/*
 * In a linked truck, creates a Fuel remark from the HOS menu and confirms it. It then checks the
 * geotag request's latitude and that the remark went out with its type, its detail and the
 * location text.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.BRADALOR.tpMobile.HOS.Forms.HOSRemarkActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** A remark from the HOS menu, tagged with the place of the truck's position. */
@RunWith(RobolectricTestRunner.class)
public class HosRemarkTest extends HosTestBase {

	@Test
	public void remarkIsGeotaggedAndSent() {
		// loginInTruck is needed because the geotag request needs the truck's position.
		loginInTruck();
		HOSRemarkActivity remark = menu(HOSRemarkActivity.class, R.string.option_create_remark);
		clickRow(remark, "Fuel");
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !m_server.byEvent(27).isEmpty(), "the remark");
		FleetMessage geotag = m_server.byCmd("GEOTAG").get(0);
		assertEquals("43.51594", geotag.get("lat"));
		FleetMessage sent = m_server.byEvent(27).get(0);
		assertEquals("3", sent.get("type"));
		assertEquals("2", sent.get("detail"));
		assertEquals("Acme Yard, Sampletown ON", sent.get("location"));
	}
}
