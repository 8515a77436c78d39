/*
 * Checks ping and HOS status answers before and after a login, and that the drive time the API
 * reports equals the time shown on the HOS screen.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.IpcTestBase;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Status queries through the API, before and after a driver logs in. */
@RunWith(RobolectricTestRunner.class)
public class IpcStatusTest extends IpcTestBase {

	@Test
	public void answersStatusQueries() throws Exception {
		startApp();
		assertEquals("resp=ack;text=PONG", send("cmd=ping"));
		assertEquals("resp=nack;err=3;text=No logged in driver", send("cmd=hosstatus"));

		HOSActivity hos = login("9057");
		assertEquals("resp=ack;status=Off", send("cmd=hosstatus"));
		String left = ((TextView) hos.findViewById(R.id.driver_time)).getText().toString();
		// The screen shows hours:minutes, so 11:00 gives 11*60+0 = 660, the violtime the API must
		// report.
		int minutes = Integer.parseInt(left.split(":")[0]) * 60 + Integer.parseInt(left.split(":")[1]);
		assertEquals("resp=ack;violtime=" + minutes + ";break=1;warning=;show=0", send("cmd=drivetimeleft"));
	}
}
