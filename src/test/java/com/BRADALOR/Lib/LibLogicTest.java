/*
 * Checks the Lib helpers through the app classes that call them. The tests cover config and event
 * key parsing, calendar arithmetic and serialization, trip task multi-values, stop radius,
 * authority round trips, the shared AVL store and service, odometer input filtering, and stores
 * that stay dirty when their write fails. Each test builds its own objects, but Config,
 * DriverSessionState and RecStoreUtils are reached through getInstance, and TPMGlobals and
 * AVLDataStorage through static calls. Robolectric supplies the Android context, database and
 * content provider.
 */
package com.BRADALOR.Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.BRADALOR.Common.Authority;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Common.Trips.GeoPoint;
import com.BRADALOR.Common.Trips.LatLon;
import com.BRADALOR.Common.Trips.TripDetail;
import com.BRADALOR.Common.Trips.TripSchedule;
import com.BRADALOR.Common.Trips.TripTask;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLContentProvider;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.Utils.SharedStoreUtils;
import com.BRADALOR.tpMobile.ISharedAVLService;
import com.BRADALOR.tpMobile.SharedAVLService;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Lib helpers (StrUtils, DTComponents, MathX, AVLContentProvider, DecimalDigitsInputFilter)
 * driven through the app classes that use them, and the stores that stay dirty until written.
 */
@RunWith(RobolectricTestRunner.class)
public class LibLogicTest
{
	@Test
	public void configAndEventLinesReadTheirOwnKeys() {
		Config cfg = Config.getInstance();
		// Two module lines are given; no line names RealTime, so it must stay inactive after
		// initialization.
		cfg.initialize(new Vector<String>(Arrays.asList("module=HOS;lgoi=1;rmdr=0;ruid=4;addt=0.5", "module=SMS;hred=12")));
		// written back as 1/0 and read again
		assertTrue(cfg.HOS.toInitString().contains(";rmdr=0;lgoi=1;"));
		// Feeding the written strings back through initialize proves the 1/0 form is read as the
		// same flags and numbers.
		cfg.initialize(cfg.toInitStrings());
		assertTrue(cfg.HOS.isActive());
		assertEquals(4, cfg.HOS.getActiveRuleId());
		assertTrue(cfg.HOS.getAllowNoPostInspLogout());
		assertFalse(cfg.HOS.getAutoDrivingDSRemarks());
		assertEquals(0.5f, cfg.HOS.getAutoDSChangeThresholdDR(), 0);
		assertEquals(12, cfg.SMS.getHoursRead());
		assertFalse(cfg.RealTime.isActive());

		// "ds=" also ends "prevds="
		MEvDutyStatus ds = new MEvDutyStatus(new DTDateTime(2024, 3, 4, 6, 0, 0), "prevds=3;ds=2", (byte)1);
		// Duty status must come from the exact key "ds", even though "prevds=3" comes first and
		// also contains "ds=".
		assertEquals(2, ds.getDutyStatus());
		assertEquals(3, ds.getPrevDutyStatus());
	}

	@Test
	public void dateArithmeticCrossesMonthAndYear() throws Exception {
		DTDateTime d = new DTDateTime(2024, 2, 28, 22, 30, 0);
		// 2024 is a leap year, so one day after Feb 28 is Feb 29, and two days after is Mar 1.
		assertEquals("2024-02-29 22:30:00", d.getNextDay().toString());
		assertEquals("2024-03-01 22:30:00", d.getDateOffsetByDays(2).toString());
		// With a day that starts at hour 18, 10:00 on Feb 29 falls in the day that began at 18:00
		// on Feb 28.
		assertEquals("2024-02-28 18:00:00", new DTDateTime(2024, 2, 29, 10, 0, 0).getDayStart(18).toString());
		// The end of Dec 31 is midnight of the next year's first day, so the year must roll over.
		assertEquals(new DTDateTime(2024, 1, 1, 0, 0, 0).getTime(), new DTDateTime(2023, 12, 31, 9, 0, 0).getDayEnd().getTime());
		assertTrue(new DTDateTime("").isEmpty());

		// A Java serialization round trip must keep the full date and time.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(d);
		DTDateTime back = (DTDateTime)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("2024-02-28 22:30:00", back.toString());
	}

	@Test
	public void tripTaskKeepsEmptyMultiValues() {
		TripTask task = new TripTask();
		// dv=20 holds three '!'-separated values and dv=24 holds "1!!0" with an empty middle
		// value; ast= is also empty.
		assertTrue(task.fromString("cmd=triptask1;id=10001;rid=300;seq=2;pst=2024-03-05 10:00:00;ast=;text=Acme Haul;form=1;"
				+ "dv=20,ML246!AB440!SHP09;dv=24,1!!0;geo=1,43.51594,-79.68708,280.0"));
		assertEquals(300, task.getRouteID());
		assertEquals(3, task.getMultiCount());
		// The three dv=24 values print as "yes,--,no", with "--" standing for the empty middle
		// value.
		assertEquals("yes,--,no", task.getPrintableValue(new TripDetail(24, "C", 5, 1, 0), 24));
		assertTrue(task.toString().endsWith(";dv=24,1!!0;geo=1,43.51594,-79.68708,280.0"));
		// Index 4 lies past the three values, so an empty value is padded in at index 3, giving
		// "...!!NEW".
		task.setMultiValueAt(20, "NEW", 4);
		assertEquals("ML246!AB440!SHP09!!NEW", task.getValue(20));
		// Removing index 1 drops AB440 only; the padded empty value and NEW keep their order.
		task.deleteMultiValueAt(null, 20, 1);
		assertEquals("ML246!SHP09!!NEW", task.getValue(20));
	}

