package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/**
 * Events management and working with events.
 */
public class EventUtils
{
	//=====================================================================
	/**
	 * Create event for specified Duty Status change and add it to the events
	 * log.
	 * 
	 * @param log         (EventsLog) 
	 * @param dutyStatus  (int) Specified duty status.
	 * @param timestamp   (DTDateTime) Timestamp - use if specified.
	 * @param autoChanged (boolean) Auto-changed flag.
	 */
	public static void createDutyStatusEvent(EventsLog log, int dutyStatus, DTDateTime timestamp, boolean autoChanged)
	{
		// Unlike the other creators, a null log here is skipped without an assertion.
		if (log != null)
		{
			int mode = 1;				// Manual
			
			// Mode 1 is manual and 2 is automatic.
			if (autoChanged)	mode = 2;	// Automatic

			try
			{
				// An out-of-range status is logged as OFFDUTY and is not rejected.
				dutyStatus = DutyStatus.validDutyStatus(dutyStatus);			// Validate proposed status

				if (timestamp == null)	timestamp = DTDateTime.now();

				// The previous status is read from the log before this event is added, so the
				// event records the change away from the status the log currently holds.
				MEvDutyStatus   dsEvent = new MEvDutyStatus(timestamp, TPMGlobals.getDriverID(), dutyStatus, log.getCrrDutyStatus(), mode);

				log.addEvent(dsEvent,true, true);
			}
			catch (Exception e)
			{
				SysLog.add(e, "createDutyStatusEvent");
			}
		}
	}
	
	
	//=====================================================================
	/**
	 * Create event and add it to the GeoTag events list.
	 * 
	 * @param log
	 * @param remarkType
	 */
	public static void createRemarkEvent(EventsLog log, int remarkType)
	{
		try
		{
			SysLog.assertNotNull(log, "createRemarkEvent", "log");

			if (log != null)
			{
				// Without recent AVL the remark is stored at 0,0.
				AVLData avl = TPMGlobals.getRecentAVLData();

				float   lat = 0;
				float   lon = 0;

				if (avl != null)
				{
					lat = avl.getLatitude();
				}

				if (avl != null)
				{
					lon = avl.getLongitude();
				}

				MEvRemark   rmEvent = new MEvRemark(DTDateTime.now(), TPMGlobals.getDriverID(), remarkType, lat, lon);

				EventsStorage.getInstance().addGeoTagEvent(rmEvent);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createRemarkEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Used when creating duty status and need to include remark data.
	 * Event created from specified data and added to the GeoTag events list,
	 * or to the events log when only a location text is available.
	 * 
	 * @param log
	 * @param timestamp       (DTDateTime) Timestamp - use if specified.
	 * @param avl             (AVLData) AVL data - use if specified.
	 * @param autoChanged     (boolean) 
	 * @param manualLatitude  (float) Use if AVL is null.
	 * @param manualLongitude (float) Use if AVL is null.
	 * @param manualLocation  (String) Use if AVL is null and no coordinates given.
	 */
	public static void createRemarkEvent_DSChange(EventsLog log, DTDateTime timestamp, AVLData avl, boolean autoChanged, float manualLatitude, float manualLongitude, String manualLocation)
	{
		try
		{
			SysLog.assertNotNull(log, "createRemarkEvent_DSChange", "log");

			if (log != null)
			{
				// Remark type 0 is a manual change and 5 is an automatic one.
				int  type = 0;			// Manual duty status change

				if (autoChanged)
				{
					type = 5;			// Automatic duty status change
				}

				if (timestamp == null)	timestamp = DTDateTime.now();

				if (avl != null)
				{
					float     lat = avl.getLatitude();

					float     lon = avl.getLongitude();

					// Provided AVL takes priority over the manual coordinates and text.
					MEvRemark   rmEvent = new MEvRemark(timestamp, TPMGlobals.getDriverID(), type, lat, lon);

					EventsStorage.getInstance().addGeoTagEvent(rmEvent);

				}
				else if (!GenUtils.isSimilar(manualLatitude, 0.0) || !GenUtils.isSimilar(manualLongitude, 0.0))
				{
					MEvRemark   rmEvent = new MEvRemark(timestamp, TPMGlobals.getDriverID(), type, manualLatitude, manualLongitude);

					EventsStorage.getInstance().addGeoTagEvent(rmEvent);
				}
				else
				{
					// This is the only branch that puts the remark in the events log instead of
					// the GeoTag list.
					MEvRemark   rmEvent = new MEvRemark(timestamp, TPMGlobals.getDriverID(), type, manualLocation);

					log.addEvent(rmEvent,true, true);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createRemarkEvent_DSChange");
		}
	}
	
	
	//=====================================================================
	/**
	 * Event created from specified data and added to the GeoTag events list.
	 * Current time and current AVL are used for the event. If the time is
	 * critical, use next method.
	 * 
	 * @param log
	 * @param remarkType   (int) 
	 * @param remarkDetail (int) 
	 * @param text         (String) 
	 */
	public static void createRemarkEvent_TypeDetail(EventsLog log, int remarkType, int remarkDetail, String text)
	{
		createRemarkEvent_TypeDetail(null, log, remarkType, remarkDetail, text);
	}
	
	/**
	 * This overload uses timeOfEvent when it is not null. Coordinates always come from the most
	 * recent AVL, not from that time.
	 */
	public static void createRemarkEvent_TypeDetail(DTDateTime timeOfEvent, EventsLog log, int remarkType, int remarkDetail, String text)
	{
		try
		{
			SysLog.assertNotNull(log, "createRemarkEvent_TypeDetail", "log");
			
			if (log != null)
			{
				AVLData avl = TPMGlobals.getRecentAVLData();
				float   lat = 0;
				float   lon = 0;
				
				if (avl != null)
				{
					lat = avl.getLatitude();
				}

				if (avl != null)
				{
					lon = avl.getLongitude();
				}
				
				// A null time falls back to the current time.
				DTDateTime timestamp = (timeOfEvent == null) ? DTDateTime.now() : timeOfEvent;
				
				MEvRemark   rmEvent = new MEvRemark(timestamp, TPMGlobals.getDriverID(), remarkType, lat, lon, remarkDetail, text);
				
				EventsStorage.getInstance().addGeoTagEvent(rmEvent);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createRemarkEvent_TypeDetail");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvWorkTimeExt event defined by type and
	 * detail.  Latitude and longitude are not set to the event.
	 * 
	 * @param timeOfEvent (DTDateTime)
	 * @param log         (EventsLog) 
	 * @param type        (int)
	 * @param detail      (int)
	 */
	public static void createConditionsEvent(DTDateTime timeOfEvent, EventsLog log, int type, int detail)
	{
		try
		{
			SysLog.assertNotNull(log, "createConditionsEvent", "log");
			
			if (log != null)
			{
				if (timeOfEvent == null)		timeOfEvent = DTDateTime.now(); 
				
				// No coordinates are attached to this event.
				MEvWorkTimeExt    evt = new MEvWorkTimeExt(timeOfEvent, TPMGlobals.getDriverID(), type, detail);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createConditionsEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvException event defined by type and
	 * detail.
	 * 
	 * @param log
	 * @param type    (int)
	 * @param detail  (int)
	 */
	public static void createExceptionEvent(EventsLog log, int type, int detail)
	{
		try
		{
			SysLog.assertNotNull(log, "createExceptionEvent", "log");
			
			if (log != null)
			{
				AVLData      avl = TPMGlobals.getRecentAVLData();
				
				float   lat = (avl != null) ? avl.getLatitude() : 0;
				
				float   lon = (avl != null) ? avl.getLongitude() : 0;
				
				// If getLinkedRT() or the RT address throws, the exception is logged and no event
				// is created.
				MEvException    evt = new MEvException(DTDateTime.now(), TPMGlobals.getDriverID(), type, detail, TPMGlobals.getLinkedRT().getRTAddress(), lat, lon);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createExceptionEvent");
		}
	}
	
	
	//=====================================================================
	public static void createExceptionEvent(EventsLog log, int type, int detail, String text)
	{
		try
		{
			SysLog.assertNotNull(log, "createExceptionEvent", "log");
			
			if (log != null)
			{
				AVLData      avl = TPMGlobals.getRecentAVLData();
				
				float   lat = (avl != null) ? avl.getLatitude() : 0;
				
				float   lon = (avl != null) ? avl.getLongitude() : 0;
				
				MEvException    evt = new MEvException(DTDateTime.now(), TPMGlobals.getDriverID(), type, detail, TPMGlobals.getLinkedRT().getRTAddress(), lat, lon);
				
				// The constructor already receives detail; setting it again does not change the
				// value.
				evt.setDetail(detail);

				evt.setText(text);

				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createExceptionEvent");
		}
	}

	
	//=====================================================================
	public static void createExceptionEventViol(EventsLog log, int violationType, int violationDetail, DTDateTime inViolationTime, int ruleID)
	{
		try
		{
			SysLog.assertNotNull(log, "createExceptionEvent", "log");
			
			if (log != null)
			{
				AVLData      avl = TPMGlobals.getRecentAVLData();
				
				float   lat = (avl != null) ? avl.getLatitude() : 0;
				
				float   lon = (avl != null) ? avl.getLongitude() : 0;
				
				// ruleID is passed in the position the other MEvException calls use for type, and
				// it is followed by violationType and violationDetail.
				MEvException    evt = new MEvException(   (inViolationTime == null) ?
									DTDateTime.now() : inViolationTime, TPMGlobals.getDriverID(),
									ruleID, violationType, violationDetail, TPMGlobals.getLinkedRT().getRTAddress(),
									lat, lon);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createExceptionEvent");
		}
	}
	
	
	//=====================================================================
	public static void createExceptionEventManMode(EventsLog log, boolean isStart, int reason)
	{
		try
		{
			SysLog.assertNotNull(log, "createExceptionEventManMode", "log");
			
			if (log != null)
			{
				AVLData      avl = TPMGlobals.getRecentAVLData();
				
				float   lat = (avl != null) ? avl.getLatitude() : 0;
				
				float   lon = (avl != null) ? avl.getLongitude() : 0;
				
				// Exception type 4 marks the start of manual mode and 5 its end; reason goes in
				// the detail position.
				int type = (isStart) ? 4 : 5;		// Manual mode start / end
				MEvException    evt = new MEvException(DTDateTime.now(), TPMGlobals.getDriverID(), type, reason, TPMGlobals.getLinkedRT().getRTAddress(), lat, lon);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createExceptionEventManMode");
		}
	}
	
	
	//=====================================================================
	public static void createExceptionEventOfflineMode(EventsLog log, boolean isStart, int reason)
	{
		try
		{
			SysLog.assertNotNull(log, "createExceptionEventOfflineMode", "log");
			
			if (log != null)
			{
				AVLData      avl = TPMGlobals.getRecentAVLData();
				
				float   lat = (avl != null) ? avl.getLatitude() : 0;
				
				float   lon = (avl != null) ? avl.getLongitude() : 0;
				
				// Exception type 8 marks the start of offline mode and 9 its end.
				int type = (isStart) ? 8 : 9;		// Offline mode start / end
				MEvException    evt = new MEvException(DTDateTime.now(), TPMGlobals.getDriverID(), type, reason, TPMGlobals.getLinkedRT().getRTAddress(), lat, lon);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createExceptionEventOfflineMode");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvManifest event defined by number.
	 * 
	 * @param log
	 * @param manifestNo (String) Manifest number.
	 */
	public static void createManifestEvent(EventsLog log, String manifestNo)
	{
		try
		{
			SysLog.assertNotNull(log, "createManifestEvent", "log");
			
			if (log != null)
			{
				MEvManifest    evt = new MEvManifest(DTDateTime.now(), TPMGlobals.getDriverID(), manifestNo, TPMGlobals.getLinkedRT().getRTAddress());
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createManifestEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvManifest event defined by route number
	 * and ID.
	 * 
	 * @param log
	 * @param routeNumber (String) Route number.
	 * @param id          (long) ID.
	 */
	public static void createRouteNumberEvent(EventsLog log, String routeNumber, long id)
	{
		try
		{
			SysLog.assertNotNull(log, "createRouteNumberEvent", "log");
			
			if (log != null)
			{
				// Route numbers reuse MEvManifest with the extra id argument.
				MEvManifest    evt = new MEvManifest(DTDateTime.now(), TPMGlobals.getDriverID(), routeNumber, TPMGlobals.getLinkedRT().getRTAddress(), id);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createRouteNumberEvent");
		}
	}

	
	//=====================================================================
	/**
	 * Create and add to events log MEvOdometer event defined by odometer value,
	 * bluetooth address, automatic and inspection flags.
	 * Use AVL data.
	 * 
	 * @param log
	 * @param avl       (AVLData)
	 * @param bdAddress (String) Vehicle's bd address.
	 * @param automatic (boolean) Automatic odometer created after connection.
	 */
	public static void createOdometerEvent(EventsLog log, AVLData avl, String bdAddress, boolean automatic)
	{
		if (avl != null)
		{
			// The AVL time is used only with a valid GPS fix. Otherwise the overload below stamps
			// the current time.
			DTDateTime   timestamp = (avl.hasValidGPS()) ? avl.getDateTime() : null;

			float        odometer  = avl.getOdometer();
			
			createOdometerEvent(log, odometer, timestamp, bdAddress, automatic);
		}
	}

	
	//=====================================================================
	/**
	 * Create and add to events log MEvOdometer event defined by odometer value,
	 * timestamp, bluetooth address, automatic and inspection flags.
	 * Use specified values instead of those from AVL data.
	 * 
	 * @param log
	 * @param odometer  (float)
	 * @param timestamp (DTDateTime) Usually, last known AVL's timestamp.
	 * @param bdAddress (String) Vehicle's bd address.
	 * @param automatic (boolean) Automatic odometer created after connection.
	 */
	public static void createOdometerEvent(EventsLog log, float odometer, DTDateTime timestamp, String bdAddress, boolean automatic)
	{
		try
		{
			SysLog.assertNotNull(log, "createOdometerEvent", "log");
			
			if (log != null)
			{
				// A zero or negative odometer creates no event and leaves the last odometer date
				// unchanged.
				if (odometer > 0)
				{
					if (timestamp == null)		timestamp = DTDateTime.now(); 
					
					// Type: 2 - automatic, 1 - manual; mode: 1 - pre-inspection done, 2 - otherwise
					MEvOdometer odEvent = new MEvOdometer(timestamp, TPMGlobals.getDriverID(), odometer, (automatic ? 2 : 1), TPMGlobals.getLinkedRT().getRTAddress(), (Vehicles.getInstance().isPreInspectionDone() ? 1 : 2));
					
					log.addEvent(odEvent, true, true);
					
					// This is updated only after the event was added, so a failed add leaves the
					// previous date.
					Vehicles.getInstance().setLastOdometerEventDate(timestamp);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createOdometerEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log HOSRules event based on current time and 
	 * updated Hours-Of-Service rule and previous HOS rule. HOSRules is not
	 * linked to GeoTag events list.
	 * 
	 * @param log
	 * @param newRuleID (int) New HOS rule.
	 * @param prevRuleID (int) Previous HOS rule.
	 */
	public static void createHOSRulesEvent(EventsLog log, int newRuleID, int prevRuleID)
	{
		try
		{
			SysLog.assertNotNull(log, "createHOSRulesEvent", "log");
			
			if (log != null)
			{
				// Don't create <Rules> event if type don't change
				
				if (newRuleID != prevRuleID)
				{
					DTDateTime   curTime = DTDateTime.now();
					
					MEvHOSRules   evt = new MEvHOSRules(curTime, TPMGlobals.getDriverID(), newRuleID, prevRuleID);
					
					log.addEvent(evt, true, true);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createHOSRulesEvent");
		}
	}

	
	//=====================================================================
	/**
	 * Create the inspection event - it consists of REMARK+InspType 
	 * and HeaderOptCondit (trailer inventory, defects).  Used both for the
	 * tractor and the trailer (identified by passing a Trailer object)
	 * inspection.
	 * 
	 * @param log                        (EventsLog)
	 * @param inspectionStart            (DTDateTime) inspectionStart
	 * @param duration                   (int)
	 * @param isPreInspection            (boolean)
	 * @param isTractor                  (boolean)
	 * @param bdAddress                  (String) 
	 * @param trailer                    (Trailer) 
	 * @param trailerInventoryAcquired   (boolean)
	 * @param defects                    (Defects)
	 * @param ruleId                     (int)
	 * @param addInfo                    (String)
	 * @param lastInspAck                (int)
	 * @param isSwitching                (boolean)
	 * @param jurisdictionCode           (int)
	 */
	public static void createInspectionEvent(EventsLog log, DTDateTime inspectionStart, int duration, 
				boolean isPreInspection, boolean isTractor, final String bdAddress, Trailer trailer,
				boolean trailerInventoryAcquired, Defects defects, int ruleId, String addInfo,
				int lastInspAck, boolean isSwitching, int jurisdictionCode)
	{
		try
		{
			AVLData  avl = null; 
			String   avlBdAddr = TPMGlobals.getLastAVLBdAddr();
			
			// A tractor uses the recent AVL only when it came from the same BD address. An empty
			// bdAddress falls back to the linked RT address. Otherwise the coordinates and
			// odometer stay 0.
			if (isTractor)
			{
				String tmpBdAddress = (StrUtils.isEmpty(bdAddress)) ? 
							TPMGlobals.getLinkedRT().getRTAddress() : bdAddress;

				if (BTUtils.isSameBdAddr(tmpBdAddress, avlBdAddr))
				{
					avl = TPMGlobals.getRecentAVLData();
				}
			}
			else 
			{
				avl = TPMGlobals.getRecentAVLData();
			}

			float latitude  = (avl != null) ? avl.getLatitude()  : 0;
			float longitude = (avl != null) ? avl.getLongitude() : 0;
			
			boolean inspFailure = false;
			
			// Null defects count as a passed inspection.
			if (defects != null )
			{
				if (defects.isSafeToDrive())
				{
					inspFailure = false;			
				}
				else
				{
					inspFailure = true;
				}
			}

			// Remark types: 1 - pre-inspection, 12 - failed pre-inspection,
			// 2 - post-inspection, 13 - failed post-inspection
			int type = 2;
			
			if (isPreInspection)
			{
				type = (inspFailure) ? 12 : 1;
			}
			else
			{
				type = (inspFailure) ? 13 : 2;
			}
			
			if (isTractor)
			{
				String tmpBdAddress = (StrUtils.isEmpty(bdAddress)) ? 
							TPMGlobals.getLinkedRT().getRTAddress() : bdAddress;
				if (inspectionStart == null )
				{
					inspectionStart = DTDateTime.now();
				}
				MEvRemark evt = new MEvRemark(inspectionStart,
					TPMGlobals.getDriverID(),
					type,
					latitude, 
					longitude,
					duration,
					1,						// Tractor
					BTUtils.normalizeBDAddress(tmpBdAddress), 
					false, 
					null, 
					false, 
					defects, 
					ruleId, 
					Config.getInstance().TripSchedule.isActive(), 
					addInfo, 
					lastInspAck,
					isSwitching,
					(avl != null) ? avl.getOdometer() : 0,
					jurisdictionCode
					);
				
				Vehicles vehicles = Vehicles.getInstance();
				
				if (isPreInspection)
				{
					// A tractor pre-inspection binds the linked RT to the inspected tractor. This
					// happens before the remark is stored and before any odometer event reads the
					// RT address.
					TPMGlobals.getLinkedRT().setRTAddress(tmpBdAddress);
					TPMGlobals.getLinkedRT().setRTLockedInShell(true);
					TPMGlobals.getLinkedRT().resetInfo();
					
					TPMGlobals.setDirty(true);
					
					EventsStorage.getInstance().addGeoTagEvent(evt);
					
					if (!inspFailure)
					{
						vehicles.setPreInspectionDone(true);
						vehicles.setPostInspectionDone(false);
					}
					
					// The last odometer date is cleared before the odometer event below, which
					// sets it again only when the odometer is above 0.
					vehicles.setLastOdometerEventDate(null);
					
					if (avl != null)
					{
						// avlBdAddr is passed here; it matched tmpBdAddress, because otherwise avl
						// would be null.
						createOdometerEvent(log, avl.getOdometer(), inspectionStart, avlBdAddr, true);
					}
				}
				else
				{
					// On post-inspection the odometer event is logged before the remark is stored.
					if (avl != null)
					{
						createOdometerEvent(log, avl.getOdometer(), inspectionStart, avlBdAddr, true);
					}

					// Pre and post flags are always kept opposite. A failed post-inspection still
					// marks the post-inspection as done.
					vehicles.setPostInspectionDone(true);
					vehicles.setPreInspectionDone(false);
					
					EventsStorage.getInstance().addGeoTagEvent(evt);
				}
			}
			else if (trailer != null)
			{
				// Trailer remarks take the current time and ignore inspectionStart. The BD address
				// is empty and the odometer is 0.
				MEvRemark evt = new MEvRemark(DTDateTime.now(),
					TPMGlobals.getDriverID(),
					type,
					latitude, 
					longitude,
					duration,
					2,						// Trailer
					"",
					false,
					trailer, 
					trailerInventoryAcquired, 
					defects, 
					ruleId, 
					false, 
					addInfo, 
					lastInspAck,
					isSwitching,
					0,
					jurisdictionCode
					);
				
				EventsStorage.getInstance().addGeoTagEvent(evt);
				
				// A failed pre-inspection does not attach the trailer. A post-inspection detaches
				// it whatever the result.
				if (isPreInspection)
				{
					if (!inspFailure)
					{
						Vehicles.getInstance().addTrailer(trailer);
					}
				}
				else
				{					
					Vehicles.getInstance().removeTrailer(trailer.getName());
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "createInspectionEvent");
		}		
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvLogin event defined by driver's ID.
	 * 
	 * @param log
	 * @param driverID (String) Driver's ID.
	 */
	public static void createLoginEvent(EventsLog log, String driverID)
	{
		try
		{
			SysLog.assertNotNull(log, "createLoginEvent", "log");

			if (log != null)
			{
				// A null driverID creates nothing, and nothing is logged about it.
				if (driverID != null)
				{
					DTDateTime   eventTimestamp;
					int          duration;

					// Duration is the number of seconds elapsed since the login process started.
					// For example, a start 90 s ago gives 90. Without a start, the current time
					// and 0 are used.
					if (TPMGlobals.getLoginProcessStart() != null)
					{
						eventTimestamp = TPMGlobals.getLoginProcessStart();

						DTTimeSpan   ts = new DTTimeSpan(eventTimestamp);

						duration = (int)ts.getTotalSeconds();
					}
					else
					{
						eventTimestamp = DTDateTime.now();
						duration = 0;
					}

					MEvLogin    evt = new MEvLogin(eventTimestamp, driverID, duration, TPMGlobals.getLinkedRT().getRTAddress());

					log.addEvent(evt, true, true);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createLoginEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvLogout event defined by driver's ID.
	 * 
	 * @param log
	 * @param driverID (String) Driver's ID.
	 */
	public static void createLogoutEvent(EventsLog log, String driverID)
	{
		try
		{
			SysLog.assertNotNull(log, "createLogoutEvent", "log");
			
			if (log != null)
			{
				if (driverID != null)
				{
					MEvLogout   evt = new MEvLogout(DTDateTime.now(), driverID, TPMGlobals.getLinkedRT().getRTAddress());
					
					log.addEvent(evt, true, true);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createLogoutEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log a vehicle event.
	 * 
	 * @param type        (int) Vehicle event type.
	 * @param bdAddress   (String) BD address of the vehicle.
	 */
	public static void createVehicleEvent(EventsLog log, DTDateTime timestamp, int type, String bdAddress)
	{
		try
		{
			SysLog.assertNotNull(log, "createVehicleEvent", "log");

			if (log != null)
			{
				if (bdAddress != null)
				{
					MEvVehicle   evt = new MEvVehicle((timestamp == null) ? DTDateTime.now() : timestamp,
									TPMGlobals.getDriverID(), type, bdAddress);
					log.addEvent(evt, true, true);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createVehicleEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create MEvSMS event and add it to the events log if specified.
	 * 
	 * @param log
	 * @param smID       (long) ID.
	 * @param type       (int) Message type.
	 * @param detail     (int) Message detail.
	 * @param flags      (int) Extra flags defined for specific message.
	 * @param text       (String) Message text.
	 * @return Event SMS object or null.
	 */
	public static MEvSMS createSMSEvent(EventsLog log, DTDateTime timestamp, long smID, int type, int detail, int flags, String text)
	{
		MEvSMS      evt = null;
		
		try
		{
			// The SMS event is built and returned even when log is null; it is only added when a
			// log is given.
			evt = new MEvSMS((timestamp == null) ? DTDateTime.now() : timestamp, TPMGlobals.getDriverID(), smID, type, detail, flags, text);
				
			if (log != null)		log.addEvent(evt, true, true);
		}
		catch (Exception e)
		{
			SysLog.add(e, "createSMSEvent");
		}
		
		return evt;
	}

	
	//=====================================================================
	/**
	 * Create trip detail event.
	 * 
	 * @param log        (EventsLog)
	 * @param timestamp  (DTDateTime) If null - will be set as current date/time.
	 * @param routeID    (long) Route ID.
	 * @param taskID     (long) Task ID.
	 * @param detailID   (int) Detail ID.
	 * @param value      (String) Value to substitute.
	 * @param start      (boolean) Beginning if specified, completing otherwise.
	 * @param cmpl       (int) Completion value.
	 * @param custom     (String) Custom string.
	 * @return Trip detail event or null.
	 */
	public static MEvTripDetail createTripDetailEvent(EventsLog log, DTDateTime timestamp, long routeID, long taskID,
											  int detailID, String value, boolean start, int cmpl, String custom)
	{
		MEvTripDetail   sdEvent = null;
		
		try
		{
			// Any detailID below 3, negatives included, is shifted by 2 when completing. For
			// example, 1 becomes 3.
			if (!start && detailID < 3)			detailID += 2;		// Completing: shift low detail IDs to their end counterparts

			sdEvent = new MEvTripDetail((timestamp == null) ? DTDateTime.now() : timestamp,
					TPMGlobals.getDriverID(), routeID, taskID, "" + detailID, value, cmpl, custom);
			
			if (log != null)	log.addEvent(sdEvent, true, true);
		}
		catch (Exception e)
		{
			SysLog.add(e, "createTripDetailEvent");
		}
		
		return sdEvent;
	}
	
	
	//=====================================================================
	/**
	 * Create trip multi-detail event.
	 * 
	 * @param log
	 * @param timestamp  (DTDateTime) If null - will be set as current date/time.
	 * @param routeID    (long) 
	 * @param taskID     (long) 
	 * @param detailIDs  (String) Detail iDs.
	 * @param value      (String) Values to substitute.
	 * @param custom     (String) Custom string.
	 * @return Trip detail event or null.
	 */
	public static MEvTripDetail createTripMultiDetailEvent(EventsLog log, DTDateTime timestamp, long routeID, long taskID,
										   String detailIDs, String value, String custom)
	{
		MEvTripDetail   sdEvent = null;
		
		try
		{
			// Completion is fixed at 0 for multi-detail events.
			sdEvent = new MEvTripDetail((timestamp == null) ? DTDateTime.now() : timestamp,
					TPMGlobals.getDriverID(), routeID, taskID, detailIDs, value, 0, custom);
			
			if (log != null)	log.addEvent(sdEvent, true, true);
		}
		catch (Exception e)
		{
			SysLog.add(e, "createTripMultiDetailEvent");
		}
		
		return sdEvent;
	}
	
	
	//=====================================================================
	/**
	 * Create and add to events log MEvACK event defined by type and text.
	 * 
	 * @param log
	 * @param type        (int) Acknowledgement type.
	 * @param did         (String) Driver Id or null for current driver ID.
	 * @param text        (String) Simple remark text.
	 * @param remark      (String) Extra text.
	 */
	public static void createACKEvent(EventsLog log, int type, String did, String text, String remark)
	{
		// This runs before the try, so an empty or null did takes the current driver ID.
		if (StrUtils.isEmpty(did))     did = TPMGlobals.getDriverID();
		
		try
		{
			SysLog.assertNotNull(log, "createACKEvent", "log");

			if (log != null)
			{
				MEvACK   evt = new MEvACK(DTDateTime.now(), did, type, text, remark);

				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createACKEvent");
		}
	}
	
	
	//=====================================================================
	/**
	 * Create event for specified ARRIVED/DEPARTED and add it to the events
	 * log.
	 * 
	 * @param log       (EventsLog) 
	 * @param timestamp (DTDateTime) Timestamp - if null current time taken.
	 */
	public static void createArrivalDepartureEvent(EventsLog log, DTDateTime timestamp,
							                       AVLData avl, int adType, int adMode)
	{
		try
		{
			SysLog.assertNotNull(log, "createArrivalDepartureEvent", "log");
			
			if (log != null)
			{
				if (timestamp == null)		timestamp = DTDateTime.now();

				// Without AVL the event carries 0 coordinates and odometer 0.
				float   latitude  = (avl != null) ? avl.getLatitude() : 0;
				float   longitude = (avl != null) ? avl.getLongitude() : 0;
				// The odometer is truncated to an int. For example, 123.9 becomes 123.
				int     odometer  = (avl != null) ? (int)avl.getOdometer() : 0;

				MEvArvDep   dsEvent =
					new MEvArvDep (
						timestamp,
						TPMGlobals.getDriverID(), 
						latitude,
						longitude,
						odometer,
						adType,
						adMode
						);

				log.addEvent(dsEvent,true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createArrivalDepartureEvent");
		}
	}


	//=====================================================================
	/**
	 * Create event based on specified time (current time if null) and
	 * parameters, add it to the events log.
	 * 
	 * @param log 
	 * @param ds (int) Specified duty status.
	 * @param ruid (int) RuleSetID
	 * @param rnam (String) RuleSetName
	 * @param tof (int) TimeOffDuty
	 * @param tsl (int) TimeInSleeper
	 * @param tdr (int) TimeInDrive
	 * @param ton (int) TimeOnDuty
	 * @param rst34 (DTDateTime) restart34DateTime
	 * @param dutyt (int) Daily
	 * @param dutyw (int) Weekly
	 * @param rdrv (int) After Restart
	 */
	public static void createHOSStatusEvent(EventsLog log, DTDateTime timestamp, int ds, int ruid, String rnam, int tof, 
											int tsl, int tdr, int ton,  DTDateTime rst34, int dutyt, int dutyw, int rdrv)
	{
		try
		{
			SysLog.assertNotNull(log, "createHOSStatusEvent", "log");

			if (log != null)
			{
				// rst34 may be null; it is passed on unchanged.
				if (timestamp == null)		timestamp = DTDateTime.now();

				MEvHOSStatus   dsEvent = new MEvHOSStatus(
					timestamp,
					TPMGlobals.getDriverID(), 
					ds,
					ruid,
					rnam, 
					tof,
					tsl,
					tdr,
					ton,
					rst34,
					dutyt,
					dutyw,
					rdrv
					);

				log.addEvent(dsEvent, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createHOSStatusEvent");
		}
	}


	//=====================================================================
	/**
	 * Create authority selection event and add it to the events log.
	 */
	public static void createAuthoritySelectionEvent(EventsLog log, int authorityId, String displayName)
	{
		try
		{
			SysLog.assertNotNull(log, "createAuthoritySelectionEvent", "log");
			
			if (log != null)
			{
				MEvAuthority   evt = new MEvAuthority(
						DTDateTime.now(),
						TPMGlobals.getDriverID(), 
						authorityId, 
						displayName
						);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createAuthoritySelectionEvent");
	}
	}

	
	//=====================================================================
	/**
	 * Create the debug event - just adds debug text to the events log.
	 */
	public static void createDebugEvent(EventsLog log, String text)
	{
		try
		{
			SysLog.assertNotNull(log, "createDebugEvent", "log");
			
			if (log != null)
			{
				// This one is timestamped with new DTDateTime() rather than DTDateTime.now().
				MEvDebug   evt = new MEvDebug (
						new DTDateTime(),
						TPMGlobals.getDriverID(), 
						text
						);
				
				log.addEvent(evt, true, true);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "createDebugEvent");
		}
	}

	
}
