/*
 * Base for HOS tests. The login variants put driver 9057 on the HOS screen and keep it in m_hos,
 * and menu walks the HOS menu's list screens by label, returning each choice to the HOS screen
 * before the target screen starts. pick and type each take the next list or text screen, act on it
 * and return its result to the screen that opened it. Every step must therefore match the screen
 * the app actually opens next. The inspection helpers build on menu.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.Activity;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

/**
 * Driver 9057 on the HOS screen, and the HOS menu. In a truck, the phone leaves emulator mode and
 * Unit 101's truck unit stand-in, idling at Acme Yard, gives the positions.
 */
public abstract class HosTestBase extends AppTestBase {

	/**
	 * Unit 101's identifier, which the server's vehicle request carries as bdaddr.
	 */
	protected static final String UNIT_101 = "00.A0.96.10.01.01";

	/**
	 * Null until a login helper runs; menu needs it to be set.
	 */
	protected HOSActivity m_hos;

	/** Logs 9057 in, the phone in its emulator mode and no truck linked. */
	protected HOSActivity login() {
		m_hos = Flows.loginHos(this, "9057");
		return m_hos;
	}

	/** Logs 9057 in with the app's clock at that hour of today (UTC, the company's time). */
	protected HOSActivity loginAt(int hour) {
		ShellActivity shell = startApp();
		// The clock is moved after the app starts and before login, so the session begins at that
		// hour.
		Flows.setAppClock(DTDateTime.now().getDayStart().getDateOffsetByHours(hour));
		m_hos = Flows.loginHos(this, shell, "9057");
		return m_hos;
	}

	/** Picks Unit 101 from the shell's truck list, waits for its position and logs 9057 in. */
	protected HOSActivity loginInTruck() {
		m_hos = Flows.loginHos(this, startInTruck(UNIT_101, 101, "Unit 101 (ABC 123)/Company"), "9057");
		return m_hos;
	}

	/** Opens the HOS menu, picks the rows with these labels (menu, then submenus) and shows what the last one opens. */
	protected <T extends Activity> T menu(Class<T> cls, int... labels) {
		m_hos.findViewById(R.id.hos_title_bar).performClick();
		// Labels are picked in order, and each list's result goes back to the HOS screen before
		// the next list is taken.
		for (int label : labels)
			pick(m_hos, m_hos.getString(label));
		return next(cls);
	}

	/** Picks a row of the list screen the parent opened and hands the choice back. */
	protected void pick(Activity parent, String label) {
		ListInfoActivity list = next(ListInfoActivity.class);
		clickRow(list, label);
		deliverResult(parent, list);
	}

	/** Types into the text screen the parent opened and confirms it. */
	protected void type(Activity parent, String text) {
		TextInputActivity input = next(TextInputActivity.class);
		((ClearTextInputView) input.findViewById(R.id.input_layout)).setText(text);
		input.findViewById(R.id.btn_ok).performClick();
		deliverResult(parent, input);
	}

	/** Opens the inspection menu from the HOS menu and picks that inspection. */
	protected InspectionActivity inspect(String row) {
		InspectionActivity inspection = menu(InspectionActivity.class, R.string.option_inspect_tractor_trailer);
		clickRow(inspection, row);
		return inspection;
	}

	/** Confirms the vehicle's previous report (from the server's LASTINSP) and returns what it showed. */
	protected String confirmPrevious(InspectionActivity inspection) {
		return closeWith(inspection, ListInfoActivity.class, R.id.msg_btn);
	}
}