	@Test
	public void tripStopRadiusUsesGroundDistance() {
		GeoPoint stop = new GeoPoint();
		assertTrue(stop.fromString("geo=1,43.51594,-79.68708,280.0"));
		// A point at the stop's own coordinates must count as inside.
		assertTrue(stop.pointInside(new LatLon(43.51594f, -79.68708f)));
		// 0.0018 degrees north is about 200 m, 0.009 about 1 km
		assertTrue(stop.pointInside(new LatLon(43.51774f, -79.68708f)));
		// 43.52494 is 0.009 degrees north of the stop, which the comment above puts at about 1 km,
		// so it is outside; 0.0018 degrees, about 200 m, is inside.
		assertFalse(stop.pointInside(new LatLon(43.52494f, -79.68708f)));
	}

	@Test
	public void authorityOfficialNameSurvivesStorage() {
		// The name holds ';', ',', '/' and '%', which must survive toString and fromString.
		String name = "Ministry; Roads, East/West 100%";
		Authority a = new Authority();
		assertTrue(a.fromString(new Authority(5, "MTO", name, true, "1 Main St", "Toronto", "ON", "M1M 1M1", "CA").toString()));
		assertEquals(name, a.getOfficialName());
		assertTrue(a.isValid());
		assertEquals("CA", a.getCountry());
	}

	@Test
	public void sharedAvlStoreKeepsInsertionOrder() throws Exception {
		// Registers the provider under its own authority so that SharedStoreUtils calls reach it.
		Robolectric.setupContentProvider(AVLContentProvider.class, AVLContentProvider.CONTENT_URI.getAuthority());
		SharedStoreUtils.writeTextStorage(new Vector<String>(Arrays.asList("id=1;spd=5", "id=2;spd=9")));
		assertEquals(Arrays.asList("id=1;spd=5", "id=2;spd=9"), SharedStoreUtils.readTextStorage());
		// A second write replaces the stored text, so only one record is left afterwards.
		SharedStoreUtils.writeTextStorage(new Vector<String>(Arrays.asList("id=3;spd=0")));
		// The service's binder is wrapped through the AIDL stub, as a client would use it, and
		// must report the latest record written.
		ISharedAVLService avl = ISharedAVLService.Stub.asInterface(Robolectric.buildService(SharedAVLService.class).create().get().onBind(null));
		assertEquals("id=3;spd=0", avl.getLastAVL());
		assertEquals(1, SharedStoreUtils.readTextStorage().size());
	}

	@Test
	public void odometerFieldKeepsOneDecimal() {
		ClearTextInputView odometer = new ClearTextInputView(RuntimeEnvironment.getApplication());
		odometer.setDecimalPlaces(1);
		// With one decimal place, text that keeps to that limit is taken as is.
		odometer.setText("1234.5");
		assertEquals("1234.5", odometer.getText());
		// Two decimals, two points, or a trailing point when no decimals are allowed all leave the
		// field empty.
		odometer.setText("1234.56");
		assertEquals("", odometer.getText());
		odometer.setText("1.2.3");
		assertEquals("", odometer.getText());
		odometer.setDecimalPlaces(0);
		odometer.setText("12.");
		assertEquals("", odometer.getText());
	}

	@Test
	public void storesStayDirtyWhenTheirWriteFails() {
		SMSLog sms = new SMSLog();
		DriverSessionState session = DriverSessionState.getInstance();
		TripSchedule trip = new TripSchedule();
		SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
		// Dropping these tables makes every following write fail, so each store should return
		// false or keep its dirty flag.
		db.execSQL("DROP TABLE " + RecStoreUtils.TABLE_RECORD_STORE);
		db.execSQL("DROP TABLE " + RecStoreUtils.TABLE_TRIP_STOPS);
		// The event is added first so that the SMS log has something to store.
		sms.addEvent(new MEvSMS(new DTDateTime(), "D1", 5, MEvSMS.SMT_SRV_QST_YESNO, 0, 2, "Arrive?"), false);
		sms.store();
		assertTrue(sms.isDirty());
		TPMGlobals.setDirty(true);
		assertFalse(TPMGlobals.save());
		assertTrue(TPMGlobals.isDirty());
		session.setDirty(true);
		assertFalse(session.save());
		assertTrue(session.isDirty());
		// A record is added so that save has data to write.
		AVLDataStorage.addAVLRecord(new AVLData(), true);
		AVLDataStorage.save();
		assertTrue(AVLDataStorage.isDirty());
		// Stops are marked dirty by hand; storeStops must leave the flag set when the trip stops
		// table is gone.
		trip.setStopsDirty(true);
		trip.storeStops();
		assertTrue(trip.areStopsDirty());
	}
}
