/*
 * JUnit base for the truck unit tests. Before each test it prepares the phone's Bluetooth, starts
 * the unit, and then starts the discovery responder. After each test it stops them in reverse
 * order. Its helpers chain from a started shell: lockTruck picks the truck and returns only once
 * waitForPosition sees the unit's position, and advancedOption reaches one entry of the advanced
 * list.
 */
package com.BRADALOR.tpMobile.Truck;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import org.junit.After;
import org.junit.Before;

import stubs.TruckUnit;

/**
 * Base of the truck unit tests: the phone's Bluetooth set up so the app takes its real path, not its
 * emulator mode, and the stand-in unit of Unit 101 (idling for an hour from its start) answering
 * the app and its discoveries.
 */
public abstract class TruckUnitTestBase extends AppTestBase {

	/**
	 * Row text of the unit's truck in the pick and discovery lists. Tests click and match rows by
	 * this exact string.
	 */
	protected static final String UNIT = "Unit 101 (ABC 123)/Company";

	protected TruckUnit m_unit;

	@Before
	public void startUnit() {
		TruckUnit.prepareRealBluetooth(m_app, "00:1A:7D:DA:71:13");
		// The address, serial 4711 and version "2.15" given here are the values the jobs tests
		// expect to see in discovery, RT info and the AVL string.
		m_unit = new TruckUnit("00:A0:96:10:01:01", 4711, "2.15").idle(3600).start();
		TruckUnit.startDiscoveryResponder(m_app, m_unit);
	}

	@After
	public void stopUnit() {
		// The responder is stopped before the unit, the reverse of the order in which startUnit
		// starts them.
		TruckUnit.stopDiscoveryResponder();
		m_unit.stop();
	}

	/** Locks the unit's truck from the shell's truck list; returns once its first position shows. */
	protected ShellActivity lockTruck(ShellActivity shell) {
		Flows.clickOption(shell, R.id.shell_options_list, shell.getString(R.string.option_list_truck));
		ScanPickTractorActivity pick = startNext(ScanPickTractorActivity.class);
		// The row is clicked without waiting for it to appear, unlike the choose-truck path, which
		// waits for the discovered row first.
		clickRow(pick, UNIT);
		deliverResult(shell, pick);
		return waitForPosition(shell);
	}

	/** Waits until the shell shows the unit's (idling) position. */
	protected static ShellActivity waitForPosition(ShellActivity shell) {
		// This is the unit's idle position as the shell prints it with five decimals. The AVL
		// string carries the same point as lat=43.52 and lon=-79.65.
		waitFor(() -> screenText(shell).contains("43.52000, -79.65000"), "the unit's position on the shell");
		return shell;
	}

	/** Opens the shell's advanced options and clicks one. */
	protected AdvancedOptionActivity advancedOption(ShellActivity shell, int option) {
		Flows.clickOption(shell, R.id.shell_options_list, shell.getString(R.string.option_advanced));
		AdvancedOptionActivity adv = startNext(AdvancedOptionActivity.class);
		// option is a string resource id. It is resolved on the advanced screen and matched
		// against the row text, so it must equal a row's label exactly.
		Flows.clickOption(adv, R.id.list, adv.getString(option));
		return adv;
	}
}
