/*
 * Lets the driver pick the DVIR jurisdiction, US (code 2) or Canada (code 1), from a single-choice
 * list. The stored code from TPMobileApp decides which row starts checked. OK saves the checked
 * code back to TPMobileApp and returns it under KEY_JURISDICTION_CODE with RESULT_OK. Cancel
 * returns RESULT_CANCELED with no extra.
 */
package com.BRADALOR.tpMobile.Keypad.Forms;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;

public class DriverLinkDvirJurisdictionActivity extends BaseTPMobileActivity
{
	/****************************/
	/********ATTRIBUTES********/
	/****************************/

	public static final String KEY_JURISDICTION_CODE = "com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkDvirJurisdictionActivity.KEY_JURISDICTION_CODE";

	/**
	 * Row order here matches list view positions, so acceptSelected can map the checked position
	 * straight back into this list.
	 */
	private List <OptionListItem> m_optionsList;
	private ListView  m_optionsListView;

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
		setContentView(R.layout.hos_rule);

		TextView titleTxt = (TextView) findViewById(R.id.options_title);
		titleTxt.setText(R.string.driverlink_dvir_current_location_title);

		m_optionsListView = (ListView) findViewById(R.id.shell_options_list);

		// The overscroll header and footer setters exist only from API 9, hence the version guard
		// and the TargetApi annotation.
		if (Build.VERSION.SDK_INT >= 9)
		{
			m_optionsListView.setOverscrollHeader(null);
			m_optionsListView.setOverscrollFooter(null);
		}

		// If the stored code is neither 1 nor 2, no row starts checked, and OK does nothing until
		// the driver picks one.
		int jurisdictionCode = TPMobileApp.getDriverLinkDvirJurisdiction();

		// create option list (2 = US, 1 = Canada)
		m_optionsList = new ArrayList<OptionListItem>();
		// The third argument is the initial checked flag; for example, a stored code of 1 leaves
		// US unchecked and Canada checked at position 1.
		m_optionsList.add(new OptionListItem(2, getString(R.string.driverlink_dvir_location_us), jurisdictionCode == 2));
		m_optionsList.add(new OptionListItem(1, getString(R.string.driverlink_dvir_location_canada), jurisdictionCode == 1));

		OptionListAdapter listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
		m_optionsListView.setAdapter(listItemAdapter);
		m_optionsListView.setItemsCanFocus(false);
		m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// This must come after setChoiceMode, because ListView ignores setItemChecked while the
		// choice mode is none.
		setDefaultChecked();

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
			overlay.getBackground().setDither(true);

		Button okBtn = (Button) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				acceptSelected();
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	/****************************/
	/**END ACTIVITY METHODS******/
	/****************************/


	/****************************/
	/*********PRIVATE************/
	/****************************/

	private void acceptSelected()
	{
		// INVALID_POSITION means no row is checked; the activity then stays open and nothing is
		// saved.
		int pos = m_optionsListView.getCheckedItemPosition();
		if (pos != ListView.INVALID_POSITION)
		{
			Intent intent = new Intent();
			// Reads the jurisdiction code from the item at the checked position rather than using
			// the position itself, since positions 0 and 1 do not equal codes 2 and 1.
			int jurisdictionCode = m_optionsList.get(pos).getItemId();

			// save it
			TPMobileApp.setDriverLinkDvirJurisdiction(jurisdictionCode);

			intent.putExtra(KEY_JURISDICTION_CODE, jurisdictionCode);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Checks the first non-null item whose isChecked is true and stops there, so at most one row
	 * is checked. Null entries are skipped instead of dereferenced.
	 */
	private void setDefaultChecked()
	{
		int sz = m_optionsList.size();
		for (int i = 0; i < sz; i++)
		{
			if (m_optionsList.get(i) != null)
			{
				if (m_optionsList.get(i).isChecked())
				{
					m_optionsListView.setItemChecked(i, true);
					break;
				}
			}
		}
	}
	/****************************/
	/*******END PRIVATE***********/
	/****************************/
}
