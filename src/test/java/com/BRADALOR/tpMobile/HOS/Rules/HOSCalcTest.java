/*
 * Checks the hours-of-service calculation, the day totals and the day distance against small logs
 * built in memory. The helpers date every duty event on one fixed day, add the events to a fresh
 * EventsLog, and run HOSCalc at a chosen time of that day. The tests compare the results' toString
 * forms, violation lists and violation times with worked values.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.HOS.DaySummary;
import com.BRADALOR.tpMobile.HOS.DayTotals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** US hours-of-service rules, day totals and day distance, computed from duty-status logs of 2024-03-04. */
@RunWith(RobolectricTestRunner.class)
public class HOSCalcTest
{
	/**
	 * Year and month are fixed and seconds are always 0; only day, hour and minute vary.
	 */
	private static DTDateTime at(int day, int h, int m) {
		return new DTDateTime(2024, 3, day, h, m, 0);
	}

	/** Events as {hour, minute, duty status}: 0 off, 1 sleeper, 2 driving, 3 on duty. */
	private static EventsLog log(int[]... events) {
		EventsLog log = new EventsLog();
		for (int[] e : events)
			log.addEvent(new MEvDutyStatus(at(4, e[0], e[1]), "D1", e[2], 0, 1), false, false);
		return log;
	}

	private static HOSRulesResults calc(HOSRule rule, EventsLog log, int h, int m) {
		// A fresh HOSCalc is built on each call, with null as its second argument and 0 as the
		// last argument of calculate.
		return new HOSCalc(rule, null).calculate(log, at(4, h, m), 0);
	}

	private static HOSRule usRule() {
		return new HOSRule(1, "US 8 day", "US 8/70", 0);
	}

	@Test
	public void shiftWithinLimitsLeavesDriveTime() {
		HOSRulesResults r = calc(usRule(), log(new int[] {6, 0, 3}, new int[] {7, 0, 2}, new int[] {12, 0, 3},
				new int[] {12, 30, 2}, new int[] {15, 0, 0}), 16, 0);
		// Driving runs 7:00–12:00 and 12:30–15:00, so tdt is 27000 s (7.5 h) and ttv is 39600 −
		// 27000 = 12600. sod 36000 is 6:00 to 16:00, and cto 3600 matches the hour off since
		// 15:00.
		assertEquals("ttv=12600;odl=14400;cto=3600;tdt=27000;sod=36000;lod=32400;ext=0", r.toString());
		assertFalse(r.isInViolation());
		assertEquals(1, r.getExtendDriveCondition());
		assertEquals("[2024-02-12 00:00:00]", r.getBigResets().toString());
		assertEquals("2024-03-04 06:00:00", r.getLastBigResetTimestamp().toString());
	}

	@Test
	public void twelveHoursDrivingViolatesElevenHourLimit() {
		HOSRulesResults r = calc(usRule(), log(new int[] {6, 0, 2}), 18, 0);
		// Driving from 6:00 to 18:00 gives tdt 43200 s, and ttv goes to 39600 − 43200 = −3600.
		assertEquals("ttv=-3600;odl=7200;cto=0;tdt=43200;sod=43200;lod=43200;ext=0", r.toString());
		assertTrue(r.isInViolation());
		assertEquals(Arrays.asList(HOSViolations.VIOL_DRIVE_TIME_11H), r.getViolations().getViolationTypes());
		// The violation is dated 11 h after the 6:00 start, plus one second.
		assertEquals("2024-03-04 17:00:01", r.getInViolationTime(HOSViolations.VIOL_DRIVE_TIME_11H).toString());
		// v14 holds the epoch time, not a violation time.
		assertTrue(r.getViolations().toString().startsWith("v11=2024-03-04 17:00:01;v14=1970-01-01 00:00:00;"));
	}

