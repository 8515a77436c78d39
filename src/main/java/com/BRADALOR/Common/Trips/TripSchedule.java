/*
 * Holds one trip schedule (trip date, route name, forms, details and tasks), built from keyword
 * lines of the form "cmd=...". The add method routes each line by its lowercased cmd value, and
 * fromStrings feeds whole line lists through it and can then persist. Info, details and forms are
 * written to the config store, and tasks to the separate stops store. Menu helpers turn tasks into
 * lists sorted by time or sequence, and into per-task detail lists. detectArrivalsAndDepartures
 * matches a location against geo-completed tasks, stamps actual start and end times, logs trip
 * detail events and marks stops dirty so storeStops writes them.
 */
package com.BRADALOR.Common.Trips;

import android.util.Log;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Vector;

public class TripSchedule {
	private static final String LOG_TAG = "TP3_TripSchedule";
	
	/**
	 * These are compared with the lowercased cmd value in add, so they must stay lowercase or
	 * their lines will never match.
	 */
	public static final String KWD_TRIPINFO="tripinfo";
	public static final String KWD_TRIPFORM="tripform1";
	public static final String KWD_TRIPDETAIL="tripdet1";
	public static final String KWD_TRIPTASK="triptask1";
	/**
	 * Names of the two text stores: the config store holds the info line, details and forms, and
	 * the stops store holds only the tasks.
	 */
	public static final String SFN_TRIP_CONFIG="TripConfig";
	public static final String SFN_TRIP_STOPS="TripStops";

	public static final int TASKPART_NONE=0;
	public static final int TASKPART_START=1;
	public static final int TASKPART_END=2;
	
	private DTDateTime m_tripDate;
	private String m_routeName;
	private TripForms m_tripForms;
	private TripDetails m_tripDetails;
	private TripTasks m_tripTasks;
	/**
	 * Set by clear and by every task change in detectArrivalsAndDepartures; cleared only by a
	 * successful storeStops or by restoreStops.
	 */
	private boolean m_stopsDirty;
	
	/**
	 * Debug state is rebuilt at the start of each detection pass when debug flag 2 is on; the
	 * buffer keeps the trace of the last pass.
	 */
	private boolean m_debugOn;
	private StringBuffer m_debugStr;
	
	public TripSchedule() {
		clear();
	}

	/**
	 * Marks stops dirty, so an emptied schedule is still written out by the next storeStops.
	 */
	public void clear() {
		m_tripDate=null;
		m_routeName="";
		m_tripForms=new TripForms();
		m_tripDetails=new TripDetails();
		m_tripTasks=new TripTasks();
		setStopsDirty(true);
	}
	public void clearRejected() {
		m_tripTasks.clearRejected();
	}
	
	public String getRejected() {
		return m_tripTasks.getRejected();
	}
	
	/**
	 * Missing keys leave a null date and an empty route name, matching what toInfoString writes
	 * for an unset date.
	 */
	private void fromInfoString(String line) {
		m_tripDate=DTUtils.getParseValue(line,"tdat",null);
		m_routeName=StrUtils.getParseValue(line,"rnam","");
	}

	private String toInfoString() {
		StringBuffer sb=new StringBuffer("cmd="+KWD_TRIPINFO);
		StrUtils.appendParameter(sb,"tdat",(m_tripDate!=null)?m_tripDate.toUniversalString():"");
		StrUtils.appendParameter(sb,"rnam",m_routeName);
		return sb.toString();
	}

	/**
	 * The info line always comes first, then details only when they have content, then one line
	 * per form; on an exception the lines gathered so far are returned.
	 */
	public Vector<String> toConfigStrings() 
	{
		Vector<String> lines=new Vector<String>();
		try 
		{
			lines.addElement(toInfoString());
			String details=m_tripDetails.toString();
			if (StrUtils.hasContent(details)) {
				lines.addElement(details);
			}
			String[] forms=m_tripForms.toStrings();
			if (forms!=null) {
				for(int i=0;i<forms.length;i++) {
					lines.addElement(forms[i]);
				}
			}
		} catch (Exception e) {
			SysLog.add(e,"TripSchedule.toConfigStrings");
		}
		return lines;
	}

