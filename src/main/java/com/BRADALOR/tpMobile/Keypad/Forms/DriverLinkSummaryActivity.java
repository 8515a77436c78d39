/*
 * Shows a read-only summary list for the current driver: name, vehicle label, inspection status
 * and manifest. The inspection status comes from one of three branches: not inspected, inspected
 * with no defects bundle, or one line per key in the defects Bundle passed in the intent. Every
 * line goes through appendItem, which marks the text after ": " as a span. The adapter is attached
 * only after all lines are built.
 */
package com.BRADALOR.tpMobile.Keypad.Forms;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.MEvManifest;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DriverLinkSummaryActivity extends BaseTPMobileActivity
{
	/****************************/
	/********ATTRIBUTES********/
	/****************************/

	public static final String DIVIDER = ": ";
    /**
     * Intent extra key for a Bundle whose keys are inspection labels and whose values are Defects
     * parcelables.
     */
    public static final String KEYPAD_SUMMARY_DEFECTS = "com.BRADALOR.tpMobile.Keypad.summary";

	private List<OptionListItem> m_listData;
	private OptionListAdapter m_listItemAdapter;
	private ListView m_listView;
	/**
	 * Stays null when the caller sends no defects Bundle; an inspected vehicle then gets one
	 * generic "inspected" line.
	 */
	private Bundle m_defectsMap = null;

	/****************************/
	/******END ATTRIBUTES******/
	/****************************/


	/****************************/
	/******ACTIVITY METHODS******/
	/****************************/
	@Override
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_layout);

		TextView titleTxt = (TextView) findViewById(R.id.list_title);
		titleTxt.setText(R.string.keypad_summary);

		m_listView = (ListView) findViewById(R.id.list);
		if (Build.VERSION.SDK_INT >= 9)
		{
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}
		m_listData = new ArrayList<OptionListItem>();

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
		{
			overlay.getBackground().setDither(true);
		}
		// Must be read before loadDailySummaryData, which branches on it. Loading then finishes
		// before setDailySummaryData builds the adapter over the full list.
		m_defectsMap = (Bundle) getIntent().getParcelableExtra(KEYPAD_SUMMARY_DEFECTS);
		loadDailySummaryData();
		setDailySummaryData();
	}
	/****************************/
	/******END ACTIVITY METHODS*/
	/****************************/


	/****************************/
	/*********PRIVATE************/
	/****************************/

	private void loadDailySummaryData()
	{
		appendItem(getString(R.string.driverlink_summary_driver, DriverSessionState.getInstance().getDriverName()));

		appendItem(getString(R.string.driverlink_summary_vehicle, TPMGlobals.getLockedTractorLabel(true)));

		if (Vehicles.getInstance().isPreInspectionDone() == true)
		{
			if(m_defectsMap != null) {
				Set<String> defectKeys = m_defectsMap.keySet();
				// Adds one inspection line per key, in the Bundle's key-set order, which need not
				// be the order the caller inserted them.
				for(String key:defectKeys) {
					Defects defects = (Defects) m_defectsMap.getParcelable(key);
					int defectsCount = defects.getCount();
					String inspText;
					// A count of 3 formats the defects string with 3; a count of 0 shows the
					// satisfactory text instead.
					if (defectsCount > 0) {
						inspText = getString(R.string.driverlink_summary_defects, defectsCount);
					} else {
						inspText = getString(R.string.inspection_hos_certify_satisfactory);
					}
					// DIVIDER is inserted here, so the span in appendItem covers just the defects
					// or satisfactory text.
					appendItem(getString(R.string.driverlink_summary_inspection, key) + DIVIDER + inspText);
				}
			}
			else
			{
				String inspText = getString(R.string.driverlink_summary_inspected);
				appendItem(getString(R.string.driverlink_summary_inspection, inspText));
			}
		}
		else
		{
			String inspText = getString(R.string.driverlink_summary_not_inspected);
			appendItem(getString(R.string.driverlink_summary_inspection, inspText));
		}

		// The manifest label depends on the configured keypad manifest type, and the number comes
		// from the driver session.
		String manifestLabel = MEvManifest.getLabel(Config.getInstance().Keypad.getManifestType());
		String manifestText = DriverSessionState.getInstance().getManifestNumber();
		appendItem(manifestLabel + DIVIDER + manifestText);
	}

	// the text after the divider is shown as a span
	private void appendItem(String line)
	{
		// A null line is dropped without adding a row.
		if (line != null)
		{
			OptionListItem item = new OptionListItem(0, line);
			item.setSpannable(true);
			// For "Manifest: 123", indexOf gives 8, so the span runs from 10 to 13. With no
			// DIVIDER, indexOf gives -1 and the span starts at 1.
			item.setSpanStart(line.indexOf(DIVIDER) + DIVIDER.length());
			item.setSpanEnd(line.length());
			m_listData.add(item);
		}
	}

	private void setDailySummaryData()
	{
		// The adapter is built once over the finished list; rows added later would need the
		// adapter to be notified.
		m_listItemAdapter = new OptionListAdapter(this, m_listData);
		m_listView.setAdapter(m_listItemAdapter);
	}
	/****************************/
	/*******END PRIVATE***********/
	/****************************/
}
