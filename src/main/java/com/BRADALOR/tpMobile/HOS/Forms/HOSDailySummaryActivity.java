/*
 * Shows an hours-of-service daily summary for the date passed in the launching intent. onCreate
 * reads that date, shows a wait screen and starts a background worker for the day's trip details.
 * onFeedback closes the wait screen and, for a successful trip-details result, gives the events to
 * the DaySummary, builds the list rows and binds the adapter. Rows are either labels or selectors:
 * tapping a selector opens a km/mi dialog whose OK button changes the global length unit and
 * rebuilds the rows, and tapping any other row opens a detail screen. m_listData is shared by the
 * row builder, the adapter and the click listener.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Authority;
import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.Common.CompanyDetails;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.ItemDetailActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.HOS.DaySummary;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Worker.RetrieveTripDetailsWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Also acts as an iFeedbackSink, so background results arrive through onFeedback.
 */
public class HOSDailySummaryActivity extends BaseTPMobileActivity implements iFeedbackSink
{	
    /**
     * Intent extra key for the summary date, read as a long; a missing extra yields 0, which is
     * passed unchanged to DTDateTime.
     */
    public final static String PARAM_DATA_SUMMARY_DATE = "com.BRADALOR.tpMobile.HOS.HOSDailySummaryActivity";
    /**
     * Separates a row's caption from its value; appendItem starts the highlighted span just after
     * the first occurrence of it.
     */
    private static final String DIVIDER = ": ";
    
    /**
     * Request code for the wait screen, so onFeedback can close that screen with finishActivity.
     */
    private static final int REQUEST_WAIT_SCREEN = 0xF0D0;
    
    /**
     * Used both as item ids and as list positions in the unit dialog, so the rows must be added in
     * this order, km first.
     */
    private static final int UNIT_OPT_KM = 0;
    private static final int UNIT_OPT_MI = 1;
    
    /**
     * Row ids: tapping an OPT_SELECTOR row opens the distance-unit dialog, and tapping any other
     * row opens the detail screen.
     */
    private static final int OPT_LABEL = 0;
    private static final int OPT_SELECTOR = 1;
    
    private ListView m_listView;     
    private List<OptionListItem> m_listData;
    private OptionListAdapter m_listItemAdapter;
    
    private EventsLog m_mevLog = null;
    
    private long m_summaryDateValue;
    private DTDateTime m_summaryDate = null;
    /**
     * Filled first by setRetrievedTripDetails and then by calculate, which runs on each rebuild of
     * the rows.
     */
    private DaySummary m_summ = new DaySummary();
	
    @Override
    @TargetApi(9)
    protected void onCreate(Bundle savedInstanceState)
    {	    	
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.common_list_layout);
        
        TextView titleTxt = (TextView)findViewById(R.id.list_title);
        titleTxt.setText(R.string.daily_summary);
        
        m_listView = (ListView)findViewById(R.id.list);
	    // The overscroll setters need API 9, which is why the method is marked @TargetApi(9).
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    {
	    	m_listView.setOverscrollHeader(null);
	        m_listView.setOverscrollFooter(null);
	    }
        
        m_listData = new ArrayList<OptionListItem>();

        m_mevLog = TPMGlobals.getEventsLog();
        
