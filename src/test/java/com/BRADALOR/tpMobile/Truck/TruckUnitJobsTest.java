/*
 * Robolectric tests that run the app through its shell screens against the truck unit the base
 * class starts before each test. Each test starts the app, usually locks the truck, then either
 * clicks an advanced option or binds the AVL service, and asserts on substrings of the rendered
 * screen text or of what the server received. Option rows in that text begin with "> ", so the
 * assertions match them with that prefix.
 */
package com.BRADALOR.tpMobile.Truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.Forms.WaitScreenActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.ISharedAVLService;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.SharedAVLService;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The truck unit's jobs with no driver logged in. */
@RunWith(RobolectricTestRunner.class)
public class TruckUnitJobsTest extends TruckUnitTestBase {

	@Test
	public void discoveryFindsTheUnitAndChooseTruckLocksIt() {
		ShellActivity shell = startApp();
		advancedOption(shell, R.string.advanced_option_discover_trucks);
		String text = screenText(resultList());
		// The discovery row holds the unit's label, then an indented second row with the same
		// Bluetooth address the base class gives the unit.
		assertTrue(text, text.contains("> 1) " + UNIT + "\n>     00:A0:96:10:01:01\n"));

		// Choose-truck path, as opposed to lockTruck's list-truck option. The pick list fills only
		// as the unit is found, so the test waits for its row before clicking.
		Flows.clickOption(shell, R.id.shell_options_list, shell.getString(R.string.option_choose_truck));
		ScanPickTractorActivity pick = startNext(ScanPickTractorActivity.class);
		waitFor(() -> screenText(pick).contains("> " + UNIT), "the unit in the list");
		clickRow(pick, UNIT);
		deliverResult(shell, pick);
		text = screenText(waitForPosition(shell));
		// The shell shows the short truck name, which is also part of UNIT. Once a truck is
		// locked, the release option is listed.
		assertTrue(text, text.contains("*Unit 101*") && text.contains("> " + shell.getString(R.string.option_release_truck)));
	}

	@Test
	public void rtInfoShowsTheUnitsSerialAndVersion() {
		advancedOption(lockTruck(startApp()), R.string.advanced_option_rt_info);
		String text = screenText(resultList());
		// 4711 and "2.15" are the serial and version the base class passes to the unit's
		// constructor.
		assertTrue(text, text.contains("Serial No: 4711\n") && text.contains("Version: 2.15\n"));
	}

	@Test
	public void downloadNowUploadsTheUnitsFiles() {
		// Idling since 5.5 min: FM has a record a minute, ENG and EV one record each.
		m_unit.startingAt(System.currentTimeMillis() - 330000);
		advancedOption(lockTruck(startApp()), R.string.advanced_option_download_now);
		String text = screenText(startNext(MessageActivity.class));
		assertTrue(text, text.contains("The truck data download has started."));
		waitFor(() -> m_server.uploads().size() == 3, "three uploaded files", 60000);
		List<String> files = new ArrayList<String>();
		// Each name loses its trailing digits and ".ftp", which become a space, and then gets its
		// byte count. For example, "FMData123.ftp" with 155 bytes becomes "FMData 155". The
		// expected string follows the map's iteration order.
		for (Map.Entry<String, byte[]> e : m_server.uploads().entrySet())
			files.add(e.getKey().replaceAll("\\d+\\.ftp$", " ") + e.getValue().length);
		// a 15-byte header, then 5 x 28, 1 x 56, 1 x 20 bytes
		assertEquals("[FMData 155, ENGData 71, EVData 35]", files.toString());
	}

	@Test
	public void sharedAvlServiceGivesAnotherAppTheLastPosition() throws Exception {
		lockTruck(startApp());
		// Builds and creates the service under Robolectric, binds it with an intent, and wraps the
		// returned binder through the AIDL Stub, the way a client in another process would reach
		// it.
		ISharedAVLService avl = ISharedAVLService.Stub.asInterface(Robolectric.buildService(SharedAVLService.class)
				.create().get().onBind(new Intent(m_app, SharedAVLService.class)));
		String last = avl.getLastAVL();
		// The position matches the one waitForPosition looks for, and the serial is the unit's
		// 4711. The string ends with the truck name and N/A, since these tests log no driver in.
		assertTrue(last, last.contains(";lon=-79.65;lat=43.52;stt=1;sn=4711;") && last.endsWith(";trn=Unit 101;drn=N/A"));
	}

	/**
	 * The result list an advanced option shows after its wait screen: once the worker has opened
	 * it (it may already have, during the click), the list is shown, and the screen started just
	 * before it must be the wait screen.
	 */
	private ListInfoActivity resultList() {
		// Waiting first lets the list be opened either during the click or later by the worker
		// before startNext takes it.
		waitForNext(ListInfoActivity.class);
		ListInfoActivity list = startNext(ListInfoActivity.class);
		skipNext(WaitScreenActivity.class);
		return list;
	}
}
