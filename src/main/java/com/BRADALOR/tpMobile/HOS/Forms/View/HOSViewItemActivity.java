/*
 * Shows a menu of day-log view options (summary, zoom spans, day and hour stepping, distance unit)
 * and hands the chosen option's id back to the calling activity as its result. onCreate builds the
 * option list, binds it to an OptionListAdapter and routes clicks to executeByItem. Every row
 * except the distance one finishes the activity with RESULT_OK and the id under VIEW_ITEM_CODE.
 * The distance row instead opens a km/mi radio dialog whose OK button writes the unit to
 * TPMGlobals and rebuilds the menu so the row shows the new symbol.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.List;

public class HOSViewItemActivity extends BaseTPMobileActivity {

	/**
	 * Extra key under which executeByItem returns the selected option id to the caller.
	 */
	public static final String VIEW_ITEM_CODE = "com.BRADALOR.tpMobile.HOS.View.HOSViewItemActivity"; 
	
	/**
	 * Ids carried by each OptionListItem and returned to the caller; OPTION_NONE marks the divider
	 * rows.
	 */
	public static final int OPTION_NONE = -1;
	public static final int OPTION_SUMMARY = 0;
	public static final int OPTION_ZOOM_ALL = 1;
	public static final int OPTION_ZOOM_6 = 2;
	public static final int OPTION_ZOOM_8 = 3;
	public static final int OPTION_ZOOM_12 = 4;
	
	public static final int OPTION_DAY_PREV = 5;
	public static final int OPTION_DAY_NEXT = 6;
	public static final int OPTION_HOUR_PREV = 7;
	public static final int OPTION_HOUR_NEXT = 8;
	
	public static final int OPTION_DISTANCE_TODAY = 9;
	/**
	 * Item ids for the two rows of the unit dialog; acceptSelected compares the checked row's id
	 * with UNIT_OPT_KM.
	 */
	private static final int UNIT_OPT_KM = 0;
	private static final int UNIT_OPT_MI = 1;
	
	private OptionListAdapter m_listItemAdapter;
	
	private ListView m_optionsListView;		// the main list of options
	/**
	 * Backing list for the menu; its positions match ListView positions, which the click listener
	 * relies on.
	 */
	private List<OptionListItem> m_optionsList;
	
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView (R.layout.common_list_layout);
		TextView titleTxt = (TextView) findViewById (R.id.list_title);
		titleTxt.setText(R.string.menu_log_options);
		
		m_optionsListView = (ListView) findViewById(R.id.list);
		// setOverscrollHeader and setOverscrollFooter exist only from API 9, so the check keeps
		// older devices from calling them, and @TargetApi quiets the lint warning.
		if (Build.VERSION.SDK_INT >= 9)	{
			m_optionsListView.setOverscrollHeader(null);
			m_optionsListView.setOverscrollFooter(null);
		}
		
		
		// The list must exist before loadViewItemData fills it and be filled before
		// setViewItemData hands it to the adapter; on this first load the adapter is still null,
		// so no notify happens.
		m_optionsList = new ArrayList<OptionListItem>();
		loadViewItemData();
		setViewItemData();
		
		// Enable dithering on the overlay background
		View overlay = findViewById(R.id.gradient_overlay);
		// The dithering step only runs when the layout contains the overlay view.
		if (overlay != null)
			overlay.getBackground().setDither(true);

	}
	
	/**
	 * Clears and refills the existing list rather than replacing it, so it can run again after a
	 * unit change; the order of adds is the on-screen order, with three "-" rows of OPTION_NONE as
	 * dividers.
	 */
	private void loadViewItemData ()
	{
		m_optionsList.clear();
		m_optionsList.add(new OptionListItem(OPTION_SUMMARY, getString(R.string.hos_view_options_day_summary)));
		
		m_optionsList.add(new OptionListItem(OPTION_NONE, "-"));					// Add OPTION NONE for DIVIDER
		
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_ALL, getString(R.string.hos_view_options_show_the_whole_day)));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_6, getString(R.string.hos_view_options_show_hours, 6)));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_8, getString(R.string.hos_view_options_show_hours, 8)));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_12, getString(R.string.hos_view_options_show_hours, 12)));
		
		m_optionsList.add(new OptionListItem(OPTION_NONE, "-"));					// Add OPTION NONE for DIVIDER
		
		m_optionsList.add(new OptionListItem(OPTION_DAY_PREV, getString(R.string.hos_view_options_previous_day)));
		m_optionsList.add(new OptionListItem(OPTION_DAY_NEXT, getString(R.string.hos_view_options_next_day)));
		m_optionsList.add(new OptionListItem(OPTION_HOUR_PREV, getString(R.string.hos_view_options_previous_hour)));
		m_optionsList.add(new OptionListItem(OPTION_HOUR_NEXT, getString(R.string.hos_view_options_next_hour)));
		
		m_optionsList.add(new OptionListItem(OPTION_NONE, "-"));					// Add OPTION NONE for DIVIDER

		// The last row reads label, ": ", unit symbol, and only the symbol is marked as a span:
		// with a 13-character label the span starts at 13+2=15 and, for a two-letter symbol, ends
		// at 17.
		String txtLenUnit = getString(R.string.summary_distance_unit);
		String delim = ": ";
		String fullItemTxt = txtLenUnit + delim + TPMGlobals.getLenUnitSymbol();
		OptionListItem distDayOpt = new OptionListItem(OPTION_DISTANCE_TODAY, fullItemTxt);
		distDayOpt.setSpannable(true);
		distDayOpt.setSpanStart((txtLenUnit + delim).length());
		distDayOpt.setSpanEnd(fullItemTxt.length());
		m_optionsList.add(distDayOpt);
		
		// Null only during the first call from onCreate, before setViewItemData has created the
		// adapter.
		if (m_listItemAdapter != null) {
			m_listItemAdapter.notifyDataSetChanged();
		}
	}
	
	private void setViewItemData () {
		m_listItemAdapter = new OptionListAdapter(
									HOSViewItemActivity.this, m_optionsList);
		m_optionsListView .setAdapter(m_listItemAdapter);

		m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int iPos, long id) {
				// The click position indexes m_optionsList directly, since the adapter was built
				// over this same list.
				OptionListItem listItem = m_optionsList.get(iPos);
				int itemId = listItem.getItemId();
				executeByItem (itemId);
			}
		});
	}

	/**
	 * Any id other than the distance row is returned to the caller and closes the menu; the
	 * distance row keeps the menu open and shows the unit dialog.
	 */
	private void executeByItem (int itemId) {
		if (itemId == OPTION_DISTANCE_TODAY) {
			showDistanceDialog ();
		} else {
			Intent intent = new Intent();
			intent.putExtra(VIEW_ITEM_CODE, itemId);
			setResult(RESULT_OK, intent);
			finish ();
		}
	}
	/**
	 * Builds the km/mi chooser: a single-choice radio list inside an AlertDialog whose OK button
	 * applies the checked row through acceptSelected.
	 */
	@TargetApi(9)
	private void showDistanceDialog () {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.common_radio_list, null);
		final List<OptionListItem> unitList = new ArrayList<OptionListItem> ();
		unitList.add(new OptionListItem(UNIT_OPT_KM, getString(R.string.hos_daily_summary_distance_unit_km)));
		unitList.add(new OptionListItem(UNIT_OPT_MI, getString(R.string.hos_daily_summary_distance_unit_mi)));
		
		final ListView unitListView = (ListView) layout1.findViewById(R.id.common_radio_list);
		if (Build.VERSION.SDK_INT >= 9)	{
			unitListView.setOverscrollHeader(null);
			unitListView.setOverscrollFooter(null);
		}
		OptionListAdapter listItemAdapter = new OptionListAdapter(HOSViewItemActivity.this, R.layout.common_radio_list_item, android.R.id.text1, unitList);
		unitListView.setAdapter(listItemAdapter);
		unitListView.setItemsCanFocus(false);
		unitListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks row 0 (km) or row 1 (mi) to match the current global setting, which relies on
		// the order of unitList.
		if (TPMGlobals.isLenUnitKm()) {
			unitListView.setItemChecked(0, true);
		} else {
			unitListView.setItemChecked(1, true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(HOSViewItemActivity.this);
		builder.setTitle(R.string.summary_distance_unit);
		builder.setView(layout1);            	
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				acceptSelected(unitListView, unitList);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so only OK or Cancel close the dialog; back presses and outside touches
		// do nothing.
		builder.setCancelable(false);
		Dialog dialog = builder.create();
		dialog.show();


	}

	/**
	 * INVALID_POSITION means no row is checked, and the unit is then left as it was; the menu is
	 * reloaded either way so the distance row's symbol reflects TPMGlobals.
	 */
	private void acceptSelected (ListView unitListView, List<OptionListItem> unitList) {
		int iPos = unitListView.getCheckedItemPosition();
		if (iPos != ListView.INVALID_POSITION) {
			TPMGlobals.setLenUnitKm(unitList.get(iPos).getItemId() == UNIT_OPT_KM);
		}
		loadViewItemData();
	}
}
