package com.BRADALOR.tpMobile.HOS.Forms;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Activity supporting changing HOS Rule in Options
 */
public class HOSRuleActivity extends BaseTPMobileActivity
{
	/** keyId - used as Intent Extra key: Intent Extra value is int id of selected HOSRule */
    public static final String KEY_ID = "com.BRADALOR.tpMobile.HOS.keyId";

    private OptionListAdapter 	m_listItemAdapter 		= null;
	/**
	 * Filled only when more than one rule exists; stays empty otherwise, so OK then has nothing to
	 * select.
	 */
	private List<OptionListItem> m_optionsList 			= null; // list with option(s): HOS Rules and default choice
	private ListView 			m_optionsListView 		= null; // list view for m_listItemAdapter
	/**
	 * Rule shown as current; after loadRuleData it is null only when no rules are configured or
	 * activating the first one failed.
	 */
	private HOSRule		m_HOSRule			= null;

	/** Called when the activity is first created. */
    @TargetApi(9)
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// invoke base implementation
        super.onCreate(savedInstanceState);

        // setup and initialize controls
        setContentView(R.layout.hos_rule );
        TextView titleTxt = (TextView)findViewById( R.id.options_title );
        titleTxt.setText( R.string.options_hos_options_rules );
        m_optionsListView = (ListView) findViewById( R.id.shell_options_list );
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        {
        	m_optionsListView.setOverscrollHeader(null);
        	m_optionsListView.setOverscrollFooter(null);
        }

        // load and set data
        loadRuleData();
        setRuleData();

		//dither the gradient slightly
		View view = findViewById(R.id.gradient_overlay);
		if(view!=null)
			view.getBackground().setDither(true);
		
        Button okBtn = (Button)findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				acceptSelected();
			}
        });
        Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
    }

	/** report selected HOS Rule back to calling activity */
    private void acceptSelected()
    {
    	// determine if cursor is set to a valid row
    	int pos = m_optionsListView.getCheckedItemPosition();
    	// No row checked means OK does nothing and the activity stays open.
    	if( pos != ListView.INVALID_POSITION )
    	{
    		startNewRule( m_optionsList.get(pos).getItemId() );
    	}
    }

    /** send KEY_ID Intent Extra with provided ruleId back to calling activity */
    private void startNewRule( int ruleId )
    {
    	// store selected HOS Rule to intent extra and set result to RESULT_OK
    	Intent intent = new Intent();
        intent.putExtra(KEY_ID, ruleId);
        setResult(RESULT_OK, intent);

        // end this activity
        finish();
    }

    /**
     * Set adapter and single choice mode for the rule list and check the current rule
     */
    private void setRuleData()
    {
		m_listItemAdapter = new OptionListAdapter( this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		m_optionsListView.setItemsCanFocus(false);
		m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Must run after the adapter and single-choice mode are set, or setItemChecked has no
		// effect.
		setDefaultChecked();
    }
    
    /**
     * Selects default ruleId as selected HOS Rule
     */
    private void setDefaultChecked()
	{
		for(int i = 0; i < m_optionsList.size(); i++)
		{
			// Checks only the first row flagged as current; loadRuleData flags at most one
			// matching id.
			if(m_optionsList.get(i) != null && m_optionsList.get(i).isChecked())
			{
		        m_optionsListView.setItemChecked(i, true);
		        break;
			}
		}
	}
    /**
     * Load All HOS Rules to HOS Rules List
     */
    private void loadRuleData()
    {
    	int crrRuleID;

        m_optionsList = new ArrayList<OptionListItem>();
        int currentRulesID = getCurrentHOSRulesID();
        // A null result means the stored id is unknown to the configured rules.
        m_HOSRule = Config.getInstance().HOSRules.getRule(currentRulesID);

        // handle null rules currentRulesID, 
        if( m_HOSRule == null )
        {
        	// If Current rule is null
        	if( Config.getInstance().HOSRules.getNumberOfRules() > 0 ) 
        	{
        		// set the assigned rules to the first of the rules group 
        		try 
        		{
        			// Falls back to the first configured rule and also makes it the active one in
        			// Config, a side effect that outlasts this screen.
        			HOSRule firstRule = (HOSRule) Config.getInstance().HOSRules.getRules().elementAt(0);
        			Config.getInstance().HOS.setActiveRuleId(firstRule.getRuleId());
        			m_HOSRule = Config.getInstance().HOS.getActiveRule();
        		} 
        		catch (Exception e) 
        		{
        			SysLog.add(e, "activateCurrentHOSRules 1");
        		}
        	} 
        	else 
        	{
        		// no rules set
                return; 
        	}
        }

        // if there is only one rule in list tell user of that fact and do not allow rule change
        if(m_HOSRule != null)
        {
        	// With a single rule the list stays empty and only a message is shown.
        	if(Config.getInstance().HOSRules.getNumberOfRules() > 1)
            {
	        	crrRuleID = m_HOSRule.getRuleId();
	            Vector<HOSRule> rules = Config.getInstance().HOSRules.getRules();
	            if(rules != null)
	            {
	                Enumeration< HOSRule> e = rules.elements();
	                while(e.hasMoreElements())
	                {
	                    HOSRule rule = e.nextElement();
	                    int thisRuleID = rule.getRuleId();
	                    m_optionsList.add( new OptionListItem(thisRuleID, rule.getRuleName(), crrRuleID == thisRuleID ) );
	                }
	            }
            }
            else
            {
            	String title = m_HOSRule.getRuleName();
            	String message = "No other HOS rules are available in your group";
                showMessageBox(title, message);
            }
        }
    }

    /**
     * Get Current HOSRulesID
     * 
     */
    private int getCurrentHOSRulesID()
    {
        // Prefers the rule from the last logged HOS rules event; a negative value means none was
        // logged, so the configured active rule is used.
        int currentRulesID = TPMGlobals.getEventsLog().getLastHOSRulesID();
        if(currentRulesID < 0)
        {
        	currentRulesID = Config.getInstance().HOS.getActiveRuleId();
        }
        return currentRulesID;
    }
    

}
