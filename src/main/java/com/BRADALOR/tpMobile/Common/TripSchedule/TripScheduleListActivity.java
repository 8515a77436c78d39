/*
 * Shows a single-choice option list for trip schedule values and returns the chosen option to the
 * caller. The editor type from the Intent decides the options. Type 4 gives Yes/No, type 5 gives
 * Yes/No/Clear, and type 6 gives the item's canned values followed by Clear. Any other type gives
 * an empty list. OK stays disabled until a row is clicked. It then reads the checked row's data
 * string and returns it: as RESULT_EDIT_DETAIL_NOW_DATA for type 4, or as RESULT_EDIT_DETAIL_DATA
 * for types 5 and 6.
 */
package com.BRADALOR.tpMobile.Common.TripSchedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Trips.TripDetail;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class TripScheduleListActivity extends BaseTPMobileActivity 
{
    private GrxListItem m_grxListItem = null;
    private String fromClass = null;
    public final static  String EDIT_DETAIL_TYPE = "EDIT_DETAIL_TYPE";
	public final static String EDIT_DETAIL_SERIALIZABLE="EDIT_DETAIL_SERIALIZABLE";
    public final static String EDIT_DETAIL_TEXT = "EDIT_DETAIL_TEXT";
    /**
     * The two result codes let the caller tell a normal value edit apart from the type 4 request
     * to set a timestamp to now.
     */
    public final static int RESULT_EDIT_DETAIL_DATA = 2040012;
    public final static int RESULT_EDIT_DETAIL_NOW_DATA = 2040013;
    /**
     * Data strings returned for the fixed options: Yes gives "1", No gives "2", Clear gives "3".
     */
    private static final String 
    	OPT_YES = "1";
    private static final String 
    	OPT_NO = "2";
    
    private static final String 
    	OPT_CLEAR = "3";
    private OptionListAdapter m_listItemAdapter;
    private ListView m_optionsListView;
    private Button m_okBtn;
    
    /**
     * Ids passed as the first OptionListItem argument; all canned values share OPTION_CANNED and
     * differ only by text.
     */
    public static final int 
    	OPTION_YES = 0;
    
    public static final int 
    	OPTION_NO = 1;
    
    public static final int 
    	OPTION_CLEAR = 2;
    
    public static final int 
    	OPTION_CANNED = 3;
    
    private String tripEditorName;
    private int m_tripEditorType;
	/**
	 * Row order matches the adapter order, so a checked list position indexes straight into this
	 * list.
	 */
	private List<OptionListItem> m_optionsList;
    
    @Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.hos_rule);

        m_optionsListView = ((ListView)findViewById(R.id.shell_options_list));  
        
        // Overscroll header and footer setters exist only from Gingerbread on; passing null
        // removes the default overscroll drawables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
			m_optionsListView.setOverscrollHeader(null);
			m_optionsListView.setOverscrollFooter(null);
        }

        // get name, type
        Intent intent = getIntent();
        tripEditorName = intent.getStringExtra("TRIP_SCHDULE_ITEM_NAME");
        m_tripEditorType = intent.getIntExtra("TRIP_SCHDULE_EDITORS_DATA", 0);
        m_grxListItem = (GrxListItem )intent.getSerializableExtra("TRIP_SCHDULE_ITEM_ID");

		fromClass=intent.getStringExtra("TRIP_SCHDULE_ITEM_TYPE");//who calls the activity
		if(fromClass==null||"".equals(fromClass.trim())){
			fromClass="DETAIL";
		}

        // set title
        TextView titleTxt = (TextView)findViewById(R.id.options_title);
        titleTxt.setText(tripEditorName);
        
		View gradientOverlay = findViewById(R.id.gradient_overlay);
		if (gradientOverlay != null)
		{
			gradientOverlay.getBackground().setDither(true);
		}

        // load data
        m_optionsList = new ArrayList<OptionListItem>();
        // 4: set time to now, 5: yes/no, 6: canned values
        if (m_tripEditorType == 4) 
        {
            loadYesnoScheduleData();
        } else
        if (m_tripEditorType == 5) 
        {
        	loadYesnoScheduleData();
        	loadClearScheduleData();
        } else
        if (m_tripEditorType == 6) 
        {
        	loadTripScheduleData();
        	loadClearScheduleData();
        }
        // Must run after the load methods, since the adapter is built over m_optionsList as filled
        // at this point.
        setTripScheduleData();
        // update ui elements
        m_okBtn = ((Button)findViewById(R.id.btn_ok));
        m_okBtn.setEnabled(false);
        m_okBtn.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View v)
	        {
	        	// Only one of these two checks can match; for any other type OK does nothing.
	        	if (m_tripEditorType == 4){
	        		String itemText = acceptSelected();
	        		
	        		setTimestampToNow(itemText, m_grxListItem);
	        	}
	        	if (m_tripEditorType == 5 || m_tripEditorType == 6) {
					
	        		String itemText = acceptSelected();
	        		
	        		updateDetailValue(itemText, m_grxListItem);
				}
        		
	        }
        });

        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View v)
	        {
	            finish();
	        }
        });
    }

	private void updateDetailValue(String itemText, GrxListItem grxListItem) {
		
		Intent intent=new Intent();
		// fromClass is never null here because onCreate replaces a missing value with "DETAIL".
		if (fromClass.equals("EDIT")) 
		{
			intent.putExtra(EDIT_DETAIL_TYPE, "edit");
		}
		
		intent.putExtra(EDIT_DETAIL_TEXT, itemText);
		intent.putExtra(EDIT_DETAIL_SERIALIZABLE, grxListItem);
		
		this.setResult(RESULT_EDIT_DETAIL_DATA, intent);
		finish();
		
	}
	
	 private void setTimestampToNow(String itemText, GrxListItem grxListItem) {
			
			// Unlike updateDetailValue, no EDIT_DETAIL_TYPE flag is added, whoever opened the
			// screen.
			Intent intent=new Intent();
			
			intent.putExtra(EDIT_DETAIL_TEXT, itemText);
			intent.putExtra(EDIT_DETAIL_SERIALIZABLE, grxListItem);
			
			this.setResult(RESULT_EDIT_DETAIL_NOW_DATA, intent);
			finish();
			
		}

	private String acceptSelected() {
		
		String itemText = "";
		
		// Needs the single-choice mode set in setTripScheduleData; with no checked row the method
		// returns "".
		int position = m_optionsListView.getCheckedItemPosition();
		
		if (position != ListView.INVALID_POSITION) 
		{
			itemText = m_optionsList.get(position).getData().toString();
			
		}
		return itemText;
	}
	
	private void loadYesnoScheduleData() {
		
		m_optionsList.add(new OptionListItem(OPTION_YES,this.getString(R.string.btn_yes),OPT_YES));
		
		m_optionsList.add(new OptionListItem(OPTION_NO, this.getString(R.string.btn_no), OPT_NO));
		
	}
	
	private void loadClearScheduleData() {
		
		m_optionsList.add(new OptionListItem(OPTION_CLEAR,this.getString(R.string.btn_clear),OPT_CLEAR));
		
	}
	
	private void loadTripScheduleData() {
		
		// Requires the received item to be non-null and to hold a TripDetail, which is only
		// assumed for type 6.
		TripDetail grxTD=(TripDetail)m_grxListItem.getData();
		if (grxTD.getCannedValues()!=null) 
		{
			// Canned values are added in enumeration order, each using its own text as both label
			// and returned data.
			Enumeration<String>e= grxTD.getCannedValues().elements();
			while(e.hasMoreElements()){
				
				String itemText=e.nextElement();
				
				m_optionsList.add(new OptionListItem(OPTION_CANNED,itemText,itemText));
				
			}
			
		}
		
		
	}
	
	private void setTripScheduleData(){
		
		m_listItemAdapter=new OptionListAdapter(this,R.layout.common_radio_list_item,android.R.id.text1,m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		
		// Keeping rows unfocusable lets clicks reach the ListView so it can record the single
		// checked row.
		m_optionsListView.setItemsCanFocus(false);
		m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The first click on any row enables OK, and it stays enabled after that.
				m_okBtn.setEnabled(true);
			}
			
		});
		
	}
}