        Intent intent = getIntent();
        m_summaryDateValue = intent.getLongExtra(PARAM_DATA_SUMMARY_DATE, 0);
        m_summaryDate = new DTDateTime(m_summaryDateValue);
        // No adapter is set here, so the list stays empty until a successful trip-details result
        // arrives in onFeedback.
        retrieveTripDetails(DriverSessionState.getInstance().getDriverID(), m_summaryDate);
    }
    
    private void showTripDetails(boolean success, Vector<MobileEvent> tripDetails)
    {
        // On failure nothing is built: the wait screen is already closed and the list stays empty.
        if (success)
        {
        	// The trip details must be stored before loadDailySummaryData runs calculate. The
        	// adapter is created afterwards, so the first build skips notifyDataSetChanged.
        	m_summ.setRetrievedTripDetails(tripDetails);
        	loadDailySummaryData();
            setDailySummaryData();
        }
    }
    
    /**
     * Opens a separate screen showing one row, passing its title, the row itself and the
     * back-button text as extras.
     */
    private void showItemDetail(String title, OptionListItem item, String btnText)
    {
    	Intent intent = new Intent(this, ItemDetailActivity.class);
    	intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", title);
    	intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", item);
    	intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", btnText);
    	startActivity(intent);    	
    }
    
    /**
     * Creates a new adapter and click listener over the shared m_listData, so later rebuilds only
     * need notifyDataSetChanged.
     */
    private void setDailySummaryData()
    {
        m_listItemAdapter = new OptionListAdapter(this, m_listData);
        m_listView.setAdapter(m_listItemAdapter);
        
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Separator rows carry OPT_LABEL, so tapping one also opens the detail screen.
            	if (m_listData.get(position).getItemId() == OPT_SELECTOR)
            	{
            		showDistanceDialog();
            	}
            	else
            	{
            		showItemDetail(getString(R.string.selected_item_detail_title), m_listData.get(position), getString(R.string.btn_back));
            	}
            }
          });
    }
    
    private void loadDailySummaryData()
    {
        // Cleared first so that a rebuild after a unit change does not duplicate rows.
        m_listData.clear();
        
        calculateSummary();
        
        // A single try covers all rows: an exception stops the remaining rows, keeps those already
        // added, and still reaches the notify call below.
        try
        {
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_date, m_summ.getSummaryDate().toString("yyyy-MM-dd")));
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_driver, DriverSessionState.getInstance().getDriverName()));
            // The co-drivers row appears only when there is text to show.
            if (StrUtils.hasContent(m_summ.getCoDrivers()))
            {
            	appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_co_drivers, m_summ.getCoDrivers()));
            }
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_hos_rule, m_summ.getHOSRuleName()));

            CompanyDetails companyDetails = DriverSessionState.getInstance().getCompanyDetails();
            // The carrier comes from the authority matching the summary's authority id, with the
            // company details used when the lookup returns null.
            Authority authority = AuthorityList.getInstance().getAuthority(m_summ.getAuthorityId());
            
            String carrierName;
            String carrierInfo;
            if (authority != null)
            {
                carrierName = authority.getOfficialName();
                // Format: name, street, then city and state, two spaces, postal code, then
                // country.
                carrierInfo = String.format("%1$s, %2$s, %3$s %4$s  %5$s, %6$s", 
                        carrierName, 
                        authority.getStreetAddress(), 
                        authority.getCity(), 
                        authority.getState(), 
                        authority.getPCode(), 
                        authority.getCountry());
            }
            else
            {
                carrierName = companyDetails.getName();
                carrierInfo = String.format("%1$s, %2$s, %3$s %4$s  %5$s, %6$s", 
                        companyDetails.getName(), 
                        companyDetails.getAddr(), 
                        companyDetails.getCity(), 
                        companyDetails.getState(), 
                        companyDetails.getPCode(), 
                        companyDetails.getCountry());
            }
            
            String fleetInfo;
            // The dedicated HOS address is used only when both its address and its city have
            // content; otherwise the fleet line repeats the carrier line. Either way it starts
            // with the carrier name chosen above.
            boolean useDefaultAddr = !(StrUtils.hasContent(companyDetails.getHosAddr()) && StrUtils.hasContent(companyDetails.getHosCity()));
            if (useDefaultAddr)
            {
            	fleetInfo = carrierInfo;
            }
            else
            {
            	fleetInfo = String.format("%1$s, %2$s, %3$s %4$s  %5$s, %6$s", 
	                        carrierName, 
	                        companyDetails.getHosAddr(), 
	                        companyDetails.getHosCity(), 
	                        companyDetails.getHosState(), 
	                        companyDetails.getHosPCode(), 
	                        companyDetails.getHosCountry());
            }
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_carrier, carrierInfo));
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_fleet, fleetInfo));
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_manifest, m_summ.getManifest()));
            String routeNo = m_summ.getRouteNumber();
            if (StrUtils.hasContent(routeNo))
            {
                appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_route_no, routeNo));
            }
            // Under the Canadian rule the tractor list is left out, because per-vehicle odometer
            // rows are added below instead.
            if (!m_summ.isCanadianRule())
            {
                appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_tractors, m_summ.getTractorNames()));
            }
            appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_trailers, m_summ.getTrailerNames()));
            float dist = m_summ.getDistance();
            // The distance row is a selector, so tapping it opens the unit dialog, and its value
            // is formatted with the current unit symbol.
            appendItem(OPT_SELECTOR, getString(R.string.summary_distance_today) + DIVIDER + formatDistance(dist));
            
            // Canadian rule only
            if (m_summ.isCanadianRule())
            {
	            StringBuilder sb;
	            // Each trip adds four rows: a separator, the tractor name with its plate in
	            // parentheses when one exists, and selector rows for the start and end odometer.
	            for (DaySummary.TripDetail tripDetail : m_summ.getTripDetails())
	            {
	                sb = new StringBuilder();
	                if (StrUtils.hasContent(tripDetail.getVehicleName()))
	                {
	                    if (StrUtils.hasContent(tripDetail.getVehiclePlate()))
	                    {
	                    	sb.append(String.format("%1$s (%2$s)", tripDetail.getVehicleName(), tripDetail.getVehiclePlate()));
	                    }
	                    else
	                    {
	                    	sb.append(tripDetail.getVehicleName());
	                    }
	                }
	                else
	                {
	                	sb.append(getString(R.string.hos_daily_summary_none));
	                }
	                appendItem(OPT_LABEL, "-");
	                appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_tractor, sb.toString()));
	                appendItem(OPT_SELECTOR, getString(R.string.hos_daily_summary_start_odometer, formatDistance(tripDetail.getStartOdometer())));
	                appendItem(OPT_SELECTOR, getString(R.string.hos_daily_summary_end_odometer, formatDistance(tripDetail.getEndOdometer())));
	            }
	            // The trip details do not include the current trip.
	            if ((m_summ.getLastOdometer() > 0.0f) && (m_summ.getFinalOdometer() > 0.0f) && (m_summ.getFinalOdometer() > m_summ.getLastOdometer()))
	            {
	                // Reached only when both readings are positive and the final one is larger.
	                // For example, a last reading of 1200.0 and a final reading of 1250.0 add
	                // rows, while a final reading of 0 adds none.
	                sb = new StringBuilder();
	                // The vehicle is looked up by the linked unit's address; when none is found,
	                // the tractor shows the "none" text.
	                Tractor vehicle = Fleet.getInstance().getVehicle(TPMGlobals.getLinkedRT().getRTAddress());
	                if (vehicle != null)
	                {
	                    if (StrUtils.hasContent(vehicle.getPlate()))
	                    {
	                    	sb.append(String.format("%1$s (%2$s)", vehicle.getName(), vehicle.getPlate()));
	                    }
	                    else
	                    {
	                    	sb.append(vehicle.getName());
	                    }
	                }
	                else
	                {
	                	sb.append(getString(R.string.hos_daily_summary_none));
	                }
	                appendItem(OPT_LABEL, "-");
	                appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_tractor, sb.toString()));
	                appendItem(OPT_SELECTOR, getString(R.string.hos_daily_summary_start_odometer, formatDistance(m_summ.getLastOdometer())));
	                appendItem(OPT_SELECTOR, getString(R.string.hos_daily_summary_end_odometer, formatDistance(m_summ.getFinalOdometer())));
	            }
            }
        }
        catch (Exception e)
        {
            // Failures are only logged, so the user sees whatever rows were added before the
            // exception.
            SysLog.add(e, "showSummary");
        }
        // Null on the first build; after a unit change the existing adapter redraws from the
        // rebuilt m_listData.
        if (m_listItemAdapter != null) m_listItemAdapter.notifyDataSetChanged();
    }
    
    private void appendItem(int id, String line)
    {
    	// A null line adds no row.
    	if (line != null)
    	{
    		OptionListItem item = new OptionListItem(id, line);
    		// A line of exactly "-" becomes a separator row.
    		if (line.equals("-"))
    			item.setSeparator(true);
    		item.setSpannable(true);
    		// For "Distance: 12.3 km", indexOf returns 8, so the span runs from 10 to 17. A line
    		// without the divider gets indexOf -1 and a start of 1; for example, "-" gives a start
    		// and end of 1.
    		item.setSpanStart(line.indexOf(DIVIDER) + DIVIDER.length());
    		item.setSpanEnd(line.length());
            m_listData.add(item);
    	}
    }
    
    private String formatDistance(float value)
    {
    	String valStr = null;
        // Negative values print the "none" text. Other values get one decimal place and the
        // current unit symbol, so 12.34 prints as "12.3" followed by the symbol, and 0 prints as
        // "0.0".
        if (value >= 0)
            valStr = String.format("%1$.1f %2$s", value, TPMGlobals.getLenUnitSymbol());
        else
            valStr = getString(R.string.hos_daily_summary_none);
        return valStr;
    }
    
    private void calculateSummary()
    {
    	// Stays 0 when no AVL data is available, and is passed to calculate as is.
    	float finalOdometer = 0;
    	
        // Errors are logged under "calculateSummary", and the rows are then built from whatever
        // state m_summ holds.
        try
        {
            AVLData avl = TPMGlobals.getLastAVLData();
            if (avl != null)
                finalOdometer = avl.getOdometer();
        
            m_summ.calculate(m_mevLog, m_summaryDate, finalOdometer, TPMGlobals.getLinkedRT().getRTAddress());
        }
        catch (Exception e)
        {
            SysLog.add(e, "calculateSummary");
        }
    }
    
    /**
     * Lets the user choose kilometres or miles in a single-choice list, with the current unit
     * checked at the start.
     */
    @TargetApi(9)
    private void showDistanceDialog()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);        
        View layout = inflater.inflate(R.layout.common_radio_list, null);
        
        final List<OptionListItem> unitList = new ArrayList<OptionListItem>();
        // The km row is added first so that its position matches its id.
        unitList.add(new OptionListItem(UNIT_OPT_KM, getString(R.string.hos_daily_summary_distance_unit_km)));
        unitList.add(new OptionListItem(UNIT_OPT_MI, getString(R.string.hos_daily_summary_distance_unit_mi)));
        
        final ListView unitListView = (ListView)layout.findViewById(R.id.common_radio_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    {
	    	unitListView.setOverscrollHeader(null);
	        unitListView.setOverscrollFooter(null);
	    }
        OptionListAdapter listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, unitList);
        unitListView.setAdapter(listItemAdapter);
        unitListView.setItemsCanFocus(false);
        unitListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Positions are used as ids here, which relies on the order in which the rows were added
        // above.
        if (TPMGlobals.isLenUnitKm())
        {
            unitListView.setItemChecked(UNIT_OPT_KM, true);
        }
        else
        {
            unitListView.setItemChecked(UNIT_OPT_MI, true);
        }        
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.summary_distance_unit);
        alert.setView(layout);
        alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                acceptSelected(unitListView, unitList);
            }
        });

        alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only the OK and Cancel buttons close the dialog. Cancel leaves the
        // unit and the rows unchanged.
        alert.setCancelable(false);
        Dialog dialog = alert.create();
        dialog.show();
    }
    
    private void acceptSelected(ListView unitListView, List<OptionListItem> unitList)
    {
        // In single-choice mode this is the checked row, or INVALID_POSITION when no row is
        // checked.
        int pos = unitListView.getCheckedItemPosition();
        if (pos != AdapterView.INVALID_POSITION)
        {
        	// A checked km row sets the global unit to km, and any other checked row sets it to
        	// miles.
        	TPMGlobals.setLenUnitKm(unitList.get(pos).getItemId() == UNIT_OPT_KM);
        }
        // Rebuilds even when nothing is checked. This reruns calculateSummary and reformats every
        // distance with the current unit.
        loadDailySummaryData();
    }

    /**
     * Shows the wait screen before starting the worker; onFeedback closes it with the same request
     * code.
     */
    private void retrieveTripDetails(String driverID, DTDateTime summaryDate)
    {
        showWaitScreen(null, getString(R.string.hos_daily_summary_title), getString(R.string.hos_daily_summary_wait_for_trip), REQUEST_WAIT_SCREEN);
        RetrieveTripDetailsWorker retrieveTripDetails = new RetrieveTripDetailsWorker(this, driverID, summaryDate);
        retrieveTripDetails.execute();
    }
    
    /**
     * After the default back handling, tells MobileAPI that this view is finished.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        MobileAPI.getInstance().viewCompleted();
    }
    
	/**
	 * Closes the wait screen for every feedback. Only type 6 with the message "COM_TRIP_DETAILS"
	 * is handled, with the object cast to the event vector. The return value is always 0.
	 */
	@Override
	public int onFeedback(int type, String message, boolean success, Object object)
	{
		finishActivity(REQUEST_WAIT_SCREEN);
		
		if (type == 6)
		{
			if (message.equals("COM_TRIP_DETAILS"))
			{
    			showTripDetails(success, (Vector<MobileEvent>)object);
			}
		}
		
		return 0;
	}
}
