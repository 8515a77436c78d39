/*
 * Adds an hours-of-service remark event for the driver. The remark comes from one of three places:
 * a custom remark picked from a list, text typed in a dialog, or a remark id or free text passed
 * in the launching intent. onCreate reads the intent extras and loads the list, then either routes
 * the id through switchShellOptionsByItem, records the free text at once, or shows the list. Id
 * REMARK_ITEM_FREEINPUT opens a text-entry dialog, and any other id opens a confirmation dialog.
 * Each accepted remark becomes a type 3 remark event in the events log. MobileAPI.remarkStatus is
 * then told 0 on accept, or 4 on cancel or back.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class HOSRemarkActivity extends BaseTPMobileActivity {

	/**
	 * KEY_ID carries an int remark id, read with -1 meaning absent. KEY_MSG carries free remark
	 * text.
	 */
	public static final String KEY_ID = "com.BRADALOR.HOS.tpMobile.Forms.HOSRemarkActivity.ID";
    public static final String KEY_MSG = "com.BRADALOR.HOS.tpMobile.Forms.HOSRemarkActivity.MSG";

    private static final String LOG_TAG = "TP3_HOSRemarkActivity";
	/**
	 * Remark id that opens the free-text dialog instead of the confirmation dialog. It is also the
	 * detail used when free text arrives through KEY_MSG.
	 */
	private static final int REMARK_ITEM_FREEINPUT = 1;
	private List<OptionListItem> 	m_optionsList;
    private OptionListAdapter 		m_listItemAdapter;
    /**
     * Stays null unless the list layout is shown. Both dialogs' cancel handlers test this to
     * decide whether to finish the activity.
     */
    private ListView 				m_optionsListView;

    @TargetApi(9)
	@Override   
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When both extras are present, the id wins and the text is ignored.
        int remarkId = getIntent().getIntExtra(KEY_ID, -1);
        String freeFormRemark = getIntent().getStringExtra(KEY_MSG);
        // Runs on every path, although only the list path and getOptionsIdbyPosition read
        // m_optionsList.
        loadRemarkData();
        if (-1 != remarkId) { // remark Id received
            // No content view is set on this path, so the dialog shows over an empty activity.
            switchShellOptionsByItem(remarkId);
        } else if (StrUtils.hasContent(freeFormRemark)) { // free-text remark received
            addFreeFormTextRemark(freeFormRemark);
        } else {   // remark Id or free-text remark weren't received
            setContentView(R.layout.common_list_layout );
            m_optionsListView = (ListView) findViewById(R.id.list);
            // The overscroll header and footer setters exist only from API 9, hence this check and
            // the TargetApi(9) annotation.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
            {
            	m_optionsListView.setOverscrollHeader(null);
            	m_optionsListView.setOverscrollFooter(null);
            }
            TextView titleTxt = (TextView) findViewById(R.id.list_title);
            titleTxt.setText(R.string.options_hos_remark);

            // Must run after m_optionsListView is assigned, because it installs the adapter and
            // click listener on it.
            setRemarkData();
            
			//dither the gradient slightly
			View view = findViewById(R.id.gradient_overlay);
			// The layout may have no gradient overlay, so a missing view is skipped.
			if(view != null)
			{
				view.getBackground().setDither(true);
			}
        	
        }
    }

    private void setRemarkData() {
		m_listItemAdapter = new OptionListAdapter(this,m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter shows m_optionsList in its own order, so a row position indexes
                // straight into that list.
                int remarkId = getOptionsIdbyPosition(position);
                switchShellOptionsByItem(remarkId);
			}
		});
	}

    private void switchShellOptionsByItem(int remarkId) {
        Log.v(LOG_TAG, "remarkId: " + remarkId);
        if (REMARK_ITEM_FREEINPUT == remarkId)
        {
            showFreeInputDialog(remarkId);

        } else {
            sendRemarkToServer(remarkId);
        }
    }

    private int getOptionsIdbyPosition(int position) {
        // This default is returned if the lookup throws, for example on an out-of-range position,
        // so a bad position opens the free-text dialog instead of crashing.
        int remarkId = REMARK_ITEM_FREEINPUT;
        try
        {
            remarkId = m_optionsList.get(position).getItemId();
        } catch (Exception e){
        }
        return remarkId;
    }

    private void loadRemarkData() {
        if (m_optionsList == null)
        {
            m_optionsList = new ArrayList<OptionListItem>();
        }
		// When custom remarks are inactive, the list stays empty and the list screen shows no
		// rows.
		boolean active = Config.getInstance().CRemarks.isActive();
		int id;
		String label;
        try {
            if(active)
            {
                CustomRemarks options = Config.getInstance().CRemarks.getRemarks();
                Vector<Integer> v = options.getIDs(2);
                Enumeration<Integer> e = v.elements();
                while(e.hasMoreElements())
                {
                    id = e.nextElement();
                    label = options.getLabel(id);
                    m_optionsList.add(new OptionListItem(id, label));
                }
                // Reverses the whole list, so ids enumerated as 5, 7, 9 are shown as 9, 7, 5.
                Collections.reverse(m_optionsList);
            }        
        } catch (Exception e) {
			// An exception stops the loop, but items already added stay in the list.
			SysLog.add(e,"MNU_DRIVER_REMARKS");
		}
    }
    
    private void sendRemarkToServer(final int remarkDetail) {
        // Wraps the remark's type label as "< label >" and puts it into the localized confirmation
        // text.
        String messageBoxText = getString(R.string.hos_remark_add_confirm_msg,
                "< " + MEvRemark.getTypeLabel(remarkDetail)
                        + " >");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hos_remark_add_confirm_title);
        builder.setMessage(messageBoxText);

        builder.setPositiveButton(R.string.btn_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Confirmed list remarks carry no text, only the remark id as detail.
                        EventUtils.createRemarkEvent_TypeDetail(
                                TPMGlobals
                                        .getEventsLog(),
                                3,
                                remarkDetail, "");
                        
                        // The result is set before finish() so the caller receives RESULT_OK; the
                        // API is then told 0 for accepted.
                        HOSRemarkActivity.this.setResult(RESULT_OK);
                        HOSRemarkActivity.this.finish();
                        MobileAPI.getInstance().remarkStatus(0);
                    }
                });

        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        // Cancel closes the dialog; when opened from the list the list stays
                        // on screen, but when opened by id the activity has no layout and finishes.
                        if (m_optionsListView == null) {
                            // The id-only path has no list to return to, so cancel must finish the
                            // activity or it would stay blank.
                            HOSRemarkActivity.this.finish();
                        }
                        MobileAPI.getInstance().remarkStatus(4);
                    }
                });

        // Back and outside touches cannot dismiss the dialog, so it closes only through a button
        // that reports a status.
        builder.setCancelable(false);
        builder.create().show();
    }

	private void showFreeInputDialog(final int remarkDetail) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.hos_remark,(ViewGroup) findViewById(R.id.root_hos_mark));
        final ClearTextInputView inputView = (ClearTextInputView) layout.findViewById(R.id.clear_input_layout);
        // Free remarks accept letters and up to 255 characters.
        inputView.setMaxLength(255);
        inputView.setAllowCharacters(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hos_remark_add_confirm_title);
		builder.setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                    // Empty input records no event and leaves the result unset, which Android
                    // reports as RESULT_CANCELED. It still finishes the activity and reports
                    // status 0.
                    if (!StrUtils.isEmpty(inputView.getText().toString())) {
                        Log.v(LOG_TAG, "remark is: "
                                + inputView.getText().toString());
                        EventUtils.createRemarkEvent_TypeDetail(
                                TPMGlobals.getEventsLog(),
                                3, remarkDetail,
                                inputView.getText().toString());
                        HOSRemarkActivity.this.setResult(RESULT_OK);
                    } 
                    HOSRemarkActivity.this.finish();
                    MobileAPI.getInstance().remarkStatus(0);
                
            }
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Same rule as the confirmation dialog: finish only when no list is on screen.
				if (m_optionsListView == null) {
					HOSRemarkActivity.this.finish();
				}
				MobileAPI.getInstance().remarkStatus(4);
			}
		});

		builder.setView(layout);
		// Not cancelable, for the same reason as the confirmation dialog.
		builder.setCancelable(false);
		builder.create().show();

	}

    /**
     * Leaving the list is a cancel, so a newremark command waiting on it is answered.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Leaving the list by back counts as a cancel and is reported as status 4.
        MobileAPI.getInstance().remarkStatus(4);
    }

    private void addFreeFormTextRemark(String remarkText) {
        Log.v(LOG_TAG, String.format("Mobile API: free form text remark is: \"%1$s\"", remarkText));
        // Intent-supplied text is recorded without any confirmation, with REMARK_ITEM_FREEINPUT as
        // its detail.
        EventUtils.createRemarkEvent_TypeDetail(
                TPMGlobals.getEventsLog(),
                3, REMARK_ITEM_FREEINPUT,
                remarkText);
        HOSRemarkActivity.this.setResult(RESULT_OK);
        HOSRemarkActivity.this.finish();
        MobileAPI.getInstance().remarkStatus(0);
    }
}
