/*
 * Host of README's start command (mvn -B test -Dtest=AppHost); not part of the app and not a test
 * (its name keeps it out of the normal suite). Under Robolectric it starts the fleet server
 * stand-in on a free port and the truck unit stand-in of Unit 101 (idling, then driving east,
 * then idling), with the phone's Bluetooth set up so the app takes its real Bluetooth path; it seeds the app's start-up record with its address, launches MainActivity
 * as the launcher does, runs the main looper and prints each screen as it comes up (its class,
 * title, visible texts and "> " option rows; later changes to a screen, other than in digits only
 * such as the clock, as "  | " lines). It runs until killed, or for -Dhost.seconds=N seconds.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.BRADALOR.tpMobile.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void host() throws Exception {
		long seconds = Long.getLong("host.seconds", 0);
		long end = (seconds > 0) ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
		System.out.println("AppHost: fleet server stand-in at " + m_server.getBaseUrl());
		TruckUnit.prepareRealBluetooth(m_app, "00:1A:7D:DA:71:13");
		TruckUnit unit = new TruckUnit("00:A0:96:10:01:01", 4711, "2.15").idle(600).drive(60, 90, 1800).idle(3600).start();
		TruckUnit.startDiscoveryResponder(m_app, unit);
		System.out.println("AppHost: truck unit stand-in " + unit.getName() + " at " + unit.getAddress());
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(launch());
		Activity shown = null;
		String text = "";
		while (System.currentTimeMillis() < end) {
			idle();
			Intent next = shadowOf(m_app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screens.add(Robolectric.buildActivity(cls, next).setup().get());
			}
			screens.removeIf(a -> a.isFinishing() || a.isDestroyed());
			if (screens.isEmpty()) {
				if (shown != null)
					System.out.println("== no screen left ==");
				shown = null;
				continue;
			}
			Activity top = screens.get(screens.size() - 1);
			String now = screenText(top);
			if (top != shown) {
				System.out.println("== " + top.getClass().getName() + " \"" + top.getTitle() + "\" ==");
				System.out.print(now);
			} else if (!now.replaceAll("[0-9]", "").equals(text.replaceAll("[0-9]", ""))) {
				List<String> before = Arrays.asList(text.split("\n"));
				for (String line : now.split("\n"))
					if (!before.contains(line))
						System.out.println("  | " + line);
			}
			shown = top;
			text = now;
		}
	}
}