	@Test
	public void eightHoursWithoutBreakViolatesRestBreak() {
		HOSRule rule = usRule();
		// The long parameter list is passed as it is. With it, driving since 6:00 passes 8 hours
		// at 14:00, and the violation is dated one second later.
		rule.setParameters(8, 70, 11, 14, 10, 34, true, false, 2, 0, 1, 5, 0, 0.5f, 8, 0, 2, 2, 6, true, 2, 8, 0,
				10, 8, true, 8, 4, 8, 4, 13, 14, 14, 10, 8, 0.5f, 24, 14, 1, 0, 0, false, 8, 24);
		HOSRulesResults r = calc(rule, log(new int[] {6, 0, 2}), 14, 30);
		assertTrue(r.toString().startsWith("ttv=-1800;odl=-1800;"));
		assertEquals(Arrays.asList(HOSViolations.VIOL_NO_REST_BREAKS), r.getViolations().getViolationTypes());
		assertEquals("2024-03-04 14:00:01", r.getInViolationTime(HOSViolations.VIOL_NO_REST_BREAKS).toString());
		assertEquals(0, r.getExtendDriveCondition());
	}

	@Test
	public void splitSleeperRestartsCountAfterPairedBreak() {
		HOSRulesResults r = calc(usRule(), log(new int[] {4, 0, 2}, new int[] {9, 0, 1}, new int[] {17, 0, 2},
				new int[] {20, 0, 0}, new int[] {22, 0, 2}), 23, 0);
		// Counting restarts at 17:00, after the 9:00–17:00 sleeper and the 20:00–22:00 off period.
		// tdt is therefore 3 h + 1 h = 14400 s, ttv is 39600 − 14400 = 25200, and sod is 17:00 to
		// 23:00 = 21600.
		assertEquals("ttv=25200;odl=28800;cto=0;tdt=14400;sod=21600;lod=32400;ext=0", r.toString());
	}

	@Test
	public void pastDayTotalsEndAtLastSecond() {
		DayTotals t = new DayTotals();
		t.calculate(log(new int[] {6, 0, 3}, new int[] {7, 0, 2}, new int[] {12, 0, 3},
				new int[] {12, 30, 2}, new int[] {15, 0, 0}), at(4, 0, 0));
		assertEquals(0, t.getInitialDutyStatus());
		// Off-duty time is 0:00–6:00 (21600 s) plus 15:00 to 23:59:59 (32399 s), giving 53999 s.
		// The day ends at its last second.
		assertEquals(53999, t.getTotalSeconds(0));
		assertEquals(27000, t.getTotalSeconds(2));
		// On duty runs 6:00–7:00 and 12:00–12:30, giving 5400 s.
		assertEquals(5400, t.getTotalSeconds(3));
		// The result is 900 minutes, where truncating 53999 / 60 would give 899.
		assertEquals(900, t.getDutyMinutes(0));
		assertEquals(5, t.getDailyEvents().size());
	}

	@Test
	public void tripOverMidnightCountsOnlyTheDaysShare() {
		EventsLog log = new EventsLog();
		log.addEvent(inspection(at(3, 22, 0), 1, 1000), false, false);
		log.addEvent(inspection(at(4, 8, 0), 2, 1100), false, false);
		DaySummary s = new DaySummary();
		s.calculate(log, at(4, 0, 0), 0, "");
		// The trip covers 100 over 10 h, from 22:00 to 8:00. The day's share is the 8 h after
		// midnight, giving 80.
		assertEquals(80, s.getDistance(), 0.01);
		// The start odometer is taken at midnight: 1000 plus the first 2 h of the trip, 20, giving
		// 1020.
		assertEquals(1020, s.getTripDetails().get(0).getStartOdometer(), 0.01);
	}

	private static MEvRemark inspection(DTDateTime dt, int type, float odometer) {
		// type sets which inspection this is; the pre-trip test passes 1 and the post-trip 2. The
		// odometer passes through to the event.
		return new MEvRemark(dt, "D1", type, 0, 0, 0, 0, "00:A0:96:24:00:01", false, null, false, new Defects(), -1,
				false, "", 0, false, odometer, 2);
	}
}