	public Vector<String> toStopsStrings() 
	{
		Vector<String> lines=new Vector<String>();
		try 
		{
			String[] tasks=m_tripTasks.toStrings();
			if (tasks!=null) {
				for(int i=0;i<tasks.length;i++) {
					lines.addElement(tasks[i]);
				}
			}
		} catch (Exception e) {
			SysLog.add(e,"TripSchedule.toStopsStrings");
		}
		return lines;
	}

	/**
	 * Lines are merged into the current state without clearing it first, and null lines are
	 * skipped. Only the first exception that escapes add is logged, so a bad batch produces one
	 * log entry. With persist set, stops are always written, but config is written only when at
	 * least one form is loaded, so an update without forms keeps the stored config.
	 */
	public void fromStrings(Vector<String> lines, boolean persist) 
	{
		if (lines!=null) 
		{
			boolean exceptionLogged=false;
			Enumeration<String> e=lines.elements();
			while(e.hasMoreElements()) 
			{
				String line=e.nextElement();
				if (line!=null) 
				{
					try 
					{
						add(line);
					} catch (Exception ex) {
						if (!exceptionLogged) 
						{
							exceptionLogged=true;
							SysLog.add(ex,"TripSchedule.fromStrings "+line.getClass().getName());
						}
					}
				} // if
			} // while
			if (persist) 
			{
				if (m_tripForms.size()>0) 
				{
					storeConfig();
				}
				storeStops();
			} // persist	
		}
	}
	
	/**
	 * A line with an unknown or missing cmd is ignored. For task lines, op decides the action:
	 * "new" clears all tasks, "del" removes one, and any other op (including none) adds or
	 * updates. Because both values are lowercased, "cmd=TRIPTASK1,op=NEW" also clears.
	 */
	public void add(String line) 
	{
		Log.v(LOG_TAG,"Line: "+line);
		try 
		{
			String cmd=StrUtils.getParseValue(line,"cmd","").toLowerCase();
			if (cmd.equals(KWD_TRIPINFO)) 
			{
				fromInfoString(line);
			} 
			else if (cmd.equals(KWD_TRIPFORM)) 
			{
				m_tripForms.add(line);
			} 
			else if (cmd.equals(KWD_TRIPDETAIL)) 
			{
				m_tripDetails.add(line);
			} 
			else if (cmd.equals(KWD_TRIPTASK)) 
			{
				String op=StrUtils.getParseValue(line,"op","").toLowerCase();
				if (op.equals("new")) {
					m_tripTasks.clear();
				} else if (op.equals("del")) {
					m_tripTasks.del(line);
				} else {
					m_tripTasks.add(line);
				}
			}
		} catch (Exception e) {
			SysLog.add(e,"TripSchedule.add");
		}
	}

	//////////////////////////////////////////////////////////
	public Vector<GrxListItem> getTasksMenuItems() 
	{
		Vector<GrxListItem> tasks=new Vector<GrxListItem>();
		if (m_tripTasks!=null) 
		{
			// Sort method 0 orders by planned time, 1 by actual time falling back to planned, and
			// 2 by sequence number; any other value gives every item weight 0.
			int sortMethod=Config.getInstance().TripSchedule.getSortMethod();
			for(int i=0;i<m_tripTasks.size();i++) 
			{
				try 
				{
					TripTask tt=m_tripTasks.elementAt(i);
					// start
					GrxListItem item=makeTaskMenuItem(tt,true,sortMethod);
					addTaskToList(tasks,item);
					// end
					item=makeTaskMenuItem(tt,false,sortMethod);
					addTaskToList(tasks,item);
					
				} catch (Exception ex) {
					SysLog.add(ex,"getTasksMenuItems, i="+i);
				}
			}
			// The marker is added only when there is at least one task item, and makeTaskMenuItem
			// returns it only for time-based sorting.
			if (tasks.size()>0)	{
				GrxListItem item=makeTaskMenuItem(null,true,sortMethod);
				addTaskToList(tasks,item);
			}
			return tasks;
		} // tripTasks != null
		else {
			return tasks;
		}
	}

