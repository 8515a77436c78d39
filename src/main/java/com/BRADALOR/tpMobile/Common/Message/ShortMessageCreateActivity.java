/*
 * Lets the user pick one configured message remark and send it as a new message. initMessageData
 * fills the options from the remarks config and shows an error box when there are none.
 * setMessageData binds them to a single-choice list. Tapping a row enables OK, which writes an SMS
 * event coded 101 carrying the picked remark id to the events log. A confirmation dialog then
 * closes the screen.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ShortMessageCreateActivity extends BaseTPMobileActivity 
{
    private static final String LOG_TAG = "TP3_ShortMessageCreateActivity";

	/**
	 * Row position used when nothing is checked.
	 */
	private static final int MESSAGE_DEFAULT               		= 0;
	private ListView m_optionsListView;
	private Button m_okBtn;
	private List<OptionListItem> m_optionsList;
    private EventsLog m_mevLog									= null;
 	
    private OptionListAdapter m_listItemAdapter;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hos_rule);

        m_optionsListView = (ListView)findViewById(R.id.shell_options_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            m_optionsListView.setOverscrollHeader(null);
            m_optionsListView.setOverscrollFooter(null);
        }

        TextView titleTxt = (TextView)findViewById(R.id.options_title);
        titleTxt.setText(R.string.hos_message_view_new);

        m_okBtn = (Button)findViewById(R.id.btn_ok);
        m_okBtn.setEnabled(false);
        m_okBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        		acceptSelected();
        	}
        });

        Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
                finish();
			}
		});

        View lookupView = findViewById(R.id.gradient_overlay);
        if (lookupView != null) {
            lookupView.getBackground().setDither(true);

        }
        
        // initMessageData must run first because setMessageData passes the list it creates to the
        // adapter.
        initMessageData();
        setMessageData();
    }

    private void initMessageData()
    {
        m_mevLog = TPMGlobals.getEventsLog();
        m_optionsList = new ArrayList<OptionListItem>();

        // load the configured message remarks
        try
        {
    		CustomRemarks remarks = Config.getInstance().CRemarks.getRemarks();
    		Vector<Integer> v = remarks.getIDs(4);
    		Enumeration<Integer> e = v.elements();
            while (e.hasMoreElements()) 
            {
            	int id = e.nextElement();
            	String label = remarks.getLabel(id);
            	m_optionsList.add(new OptionListItem(id, label));
            }	
        }
        catch (Exception e)
        {
        	SysLog.add(e, "sendNewMessage");
        }

        // The screen stays open after the error box; with no rows, OK can never be enabled.
        if (m_optionsList.size() == 0){
        	//show error message
        	showMessageBox(getString(R.string.hos_create_message_no_message_config_error_title), getString(R.string.hos_create_message_no_message_config_error_msg));
        }
    }

    private void setMessageData()
    {
        m_listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
        m_optionsListView.setAdapter(m_listItemAdapter);
        m_optionsListView.setItemsCanFocus(false);
        m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // OK is enabled only after a row is tapped, so a checked position normally exists.
        m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
                m_okBtn.setEnabled(true);
			}
		});
    }
    
    /**
     * Sends the new-message event with message id 0L and the remark id as its value. The dialog
     * cannot be cancelled, so only its OK button closes it, and that also finishes the activity.
     */
    private void startNewRule(int rule_id)
    {

        EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), 0L, 101,rule_id, 0, "");

		String msg = getString(R.string.hos_create_message_message_created_msg);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.hos_create_message_message_create_title));
                alertDialogBuilder.setMessage(msg);
                alertDialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                    	finish();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.create().show();       
    }
    
    private void acceptSelected()
    {
    	// This holds a row position, not an id: for example, with the third row checked it is 2,
    	// and that row's remark id is sent.
    	int ruleId = m_optionsListView.getCheckedItemPosition();
    	
    	if (ruleId == ListView.INVALID_POSITION)
    	{
    		ruleId = MESSAGE_DEFAULT;
    	}
    	// the remark id of the checked row is sent as the rule id
    	android.util.Log.v(LOG_TAG, "create message: " + m_optionsList.get(ruleId).getLabel());
    	startNewRule(m_optionsList.get(ruleId).getItemId());
    }
}
