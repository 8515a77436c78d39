/*
 * Drives each shell option from the screen the start opens. The options covered are exit with a
 * wrong and a right code, a switch to French and back, and the advanced ping and fleet refresh.
 * They also include picking a truck from the list and releasing it. Screens opened by a click are
 * started by hand, and where the shell acts on their outcome, their result is delivered back to
 * it.
 */
package com.BRADALOR.tpMobile.Shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ExitActivity;
import com.BRADALOR.tpMobile.Shell.Forms.LocaleActivity;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetServer;

/** The shell's options, each from the shell screen as the start opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShellOptionsTest extends AppTestBase {

	/**
	 * Opens exit from the shell, types the code and accepts, and leaves it to the caller to hand
	 * the result back to the shell.
	 */
	private ExitActivity typeExitCode(ShellActivity shell, String code) {
		clickRow(shell, shell.getString(R.string.option_exit));
		ExitActivity exit = startNext(ExitActivity.class);
		((EditText) exit.findViewById(R.id.text_edit)).setText(code);
		exit.findViewById(R.id.btn_accept).performClick();
		idle();
		return exit;
	}

	@Test
	public void exitsWithTheRightCodeOnly() {
		ShellActivity shell = startApp();
		ExitActivity exit = typeExitCode(shell, "9999");
		MessageActivity msg = startNext(MessageActivity.class);
		// A wrong code shows the exit error message, and the shell stays open after the result.
		assertTrue(screenText(msg).contains(msg.getString(R.string.exit_app_error_msg)));
		deliverResult(shell, exit);
		assertFalse(shell.isFinishing());

		exit = typeExitCode(shell, "1414");
		deliverResult(shell, exit);
		assertTrue(shell.isFinishing());
		// The right code finishes the shell and leaves the globals uninitialized.
		assertFalse(TPMGlobals.isInitialized());
	}

	@Test
	public void switchesToFrenchAndBack() {
		ShellActivity shell = startApp();
		// Rows are matched by their shown text, so after the switch the same option is found under
		// its French name.
		clickRow(shell, "Language");
		clickRow(startNext(LocaleActivity.class), "Français");
		// resume redraws the shell in the new language, where the exit row reads "> Quitter" in
		// French and "> Exit" in English.
		resume(shell);
		assertTrue(screenText(shell), screenText(shell).contains("> Quitter"));

		clickRow(shell, "Langue");
		clickRow(startNext(LocaleActivity.class), "English");
		resume(shell);
		assertTrue(screenText(shell), screenText(shell).contains("> Exit"));
	}

	/** Runs an advanced option from the shell; its wait screen shows until the answer comes. */
	private void advanced(ShellActivity shell, int row) {
		clickRow(shell, shell.getString(R.string.option_advanced));
		clickRow(startNext(AdvancedOptionActivity.class), shell.getString(row));
	}

	@Test
	public void sendsATestPing() {
		advanced(startApp(), R.string.advanced_option_send_ping);
		waitForNext(MessageActivity.class);
		MessageActivity msg = startNext(MessageActivity.class);
		assertTrue(screenText(msg).contains(msg.getString(R.string.advanced_option_success)));
		assertEquals(1, m_server.byMode("TEST").size());
	}

	@Test
	public void refreshesTheFleet() throws Exception {
		// The data file is read so that one truck can be added to the usual data instead of
		// replacing it.
		String data = new String(Files.readAllBytes(Paths.get(FleetServer.DATA_FILE)), "UTF-8");
		ShellActivity shell = startApp();
		m_server.loadDataString(data + "\ntruck=00.A0.96.20.02.02;group=Flyers;name=Unit 202;plate=XYZ 988\n");
		advanced(shell, R.string.advanced_option_refresh_fleet);
		waitForNext(ListInfoActivity.class);
		String text = screenText(startNext(ListInfoActivity.class));
		// The refresh must report four vehicles read, the added truck among them, using the plural
		// string's wording for 4.
		assertTrue(text, text.contains(shell.getResources().getQuantityString(R.plurals.fleet_refresh_vehicles_read, 4, 4)));
		// Two FLEET requests are expected: one from the start and one from the refresh.
		assertEquals(2, m_server.byCmd("FLEET").size());
	}

	@Test
	public void picksATruckFromTheListAndReleasesIt() {
		ShellActivity shell = startApp();
		clickRow(shell, shell.getString(R.string.option_list_truck));
		ScanPickTractorActivity pick = startNext(ScanPickTractorActivity.class);
		clickRow(pick, "Unit 102");
		deliverResult(shell, pick);
		// The chosen truck shows on the shell between asterisks.
		assertTrue(screenText(shell), screenText(shell).contains("*Unit 102*"));

		clickRow(shell, shell.getString(R.string.option_release_truck));
		String text = screenText(shell);
		assertFalse(text, text.contains("*Unit 102*"));
		// After release, the release option itself is gone from the list.
		assertFalse(text, text.contains("> " + shell.getString(R.string.option_release_truck)));
	}
}
