/*
 * On the shell, with no driver logged in, MobileAPI's viewlog command returns a negative
 * acknowledgement with err=8 and opens no log.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Viewlog without a HOS session. */
@RunWith(RobolectricTestRunner.class)
public class HOSViewLogRefusedTest extends AppTestBase {

	@Test
	public void viewLogRefusedOnTheShell() {
		startApp();
		assertEquals("resp=nack;err=8;text=No HOS session running", MobileAPI.getInstance().executeCommand("cmd=viewlog"));
	}
}