	/**
	 * Returns null when the planned time for that end is missing, or for the marker under sequence
	 * sort; addTaskToList drops nulls. Item id 0 is the marker, 1 a start and 2 an end, and
	 * getDetailsMenuItems uses that id to choose start or end times.
	 */
	private GrxListItem makeTaskMenuItem(TripTask tt,boolean isStart,int sortMethod) 
	{
		GrxListItem item=null;
		if (tt==null) 
		{
			// "now" marker, only when sorting by time
			if (sortMethod==0 || sortMethod==1) 
			{
				item=new GrxListItem(0,"-",null);
				item.setValue(TPMGlobals.toLocal(new DTDateTime()).getTotalSeconds());
			}
		} 
		else 
		{
			DTDateTime plannedTime;
			if (isStart) {
				plannedTime=tt.getPlannedStart();
			} else {
				plannedTime=tt.getPlannedEnd();
			}
			if (plannedTime!=null) 
			{
				plannedTime=TPMGlobals.toLocal(plannedTime);
				// The label reads like "08:30/08:42 A:Depot": planned time, then actual time when
				// present, then a side tag and the task label.
				StringBuffer label=new StringBuffer(plannedTime.toString("HH:mm"));
				// actual
				DTDateTime actualTime;
				if (isStart) {
					actualTime=tt.getActualStart();
				} else {
					actualTime=tt.getActualEnd();
				}
				if (actualTime!=null) 
				{
					actualTime=TPMGlobals.toLocal(actualTime);
					label.append("/").append(actualTime.toString("HH:mm"));
				}
				// additional indicator
				label.append(" ");
				// Geo-completed tasks (method 3) are tagged A:/D:, and all others S:/E:.
				if (tt.getComplMethod()==3) {
					label.append((isStart)?"A:":"D:");
				} else {
					label.append((isStart)?"S:":"E:");
				}
				// name
				label.append(tt.getLabel());
				item=new GrxListItem((isStart)?1:2,label.toString(),tt);
				// set value
				long sortWeight=0;
				switch(sortMethod) 
				{
					case 0: {
						// planned
						sortWeight=plannedTime.getTotalSeconds();
						break;
					}
					case 1: {
						// actual
						if (actualTime==null) {
							actualTime=plannedTime;
						}
						sortWeight=actualTime.getTotalSeconds();
						break;
					}
					case 2: {
						sortWeight=tt.getSequenceNumber();
						break;
					}
				}
				item.setValue(sortWeight);

			}
		}		
		return item;
	}

