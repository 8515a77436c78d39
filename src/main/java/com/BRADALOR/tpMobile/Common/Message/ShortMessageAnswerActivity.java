/*
 * Lets the user answer one message from the shared SMS log, in a form chosen by the type extra:
 * pick yes or no, pick one of the configured canned remarks, or type free text. The message index
 * and type come from intent extras. A chosen answer is written to the events log as an SMS event
 * coded 103, 104 or 105, together with the message's id. The message is then marked answered, the
 * log is flagged dirty, and the screen closes with RESULT_OK. A type other than 3, 4 or 5 sets no
 * layout.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ShortMessageAnswerActivity extends BaseTPMobileActivity
{
   	private static final String LOG_TAG = "TP3_ShortMessageAnswerActivity";

	/**
	 * Option ids for the yes/no list; answeredByItemId turns OPT_YES into answer 1 and any other
	 * id into 0.
	 */
	private static final int OPT_YES               		= 1;
	private static final int OPT_NO                		= OPT_YES + 1;

	private List<OptionListItem> m_optionsList;
	
	/**
	 * Zero-based index into TPMGlobals.SmsLog; a missing extra selects index 0.
	 */
	private int m_id = 0;
	private int m_type = 0;
    private SMSLog m_smsLog							= null;
    private MEvSMS m_sms							= null;
    private ListView m_optionsListView;
    private Button m_okBtn;
    private OptionListAdapter m_listItemAdapter;
 	
 	private EventsLog m_mevLog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
        m_optionsList = new ArrayList<OptionListItem>();
        m_mevLog = TPMGlobals.getEventsLog();

        Intent intent = getIntent();
        m_id = intent.getIntExtra("MESSAGE_DATA_SMS_ID", 0);
        m_type = intent.getIntExtra("MESSAGE_DATA_SMS_TYPE", 0);
        // A failed lookup is swallowed and leaves m_sms null, which setToAnswered checks for.
        try
        {
        	m_smsLog = TPMGlobals.SmsLog;
            m_sms = (MEvSMS) m_smsLog.elementAt(m_id);
        }
        catch (Exception exc)
        {
        }
        
        // response types: 3 = yes/no, 4 = canned answer, 5 = free text
        if (m_type == 3)
        {
            // The layout must come first: it assigns m_optionsListView, which setDataToAdapter
            // binds after the options are loaded.
            setSelectAnswerLayout();
            loadYesNoData();
            setDataToAdapter();

            View lookupView = findViewById(R.id.gradient_overlay);
            if (lookupView != null) {
                lookupView.getBackground().setDither(true);
            }
        }
        else if (m_type == 4)
        {
            setSelectAnswerLayout();
            loadCannedData();
            setDataToAdapter();

            View lookupView = findViewById(R.id.gradient_overlay);
            if (lookupView != null) {
                lookupView.getBackground().setDither(true);
            }
        }
        else if (m_type == 5)
        {
            setInputAnswerLayout();

            View lookupView = findViewById(R.id.gradient_overlay);
            if (lookupView != null) {
                lookupView.getBackground().setDither(true);
            }
        }
    }
    
    /**
     * Builds the pick-one form. OK stays disabled until a row is tapped, so acceptSelected
     * normally sees a checked row. Cancel finishes without setting a result.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setSelectAnswerLayout()
    {
        setContentView(R.layout.hos_rule);
        m_optionsListView = (ListView)findViewById(R.id.shell_options_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            m_optionsListView.setOverscrollHeader(null);
            m_optionsListView.setOverscrollFooter(null);
        }

        TextView titleTxt = (TextView)findViewById(R.id.options_title);
        titleTxt.setText(R.string.hos_message_answer_title);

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
        
        m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
                m_okBtn.setEnabled(true);
			}
		});
    }
    
    private void setInputAnswerLayout()
    {
    	// Builds the free-text form: at most 255 characters, and OK is enabled only while the text
    	// is non-empty.
    	setContentView(R.layout.hos_message_answer);
    	final ClearTextInputView inputView = (ClearTextInputView) findViewById(R.id.clear_input_layout);
    	inputView.setAllowCharacters(true);
    	inputView.setMaxLength(255);
    	inputView.setTextChangedListener(new iTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s) 
			{
				m_okBtn.setEnabled(!TextUtils.isEmpty(s));
			}
		});
    	
    	m_okBtn = (Button) findViewById(R.id.btn_ok);
    	m_okBtn.setEnabled(false);
    	
    	m_okBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				answeredByInput(inputView.getText().toString());
			}
		});
    	
    	Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
    	cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();				
			}
		});
    }
    
    private void loadYesNoData()
    {
        m_optionsList.add(new OptionListItem(OPT_YES, getString(R.string.btn_yes)));
        m_optionsList.add(new OptionListItem(OPT_NO, getString(R.string.btn_no)));
    }
    
    private void loadCannedData()
    {
    	// When remarks are inactive the list stays empty, so no row can be tapped and OK never
    	// becomes enabled.
    	boolean isremarks = Config.getInstance().CRemarks.isActive();
    	
        try
        {     	
        	if (isremarks)
        	{
        		CustomRemarks remarks = Config.getInstance().CRemarks.getRemarks();
        		Vector<Integer> v = remarks.getIDs(8);
        		Enumeration<Integer> e = v.elements();
                while (e.hasMoreElements()) 
                {
                	int id = e.nextElement();
                	String label = remarks.getLabel(id);
                	m_optionsList.add(new OptionListItem(id, label));
                }	
        	}
        }
        catch (Exception e)
        {
        	SysLog.add(e, "answer");
        }
    }
    
    private void setDataToAdapter()
    {
        // Single-choice mode on radio-style rows is what lets getCheckedItemPosition report the
        // picked row.
        m_listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
        m_optionsListView.setAdapter(m_listItemAdapter);
        m_optionsListView.setItemsCanFocus(false);
        m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);       
    }
    
    private void acceptSelected()
    {
        // INVALID_POSITION (-1) means nothing is checked, and then nothing is sent.
        int pos = m_optionsListView.getCheckedItemPosition();
        if (pos != ListView.INVALID_POSITION)
        {
        	answeredByItemId(m_optionsList.get(pos).getItemId());
        	android.util.Log.v(LOG_TAG, "create message: " + m_optionsList.get(pos).toString());
        }
    }
    
    private void answeredByItemId(int opt_id)
    {
		// For type 3, picking Yes (id 1) sends 1 and picking No (id 2) sends 0; for type 4, the
		// picked remark id is sent as the value.
		int answer = 0;
		if ( opt_id == OPT_YES )
		{
			answer = 1;
		}

    	if (m_type == 3)
    	{
        	EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), m_sms.getSmID(), 103,answer ,0, "");
    	}
    	else if (m_type == 4)
    	{
    		int aswCanned = opt_id;
        	EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), m_sms.getSmID(), 104,aswCanned ,0, "");
    	}
    	
    	setToAnswered();
    	finishAnswer();
    }
    
    private void answeredByInput(String answer)
    {
    	// The typed text travels in the last argument, and the numeric value is 0.
    	EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), m_sms.getSmID(), 105, 0 , 0, answer);
    	setToAnswered();
    	finishAnswer();
    }
    
    /**
     * Marking the message answered makes the list screen stop showing its answer icon after the
     * next refresh.
     */
    private void setToAnswered()
    {
        if (m_sms != null)
        {
        	m_sms.setAnswered(true);
        	m_smsLog.setDirty(true);
        }
    }
    
    /**
     * RESULT_OK is set before finishing; the list screen rebuilds on return whatever the result.
     */
    private void finishAnswer()
    {
    	setResult(RESULT_OK);
    	finish();
    }
}
