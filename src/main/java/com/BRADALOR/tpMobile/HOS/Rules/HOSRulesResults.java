/*
 * Accumulates hours-of-service totals over a series of duty-status segments and turns them into
 * remaining drive and on-duty time and violation timestamps. It follows a US branch when the
 * rule's calc id is 0 and a Canadian branch otherwise. Callers construct it, set any remark,
 * passenger-seat and spare-time inputs, feed segments in time order through addTime, then call
 * finish with the end time before reading results. addTime routes calculation statuses 0 to 3 to
 * the off-duty, sleeper, drive and on-duty handlers: off segments grow consecutive-off counters
 * and sleeper break periods and test for resets that clear accumulated state, while work segments
 * end the off streak and add to shift, long on-duty and Canadian daily totals. finish computes the
 * short on-duty span, Canadian daily deadlines and oilfield wait, then calculateDriveTimeLeft
 * takes the minimum over all limits and records a violation time for each limit already exceeded.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.VectorUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class HOSRulesResults {
	/**
	 * Per-shift totals. Two instances exist so that a Canadian split-sleeper reset can restart one
	 * shift while the other keeps counting; getters read the larger value, or the one whose start
	 * is earlier.
	 */
	private class ShiftInfo {
		public int m_totalDriveSeconds;
		/**
		 * Shift start used by finish to measure the short on-duty span; setLastShortOnDuty decides
		 * when it is written.
		 */
		public DTDateTime m_lastShortOnDuty;
		/**
		 * Sleeper seconds subtracted from the short on-duty span when the rule is not cumulative;
		 * filled by checkAndExcludeHoursForCurrentBreakPeriod.
		 */
		public int m_excludedShortOnDutySeconds;
		public int m_CAN_accumWorkSeconds;
		public int m_cumulativeShortOnDutySeconds;
		
		public void clear() {
			m_totalDriveSeconds = 0;
			m_lastShortOnDuty = null;
			m_excludedShortOnDutySeconds = 0;
			m_CAN_accumWorkSeconds = 0;
			m_cumulativeShortOnDutySeconds = 0;
		}		
	}
	
	/**
	 * Replaced with fresh records by clear(); full resets zero both through clearAllShiftInfo.
	 */
	private ShiftInfo m_mainShiftInfo;
	private ShiftInfo m_alternateShiftInfo;
	/**
	 * Selects the record that receives a shift start: true means the main record, false the
	 * alternate one. It starts true, full resets set it back to true, and updateSplitBerthReset
	 * flips it after a Canadian split-sleeper reset.
	 */
	private boolean m_resetAlternateShiftInfo;
	/**
	 * Set by checkBerthResets for a qualifying Canadian sleeper break; at the next off-duty, drive
	 * or on-duty segment updateSplitBerthReset calls clearPreviousShiftInfo unless a shift switch
	 * is pending.
	 */
	private boolean m_movePreviousShiftInfo;
	/**
	 * Set by clearCurrentShiftInfo and consumed by updateSplitBerthReset, which then flips
	 * m_resetAlternateShiftInfo and seeds the new shift's start.
	 */
	private boolean m_resetShiftInfoOccurred;
	/**
	 * True after a full reset until the next partial shift change; it lets a single qualifying
	 * Canadian sleeper break clear a shift without a paired earlier break.
	 */
	private boolean m_resetAllShiftInfoOccurred;	
	/**
	 * Start of the off stretch whose reset was found on a segment ending exactly at the
	 * calculation end time; null otherwise.
	 */
	private DTDateTime m_finalSegmentShiftResetStartTime;

	private DTDateTime m_segmentStartTime;
	private DTDateTime m_segmentEndTime;
	
	/**
	 * Set only by finish, as the span from the earliest shift start to the end time, so off time
	 * inside that span is counted unless excluded.
	 */
	private int m_totalShortOnDutySeconds;
	/**
	 * Drive and on-duty seconds inside the long on-duty window computed by updateOnDuty; zeroed by
	 * a big reset and set back to a break's stored value by a sleeper-berth jump-back.
	 */
	private int m_totalLongOnDutySeconds;
	private int m_consecSecondsOff;
	/**
	 * Consecutive off seconds after the last passenger-seat segment of the streak; a
	 * passenger-seat segment sets it to zero.
	 */
	private int m_consecSecondsOffExcludingInPassengerSeat;
	/**
	 * Largest value the counter above reached in the current streak; checkResets uses it as the
	 * alternative small-reset test when the streak includes passenger-seat time.
	 */
	private int m_maxConsecSecondsOffExcludingInPassengerSeat;
	private int m_offDutyInPassengerSeatSeconds;
	/**
	 * Work seconds plus short off seconds since the last off stretch that reached the rule's
	 * minimum break; subtracted from the maximum time before a break is required.
	 */
	private int m_consecSecondsSinceLastBreak;
	/**
	 * Starts at Integer.MAX_VALUE and is set by calculateDriveTimeLeft to the smallest remaining
	 * time over all limits; negative once a limit has been passed.
	 */
	private int m_driveSecondsLeftToViolation;
	/**
	 * Same idea, but leaves out the limits on drive time alone (total drive and Canadian daily
	 * drive).
	 */
	private int m_onDutySecondsLeft;
	private DTDateTime m_lastBigReset;
	/**
	 * Kept in ascending order: checkResets walks it from the end to find the latest remark before
	 * an off stretch and adds entries with VectorUtils.insertSorted. A vector given to
	 * setBigResetRemarks needs that order for the search to find the latest remark.
	 */
	private Vector<DTDateTime> m_bigResetRemarks;
	/**
	 * Any entry falling inside an off stretch blocks a big reset there when the rule has a minimum
	 * period between big resets.
	 */
	private Vector<DTDateTime> m_declinedBigResetRemarks;
	private Vector<DTDateTime> m_bigResets;
	/**
	 * Off-duty start timestamps matched by exact equality with a segment start; entries in the
	 * invalid list make getCalculationDutyStatus report that off-duty as status 3.
	 */
	private Vector<DTDateTime> m_offDutiesInPassengerSeat;
	private Vector<DTDateTime> m_invalidOffDutiesInPassengerSeat;
	/**
	 * Passenger-seat segments in the current off streak; when non-zero, checkBerthResets does
	 * nothing and checkResets uses the passenger-seat small-reset tests.
	 */
	private int m_countOffDutyInPassengerSeat;
	private boolean m_inViolation;
	
	private EventDutyStatus m_segmentDutyStatus;
	
	/**
	 * Set for real in the constructor from the rule's calc id; the two flags are always opposite.
	 */
	private boolean m_rulesUS;	
	private boolean m_rulesCAN;
	
	private HOSViolations m_violations;
	
	private boolean m_adverseConditionsOn;
	private DTDateTime m_adverseConditionsLocalTimestamp;
	private boolean m_bigDayOn;
	private DTDateTime m_bigDayLocalTimestamp;
	
	/**
	 * Bit flags combined with | and tested with &: the day after a second deferral day carries
	 * CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2 together with CAN_NO_DEFERRAL or CAN_DEFERRAL_DAY_1.
	 */
	public static final int CAN_NO_DEFERRAL = 1;
	public static final int CAN_DEFERRAL_DAY_1 = 2;
	public static final int CAN_DEFERRAL_DAY_2 = 4;
	public static final int CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2 = 8;
	
	/**
	 * Deferral status of the Canadian day being processed; onEndOfDay recomputes it for the next
	 * day and setCanadianOffDutyDeferralDay1 marks a day 1.
	 */
	private int m_CAN_deferralDay;
	
	/**
	 * Day starts of the previous and current deferral day 1, from which getCanadianDeferralDay
	 * counts days.
	 */
	private DTDateTime m_CAN_previousDeferralDay1;
	private DTDateTime m_CAN_currentDeferralDay1;
	
	/**
	 * When set, Canadian sleeper checks use the co-driver variants of the minimum break length and
	 * total sleeper requirement.
	 */
	private boolean m_coDriverPresent;
	
	/**
	 * Kept only while split sleeper is active. startBreakPeriod moves the current period into the
	 * previous slot; terminateBreakPeriod drops a current period that is too short without
	 * touching the previous one.
	 */
	private BreakPeriod m_prvBreakPeriod;
	private BreakPeriod m_crrBreakPeriod;
	/**
	 * The break already used by checkAndExcludeHoursForCurrentBreakPeriod, so its sleeper time is
	 * excluded once although that method runs after every sleeper segment.
	 */
	private BreakPeriod m_breakPeriodProcessedForExclude;
	
	private ExtendDriveCondition m_extendDriveCondition;	
	
	/**
	 * While a wait is on, m_lastOilfieldWaitStart marks its start; closing it adds the elapsed
	 * seconds to the cumulative total, which getEffectiveShortOnDutySeconds subtracts unless a big
	 * day is on.
	 */
	private boolean m_oilfieldWaitOn;
	private int m_oilfieldCumulativeWaitSeconds;
	private DTDateTime m_lastOilfieldWaitStart;
	private boolean m_oilfieldEligibleForShorterReset;
	
	/**
	 * Start of the Canadian day containing the calculation end (the final day) and of the day
	 * before, set only under Canadian rules. Daily drive, work and off counters split segments
	 * between these two days and ignore segments ending before the previous day starts.
	 */
	private DTDateTime m_CAN_finalDayStart;
	private DTDateTime m_CAN_prevDayStart;
	private int m_CAN_finalDayDriveSeconds;
	private int m_CAN_finalDayWorkSeconds;
	private int m_CAN_prevDayDriveSeconds;
	private int m_CAN_finalDayTotalSecondsOff;
	private int m_CAN_prevDayTotalSecondsOff;
	/**
	 * Length of the off block in progress on each day, zeroed when a break ends; seconds count
	 * toward a day's total only once the block has reached the minimum block size.
	 */
	private int m_CAN_finalDayCurrentSecondsOff;
	private int m_CAN_prevDayCurrentSecondsOff;
	private boolean m_CAN_firstEvent;
	/**
	 * End of the last segment at which the consecutive off streak reached the Canadian minimum
	 * required break; finish sets it to the end time if it is still null.
	 */
	private DTDateTime m_CAN_longBreakEnd;
	/**
	 * Work seconds since the last off stretch reaching the Canadian minimum extra cumulative off
	 * time, and the off seconds of the stretch in progress.
	 */
	private int m_CAN_extraRestrictionOnDutySeconds;
	private int m_CAN_extraRestrictionOffDutySeconds;
	private int m_CAN_deferralDay2MandatoryOffDuty;
	/**
	 * Integer.MAX_VALUE means no deadline, which leaves the minimums in calculateDriveTimeLeft
	 * unchanged.
	 */
	private int m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty;
	private int m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty;
	private int m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty;
	/**
	 * clear() sets this back to null, so the spare time object must be registered after
	 * construction and again after any later clear.
	 */
	private CANSpareTimeOff m_CAN_spareTimeOff;
	
	private HOSRule m_hosRules;
	
	private DTDateTime m_endDateTime;
	
	private iFeedbackSink m_feedbackSink;
	
	
	/**
	 * hosRules and extendDriveCondition must be non-null: clear() calls into the latter and the
	 * rule type is read from the former. The flags hold US defaults until clear() has run, then
	 * come from the calc id; under Canadian rules the final and previous day starts are derived
	 * from endDateTime.
	 */
	public HOSRulesResults(	HOSRule hosRules,
                            ExtendDriveCondition extendDriveCondition,
                            DTDateTime endDateTime,
                            iFeedbackSink feedbackSink) {
		m_violations = null;
		m_extendDriveCondition = null;
		m_endDateTime = null;
		m_CAN_finalDayStart = null;
		m_CAN_prevDayStart = null;
		m_feedbackSink = null;
		m_resetAlternateShiftInfo = true;
		m_movePreviousShiftInfo = false;
		m_resetShiftInfoOccurred = false;
		m_resetAllShiftInfoOccurred = false;
		m_segmentStartTime = null;
		m_segmentEndTime = null;
		m_segmentDutyStatus = new EventDutyStatus(0);
		m_rulesUS = true;
		m_rulesCAN = !m_rulesUS;
		m_offDutiesInPassengerSeat = null;
		m_invalidOffDutiesInPassengerSeat = null;
		m_adverseConditionsOn = false;
		m_adverseConditionsLocalTimestamp =null;
		m_bigDayOn = false;
		m_bigDayLocalTimestamp = null;
	
		m_CAN_deferralDay = CAN_NO_DEFERRAL;
		m_CAN_previousDeferralDay1 = null;
		m_CAN_currentDeferralDay1 = null;
		
		m_coDriverPresent = false;
		
		m_prvBreakPeriod = null;
		m_crrBreakPeriod = null;
		m_breakPeriodProcessedForExclude = null;
		
		m_oilfieldWaitOn = false;
		m_oilfieldCumulativeWaitSeconds = 0;
		m_lastOilfieldWaitStart = null;
		m_oilfieldEligibleForShorterReset = false;
		
		m_hosRules = hosRules;
		m_extendDriveCondition = extendDriveCondition;
		m_endDateTime = endDateTime;
		m_feedbackSink = feedbackSink;
		
		// Runs while m_rulesCAN still holds its default; nothing in clear() reads the rule type.
		clear();

		m_rulesUS = m_hosRules.getCalcId() == 0;
		m_rulesCAN = !m_rulesUS;
		
		if (m_rulesCAN) {
			m_CAN_finalDayStart = getCanadianDayStart(endDateTime);
			m_CAN_prevDayStart = m_CAN_finalDayStart.getPreviousDay();
		}
	}
	
	public void registerSpareTimeOff(CANSpareTimeOff spareTimeOff) {
		m_CAN_spareTimeOff = spareTimeOff;
	}
	
	/**
	 * Resets every accumulated value to the state before the first segment, including fresh empty
	 * remark and passenger-seat vectors, so vectors given through the setters and the spare time
	 * object are dropped and must be set again. Remaining-time fields restart at
	 * Integer.MAX_VALUE; the rule type and Canadian day starts are kept.
	 */
	public void clear() {
		m_violations = new HOSViolations();
		m_violations.clear();
		
		m_extendDriveCondition.clearDriveTimeLeftForExtendDriveCondition();

		m_mainShiftInfo = new ShiftInfo();
		m_mainShiftInfo.clear();
		
		m_alternateShiftInfo = new ShiftInfo();
		m_alternateShiftInfo.clear();
		
		m_resetAlternateShiftInfo = true;
		m_resetShiftInfoOccurred = false;
		m_finalSegmentShiftResetStartTime = null;
		
		m_totalShortOnDutySeconds = 0;
		m_totalLongOnDutySeconds = 0;		
		m_consecSecondsOff = 0;
		m_consecSecondsOffExcludingInPassengerSeat = 0;
		m_maxConsecSecondsOffExcludingInPassengerSeat = 0;
		m_offDutyInPassengerSeatSeconds = 0;
		m_consecSecondsSinceLastBreak = 0;
		m_driveSecondsLeftToViolation = Integer.MAX_VALUE;
		m_onDutySecondsLeft = Integer.MAX_VALUE;
		
		m_lastBigReset = null;
		m_bigResetRemarks = new Vector<DTDateTime>();
		m_declinedBigResetRemarks = new Vector<DTDateTime>();
		m_bigResets = new Vector<DTDateTime>();
		
		m_offDutiesInPassengerSeat = new Vector<DTDateTime>();
		m_invalidOffDutiesInPassengerSeat = new Vector<DTDateTime>();
		m_countOffDutyInPassengerSeat = 0;
		
		m_adverseConditionsOn = false;
		m_adverseConditionsLocalTimestamp = null;
		m_bigDayOn = false;
		m_bigDayLocalTimestamp = null;

		clearBreakPeriods();
		
		m_CAN_finalDayDriveSeconds = 0;
		m_CAN_prevDayDriveSeconds = 0;
		m_CAN_finalDayWorkSeconds = 0;
		m_CAN_finalDayTotalSecondsOff = 0;
		m_CAN_prevDayTotalSecondsOff = 0;
		m_CAN_finalDayCurrentSecondsOff = 0;
		m_CAN_prevDayCurrentSecondsOff = 0;
		m_CAN_firstEvent = true;
		m_CAN_longBreakEnd = null;
		m_CAN_extraRestrictionOnDutySeconds = 0;
		m_CAN_extraRestrictionOffDutySeconds = 0;
		m_CAN_deferralDay2MandatoryOffDuty = 0;
		m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty = Integer.MAX_VALUE;
		m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty = Integer.MAX_VALUE;
		m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty = Integer.MAX_VALUE;
		m_CAN_spareTimeOff = null;
		
		m_CAN_deferralDay = CAN_NO_DEFERRAL;
		m_CAN_previousDeferralDay1 = null;
		m_CAN_currentDeferralDay1 = null;

		m_coDriverPresent = false;
		
		clearOilfieldExemption();
		m_oilfieldEligibleForShorterReset = false;
	}
	
	private void sendFeedback(int type, String message) {
		if (m_feedbackSink != null) {
			m_feedbackSink.onFeedback(type, message, true, null);
		}
	}
	
	/**
	 * Processes one segment; every counter carries over from the previous call, so segments must
	 * come in time order. The result is null except when a US split-sleeper reset jumps back, when
	 * it is the earlier break period of the pair. A calculation status outside 0 to 3 only updates
	 * the stored segment fields.
	 */
	public BreakPeriod addTime(	final int index,
                                EventDutyStatus segmentDutyStatus,
                                DTDateTime segmentStartTime,
                                EventDutyStatus nextSegmentDutyStatus,
                                DTDateTime segmentEndTime) {
		BreakPeriod restartBreakPeriod = null;
		
		DTTimeSpan ts = new DTTimeSpan(segmentEndTime, segmentStartTime);
		int seconds = (int)ts.getTotalSeconds();
		
		// Stored before any processing because incrementRuleConsecSecondsOff reads
		// m_segmentEndTime and updateSplitBerthReset reads m_segmentStartTime.
		m_segmentDutyStatus = segmentDutyStatus;
		m_segmentStartTime = segmentStartTime;
		m_segmentEndTime = segmentEndTime;

		// On the first Canadian segment the driver is credited with a full minimum consecutive
		// break, so m_CAN_longBreakEnd starts at this segment's end instead of staying null;
		// clear() re-arms this.
		if (m_rulesCAN && m_CAN_firstEvent) {
			m_CAN_firstEvent = false;
			handleCAN_FirstEvent();
		}
		
		switch (segmentDutyStatus.getCalculationDutyStatus()) {
	
		case 0:
			restartBreakPeriod = addPeriodOffDuty(	index,
					                                seconds,
					                                segmentStartTime,
					                                nextSegmentDutyStatus,
					                                segmentEndTime);
			break;

		case 1:
			restartBreakPeriod = addPeriodSleeper(	index,
					                                seconds,
					                                segmentStartTime,
					                                nextSegmentDutyStatus,
					                                segmentEndTime);
			break;
			
		case 2:
			restartBreakPeriod = addPeriodDrive(	index,
					                                seconds,
					                                segmentStartTime,
					                                nextSegmentDutyStatus,
					                                segmentEndTime);
			break;
			
		case 3:
			restartBreakPeriod = addPeriodOnDuty(	index,
					                                seconds,
					                                segmentStartTime,
					                                nextSegmentDutyStatus,
					                                segmentEndTime);
			break;
		}
		
		return restartBreakPeriod;
	}
	
	/**
	 * Handles status 0; its result comes only from checkBerthResets.
	 */
	private BreakPeriod addPeriodOffDuty(	final int index,
                                            int seconds,
                                            DTDateTime segmentStartTime,
                                            EventDutyStatus nextSegmentDutyStatus,
                                            DTDateTime segmentEndTime) {
		BreakPeriod restartBreakPeriod = null;
		
		// Passenger-seat status is keyed on the segment start timestamp.
		boolean offDutyInPassengerSeat = isOffDutyInPassengerSeat(segmentStartTime);
		// Applied before the seconds are counted, so a pending Canadian shift switch takes this
		// segment's start as the new shift start.
		updateSplitBerthReset();
		incrementRuleConsecSecondsOff(seconds, offDutyInPassengerSeat);
		// Passenger-seat time adds to the consecutive off counters but stays out of Canadian daily
		// off time and sleeper break periods.
		if (!offDutyInPassengerSeat) {
			if (m_rulesCAN) {
				updateCAN_TimeOff(segmentStartTime, segmentEndTime);
				incrementCAN_extraRestrictionOffDutySeconds(seconds);
			}
			
			// A following break extends the current break period; otherwise the period is closed,
			// and dropped if too short, and the Canadian per-day off blocks end.
			if (DutyStatus.isBreak(nextSegmentDutyStatus.getCalculationDutyStatus())) {
				updateBreakPeriod(index, m_segmentDutyStatus, seconds, segmentEndTime);
			} else {
				terminateBreakPeriod(index, m_segmentDutyStatus, seconds, segmentEndTime);
				terminateCAN_DailySecondsOff();
			}
		}
		
		// while the break goes on, only split berth resets are checked
		if ((!DutyStatus.isWork(nextSegmentDutyStatus.getCalculationDutyStatus())
		&& !(segmentEndTime.isEq(m_endDateTime)))
		|| !checkResets(segmentEndTime)) {
			// Reached when the streak goes on past this segment without it ending at the
			// calculation end, so checkResets is skipped, or when checkResets found no reset. Full
			// resets are thus tested only when the next segment is work or at the end of data, and
			// split-sleeper resets only when no full reset happened.
			restartBreakPeriod = checkBerthResets();
		}
		
		return restartBreakPeriod; 
	}

	/**
	 * Same flow as addPeriodOffDuty, except that sleeper time is never passenger seat, no pending
	 * Canadian shift switch is applied, and sleeper time may be excluded from short on-duty.
	 */
	private BreakPeriod addPeriodSleeper(	final int index,
                                            int seconds,
                                            DTDateTime segmentStartTime,
                                            EventDutyStatus nextSegmentDutyStatus,
                                            DTDateTime segmentEndTime) {
		BreakPeriod restartBreakPeriod = null;
		
		incrementRuleConsecTimeOff(seconds);
		if (m_rulesCAN) {
			updateCAN_TimeOff(segmentStartTime, segmentEndTime);
			incrementCAN_extraRestrictionOffDutySeconds(seconds);
		}
		
		if (DutyStatus.isBreak(nextSegmentDutyStatus.getCalculationDutyStatus())) {
			// If no period is open, updateBreakPeriod opens one at this segment's end with zero
			// seconds, so this segment's own seconds are not added to it.
			updateBreakPeriod(index, m_segmentDutyStatus, seconds, segmentEndTime);
		} else {
			terminateBreakPeriod(index, m_segmentDutyStatus, seconds, segmentEndTime);
			terminateCAN_DailySecondsOff();
		}
		
		// Runs after the break period has taken this segment, so the longest sleeper portion it
		// checks includes it.
		checkAndExcludeHoursForCurrentBreakPeriod();
			
		// while the break goes on, only split berth resets are checked
		if ((!DutyStatus.isWork(nextSegmentDutyStatus.getCalculationDutyStatus())
		&& !(segmentEndTime.isEq(m_endDateTime)))
		|| !checkResets(segmentEndTime)) {
			restartBreakPeriod = checkBerthResets();
		}
		
		return restartBreakPeriod; 
	}
	
	/**
	 * Ends the off streak first, so the since-break counter sees the full preceding off time
	 * before it is zeroed, then adds the seconds to shift, long on-duty and Canadian counters.
	 * Drive differs from on duty only in adding to total drive and Canadian daily drive.
	 */
	private BreakPeriod addPeriodDrive(	final int index,
                                        int seconds,
                                        DTDateTime segmentStartTime,
                                        EventDutyStatus nextSegmentDutyStatus,
                                        DTDateTime segmentEndTime) {
		BreakPeriod restartBreakPeriod = null;

		terminateRuleConsecSecondsOff(seconds);
		incrementTotalDriveSeconds(seconds);
		
		if (m_rulesCAN) {
			incrementCAN_extraRestrictionOnDutySeconds(seconds);
			incrementCAN_AccumWorkSeconds(seconds);
			updateCAN_DailyDriveSeconds(segmentStartTime, segmentEndTime);
			
			// Only the seconds extractDailySeconds returns for the final day count as final-day
			// work.
			if (segmentEndTime.isGreater(m_CAN_finalDayStart)) {
				incrementCAN_FinalDayWorkSeconds(segmentStartTime, segmentEndTime, m_CAN_finalDayStart);
			}
		}
		updateOnDuty(seconds, m_endDateTime, segmentStartTime, segmentEndTime);
		
		// A following break opens a new break period stamped at this segment's end, moving any
		// open one to the previous slot.
		if (DutyStatus.isBreak(nextSegmentDutyStatus.getCalculationDutyStatus())) {
			startBreakPeriod(nextSegmentDutyStatus, segmentEndTime);
		}
		
		// Runs onEndOfDay for each Canadian day boundary inside the segment, after its seconds
		// have been counted.
		if (m_rulesCAN) {			
			processCanadianDrivePeriod(segmentStartTime, segmentEndTime);
		}
		
		return restartBreakPeriod; 
	}
	
	private BreakPeriod addPeriodOnDuty(final int index,
                                        int seconds,
                                        DTDateTime segmentStartTime,
                                        EventDutyStatus nextSegmentDutyStatus,
                                        DTDateTime segmentEndTime) {
		BreakPeriod restartBreakPeriod = null;

		terminateRuleConsecSecondsOff(seconds);
		
		if (m_rulesCAN) {
			incrementCAN_extraRestrictionOnDutySeconds(seconds);
			incrementCAN_AccumWorkSeconds(seconds);
			
			if (segmentEndTime.isGreater(m_CAN_finalDayStart)) {
				incrementCAN_FinalDayWorkSeconds(segmentStartTime, segmentEndTime, m_CAN_finalDayStart);
			}
		}

		updateOnDuty(seconds, m_endDateTime, segmentStartTime, segmentEndTime);
		
		if (DutyStatus.isBreak(nextSegmentDutyStatus.getCalculationDutyStatus())) {
			startBreakPeriod(nextSegmentDutyStatus, segmentEndTime);
		}
		
		if (m_rulesCAN) {			
			processCanadianOnDutyPeriod(segmentStartTime, segmentEndTime);
		}
		
		return restartBreakPeriod; 
	}
	
	/**
	 * Off-duty (actual status 0) starting at a timestamp in the invalid passenger-seat list gets
	 * calculation status 3, which addTime routes to addPeriodOnDuty; other statuses keep what
	 * EventDutyStatus gives them.
	 */
	public EventDutyStatus getCalculationDutyStatus(int actualDutyStatus, DTDateTime dutyStatusTimestamp) {
		EventDutyStatus calculationDutyStatus = new EventDutyStatus(actualDutyStatus);
		
		if (calculationDutyStatus.getActualDutyStatus() == 0) {
			if (isInvalidOffDutyInPassengerSeat(dutyStatusTimestamp)) {
				calculationDutyStatus.setCalculationDutyStatus(3);
			}
		}
		
		return calculationDutyStatus;
	}
	
	/**
	 * Adds the segment's share of the long on-duty window and records the shift start and
	 * cumulative short on-duty seconds.
	 */
	private void updateOnDuty(	int seconds,
                                DTDateTime endDateTime,
                                DTDateTime segmentStartTime,
                                DTDateTime segmentEndTime) {
		boolean lastWithinTimeFrame = true;
		
		// Seconds from this segment's end to the calculation end; the segment counts toward long
		// on-duty only if its end lies inside the window.
		DTTimeSpan ts = new DTTimeSpan(endDateTime, segmentEndTime);
		int spanSeconds = (int)ts.getTotalSeconds();
		
		int longTimeFrameSeconds;
		
		// Example: an 8-day frame (691200 s) with the end at 06:00 gives 604800 + 21600 = 626400
		// s, so the window opens at midnight seven days before the end's day.
		if (m_hosRules.isNewLongOnDuty()) {
			// time frame minus one full day, plus the part of today already elapsed
			longTimeFrameSeconds = m_hosRules.getLongOnDutyTimeFrameSeconds() - DTUtils.SECONDS_PER_DAY;
			DTTimeSpan timeSpanToday = new DTTimeSpan(endDateTime, endDateTime.getDayStart());
			longTimeFrameSeconds += (int)timeSpanToday.getTotalSeconds();
		} else {
			longTimeFrameSeconds = m_hosRules.getLongOnDutyTimeFrameSeconds();
		}
		
		boolean newWithinLongTimeFrame;
		if (spanSeconds <= longTimeFrameSeconds) {
			newWithinLongTimeFrame = true;
		} else {
			newWithinLongTimeFrame = false;
		}
		
		// A segment straddling the window start adds only its part after it; with the window
		// opening at 00:00, a 22:00 to 02:00 segment adds 7200 s instead of 14400 s.
		if (newWithinLongTimeFrame) {
			DTTimeSpan ts1 = new DTTimeSpan(endDateTime, segmentStartTime);
			if ((int)ts1.getTotalSeconds() > longTimeFrameSeconds) {
				lastWithinTimeFrame = false;
			}
			
			if (lastWithinTimeFrame) {
				incrementTotalLongOnDutySeconds(seconds);
			} else {
				DTDateTime midDate = endDateTime.getDateOffsetBySeconds(-longTimeFrameSeconds);
				DTTimeSpan ts2 = new DTTimeSpan(segmentEndTime, midDate);
				incrementTotalLongOnDutySeconds((int)ts2.getTotalSeconds());
			}
		}
		
		// Runs for every work segment, but the shift start keeps the first one after a shift
		// change.
		setLastShortOnDuty(segmentStartTime);		
		incrementCumulativeShortOnDutySeconds(seconds);
	}
	
	/**
	 * Does nothing unless split sleeper is active. The new period starts with zero seconds at
	 * segmentEndTime and index -1, carrying the current long on-duty total; the following segment
	 * adds its own seconds.
	 */
	public void startBreakPeriod(EventDutyStatus dutyStatus, DTDateTime segmentEndTime) {
		if (m_hosRules.isSbActive()) {
			if (m_crrBreakPeriod != null) {
				m_prvBreakPeriod = m_crrBreakPeriod;
				m_crrBreakPeriod = null;
			}
			
			m_crrBreakPeriod = new BreakPeriod();
			
			m_crrBreakPeriod.addDutyStatusSeconds(-1, dutyStatus, 0, segmentEndTime, m_totalLongOnDutySeconds);
		}
	}
	
	/**
	 * Appends the segment with the current long on-duty total when a period is open.
	 */
	private void updateBreakPeriod(	final int index,
								   EventDutyStatus dutyStatus,
								   int seconds,
								   DTDateTime segmentEndTime) {
		if (m_hosRules.isSbActive()) {
			if (m_crrBreakPeriod == null) {
				startBreakPeriod(dutyStatus, segmentEndTime);
			} else {
				m_crrBreakPeriod.addDutyStatusSeconds(index, dutyStatus, seconds, segmentEndTime, m_totalLongOnDutySeconds);
			}
		}
	}
	
	/**
	 * Appends the final segment, then drops a period too short to count: Canadian rules compare
	 * its longest sleeper portion with the minimal break length (co-driver variant if one is
	 * present), US rules its whole duration.
	 */
	private void terminateBreakPeriod(	final int index,
									  EventDutyStatus dutyStatus,
									  int seconds,
									  DTDateTime segmentEndTime) {
		if (m_hosRules.isSbActive()) {
			if (m_crrBreakPeriod != null) {
				m_crrBreakPeriod.addDutyStatusSeconds(index, dutyStatus, seconds, segmentEndTime, m_totalLongOnDutySeconds);
					
				int mbpl = m_hosRules.getSbMinimalBreakPeriodLengthSeconds();
				
				if (m_rulesCAN) {
					if (isCoDriverPresent()) {
						mbpl = m_hosRules.getSbMinimalBreakPeriodLengthSecondsForCoDriver();
					}
					
					if (m_crrBreakPeriod.getLongestSleeperBerthSeconds() < mbpl) {
						m_crrBreakPeriod = null;
					}
				} else if (m_crrBreakPeriod.getDurationSeconds() < mbpl) {
					m_crrBreakPeriod = null;
				}
			}
		}
	}

	/**
	 * Walks each Canadian day from the break start's day to the break end's day. Spare time
	 * processes the break for a day before onEndOfDay closes it, so that day sees the deferral
	 * status set when the previous day ended; any day reporting a reset makes the result true.
	 */
	private boolean processCanadianBreakPeriod(	DTDateTime breakStartTime,
												DTDateTime breakEndTime) {
	    boolean doReset = false;
		
		DTDateTime dayStart = getCanadianDayStart(breakStartTime);
		DTDateTime breakEndDay = getCanadianDayStart(breakEndTime);
		
		// Example with a midnight day start: a break from Monday 20:00 to Tuesday 08:00 visits
		// Monday and Tuesday and runs onEndOfDay for Monday only.
		while (dayStart.isLessEq(breakEndDay)) {
            if (m_CAN_spareTimeOff != null) {
                doReset |= m_CAN_spareTimeOff.processBreakForDay(breakStartTime, breakEndTime, dayStart, m_CAN_deferralDay);
            }

			if (dayStart.isLess(breakEndDay)) {
				onEndOfDay(dayStart);
			}
			
			dayStart = dayStart.getNextDay();
		}
		
        return doReset;
	}
	
	/**
	 * onEndOfDay runs for each day start strictly before the end's day: zero times for a segment
	 * inside one day, once for Monday 22:00 to Tuesday 03:00 with a midnight day start.
	 * processCanadianDrivePeriod does the same.
	 */
	private void processCanadianOnDutyPeriod(	DTDateTime segmentStartTime,
												DTDateTime segmentEndTime) {
		DTDateTime dayStart = getCanadianDayStart(segmentStartTime);
		DTDateTime segmentEndDay = getCanadianDayStart(segmentEndTime);
		
		while (dayStart.isLessEq(segmentEndDay)) {
			// if onDutyPeriod extend beyond end of Day, and if there is spareTimeOff allocated for this day
			// then cancel the violation or move it to next day
			if (dayStart.isLess(segmentEndDay)) {
				onEndOfDay(dayStart);
			}
			
			dayStart = dayStart.getNextDay();
		}
	}

	private void processCanadianDrivePeriod(DTDateTime segmentStartTime, DTDateTime segmentEndTime) {
		
		DTDateTime dayStart = getCanadianDayStart(segmentStartTime);
		DTDateTime segmentEndDay = getCanadianDayStart(segmentEndTime);
		
		while (dayStart.isLessEq(segmentEndDay)) {
			// if onDutyPeriod extend beyond end of Day, and if there is spareTimeOff allocated for this day
			// then cancel the violation or move it to next day
			if (dayStart.isLess(segmentEndDay)) {
				onEndOfDay(dayStart);
			}
			
			dayStart = dayStart.getNextDay();
		}
	}
	
	/**
	 * Decides whether the off stretch ending at breakEndTime is a small reset and, if so, whether
	 * it is also a big reset; clears state accordingly.
	 */
	private boolean checkResets(DTDateTime breakEndTime) {
		boolean doReset = false;
		
		try {
			final int actualConsecSecondsOff = getConsecSecondsOff();
			int smallResetSecondsForToday;
			
			// May lie before the first segment, because the Canadian first-event credit is part of
			// the consecutive off seconds.
			DTDateTime startOfConsecutiveTimeOff = breakEndTime.getDateOffsetBySeconds(-actualConsecSecondsOff);
			smallResetSecondsForToday = getRuleSmallResetSeconds();
			// Canadian day ends crossed by the stretch are processed here, once it is over, and
			// spare time decides the reset. With passenger-seat time in a US streak, either the
			// whole streak qualifies together with a sleeper portion of at least the
			// moving-vehicle minimum, or the longest stretch after the last passenger-seat segment
			// qualifies alone.
			if (m_rulesCAN) {
				doReset = processCanadianBreakPeriod(startOfConsecutiveTimeOff, breakEndTime);
			} else if (m_countOffDutyInPassengerSeat >= 1) {
				if ((actualConsecSecondsOff >= smallResetSecondsForToday)
				&& ((m_crrBreakPeriod != null)
				&& (m_crrBreakPeriod.getLongestSleeperBerthSeconds() >= m_hosRules.getSbMinSleeperInMovingVehicleSeconds()))) {
					doReset = true;
				} else if (m_maxConsecSecondsOffExcludingInPassengerSeat >= smallResetSecondsForToday) {
					doReset = true;
				}
			} else if (m_countOffDutyInPassengerSeat == 0) {
				if (actualConsecSecondsOff >= smallResetSecondsForToday) {
					doReset = true;
				}
			}
                        
            if (doReset) {
				// Recorded so callers can find where a reset on the last segment began.
				if (breakEndTime.isEq(m_endDateTime)) {
					m_finalSegmentShiftResetStartTime = startOfConsecutiveTimeOff;
				}
				
				// Clears both shifts, the break periods, the adverse-condition and big-day flags
				// (keeping their timestamps) and the oilfield wait total.
				clearAllShiftInfo();

				clearBreakPeriods();
				clearSpecialConditions(false);
				clearOilfieldExemption();
				
				int bigResetSeconds = getEffectiveRuleBigResetSeconds();
				// A big reset length of zero disables big resets.
				if (bigResetSeconds > 0) {
					if (getConsecSecondsOff() >= bigResetSeconds) {
						DTDateTime bigResetRemarkBeforeThisOffDuty = null;
						boolean allowBigReset = true;
						
						int bigResetMinPeriodSeconds = m_hosRules.getBigResetMinPeriodSeconds();
						int bigResetInclusiveCount = m_hosRules.getBigResetInclusiveCount();
												
						int offDutyInclusiveTimeCountForBigReset = 0;
						
						DTDateTime bigResetStartTime = startOfConsecutiveTimeOff;
						
						// Walks back from the newest remark until one is earlier than the stretch
						// start; index -1 means none.
						if (m_bigResetRemarks.size() > 0) {
							// find the latest big reset remark before the start of this off duty
							int index = m_bigResetRemarks.size()-1;
							while (index >= 0) {
								if (m_bigResetRemarks.elementAt(index).isGreaterEq(startOfConsecutiveTimeOff) == false) {
									break;
								}
								index--;
							}
							if (index >= 0) {
								bigResetRemarkBeforeThisOffDuty = m_bigResetRemarks.elementAt(index);
							}
						}
						
						// Example with a 168 h minimum period and a 34 h big reset: latest remark
						// Monday 00:00, off from the next Sunday 20:00 to Tuesday 08:00. The next
						// allowed start is that Monday 00:00, inside the stretch, so the reset
						// counts from it: 32 h, which fails the length check below. A stretch
						// ending before the allowed start is refused.
						if (isOilfieldEligibleForShorterReset() == false) {
							if (bigResetMinPeriodSeconds > 0) {
								if (bigResetRemarkBeforeThisOffDuty != null) {
									DTDateTime nextBigResetStartTimeAfterMinPeriod =
										bigResetRemarkBeforeThisOffDuty.getDateOffsetBySeconds(bigResetMinPeriodSeconds);
										if (breakEndTime.isLess(nextBigResetStartTimeAfterMinPeriod)) {
											allowBigReset = false;
										} else {
											if (startOfConsecutiveTimeOff.isLessEq(nextBigResetStartTimeAfterMinPeriod)) {
												bigResetStartTime = nextBigResetStartTimeAfterMinPeriod;
											}
										}
								}
							}
						}
						
						// Measured from the possibly moved start, so a stretch long enough overall
						// can still fail here.
						DTTimeSpan ts1 = new DTTimeSpan(breakEndTime, bigResetStartTime);
						if ((int)ts1.getTotalSeconds() < bigResetSeconds) {
							allowBigReset = false;
						}

						if (allowBigReset) {
							if (isOilfieldEligibleForShorterReset() == false) {
								if (bigResetInclusiveCount > 0) {
									// Example with a 01:00 to 05:00 window and a count of 2:
									// Monday 20:00 to Wednesday 06:00 contains the Tuesday and
									// Wednesday windows and passes; ending Wednesday 04:00
									// contains one and fails. An end hour not above the start hour
									// skips the check.
									if (m_hosRules.getBigResetInclusiveEndHour() > m_hosRules.getBigResetInclusiveStartHour()) {
										DTComponents dtc = new DTComponents(bigResetStartTime.getComponents());
										
										dtc.hour = m_hosRules.getBigResetInclusiveStartHour();
										dtc.minute = 0;
										dtc.second = 0;
										DTDateTime bigResetInclusiveStart = new DTDateTime(dtc);
										
										dtc.hour = m_hosRules.getBigResetInclusiveEndHour();
										DTDateTime bigResetInclusiveEnd = new DTDateTime(dtc);
										
										// The window on the start's own day may begin before
										// bigResetStartTime and then does not count; windows are
										// tried until one starts after the break end.
										while (bigResetInclusiveStart.isLessEq(breakEndTime)) {
											if ((bigResetInclusiveStart.isGreaterEq(bigResetStartTime))
											&& (bigResetInclusiveEnd.isLessEq(breakEndTime))) {
												offDutyInclusiveTimeCountForBigReset++;
											}
											
											bigResetInclusiveStart = bigResetInclusiveStart.getDateOffsetByDays(1);
											bigResetInclusiveEnd = bigResetInclusiveEnd.getDateOffsetByDays(1);
										}
										
										if (offDutyInclusiveTimeCountForBigReset < bigResetInclusiveCount) {
											allowBigReset = false;
										}
									}
								}
							}
						}
						
						// Applies even when the oilfield shorter reset skipped the minimum period
						// checks.
						if (getDeclinedBigResetRemarkInPeriod(startOfConsecutiveTimeOff, breakEndTime) != null
						&& (m_hosRules.getBigResetMinPeriodSeconds() > 0)) {
							allowBigReset = false;
						}
						
						// On success the break end becomes the last big reset, its start is
						// recorded as a remark and as a big reset, the big-day timestamp is
						// dropped so a big day can be activated again without the waiting period,
						// and long on-duty restarts at zero.
						if (allowBigReset) {
							m_lastBigReset = breakEndTime;
							if ((bigResetRemarkBeforeThisOffDuty == null)
							|| (bigResetStartTime.isGreater(bigResetRemarkBeforeThisOffDuty))) {
								VectorUtils.insertSorted(m_bigResetRemarks, bigResetStartTime);
							}
							
							VectorUtils.insertSorted(m_bigResets, bigResetStartTime);
							
							clearSpecialConditions(true);
							clearTotalLongOnDutySeconds();
						}
					}
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, ex.getMessage());
		}
		
		return doReset;
	}
	
	/**
	 * Checks for a split-sleeper reset; nothing happens while the streak includes passenger-seat
	 * time.
	 */
	private BreakPeriod checkBerthResets() {
		BreakPeriod restartBreakPeriod = null;
		
		try {
			if (m_countOffDutyInPassengerSeat == 0) {
				if (m_rulesCAN) {
					// Canadian rules act only on a sleeper segment (calculation status 1) with an
					// open break period and the no-deferral bit set.
					if ((m_hosRules.isSbActive()) && (m_segmentDutyStatus.getCalculationDutyStatus() == 1) && (m_crrBreakPeriod != null)) {
                        if ((m_CAN_deferralDay & CAN_NO_DEFERRAL) == CAN_NO_DEFERRAL) {
                            int mbpl = m_hosRules.getSbMinimalBreakPeriodLengthSeconds();
							if (isCoDriverPresent()) {
								mbpl =  m_hosRules.getSbMinimalBreakPeriodLengthSecondsForCoDriver();
							}
							
							int crrSB = m_crrBreakPeriod.getLongestSleeperBerthSeconds();
							if (crrSB >= mbpl) {
								// Left set only if no shift is cleared below, since
								// clearCurrentShiftInfo resets it; updateSplitBerthReset then
								// calls clearPreviousShiftInfo at the next off-duty, drive or
								// on-duty segment.
								m_movePreviousShiftInfo = true;
								
								// Right after a full reset one qualifying break is enough;
								// otherwise the previous break must qualify too and both sleeper
								// portions reach the total. Example with a 2 h minimum and 10 h
								// total: 8 h then 2 h clears a shift, 7 h then 2 h does not.
								if (m_resetAllShiftInfoOccurred) {
									clearCurrentShiftInfo();
								} else {
									if (m_prvBreakPeriod != null) {
										int prvSB = m_prvBreakPeriod.getLongestSleeperBerthSeconds();
										if (prvSB >= mbpl) {
											int totalSleepReq = m_hosRules.getSbTotalSleeperSecondsRequired();
											if (isCoDriverPresent()) {
												totalSleepReq = m_hosRules.getSbTotalSleeperSecondsRequiredForCoDriver();
											}
											
											if (crrSB + prvSB >= totalSleepReq) {
												clearCurrentShiftInfo();
											}
										}
									}
								}
							}
						}
					}
				} else {
					// US rule
					if (	(m_hosRules.isSbActive())
						 && (m_crrBreakPeriod != null)
						 && (m_prvBreakPeriod != null)) {
						// Example with longer 7 h, shorter 2 h and total sleeper 10 h: sleeper
						// portions of 7 h and 3 h qualify in either order, 7 h and 2 h miss the
						// total. Both periods' full durations must then reach the minimal break
						// length and together the total break time.
						int crrSB = m_crrBreakPeriod.getLongestSleeperBerthSeconds();
						int prvSB = m_prvBreakPeriod.getLongestSleeperBerthSeconds();
						int sblp  = m_hosRules.getSbLongerSleeperPeriodLengthSeconds();
						int sbsp  = m_hosRules.getSbShorterSleeperPeriodLengthSeconds();
						
						if (	(	   ( (crrSB >= sblp) && (prvSB >= sbsp) )
									|| ( (prvSB >= sblp) && (crrSB >= sbsp) ) )
								&&  (	crrSB + prvSB >= m_hosRules.getSbTotalSleeperSecondsRequired()) ) {
							int crrTot = m_crrBreakPeriod.getDurationSeconds();
							int prvTot = m_prvBreakPeriod.getDurationSeconds();
							int mbpl = m_hosRules.getSbMinimalBreakPeriodLengthSeconds();

							if ((crrTot >= mbpl) && (prvTot >= mbpl)) {
								if ((crrTot+prvTot) >= m_hosRules.getSbTotalBreakTimeSecondsRequired()) {
									restartBreakPeriod = doSleeperBerthReset();
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, ex.getMessage());
		}
		
		return restartBreakPeriod;
	}
	
	/**
	 * The only source of a non-null addTime result, and only when the rule jumps back to the first
	 * break.
	 */
	private BreakPeriod doSleeperBerthReset() {
		BreakPeriod restartBreakPeriod = null;
		
		try {
			if (m_hosRules.isSbJumpBackToFirstBreak()) {
				// Read before clearBreakPeriods nulls the field; the long on-duty total is set
				// back to the value the earlier break's getEndLongOnDutySeconds returns.
				restartBreakPeriod = m_prvBreakPeriod;
				setTotalLongOnDutySeconds(m_prvBreakPeriod.getEndLongOnDutySeconds());
			}
			
			clearAllShiftInfo();
			clearBreakPeriods();		
			
			clearOilfieldExemption();
		} catch (Exception e) {
			SysLog.add(e, "doSleeperBerthReset");
		}
		
		return restartBreakPeriod;
	}

	/**
	 * Called after the last segment with the end time. Expiring adverse conditions and big day
	 * first makes the limits below use the current flags, and the Canadian deadlines are filled
	 * before calculateDriveTimeLeft reads them.
	 */
	public void finish(DTDateTime localEndDateTime) {
		checkWorkTimeExtExpiration(localEndDateTime);
		
		DTDateTime lastShortOnDuty = getLastShortOnDuty();
		
		// Measured from the earliest shift start; left as it was when no work segment was seen.
		if (lastShortOnDuty != null) {
			DTTimeSpan ts = new DTTimeSpan(localEndDateTime, lastShortOnDuty);
			setTotalShortOnDutySeconds((int)ts.getTotalSeconds());
		}
		
		// With no long enough break seen, the long break deadline counts from the end time.
		if (m_rulesCAN) {
			if (m_CAN_longBreakEnd == null) {
				m_CAN_longBreakEnd = localEndDateTime;
			}	
		}
		
		// Must precede calculateDriveTimeLeft, which reads the deadlines filled here.
		finalizeCAN_DailyOffDuty(localEndDateTime);
		
		finalizeOilfieldCalculation(localEndDateTime);
		
		calculateDriveTimeLeft();
	}
	
	/**
	 * Fills the three Canadian off-duty deadlines for the final day.
	 */
	private void finalizeCAN_DailyOffDuty(DTDateTime endDateTime) {
		if (m_rulesCAN) {
			// the day containing the end of the data is used as the control day
			DTDateTime nextDayStart = m_CAN_finalDayStart.getDateOffsetByDays(1);
			
			// Seconds left in the final day after the end time.
			DTTimeSpan remainingTime = new DTTimeSpan(nextDayStart, endDateTime);
			int additionOffDutySecondsRequired = m_hosRules.getCAN_MinDailyOffDutySeconds() - m_CAN_finalDayTotalSecondsOff;
			
			// A deferral day 1 deadline already set by onEndOfDay wins: time left is that deadline
			// minus the end time, negative once passed. Otherwise, on deferral day 1 with no small
			// reset used today, it is the rest of the day minus the small reset length.
			DTDateTime violationTime = getViolationTime(12);
			m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty = Integer.MAX_VALUE;
			
			if (violationTime != null) {
				DTTimeSpan tsLeft = new DTTimeSpan(violationTime, endDateTime);
				m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty = (int)tsLeft.getTotalSeconds();
			} else {
				if ((m_CAN_deferralDay & CAN_DEFERRAL_DAY_1) == CAN_DEFERRAL_DAY_1) {
					CANSpareTimeOff.SpareTimeForDay spareTimeForDay = m_CAN_spareTimeOff.getSpareTimeForDay(m_endDateTime);
					if (spareTimeForDay != null) {
						if (spareTimeForDay.isSmallResetUsedThisDay() == false) {
							m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty = (int)remainingTime.getTotalSeconds() - getRuleSmallResetSeconds();
						}
					}
				}
			}
			
			// Same for deferral day 2, except that the amount kept back also includes yesterday's
			// end-of-day spare seconds needed, which is stored as the mandatory off duty.
			violationTime = getViolationTime(13);
			m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty = Integer.MAX_VALUE;
			
			if (violationTime != null) {
				DTTimeSpan tsLeft = new DTTimeSpan(violationTime, endDateTime);
				m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty = (int)tsLeft.getTotalSeconds();
			} else {
				if ((m_CAN_deferralDay & CAN_DEFERRAL_DAY_2) == CAN_DEFERRAL_DAY_2) {
					CANSpareTimeOff.SpareTimeForDay todaySpareTime = m_CAN_spareTimeOff.getSpareTimeForDay(m_endDateTime);
					if (todaySpareTime != null) {
						// warn on second day only when small reset is not used
						if (todaySpareTime.isSmallResetUsedThisDay() == false) {
							CANSpareTimeOff.SpareTimeForDay yesterdaySpareTime = m_CAN_spareTimeOff.getSpareTimeForDay(m_endDateTime.getPreviousDay());
							if (yesterdaySpareTime != null) {
								m_CAN_deferralDay2MandatoryOffDuty = getRuleSmallResetSeconds() + yesterdaySpareTime.getEndOfDaySpareSecondsNeeded();
								m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty = (int)remainingTime.getTotalSeconds() - (getRuleSmallResetSeconds() + yesterdaySpareTime.getEndOfDaySpareSecondsNeeded()) ;
							}
						}
					}
				}
			}
			
			// On a second deferral day the need covers both days: twice the daily minimum minus
			// off time counted on the final and previous days.
			if ((m_CAN_deferralDay & CAN_DEFERRAL_DAY_2) == CAN_DEFERRAL_DAY_2) {
				// need double min off duty for each day, and take already off into account
				additionOffDutySecondsRequired = m_hosRules.getCAN_MinDailyOffDutySeconds() * 2
				 								- (m_CAN_finalDayTotalSecondsOff + m_CAN_prevDayTotalSecondsOff);
			}
			
			if (additionOffDutySecondsRequired < 0) {
				additionOffDutySecondsRequired = 0;
			}
			
			// workout minimum off duty for final day
			if (additionOffDutySecondsRequired > 0) {
				// Example: a 10 h daily minimum with 9 h 30 min off leaves 30 min, raised to the
				// minimum block size if that is larger; zero or negative means no deadline.
				if (additionOffDutySecondsRequired < m_hosRules.getCAN_MinOffDutyBlockSizeSeconds()) {
					additionOffDutySecondsRequired = m_hosRules.getCAN_MinOffDutyBlockSizeSeconds();
				}
			}
			
			if (additionOffDutySecondsRequired == 0) {
				m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty = Integer.MAX_VALUE;
			} else {
				// Example: end at 18:00, next day at midnight, 2 h still needed gives 6 h - 2 h =
				// 4 h left; a negative result means the deadline has passed.
				m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty = (int)remainingTime.getTotalSeconds() - additionOffDutySecondsRequired;
			}
		}
	}
	
	/**
	 * Each flag lapses once more than 24 hours separate its activation from the end time;
	 * timestamps are kept so canActivateBigDay still sees the last big day.
	 */
	private void checkWorkTimeExtExpiration(DTDateTime localEndDateTime) {
		if (areAdverseConditionsOn() && (m_adverseConditionsLocalTimestamp != null)) {
			DTTimeSpan adverseConditionsTimeSpan = new DTTimeSpan(localEndDateTime, m_adverseConditionsLocalTimestamp);
			if (adverseConditionsTimeSpan.getTotalHours() > 24) {
				m_adverseConditionsOn = false;
			}
		}
		
		if (isBigDayOn() && (m_bigDayLocalTimestamp != null)) {
			DTTimeSpan bigDayTimeSpan = new DTTimeSpan(localEndDateTime, m_bigDayLocalTimestamp);
			if (bigDayTimeSpan.getTotalHours() > 24) {
				m_bigDayOn = false;
			}
		}
	}
	
	/**
	 * Runs after each sleeper segment but acts once per break period, and only once its longest
	 * sleeper portion qualifies; until then later segments of the same break can still trigger it.
	 */
	private void checkAndExcludeHoursForCurrentBreakPeriod() {
		if ((m_crrBreakPeriod != null) && (m_crrBreakPeriod != m_breakPeriodProcessedForExclude)) {
			int sbh = m_crrBreakPeriod.getLongestSleeperBerthSeconds();

			if (m_rulesCAN) {
				if ((m_CAN_deferralDay & CAN_NO_DEFERRAL) == CAN_NO_DEFERRAL) {
					int mbpl = m_hosRules.getSbMinimalBreakPeriodLengthSeconds();
					int totalSleepReq = m_hosRules.getSbTotalSleeperSecondsRequired();
					
					if (isCoDriverPresent()) {
						mbpl = m_hosRules.getSbMinimalBreakPeriodLengthSecondsForCoDriver();
						totalSleepReq = m_hosRules.getSbTotalSleeperSecondsRequiredForCoDriver();
					}
	
					// Added to both shifts because a Canadian sleeper break can count for either.
					if (sbh >= mbpl) {
						m_breakPeriodProcessedForExclude = m_crrBreakPeriod;
						// exclude total sleeper for CAN, which can be calculate from 2 shift...
						m_mainShiftInfo.m_excludedShortOnDutySeconds += sbh;
						m_alternateShiftInfo.m_excludedShortOnDutySeconds += sbh;
						
						// Example: main holds 3 h, alternate 0 h, and a 7 h break adds 7 h to
						// both, giving 10 h and 7 h; main is larger and is zeroed only if 10 h is
						// below the total sleeper requirement. Equal sums are both kept.
						if (m_mainShiftInfo.m_excludedShortOnDutySeconds > m_alternateShiftInfo.m_excludedShortOnDutySeconds) {
							if (m_mainShiftInfo.m_excludedShortOnDutySeconds < totalSleepReq) {
								m_mainShiftInfo.m_excludedShortOnDutySeconds = 0;
							}
						} else if (m_mainShiftInfo.m_excludedShortOnDutySeconds < m_alternateShiftInfo.m_excludedShortOnDutySeconds) {
							if (m_alternateShiftInfo.m_excludedShortOnDutySeconds < totalSleepReq) {
								m_alternateShiftInfo.m_excludedShortOnDutySeconds = 0;
							}
						}
					}
				} else {
					// Any deferral zeroes both exclusions and does not mark the break as
					// processed.
					m_mainShiftInfo.m_excludedShortOnDutySeconds = 0;
					m_alternateShiftInfo.m_excludedShortOnDutySeconds = 0;
				}
			} else {
				// Example with a 7 h longer period and 10 h total break: an 11 h sleeper portion
				// excludes 10 h from the main shift, a 6 h one excludes nothing.
				if (sbh >= m_hosRules.getSbLongerSleeperPeriodLengthSeconds()) {
					if (sbh > m_hosRules.getSbTotalBreakTimeSecondsRequired()) {
						sbh = m_hosRules.getSbTotalBreakTimeSecondsRequired();
					}
					
					m_breakPeriodProcessedForExclude = m_crrBreakPeriod;
					m_mainShiftInfo.m_excludedShortOnDutySeconds += sbh;
				}
			}
		}
	}
	
	/**
	 * Each limit yields remaining seconds, the limit minus the amount used. Drive left takes the
	 * minimum over all limits, on-duty left over all but the pure drive limits. Each value is
	 * passed to setViolationTime and to the extend drive condition under a numbered slot; the
	 * first assignment to each field ignores its earlier value.
	 */
	private void calculateDriveTimeLeft() {
		int driveTime_BeforeBreakRequired = m_hosRules.getMaxTimeBeforeBreakRequiredSeconds() - getConsecSecondsSinceLastBreak();
		setViolationTime(9, driveTime_BeforeBreakRequired);
		m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(0, driveTime_BeforeBreakRequired);
		
		// The maximum depends on adverse conditions now, already expired by finish after 24 hours.
		int driveTime_DriveLeft = m_hosRules.getMaxTotalDriveSeconds(areAdverseConditionsToCalculate()) - getTotalDriveSeconds();
		setDriveSecondsLeftToViolation(Math.min(driveTime_BeforeBreakRequired, driveTime_DriveLeft));
		setViolationTime(0, driveTime_DriveLeft);
		m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(1, driveTime_DriveLeft);
		
		// On-duty time left starts from the break and short on-duty limits only.
		int driveTime_ShortOnDutyLeft = m_hosRules.getMaxShortOnDutySeconds(isBigDayToCalculate()) - getEffectiveShortOnDutySeconds();
		setOnDutySecondsLeft(Math.min(driveTime_BeforeBreakRequired, driveTime_ShortOnDutyLeft));
		setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), driveTime_ShortOnDutyLeft));
		setViolationTime(1, driveTime_ShortOnDutyLeft);
		m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(1, driveTime_ShortOnDutyLeft);
		
		int driveTime_LongOnDutyLeft = m_hosRules.getMaxTotalLongOnDutySeconds() - getTotalLongOnDutySeconds();
		setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), driveTime_LongOnDutyLeft));
		setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), driveTime_LongOnDutyLeft));
		setViolationTime(2, driveTime_LongOnDutyLeft);
		m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(2, driveTime_LongOnDutyLeft);
		
		// Canadian limits: accumulated work, the two deferral-day deadlines, daily limits chosen
		// by deferral status, the long break and the extra restriction.
		if (m_rulesCAN) {
			// CAN
			int CAN_driveTime_accumWorkTimeLeft = m_hosRules.getCANMaxAccumulatedWorkSeconds() - getCAN_AccumWorkSeconds();
			setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), CAN_driveTime_accumWorkTimeLeft));
			setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), CAN_driveTime_accumWorkTimeLeft));
			setViolationTime(3, CAN_driveTime_accumWorkTimeLeft);
			m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(1, CAN_driveTime_accumWorkTimeLeft);
			
			// An Integer.MAX_VALUE deadline leaves the minimums as they are and stores no
			// violation time.
			setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty));
			setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty));
			setViolationTime(12, m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty);
			m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(1, m_CAN_timeLeftBeforeNeedingToGoDeferralDay1OffDuty);
			
			setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty));
			setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty));
			setViolationTime(13, m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty);
			m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(6, m_CAN_timeLeftBeforeNeedingToGoDeferralDay2OffDuty);
			
			// No deferral applies one day's drive and work limits plus the daily off deadline; a
			// second deferral day applies twice the daily drive limit over both days. A plain
			// deferral day 1 runs neither.
			if ((m_CAN_deferralDay & CAN_NO_DEFERRAL) == CAN_NO_DEFERRAL) {
				int CAN_dailyDriveTimeLeft = m_hosRules.getCAN_MaxDailyDriveSeconds() - getCAN_FinalDayDriveSeconds();
				setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), CAN_dailyDriveTimeLeft));
				setViolationTime(4, CAN_dailyDriveTimeLeft);
				m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(3, CAN_dailyDriveTimeLeft);
				
				int CAN_dailyWorkTimeLeft = m_hosRules.getCAN_MaxDailyOnDutySeconds() - getCAN_FinalDayWorkSeconds();
				setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), CAN_dailyWorkTimeLeft));
				setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), CAN_dailyWorkTimeLeft));
				setViolationTime(5, CAN_dailyWorkTimeLeft);
				m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(3, CAN_dailyWorkTimeLeft);
								
				setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty));
				setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty));
				setViolationTime(6, m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty);
				m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(3, m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty);
				
			} else if ((m_CAN_deferralDay & CAN_DEFERRAL_DAY_2) == CAN_DEFERRAL_DAY_2) {
				int CAN_dailyDriveTimeLeft = m_hosRules.getCAN_MaxDailyDriveSeconds() * 2 - (getCAN_FinalDayDriveSeconds() + getCAN_PrevDayDriveSeconds());
				setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), CAN_dailyDriveTimeLeft));
				setViolationTime(10, CAN_dailyDriveTimeLeft);
				m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(3, CAN_dailyDriveTimeLeft);

				setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty));
				setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty));
				setViolationTime(11, m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty);
				m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(3, m_CAN_timeLeftBeforeNeedingToGoDailyOffDuty);
			}
			
			// long break
			DTDateTime timeOfViolation = m_CAN_longBreakEnd.getDateOffsetBySeconds(m_hosRules.getCAN_MinReqConsecBreakTimeFrameSeconds());
			DTTimeSpan tsToViolation = new DTTimeSpan(timeOfViolation, m_segmentEndTime);
			int CAN_timeLeftBeforeNeedingToGoLongBreak = (int)tsToViolation.getTotalSeconds();
			
			setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), CAN_timeLeftBeforeNeedingToGoLongBreak));
			setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), CAN_timeLeftBeforeNeedingToGoLongBreak));
			setViolationTime(7, CAN_timeLeftBeforeNeedingToGoLongBreak);
			m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(4, CAN_timeLeftBeforeNeedingToGoLongBreak);

			// Work accumulated since the last long enough off stretch, against its maximum.
			int CAN_driveTime_extraRestrictionOnDuty = m_hosRules.getCAN_MaxExtraCumulOnDutySeconds() - m_CAN_extraRestrictionOnDutySeconds;
			setOnDutySecondsLeft(Math.min(getOnDutySecondsLeft(), CAN_driveTime_extraRestrictionOnDuty));
			setDriveSecondsLeftToViolation(Math.min(getDriveSecondsLeftToViolation(), CAN_driveTime_extraRestrictionOnDuty));
			setViolationTime(8, CAN_driveTime_extraRestrictionOnDuty);
			m_extendDriveCondition.setDriveTimeLeftForExtendDriveCondition(5, CAN_driveTime_extraRestrictionOnDuty);			
		}
		
		// Requires all three: time to violation below zero, the last segment being status 2, and a
		// recorded violation.
		if ((getDriveSecondsLeftToViolation() < 0) && (m_segmentDutyStatus.getCalculationDutyStatus() == 2) && (m_violations.hasViolations())) {
			m_inViolation = true;
		} else {
			m_inViolation = false;
		}
	}

	/**
	 * Example: a limit exceeded by 60 s with the last segment ending at 10:00:00 gives 09:59:01
	 * local, converted by DTUtils.fromLocal with the rule's DST offset. Zero or positive remaining
	 * time stores null, so only limits already passed carry a time.
	 */
	private void setViolationTime(	int violationID,
								   int driveTime_LeftForViolation) {
		DTDateTime violationTime = null;
		
		if(driveTime_LeftForViolation < 0) {
			violationTime = DTUtils.fromLocal(m_segmentEndTime.getDateOffsetBySeconds(driveTime_LeftForViolation+1), m_hosRules.getDstOffset());
		}
		
		setViolationTime(violationID, violationTime);
	}
	
	private void setViolationTime(int violationID, DTDateTime violationTime) {
		m_violations.setViolationTime(violationID, violationTime);
	}
	
	private void clearViolation(int violationID) {
		setViolationTime(violationID, null);
	}
	
	private DTDateTime getViolationTime(int violationID) {
		return m_violations.getViolationTime(violationID);
	}
	
	/**
	 * Reported only while the last segment is status 2; a stored time earlier than one second
	 * after the segment start is moved up to that point, inside the current segment.
	 */
	public DTDateTime getInViolationTime(int violationID) {
		DTDateTime inViolationTime = null;
		
		if (m_segmentDutyStatus.getCalculationDutyStatus() == 2) {
			inViolationTime = m_violations.getViolationTime(violationID);
			
			DTDateTime periodStartForViolation = DTUtils.fromLocal(getSegmentStartTime().getDateOffsetBySeconds(1), m_hosRules.getDstOffset());
			if (inViolationTime != null) {
				if (inViolationTime.isLess(periodStartForViolation) ) {
					inViolationTime = periodStartForViolation;
				}
			}
		}
		
		return inViolationTime;
	}
	
	public HOSRule getHOSRules() {
		return m_hosRules;
	}

	public DTDateTime getCalculationTimestamp() {
		return m_endDateTime;
	}
	
	public HOSViolations getViolations() {
		return m_violations;
	}
	
	public int getExtendDriveCondition () {
		return m_extendDriveCondition.getExtendDriveCondition();
	}
	
	public int getRuleMaxTotalLongOnDutySeconds() {
		return m_hosRules.getMaxTotalLongOnDutySeconds();
	}

	public int getRuleMaxTimeBeforeBreakRequiredSeconds() {
		return m_hosRules.getMaxTimeBeforeBreakRequiredSeconds();
	}

	/**
	 * These depend on whether adverse conditions or a big day are on when called, which finish may
	 * have switched off.
	 */
	public int getRuleEffectiveMaxTotalDriveSeconds() {
		return m_hosRules.getMaxTotalDriveSeconds(areAdverseConditionsToCalculate());
	}

	public int getRuleEffectiveMaxShortOnDutySeconds() {
		return m_hosRules.getMaxShortOnDutySeconds(isBigDayToCalculate());
	}

	public int getConsecSecondsSinceLastBreak() {
		return m_consecSecondsSinceLastBreak;
	}

	/**
	 * Under US rules only the main record is incremented; under Canadian rules both get every
	 * drive second after their last clear, so the larger one was cleared earlier.
	 */
	public int getTotalDriveSeconds() {
		return Math.max(m_mainShiftInfo.m_totalDriveSeconds, m_alternateShiftInfo.m_totalDriveSeconds);
	}
	
	public int getCumulativeShortOnDutySeconds() {
		return Math.max(m_mainShiftInfo.m_cumulativeShortOnDutySeconds, m_alternateShiftInfo.m_cumulativeShortOnDutySeconds);
	}

	/**
	 * Earliest non-null shift start, ties going to main; null when neither shift has one.
	 */
	private DTDateTime getLastShortOnDuty() {
		DTDateTime lastShortOnDutyForRule = null;
		
		if ((m_mainShiftInfo.m_lastShortOnDuty != null)
		&& (m_alternateShiftInfo.m_lastShortOnDuty != null)) {
			if (m_mainShiftInfo.m_lastShortOnDuty.isLessEq(m_alternateShiftInfo.m_lastShortOnDuty)) {
				lastShortOnDutyForRule = m_mainShiftInfo.m_lastShortOnDuty;
			} else {
				lastShortOnDutyForRule = m_alternateShiftInfo.m_lastShortOnDuty;
			}
		} else if (m_alternateShiftInfo.m_lastShortOnDuty == null) {
			lastShortOnDutyForRule = m_mainShiftInfo.m_lastShortOnDuty;
		} else {
			lastShortOnDutyForRule = m_alternateShiftInfo.m_lastShortOnDuty;
		}
		
		return lastShortOnDutyForRule;
	}

	/**
	 * Writes into the active record only while it has no start, so later work segments keep the
	 * first start; stores a new DTDateTime built from the value's time.
	 */
	private void setLastShortOnDuty(DTDateTime value) {
		if (m_resetAlternateShiftInfo) {
			if (m_mainShiftInfo.m_lastShortOnDuty == null) {
				m_mainShiftInfo.m_lastShortOnDuty = new DTDateTime(value.getTime());
			}
		} else {
			if (m_alternateShiftInfo.m_lastShortOnDuty == null) {
				m_alternateShiftInfo.m_lastShortOnDuty = new DTDateTime(value.getTime());
			}
		}
	}

	public int getRawShortOnDutySeconds() {
		return m_totalShortOnDutySeconds;
	}
	
	/**
	 * Cumulative rules take the larger shift's cumulative seconds; otherwise the short on-duty
	 * span minus the earlier shift's excluded sleeper. Oilfield rules then subtract cumulative
	 * wait unless a big day is on, so the result can be negative.
	 */
	public int getEffectiveShortOnDutySeconds() {
		int ret;
		
		if (m_hosRules.isShortOnDutyCumulative()) {
			ret = getCumulativeShortOnDutySeconds();
		} else {
			ret = m_totalShortOnDutySeconds - getExcludedShortOnDutySeconds();
		}

		if (m_hosRules.isOilfieldRule() && (isBigDayOn() == false)) {
			ret = ret -  m_oilfieldCumulativeWaitSeconds;
		}
		
		return ret;
	}
	
	private void setTotalShortOnDutySeconds(int seconds) {
		m_totalShortOnDutySeconds = seconds;
	}
	
	public int getTotalLongOnDutySeconds() {
		return m_totalLongOnDutySeconds;
	}
	
	public void setTotalLongOnDutySeconds(int seconds) {
		m_totalLongOnDutySeconds = seconds;
	}
	
	public int getConsecSecondsOff() {
		return m_consecSecondsOff;
	}
	
	public int getOffDutyInPassengerSeatSeconds() {
		return m_offDutyInPassengerSeatSeconds;
	}
	
	public int getDriveSecondsLeftToViolation() {
		return m_driveSecondsLeftToViolation;
	}

	private void setDriveSecondsLeftToViolation(int seconds) {
		m_driveSecondsLeftToViolation = seconds;
	}

	public int getOnDutySecondsLeft() {
		return m_onDutySecondsLeft;
	}

	private void setOnDutySecondsLeft(int seconds) {
		m_onDutySecondsLeft = seconds;
	}
	
	/**
	 * Only the total drive limit; getDriveSecondsLeftToViolation is the minimum over all limits.
	 */
	public int getDriveSecondsLeft() {
		return m_hosRules.getMaxTotalDriveSeconds(areAdverseConditionsToCalculate()) - getTotalDriveSeconds();
	}

	public int getEffectiveShortOnDutySecondsLeft() {
		return getRuleEffectiveMaxShortOnDutySeconds() - getEffectiveShortOnDutySeconds();
	}

	private void incrementTotalDriveSeconds(int seconds) {
		m_mainShiftInfo.m_totalDriveSeconds += seconds;
		
		// for CAN, we need to count sum of the 2 active shifts
		if (m_rulesCAN) {
			m_alternateShiftInfo.m_totalDriveSeconds += seconds;
		}
	}

	private void incrementTotalLongOnDutySeconds(int seconds) {
		m_totalLongOnDutySeconds = m_totalLongOnDutySeconds + seconds;
	}
	
	private void incrementCumulativeShortOnDutySeconds(int seconds) {
		m_mainShiftInfo.m_cumulativeShortOnDutySeconds += seconds;
		
		// for CAN, we need to count sum of the 2 active shifts
		if (m_rulesCAN) {
			m_alternateShiftInfo.m_cumulativeShortOnDutySeconds += seconds;
		}
	}
	
	private void incrementRuleConsecTimeOff(int seconds) {
		incrementRuleConsecSecondsOff(seconds, false);
	}

	/**
	 * A passenger-seat segment adds to the whole streak and its own total but restarts the counter
	 * that excludes it, and raises m_countOffDutyInPassengerSeat.
	 */
	private void incrementRuleConsecSecondsOff(int seconds, boolean offDutyInPassengerSeat) {
		m_consecSecondsOff += seconds;
		m_consecSecondsOffExcludingInPassengerSeat += seconds;
		
		// Floored at zero for a negative segment length; the other counters are not.
		if (m_consecSecondsOff < 0) {
			m_consecSecondsOff = 0;
		}
		
		if (offDutyInPassengerSeat) {
			m_consecSecondsOffExcludingInPassengerSeat = 0;
			m_offDutyInPassengerSeatSeconds += seconds;
			m_countOffDutyInPassengerSeat++;
		}

		if (m_maxConsecSecondsOffExcludingInPassengerSeat < m_consecSecondsOffExcludingInPassengerSeat) {
			m_maxConsecSecondsOffExcludingInPassengerSeat = m_consecSecondsOffExcludingInPassengerSeat;
		}
		
		// remember the end of the latest break long enough to count as the required consecutive break
		if (m_rulesCAN
		 && m_segmentEndTime != null
		 && (m_consecSecondsOff >= m_hosRules.getCAN_MinReqConsecBreakTimeSeconds())) {
			m_CAN_longBreakEnd = m_segmentEndTime;
		}
    	
		// Example with a 30 min minimum break: 20 min off adds 1200 s to the since-break counter;
		// 15 min more makes 35 min in a row and zeroes it.
		if (m_consecSecondsOff >= m_hosRules.getMinBreakPeriodSeconds())
		{
			m_consecSecondsSinceLastBreak = 0;
		} else {
			m_consecSecondsSinceLastBreak += seconds;
		}
	}

	/**
	 * Called at the start of each drive or on-duty segment. If the preceding streak reached the
	 * minimum break, the since-break counter restarts before this segment's seconds are added; a
	 * zero minimum break leaves it alone. All streak counters are then zeroed.
	 */
	private void terminateRuleConsecSecondsOff(int seconds) {
		updateSplitBerthReset();
		
		if (m_hosRules.getMinBreakPeriodSeconds() > 0) {
			if (m_consecSecondsOff >= m_hosRules.getMinBreakPeriodSeconds()) {
				m_consecSecondsSinceLastBreak = 0;
			}

			m_consecSecondsSinceLastBreak += seconds;
		}
		
		m_consecSecondsOff = 0;
		m_consecSecondsOffExcludingInPassengerSeat = 0;
		m_maxConsecSecondsOffExcludingInPassengerSeat = 0;
		m_offDutyInPassengerSeatSeconds = 0;
		m_countOffDutyInPassengerSeat = 0;
	}

	/**
	 * Applies pending Canadian split-sleeper changes at the start of an off-duty, drive or on-duty
	 * segment; sleeper segments do not call it.
	 */
	private void updateSplitBerthReset() {
		if (m_rulesCAN) {
			if (m_resetShiftInfoOccurred) {
				m_resetAlternateShiftInfo = !m_resetAlternateShiftInfo;
				m_resetShiftInfoOccurred = false;
				setLastShortOnDuty(m_segmentStartTime);
			} else if (m_movePreviousShiftInfo) {
				clearPreviousShiftInfo();
			}
		}
	}
	
	/**
	 * Full reset: zeroes both shifts, makes main active again, and sets
	 * m_resetAllShiftInfoOccurred so one qualifying Canadian sleeper break can clear a shift
	 * alone.
	 */
	private void clearAllShiftInfo() {
		m_mainShiftInfo.clear();
		m_alternateShiftInfo.clear();
		m_resetAlternateShiftInfo = true;
		m_resetShiftInfoOccurred = false;
		m_resetAllShiftInfoOccurred = true;
		m_movePreviousShiftInfo = false;
		
		clearCanadianDailyViolations();
	}

	/**
	 * Clears the record not selected by m_resetAlternateShiftInfo and marks a pending switch;
	 * updateSplitBerthReset then makes that cleared record active at the next off-duty, drive or
	 * on-duty segment.
	 */
	private void clearCurrentShiftInfo() {
		m_resetShiftInfoOccurred = true;
		m_resetAllShiftInfoOccurred = false;
		m_movePreviousShiftInfo = false;
		
		if (m_resetAlternateShiftInfo) {
			m_alternateShiftInfo.clear();
		} else {
			m_mainShiftInfo.clear();
		}
	}

	/**
	 * Clears the record selected by m_resetAlternateShiftInfo and drops the pending move and reset
	 * flags.
	 */
	private void clearPreviousShiftInfo() {
		m_movePreviousShiftInfo = false;
		m_resetShiftInfoOccurred = false;
		m_resetAllShiftInfoOccurred = false;
		
		if (m_resetAlternateShiftInfo) {
			m_mainShiftInfo.clear();
		} else {
			m_alternateShiftInfo.clear();
		}
	}
		
	private void clearTotalLongOnDutySeconds() {
		m_totalLongOnDutySeconds = 0;
	}
	
	/**
	 * Also forgets which break was excluded, so the next qualifying break can be excluded again.
	 */
	private void clearBreakPeriods() {
		m_crrBreakPeriod = null;
		m_prvBreakPeriod = null;
		m_breakPeriodProcessedForExclude = null;		
	}
	
	/**
	 * A small reset passes false and keeps the timestamps, so the waiting period before another
	 * big day still applies; a big reset passes true and drops them.
	 */
	private void clearSpecialConditions(boolean bigReset) {
		m_adverseConditionsOn = false;
		m_bigDayOn = false;
		if (bigReset) {
			m_adverseConditionsLocalTimestamp = null;
			m_bigDayLocalTimestamp = null;
		}
	}
	
	/**
	 * Called on every full reset; drops both deferral-day violation times under Canadian rules.
	 */
	private void clearCanadianDailyViolations() {
		if (m_rulesCAN) {
			clearViolation(12);
			clearViolation(13);
		}
	}
	
	/**
	 * Same shift choice as getLastShortOnDuty, so finish's span and this deduction come from one
	 * shift.
	 */
	public int getExcludedShortOnDutySeconds() {
		int ret;
		
		if ((m_mainShiftInfo.m_lastShortOnDuty != null)
		&& (m_alternateShiftInfo.m_lastShortOnDuty != null)) {
			if (m_mainShiftInfo.m_lastShortOnDuty.isLessEq(m_alternateShiftInfo.m_lastShortOnDuty)) {
				ret = m_mainShiftInfo.m_excludedShortOnDutySeconds;
			} else {
				ret = m_alternateShiftInfo.m_excludedShortOnDutySeconds;
			}
		} else if (m_alternateShiftInfo.m_lastShortOnDuty == null) {
			ret = m_mainShiftInfo.m_excludedShortOnDutySeconds;
		} else {
			ret = m_alternateShiftInfo.m_excludedShortOnDutySeconds;
		}
		
		return ret;
	}

	public boolean isInViolation() {
		return m_inViolation;
	}
	
	public EventDutyStatus getSegmentDutyStatus() {
		return m_segmentDutyStatus;
	}
	
	private DTDateTime getSegmentStartTime() {
		return m_segmentStartTime;
	}
	
	public DTDateTime getLastBigResetTimestamp() {
		return m_lastBigReset;
	}
	
	public Vector<DTDateTime> getBigResets() {
		return m_bigResets;
	}
	
	public void setBigResetRemarks(Vector<DTDateTime> value) {
		m_bigResetRemarks = value;
	}
	
	public void setDeclinedBigResetRemarks(Vector<DTDateTime> value) {
		m_declinedBigResetRemarks = value;
	}
	
	/**
	 * Returns the first declined remark within the inclusive range, in vector order, or null.
	 */
	private DTDateTime getDeclinedBigResetRemarkInPeriod(	DTDateTime segmentStartTime,
															DTDateTime segmentEndTime) {
		Enumeration<DTDateTime> e = m_declinedBigResetRemarks.elements();
		while (e.hasMoreElements()) {
			DTDateTime declinedBigResetRemark = e.nextElement();
			if (     (declinedBigResetRemark.isGreaterEq(segmentStartTime))
			     &&  (declinedBigResetRemark.isLessEq(segmentEndTime))) {
				return declinedBigResetRemark;
			}
		}
		
		return null;
	}

	public void setOffDutiesInPassengerSeat(Vector<DTDateTime> value) {
		m_offDutiesInPassengerSeat = value;
	}
	
	/**
	 * Linear scan for an exact timestamp match.
	 */
	public boolean isOffDutyInPassengerSeat(DTDateTime startOfOffDuty) {
		boolean found = false;
		Enumeration<DTDateTime> e = m_offDutiesInPassengerSeat.elements();
		while (e.hasMoreElements()) {
			DTDateTime item = e.nextElement();
			if (item.isEq(startOfOffDuty)) {
				found = true;
				break;
			}
		}
		
		return found;
	}

	public void setInvalidOffDutiesInPassengerSeat(Vector<DTDateTime> value) {
		m_invalidOffDutiesInPassengerSeat = value;
	}

	private boolean isInvalidOffDutyInPassengerSeat(DTDateTime startOfOffDuty) {
		boolean found = false;
		Enumeration<DTDateTime> e = m_invalidOffDutiesInPassengerSeat.elements();
		while (e.hasMoreElements()) {
			DTDateTime item = e.nextElement();
			if (item.isEq(startOfOffDuty)) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	public boolean areAdverseConditionsOn() {
		return m_adverseConditionsOn;
	}
	
	/**
	 * A null timestamp is ignored; the stored time drives the 24-hour expiry in finish.
	 */
	public void activateAdverseConditions(DTDateTime localTimestamp) {
		if (localTimestamp != null) {
			m_adverseConditionsOn = true;
			m_adverseConditionsLocalTimestamp = new DTDateTime(localTimestamp);
		}
	}
	
	public boolean isBigDayOn() {
		return m_bigDayOn;
	}
	
	public boolean isBigDayToCalculate() {
		return isBigDayOn();
	}
	
	public boolean areAdverseConditionsToCalculate() {
		return areAdverseConditionsOn();
	}
	
	/**
	 * Does nothing when canActivateBigDay refuses, including for a null timestamp.
	 */
	public void activateBigDay(DTDateTime localTimestamp) {
		if (canActivateBigDay(localTimestamp)) {
			m_bigDayOn = true;
			m_bigDayLocalTimestamp = new DTDateTime(localTimestamp);
		}
	}

	/**
	 * Example with a six-day lookback and a request on a Friday at 14:00: the forbidden period
	 * starts the previous Saturday 00:00, so a big day last used on that Saturday or later blocks
	 * activation.
	 */
	public boolean canActivateBigDay(DTDateTime localTimestamp) {
		boolean ret = false;
		
		if (localTimestamp != null) {
			if (m_bigDayLocalTimestamp == null) {
				ret = true;
			} else {
				DTDateTime dtForbiddenPeriodStart = localTimestamp.getDayStart().getDateOffsetBySeconds(-m_hosRules.getBigDayPrevDaysSeconds());
				if (m_bigDayLocalTimestamp.isLess(dtForbiddenPeriodStart)) {
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	public DTDateTime getLastBigDay() {
		return m_bigDayLocalTimestamp;
	}
	
	/**
	 * Goes through incrementRuleConsecTimeOff, so it also sets m_CAN_longBreakEnd and may zero the
	 * since-break counter.
	 */
	private void handleCAN_FirstEvent() {
		if (m_rulesCAN) {
		
			// start as if the required consecutive break had just been taken
			incrementRuleConsecTimeOff(m_hosRules.getCAN_MinReqConsecBreakTimeSeconds());
		}
	}
	
	/**
	 * Both records receive the same Canadian work seconds after their last clear, so the larger
	 * one was cleared earlier.
	 */
	public int getCAN_AccumWorkSeconds () {
		return Math.max(m_mainShiftInfo.m_CAN_accumWorkSeconds, m_alternateShiftInfo.m_CAN_accumWorkSeconds);
	}
	
	private void incrementCAN_AccumWorkSeconds (int seconds) {
		m_mainShiftInfo.m_CAN_accumWorkSeconds += seconds;
		
		// for CAN, we need to count sum of the 2 active shifts
		if (m_rulesCAN) {
			m_alternateShiftInfo.m_CAN_accumWorkSeconds += seconds;
		}
	}
	
	public int getCAN_DeferralDay2MandatoryOffDuty() {
		return m_CAN_deferralDay2MandatoryOffDuty;
	}
	
	public int getCAN_FinalDayDriveSeconds() {
		return m_CAN_finalDayDriveSeconds;
	}
	
	public int getCAN_PrevDayDriveSeconds() {
		return m_CAN_prevDayDriveSeconds;
	}

	/**
	 * Segments ending before the previous day starts are ignored. A segment ending in the final
	 * day puts that day's extracted seconds there and all the rest into the previous day; one
	 * ending within the previous day adds its previous-day seconds only.
	 */
	private void updateCAN_DailyDriveSeconds(DTDateTime segmentStartTime, DTDateTime segmentEndTime) {
		if (segmentEndTime.isGreater(m_CAN_prevDayStart)) {
			int finalDaySeconds;
			
			if (segmentEndTime.isGreater(m_CAN_finalDayStart)) {
				int allSeconds = (int)(new DTTimeSpan(segmentEndTime, segmentStartTime).getTotalSeconds());
				finalDaySeconds = DTUtils.extractDailySeconds(segmentStartTime, segmentEndTime, m_CAN_finalDayStart);
				m_CAN_finalDayDriveSeconds += finalDaySeconds;
				
				if (allSeconds > finalDaySeconds) {
					m_CAN_prevDayDriveSeconds += (allSeconds - finalDaySeconds);
				}
			} else {
				m_CAN_prevDayDriveSeconds += DTUtils.extractDailySeconds(segmentStartTime, segmentEndTime, m_CAN_prevDayStart);
			}
		}
	}	

	public int getCAN_FinalDayWorkSeconds() {
		return m_CAN_finalDayWorkSeconds;
	}
	
	private void incrementCAN_FinalDayWorkSeconds(DTDateTime segmentStartTime, DTDateTime segmentEndTime, DTDateTime dayStart) {
		m_CAN_finalDayWorkSeconds += DTUtils.extractDailySeconds(segmentStartTime, segmentEndTime, dayStart);
	}
	
	private void terminateCAN_DailySecondsOff() {
		if (m_rulesCAN) {
			m_CAN_finalDayCurrentSecondsOff = 0;
			m_CAN_prevDayCurrentSecondsOff = 0;
		}
	}
	
	/**
	 * Example with a 2 h minimum block: 1 h then 1.5 h on the same day reaches 2.5 h on the second
	 * segment, so only its 1.5 h reaches the day's total; a single 3 h segment adds all 3 h.
	 */
	private void incrementCAN_FinalDaySecondsOff(int seconds) {
		m_CAN_finalDayCurrentSecondsOff += seconds;
		
		if (m_CAN_finalDayCurrentSecondsOff >= m_hosRules.getCAN_MinOffDutyBlockSizeSeconds()) {
			m_CAN_finalDayTotalSecondsOff += seconds;
		}
	}
	
	private void incrementCAN_PrevDaySecondsOff(int seconds) {
		m_CAN_prevDayCurrentSecondsOff += seconds;
		
		if (m_CAN_prevDayCurrentSecondsOff >= m_hosRules.getCAN_MinOffDutyBlockSizeSeconds()) {
			m_CAN_prevDayTotalSecondsOff += seconds;
		}
	}
	
	private void updateCAN_TimeOff(DTDateTime segmentStartTime, DTDateTime segmentEndTime) {
		// only the previous and the final day are tracked; time before the previous day is ignored
		if (segmentEndTime.isGreater(m_CAN_prevDayStart)) {
			int finalDaySeconds, allSeconds, prevDaySeconds;
			
			if (segmentEndTime.isGreater(m_CAN_finalDayStart)) {
				allSeconds = (int)(new DTTimeSpan(segmentEndTime, segmentStartTime).getTotalSeconds());
				finalDaySeconds = DTUtils.extractDailySeconds(segmentStartTime, segmentEndTime, m_CAN_finalDayStart);
				
				incrementCAN_FinalDaySecondsOff(finalDaySeconds);
				
				if (allSeconds > finalDaySeconds) {
					prevDaySeconds = allSeconds - finalDaySeconds;
					incrementCAN_PrevDaySecondsOff(prevDaySeconds);
				}
			} else {
				prevDaySeconds = DTUtils.extractDailySeconds(segmentStartTime, segmentEndTime, m_CAN_prevDayStart);
				incrementCAN_PrevDaySecondsOff(prevDaySeconds);
			}
		}
	}
	
	/**
	 * Each work segment zeroes the off counter, so the off time must be unbroken; reaching the
	 * minimum zeroes the accumulated work.
	 */
	private void incrementCAN_extraRestrictionOffDutySeconds(int seconds) {
		// ignore wheter it crossed days
		m_CAN_extraRestrictionOffDutySeconds += seconds;
		
		if (m_CAN_extraRestrictionOffDutySeconds >= m_hosRules.getCAN_MinExtraCumulOffDutySeconds()) {
			m_CAN_extraRestrictionOnDutySeconds = 0;
		}
	}
	
	private void incrementCAN_extraRestrictionOnDutySeconds(int seconds)
	{
		// ignore wheter it crossed days
		m_CAN_extraRestrictionOnDutySeconds += seconds;
		m_CAN_extraRestrictionOffDutySeconds = 0;
	}
	
	public boolean isOilfieldWaitOn() {
		return m_oilfieldWaitOn;
	}
	
	public int getOilfieldCumulatedWaitSeconds() {
		return m_oilfieldCumulativeWaitSeconds;
	}
	
	/**
	 * Under a non-oilfield rule any event just closes an open wait. Otherwise detail 1 opens a
	 * wait and any other value closes it; an event repeating the current state is ignored, so a
	 * second start keeps the first start time.
	 */
	public void startStopOilfieldExemption(DTDateTime localEvtTimestamp, int detail) {
		if (m_hosRules.isOilfieldRule() == false) {
			terminateOilfieldWait (localEvtTimestamp);
		} else {
			// Detail == 1 -> Start oilfield wait
			boolean newStateIsOn;
			
			if (detail == 1) {
				newStateIsOn = true;
			} else {
				newStateIsOn = false;
			}
			
			if (newStateIsOn != m_oilfieldWaitOn) {
				if (newStateIsOn) { // start new oilfield wait
					m_oilfieldWaitOn = true;
					m_lastOilfieldWaitStart = localEvtTimestamp;
				} else {
					terminateOilfieldWait (localEvtTimestamp);
				}
			}	
		}
	}
	
	/**
	 * Adds elapsed time only when a wait was on; afterwards the wait is off and the start cleared.
	 */
	public void terminateOilfieldWait(DTDateTime localEvtTimestamp) {
		if (m_lastOilfieldWaitStart != null) {
			if (m_oilfieldWaitOn) {
				addOilfieldWaitTime(localEvtTimestamp);
			}
			m_lastOilfieldWaitStart = null;	
		}
		
		m_oilfieldWaitOn = false;
	}
	
	/**
	 * Zero or negative elapsed time is ignored.
	 */
	private void addOilfieldWaitTime(DTDateTime localEvtTimestamp) {
		if (m_lastOilfieldWaitStart != null) {
			DTTimeSpan ts = new DTTimeSpan (localEvtTimestamp, m_lastOilfieldWaitStart);
			int seconds = (int)ts.getTotalSeconds();
			
			if (seconds > 0) {
				m_oilfieldCumulativeWaitSeconds += seconds;
			}
		}
	}

	/**
	 * Adds the open wait up to the end time without closing it.
	 */
	private void finalizeOilfieldCalculation (DTDateTime localEndDateTime) {
		if (m_oilfieldWaitOn) {
			addOilfieldWaitTime(localEndDateTime);
		}		
	}

	private void clearOilfieldExemption () {
		m_oilfieldWaitOn = false;
		m_lastOilfieldWaitStart = null;
		m_oilfieldCumulativeWaitSeconds = 0;
	}

	public void setOilfieldEligibleForShorterReset(boolean value) {
		m_oilfieldEligibleForShorterReset = value;
	}

	/**
	 * False under a non-oilfield rule whatever was set.
	 */
	public boolean isOilfieldEligibleForShorterReset() {
		boolean ret = false;
		
		if (m_hosRules.isOilfieldRule()) {
			ret = m_oilfieldEligibleForShorterReset;
		}
		
		return ret;
	}

	/**
	 * Semicolon-separated key=value summary, with Canadian totals only under Canadian rules;
	 * getDiagStrings appends it last.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("ttv=");
		sb.append(m_driveSecondsLeftToViolation);

		sb.append(";odl=");
		sb.append(m_onDutySecondsLeft);
		
		sb.append(";cto=");
		sb.append(m_consecSecondsOff);

		sb.append(";tdt=");
		sb.append(getTotalDriveSeconds());
		
		sb.append(";sod=");
		sb.append(getEffectiveShortOnDutySeconds());

		sb.append(";lod=");
		sb.append(m_totalLongOnDutySeconds);

		sb.append(";ext=");
		sb.append(getExcludedShortOnDutySeconds());

		if (m_rulesCAN) {
			sb.append(";twt=");
			sb.append(getCAN_AccumWorkSeconds());

			sb.append(";ddt=");
			sb.append(m_CAN_finalDayDriveSeconds);

			sb.append(";dwt=");
			sb.append(m_CAN_finalDayWorkSeconds);
		}
		
		return sb.toString();
	}
	
	/**
	 * Raw seconds, a StrUtils pretty form and rounded minutes.
	 */
	private static String diagSeconds(int seconds) {
		return seconds + " secs  (" + StrUtils.secondsToPretty(seconds) + ")  [" + StrUtils.minutesToPretty(DTUtils.getRoundedMinutes(seconds), true) + "]";
	}
	
	/**
	 * Reads current fields without recomputing, so it reflects the last finish call.
	 */
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		
		ret.addElement("HOS at: " + m_endDateTime.toUniversalString() + " (local)");
		ret.addElement("Rules: " + getHOSRules().getRuleId() + " (" + getHOSRules().getRuleAbbreviation() + ", " + getHOSRules().getRuleName() + ")");
		ret.addElement("In violation: " + isInViolation());
		
		Enumeration<Integer> e = getViolations().getViolationTypes().elements();
		while (e.hasMoreElements()) {
			int violationId = e.nextElement();
			ret.addElement("  " + HOSViolations.getViolationName(violationId) + " - " +  HOSViolations.getViolationExplanation(violationId, this));
		}
		
		ret.addElement("Time to violation: " + diagSeconds(m_driveSecondsLeftToViolation));
		ret.addElement("Accum. drive time: " + diagSeconds(getTotalDriveSeconds()));
		ret.addElement("Short on duty time: " + diagSeconds(m_totalShortOnDutySeconds));
		ret.addElement("Excl. short on duty: " + diagSeconds(getExcludedShortOnDutySeconds()));
		ret.addElement("Cumul. short on duty: " + diagSeconds(getCumulativeShortOnDutySeconds()));
		ret.addElement("Effective short on duty: " + diagSeconds(getEffectiveShortOnDutySeconds()));
		ret.addElement("Accum. long on duty: " + diagSeconds(m_totalLongOnDutySeconds));
		ret.addElement("Consec. time OFF: " + diagSeconds(m_consecSecondsOff));
		ret.addElement("Consec. time OFF duty portion only: " + diagSeconds(m_offDutyInPassengerSeatSeconds));
		
		ret.addElement("Adv. conditions: " + areAdverseConditionsOn());
		ret.addElement("Big day: " + isBigDayOn());

		ret.addElement("Is Oilfield rule: " + getHOSRules().isOilfieldRule());
		ret.addElement("Oilfield wait ON: " + isOilfieldWaitOn());
		ret.addElement("Oilfield cumulated wait: " + getOilfieldCumulatedWaitSeconds());
		ret.addElement("Oilfield shorter reset: " + isOilfieldEligibleForShorterReset());
		
		if (m_rulesCAN) {
			ret.addElement("CAN Final Day start: " + m_CAN_finalDayStart.toUniversalString());
			ret.addElement("CAN Final Day drive time: " + diagSeconds(m_CAN_finalDayDriveSeconds));
			ret.addElement("CAN Final Day work time: " + diagSeconds(m_CAN_finalDayWorkSeconds));
			ret.addElement("CAN Final Day time OFF: " + diagSeconds(m_CAN_finalDayTotalSecondsOff));
			ret.addElement("CAN Final Day current time OFF: " + diagSeconds(m_CAN_finalDayCurrentSecondsOff));

			ret.addElement("CAN Prev Day drive time: " + diagSeconds(m_CAN_prevDayDriveSeconds));
			ret.addElement("CAN Prev Day time OFF: " + diagSeconds(m_CAN_prevDayTotalSecondsOff));
			ret.addElement("CAN Prev Day current time OFF: " + diagSeconds(m_CAN_prevDayCurrentSecondsOff));
			
			ret.addElement("CAN Accum. work time: " + diagSeconds(getCAN_AccumWorkSeconds()));
			
			if (m_CAN_longBreakEnd != null) {
				ret.addElement("CAN Long Break end: " + m_CAN_longBreakEnd.toUniversalString());
			} else {
				ret.addElement("CAN Long Break end: null");
			}
			
			ret.addElement("CAN Extra restr. time ON: " + diagSeconds(m_CAN_extraRestrictionOnDutySeconds));
			ret.addElement("CAN Extra restr. time OFF: " + diagSeconds(m_CAN_extraRestrictionOffDutySeconds));
			
			if (m_CAN_spareTimeOff != null) {
				ret.addElement("CAN End of day spare needed: " + m_CAN_spareTimeOff.toString());
			}
			
			ret.addElement("CAN Main Shift: ");
			ret.addElement("  drive: " + diagSeconds(m_mainShiftInfo.m_totalDriveSeconds));
			ret.addElement("  work: " + diagSeconds(m_mainShiftInfo.m_CAN_accumWorkSeconds));
			ret.addElement("  excluded: " + diagSeconds(m_mainShiftInfo.m_excludedShortOnDutySeconds));
			ret.addElement("  shift start: " + ((m_mainShiftInfo.m_lastShortOnDuty == null) ? "null" : m_mainShiftInfo.m_lastShortOnDuty.toUniversalString()));
			
			ret.addElement("CAN Alternate Shift: ");
			ret.addElement("  drive: " + diagSeconds(m_alternateShiftInfo.m_totalDriveSeconds));
			ret.addElement("  work: " + diagSeconds(m_alternateShiftInfo.m_CAN_accumWorkSeconds));
			ret.addElement("  excluded: " + diagSeconds(m_alternateShiftInfo.m_excludedShortOnDutySeconds));
			ret.addElement("  shift start: " + ((m_alternateShiftInfo.m_lastShortOnDuty == null) ? "null" : m_alternateShiftInfo.m_lastShortOnDuty.toUniversalString()));
		}
		
		ret.addElement("Results: " + toString());

		return ret;
	}
	
	public int getSbMinimalSeconds() {
		return m_hosRules.getSbMinimalBreakPeriodLengthSeconds();
	}
	
	public int getSbLongerSeconds() {
		return m_hosRules.getSbLongerSleeperPeriodLengthSeconds();
	}

	/**
	 * An eligible oilfield driver gets the oilfield big reset length instead of the normal one.
	 */
	public int getEffectiveRuleBigResetSeconds() {
		int bigResetSeconds = m_hosRules.getBigResetSeconds();
		
		if (isOilfieldEligibleForShorterReset()) {
			bigResetSeconds = m_hosRules.getOilBigResetSeconds();
		}
		
		return bigResetSeconds;
	}

	public int getRuleSmallResetSeconds() {
		return m_hosRules.getSmallResetSeconds();
	}
	
	public void coDriverPresent(boolean value) {
		m_coDriverPresent = value;
	}
	
	private boolean isCoDriverPresent() {
		return m_coDriverPresent;
	}
	
	/**
	 * Counts Canadian days since the current deferral day 1, inclusive: that day gives 1, the next
	 * 2, the one after 3; above 4 resets to 0, and 4 falls through as no deferral. A time before
	 * the current day 1 counts from the previous one, negatives clamped to 0.
	 */
	public int getCanadianDeferralDay(DTDateTime currentTime) {
		int deferralInDays = 0;
		
		if ((m_CAN_currentDeferralDay1 != null) && (currentTime != null)) {
			DTTimeSpan ts;
			
			if (currentTime.isLess(m_CAN_currentDeferralDay1)) {
				if (m_CAN_previousDeferralDay1 != null) {
					ts = new DTTimeSpan(currentTime, m_CAN_previousDeferralDay1);
					deferralInDays = (int)ts.getTotalDays() + 1;
				}
				
				if (deferralInDays < 0) {
					deferralInDays = 0;
				}
			} else {
				ts = new DTTimeSpan(currentTime, m_CAN_currentDeferralDay1);
				deferralInDays = (int)ts.getTotalDays() + 1;
			}
			
			if (deferralInDays > 4) {
				deferralInDays = 0;	// deferral too old, no need to deffer anymore
			}
		}
		
		int deferralDay = CAN_NO_DEFERRAL;
		
		switch (deferralInDays) {
			
			case 0:
				deferralDay = CAN_NO_DEFERRAL;
				break;
				
			case 1:
				deferralDay = CAN_DEFERRAL_DAY_1;
				
				// a new deferral starting on the day after the previous deferral's second day
				if (m_CAN_previousDeferralDay1 !=  null) {
					DTTimeSpan ts = new DTTimeSpan(currentTime, m_CAN_previousDeferralDay1);
					
					// Example: previous day 1 on the 1st and currentTime on the 3rd gives 2 whole
					// days plus 1 = 3, so the new day 1 carries both flags.
					if ((int)ts.getTotalDays()+1 == 3) {
						deferralDay = CAN_DEFERRAL_DAY_1 | CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2;
					}
				}
				
				break;
				
			case 2:
				deferralDay = CAN_DEFERRAL_DAY_2;
				break;
				
			case 3:
				deferralDay = CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2 | CAN_NO_DEFERRAL;
				break;
		}
		return deferralDay;
	}

	/**
	 * Keeps the after-second-deferral-day flag if the current status already has it.
	 */
	public void setCanadianOffDutyDeferralDay1(DTDateTime deferralDay1Timestamp) {
		m_CAN_previousDeferralDay1 = m_CAN_currentDeferralDay1;
		m_CAN_currentDeferralDay1 = getCanadianDayStart(deferralDay1Timestamp);
		
		if ((m_CAN_deferralDay & CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2) == CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2) {
			m_CAN_deferralDay = CAN_DEFERRAL_DAY_AFTER_DEFERRAL_DAY_2 | CAN_DEFERRAL_DAY_1;
		} else {
			m_CAN_deferralDay = CAN_DEFERRAL_DAY_1;
		}
	}

	// called when the Canadian day starting at dayStart ends
	private void onEndOfDay(DTDateTime dayStart) {
		// Uses the status of the day ending. On deferral day 1 with spare time for it, violation
		// 12 is cleared if a small reset was used and otherwise set the small reset length before
		// the next day; with an 8 h small reset and midnight day start, 16:00. Deferral day 2 sets
		// violation 13 earlier by yesterday's spare seconds needed, stored without local
		// conversion.
		DTDateTime nextDayStart = dayStart.getNextDay();
		int todaysDeferralDay = getCanadianDeferralDay(dayStart);	// deferral status for dayStart date
		
		if (m_CAN_spareTimeOff != null) {
			CANSpareTimeOff.SpareTimeForDay spareTimeForToday = m_CAN_spareTimeOff.getSpareTimeForDay(dayStart);
			
			if (spareTimeForToday != null) {
				if ((todaysDeferralDay & CAN_DEFERRAL_DAY_1) == CAN_DEFERRAL_DAY_1) {
					if (spareTimeForToday.isSmallResetUsedThisDay()) {
						clearViolation(12);
					} else {
						DTDateTime nextDayViolationTime = nextDayStart.getDateOffsetBySeconds(-getRuleSmallResetSeconds());
						setViolationTime(12, nextDayViolationTime);
					}
				} else if ((todaysDeferralDay & CAN_DEFERRAL_DAY_2) == CAN_DEFERRAL_DAY_2) {
					if (spareTimeForToday.isSmallResetUsedThisDay()) {
						clearViolation(13);
					} else {
						CANSpareTimeOff.SpareTimeForDay spareTimeForYesterday = m_CAN_spareTimeOff.getSpareTimeForDay(dayStart.getPreviousDay());
						if (spareTimeForYesterday != null) {
							DTDateTime timeOfViolation;						
							timeOfViolation = nextDayStart.getDateOffsetBySeconds(-(getRuleSmallResetSeconds() + spareTimeForYesterday.getEndOfDaySpareSecondsNeeded()));
							setViolationTime(13,
											timeOfViolation);
						}
					}
				}
			}
		}
		
		// Stored last, so spare-time processing of the next day in processCanadianBreakPeriod sees
		// the new status.
		m_CAN_deferralDay = getCanadianDeferralDay(nextDayStart);
	}
	
	/**
	 * Day start at the rule's Canadian day start hour rather than at midnight.
	 */
	private DTDateTime getCanadianDayStart(DTDateTime timestamp) {
		return timestamp.getDayStart(m_hosRules.getCAN_DayStartHour());
	}
	
	public BreakPeriod getPreviousBreakPeriod() {
		return m_prvBreakPeriod;
	}
	
	/**
	 * Null unless a reset was found on a segment ending exactly at the calculation end; clear()
	 * sets it back to null.
	 */
	public DTDateTime finalSegmentShiftResetStartTime() {
		return m_finalSegmentShiftResetStartTime;
	}
}