	/**
	 * Keeps the list ascending by value, and a new item goes after existing items of equal value.
	 * Example: inserting 20 into [10,20,30] fails the check against 30, so the scan stops at 30
	 * and gives [10,20,20,30]. The scan always finds a place, because the last item is known to be
	 * larger.
	 */
	private void addTaskToList(Vector<GrxListItem> tasks, GrxListItem item) 
	{
		if (tasks!=null && item!=null) 
		{
			if (tasks.size()==0) 
			{
				tasks.addElement(item);
			} 
			else 
			{
				// more efficient approach
				GrxListItem lastItem=(GrxListItem)tasks.lastElement();
				if (item.getValue()>=lastItem.getValue()) 
				{
					// definitely add at the end
					tasks.addElement(item);
				} 
				else 
				{
					// insert before the first item with a larger value
					for(int i=0;i<tasks.size();i++) 
					{
						GrxListItem crrItem=(GrxListItem)tasks.elementAt(i);
						if (item.getValue()<crrItem.getValue()) 
						{
							// found
							tasks.insertElementAt(item,i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Marker items carry no task data, so they yield an empty list. Each detail ID of the task's
	 * form gives one item that carries the TripDetail (possibly null) and the task item's id.
	 * Details whose editor ID is 0 are skipped, and IDs with no detail are shown as "(id)".
	 */
	public Vector<GrxListItem> getDetailsMenuItems(GrxListItem taskMenuItem) 
	{
		Vector<GrxListItem> items=new Vector<GrxListItem>();
		try 
		{		
			if (taskMenuItem!=null && taskMenuItem.getData()!=null) 
			{
				TripTask tt=(TripTask)taskMenuItem.getData();
				int formID=tt.getFormID();
				TripForm form=m_tripForms.get(formID);
				if (form!=null) 
				{
					int numOfMultiSets=tt.getMultiCount();
					int[] detailIDs=form.getDetailIDs();
					for(int i=0;i<detailIDs.length;i++) 
					{
						int detailID=detailIDs[i];

						try 
						{							
							String label="";
	
							TripDetail td=(TripDetail)getTripDetails().get(detailID);
							if (td==null) {
								label="("+detailID+")";
							} else {
								if (td.getEditorID()==0) {
									continue;
								} else {
									if (td.isMulti()) {
										// Multi-set details are prefixed with the task's set
										// count, giving for example "(3) Weight".
										label="("+numOfMultiSets+") "+label;
									}
									label+=td.getLabel();
								}
							}
							
							String s;
							switch(detailID) 
							{	
								// Detail 1 shows the planned time for the start or end item. It is
								// preceded by a separator that carries the date, and is itself
								// marked as a separator.
								case 1: {
									DTDateTime dt;
									if (taskMenuItem.getItemId()==1) {
										dt=tt.getPlannedStart();
									} else {
										dt=tt.getPlannedEnd();
									}
									s=(dt==null)?"--":TPMGlobals.toLocal(dt).toString("HH:mm");									
									// add separator item showing the date
									if (dt!=null) {
										GrxListItem item=new GrxListItem(
													0,TPMobileApp.getContext().getString(R.string.hos_daily_summary_date,TPMGlobals.toLocal(dt).toString("yyyy-MM-dd"))
												);
										item.setSeparator(true);
										items.addElement(item);
									}
									break;
								}							
								// Detail 2 shows the actual time for the same end, or "--" when it
								// has not been recorded.
								case 2: {
									DTDateTime dt;
									if (taskMenuItem.getItemId()==1) {
										dt=tt.getActualStart();
									} else {
										dt=tt.getActualEnd();
									}
									s=(dt==null)?"--":TPMGlobals.toLocal(dt).toString("HH:mm");									
									break;
								}
								default: {
									s=tt.getPrintableValue(td,detailID);
									break;
								}
							}
							label+=": "+s;
							GrxListItem item=new GrxListItem(taskMenuItem.getItemId(),label,td);
							if (detailID==1) {
								item.setSeparator(true);
							}
							items.addElement(item);
						} catch (Exception ex) {
							SysLog.add(ex,"getDetailsMenuItems i="+i+",detid="+detailID);
						}
					} // for
				} else {
					SysLog.add("getDetailsMenuItems - no form "+formID);
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex,"getDetailsMenuItems");
		}
		return items;
	}

	/**
	 * Gives 0 when there are no tasks to ask.
	 */
	public long getRouteID()
	{
		long ret=0;
		if (m_tripTasks!=null) {
			ret=m_tripTasks.getRouteID();
		}
		return ret;
	}	
	
	public TripForms getTripForms() {
		return m_tripForms;
	}

	public TripDetails getTripDetails() {
		return m_tripDetails;
	}

	public TripTasks getTripTasks() {
		return m_tripTasks;
	}
	
	//////////////////////////////////////////////	
	
	public boolean areStopsDirty()
	{
		return m_stopsDirty;
	}
	
	public void setStopsDirty(boolean value) {
		m_stopsDirty=value;
	}
	
	//////////////////////////////////////////////
	public boolean storedConfigExists() {
		return RecStoreUtils.recordStoreExists(SFN_TRIP_CONFIG);
	}
	
	public void storeConfig() 
	{
		Vector<String> lines=toConfigStrings();
		RecStoreUtils.writeTextStorage(SFN_TRIP_CONFIG,lines);
	}

	/**
	 * Lines are not persisted again, and they merge into whatever is already loaded.
	 */
	public void restoreConfig()
	{
		Vector<String> lines=RecStoreUtils.readTextStorage(SFN_TRIP_CONFIG);
		fromStrings(lines,false);
	}
	
	//////////////////////////////////////////////
	public boolean storedStopsExist() {
		return RecStoreUtils.recordStoreExists(SFN_TRIP_STOPS);
	}
	
	/**
	 * Every line is written to the verbose log before the store write.
	 */
	public void storeStops() 
	{
		Vector<String> lines=toStopsStrings();
		Log.v(LOG_TAG,"database store stop ------");
		for(int i=0;i<lines.size();i++)
		{
			Log.v(LOG_TAG,lines.elementAt(i));
		}
		// The dirty flag is cleared only when the write succeeds.
		if (RecStoreUtils.writeTextStorage(SFN_TRIP_STOPS,lines))
			setStopsDirty(false);
	}

	/**
	 * Stops are marked clean because memory now matches the store, even if that store was missing
	 * or empty.
	 */
	public void restoreStops() 
	{
		Vector<String> lines=RecStoreUtils.readTextStorage(SFN_TRIP_STOPS);
		fromStrings(lines,false);
		setStopsDirty(false);
	}

	//////////////////////////////////////////////
	public String expandTitle(String title) 
	{
		String expandedTitle=title;
		expandedTitle=StrUtils.replace(expandedTitle,"$tdat",(m_tripDate!=null)?m_tripDate.toString("MMM d"):"");
		if (expandedTitle.indexOf("$dtask1")>=0) {
			if (m_tripTasks!=null && m_tripTasks.size()>0) 
			{
				DTDateTime dt=m_tripTasks.elementAt(0).getPlannedStart();
				expandedTitle=StrUtils.replace(expandedTitle,"$dtask1",(dt!=null)?dt.toString("MMM d"):"");
			}
		}
		expandedTitle=StrUtils.replace(expandedTitle,"$rnam",m_routeName);
		expandedTitle=StrUtils.replace(expandedTitle,"$driver",TPMGlobals.getDriverName());
		expandedTitle=StrUtils.replace(expandedTitle,"$now",TPMGlobals.toLocal(DTDateTime.now()).toString("MMM d"));
		return expandedTitle;
	}

	//////////////////////////////////////////////
	public static String getDefaultFieldValue(TripTask task,TripDetail td,int multiIndex) 
	{
		String value;
		if (multiIndex<0) {
			value=task.getValue(td.getID());
		} else {
			value=task.getMultiValueAt(td.getID(),multiIndex);
		}
		// intervene with driver config
		if (Config.getInstance().TripSchedule.getFieldToPopulateWithTrailer() > 0
		&& td.getID() == Config.getInstance().TripSchedule.getFieldToPopulateWithTrailer()
		&& StrUtils.isEmpty(value))
		{
			String lastTrailer=Vehicles.getInstance().getLastTrailerName();
			if (StrUtils.hasContent(lastTrailer)) {
				value=lastTrailer;
			}
		}
		return value;
	}
			
	//////////////////////////////////////////////
	public static void postProcessEditedDetail(TripDetail td,String value,EventsLog mevLog) 
	{
		try 
		{
			if (Config.getInstance().TripSchedule.getFieldToGenerateManifest() > 0) 
			{
				if (td.getID() == Config.getInstance().TripSchedule.getFieldToGenerateManifest()
				&& value.length()>1) 
				{
					EventUtils.createManifestEvent(mevLog,value);
				}
			}
		} catch (Exception e) {
			SysLog.add(e,"postProcessEditedDetail");
		}
	}

	
	//////////////////////////////////////////////
	
	public String getDebugString() {
		return (m_debugStr!=null)?m_debugStr.toString():"";
	}
	
	/**
	 * Creates the buffer on first use even when debug is off, so getDebugString returns "" rather
	 * than failing.
	 */
	private void addDebug(String value) {
		if (m_debugStr==null) {
			m_debugStr=new StringBuffer();
		}
		if (m_debugOn) {
			m_debugStr.append(value);
		}
	}

	/**
	 * Gives a string like "lat:..,lon:..,t:..,es:..,gs:..", attached to each arrival and departure
	 * event for diagnosis.
	 */
	private String buildStopDiagString(LatLon loc,DTDateTime timestamp,float ecmSpeed,float gpsSpeed) {
		StringBuffer sb=new StringBuffer();
		sb.append("lat:"+loc.getLatitude());
		sb.append(",lon:"+loc.getLongitude());
		sb.append(",t:"+timestamp.toUniversalString());
		sb.append(",es:"+ecmSpeed);
		sb.append(",gs:"+gpsSpeed);
		return sb.toString();
	}

	/**
	 * Detect arrivals and departures of geo-completed tasks based on given location.
	 *  - an arrival is accepted for a task we're inside of; once a task is arrived
	 *    and not yet departed, no further arrivals are accepted in this pass.
	 *  - a departure is registered when we're outside of an arrived task, the
	 *    arrival protection time has passed and the speed requirement is met.
	 * 
	 * @param loc - location as currently reported by GPS
	 * @return true if any task was changed
	 */
	public boolean detectArrivalsAndDepartures(LatLon loc, EventsLog mevLog, DTDateTime timestamp, float ecmSpeed, float gpsSpeed) 
	{
		boolean ret=false;
		if (loc!=null) 
		{
			if (loc.isValid()) 
			{
				// A null timestamp falls back to the current time; a null or invalid location
				// changes nothing and returns false.
				DTDateTime now=timestamp;
				if (now==null) { now=new DTDateTime(); }

				m_debugOn=AppDebug.isDebugOn(2L);
				if (m_debugOn) {
					m_debugStr=new StringBuffer();
					addDebug("loc="+loc.toString());
					addDebug(",t="+now.toUniversalString());
					addDebug(",es="+ecmSpeed);
					addDebug(",gs="+gpsSpeed);
					addDebug(":: ");
				}
				TripTasks tasks=getTripTasks();
				// Once an arrival is accepted, or an arrived but not departed task contains the
				// location, later tasks in list order cannot arrive in this pass, so earlier tasks
				// have priority.
				boolean lockedArrivals=false;
				for(int i=0;i<tasks.size();i++) 
				{
					addDebug("#i="+i);
					try 
					{
						TripTask task=tasks.elementAt(i);
						if (task!=null && task.getComplMethod()==3) 
						{
							addDebug(",g");
							GeoLocation geo=task.getGeoLocation();
							if (geo!=null) 
							{
								boolean inside=geo.pointInside(loc);
								boolean outside=(!inside);
								if (outside) 
								{
									addDebug(",Out");
									if (task.isArrived() && !task.isDeparted()) 
									{
										// The span runs from the recorded arrival to now. Example:
										// with a 5-minute protection time and an arrival 3 minutes
										// ago, the task is left as is (",nt").
										DTTimeSpan ts=new DTTimeSpan(now,task.getActualStart());
										if (ts.getTotalMinutes()>=Config.getInstance().TripSchedule.getArrivalProtectionTimeMins()) 
										{
											float ecmSpeedReq=Config.getInstance().TripSchedule.getEcmSpeedRequired();
											float gpsSpeedReq=Config.getInstance().TripSchedule.getGpsSpeedRequired();
											// Either speed is enough. Example: ECM speed 0 with
											// GPS speed 12 against a GPS requirement of 10
											// registers the departure.
											if (ecmSpeed>=ecmSpeedReq || gpsSpeed>=gpsSpeedReq) {
												addDebug(",END");
												task.setActualEnd(now);
												task.setHowCompleted(2);
												EventUtils.createTripDetailEvent(
													mevLog,now,task.getRouteID(),task.getID(),
													2,now.toUniversalString(),false,
													2,
													buildStopDiagString(loc,now,ecmSpeed,gpsSpeed));
												setStopsDirty(true);
												ret=true;
											} else {
												addDebug(",s0");
											}
										} else {
											addDebug(",nt");
										}
									} else {
										addDebug(",nn");
									}
								} 
								else 
								{
									addDebug(",In");
									if (!lockedArrivals) 
									{
										if (!task.isArrived()) 
										{
											if (stopArrivalTestsPassed(task,tasks,now)) 
											{
												addDebug(",STA");
												task.setActualStart(now);
												// no stop auto completion (or whatever else is between start and end)
												EventUtils.createTripDetailEvent(
													mevLog,null,task.getRouteID(),task.getID(),
													2,now.toUniversalString(),true,
													2,
													buildStopDiagString(loc,now,ecmSpeed,gpsSpeed)
												);
												// An arrival sets how-completed to 0, and a
												// departure sets it to 2.
												task.setHowCompleted(0);
												// reset end, as for example could be set from being here in a previous run
												if (task.getActualEnd()!=null) 
												{
													task.setActualEnd(null);
													EventUtils.createTripDetailEvent(
														mevLog,null,task.getRouteID(),task.getID(),
														2,"",false,
														2,
														""
													);
												}
												setStopsDirty(true);
												ret=true;
												lockedArrivals=true;
											} else {
												addDebug(",m");
											}
										} 
										else if (task.getActualEnd()==null) 
										{
											// This task is already arrived with no end, so
											// arrivals for later tasks are locked.
											addDebug(",q");
											lockedArrivals=true;
										} 
										else 
										{
											addDebug(",x");
										}									
									}
									else 
									{
										addDebug(",L");
									}
								} // outside / inside											
							} else {
								addDebug(",gNull");
							}
						} else {
							addDebug(",!g");
						}
					} catch (Exception ex) {
						// The exception is logged and the loop moves on to the next task, so one
						// bad task does not stop detection for the rest.
						SysLog.add(ex,"checkTripScheduleStops");
						addDebug("EXC:"+ex.getMessage());
					}
				} // for
				addDebug(",eob");
			}
		} // loc
		return ret;
	}	
	
	/**
	 * Rejects an arrival if another geo task is arrived and not departed. When the time buffer is
	 * positive, it also rejects one if another task at the same location departed less than that
	 * many minutes ago. Example: with a buffer of 10 and a departure 4 minutes ago, the result is
	 * false. The scan stops at the first failure, and an exception keeps the current result.
	 */
	private boolean stopArrivalTestsPassed(TripTask crrTask,TripTasks tasks,DTDateTime now)
	{
		boolean stillOk=true;
		// allow exclusive arrivals :: if there's at least another arrived and NOT left, do not accept the current.
		// with configuration options
		int timeBuffer=Config.getInstance().TripSchedule.getMultistopArrivalTimeBuffer();
		try 
		{
			for(int i=0;i<tasks.size() && stillOk;i++) 
			{
				TripTask tt=m_tripTasks.elementAt(i);
				if (tt.getComplMethod()==3) 
				{
					if (crrTask!=tt) 
					{
						if (tt.isArrived() && !tt.isDeparted()) {
							// we have an active task other than our current - so do not accept current arrival
							stillOk=false;
						}
						if (stillOk) 
						{
							if (timeBuffer>0) 
							{
								if (crrTask.isSameLocation(tt)) 
								{
									// the other task at the same location has left
									if (tt.getActualEnd()!=null) 
									{
										// take a look at when it left
										DTTimeSpan ts=new DTTimeSpan(now,tt.getActualEnd());
										long span=ts.getTotalMinutes();
										if (span<timeBuffer) {
											stillOk=false;
										}
									}
								}
							}								
						}
					}
				}
			}
		} catch (Exception e) {
			SysLog.add(e,"multistopArriveTestPassed");
		}
		return stillOk;
	}
	
}
