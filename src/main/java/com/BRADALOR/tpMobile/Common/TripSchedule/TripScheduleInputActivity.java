/*
 * Shows a one-field editor for a trip schedule value and returns what the user entered to the
 * calling activity. onCreate reads the editor type, name, current value, maximum length and list
 * item from the launching Intent. It sets up the free-text input by default, then switches to a
 * date picker, a time picker or both when the type is 7, 8 or 9. On OK, the value is turned into a
 * string according to the same type. updateDetailValue then sends it back with the item as a
 * RESULT_EDIT_DETAIL_DATA result and closes the screen.
 */
package com.BRADALOR.tpMobile.Common.TripSchedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

public class TripScheduleInputActivity extends BaseTPMobileActivity 
{
    private final static String LOG_TAG = "TP3_" + "TripScheduleInputActivity";
    /**
     * Item received from the caller through the Intent, passed back unchanged in the result so the
     * caller can tell which entry was edited.
     */
    private GrxListItem m_grxListItem = null;
    /**
     * Tells who opened the screen; only the value "EDIT" changes the result by adding the
     * EDIT_DETAIL_TYPE flag.
     */
    private String fromClass = null;

	private TextView m_inputTitle = null;
    private TextView m_inputSubject = null;
    private ClearTextInputView m_inputView;
    private DatePicker m_dateEdit = null;
    private TimePicker m_timeEdit = null;
    private Button m_okBtn = null;
    private Button m_cancelBtn = null;
    
    private String tripEditorName;
    private int tripEditorType;
    private String tripEditorValue;
    private int tripEditorLength;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.hos_trip_schedule_input);
        
        Intent intent = getIntent();
        // The editor type decides both which input controls are shown here and how the OK handler
        // formats the value; a missing extra gives 0, which takes the free-text path.
        tripEditorType = intent.getIntExtra("TRIP_SCHDULE_EDITORS_DATA", 0);
        tripEditorName = intent.getStringExtra("TRIP_SCHDULE_ITEM_NAME");
        tripEditorValue = intent.getStringExtra("TRIP_SCHDULE_ITEM_VALUE");
        tripEditorLength = intent.getIntExtra("TRIP_SCHDULE_ITEM_LENGTH", 0);
        m_grxListItem = (GrxListItem )intent.getSerializableExtra("TRIP_SCHDULE_ITEM_ID");

		fromClass=intent.getStringExtra("TRIP_SCHDULE_ITEM_TYPE");//who calls the activity
		// A missing or blank caller marker becomes "DETAIL", so fromClass is never null when
		// updateDetailValue calls equals on it.
		if(fromClass==null||"".equals(fromClass.trim())){
			fromClass="DETAIL";
		}
        // get components
        m_inputTitle = (TextView) findViewById(R.id.hos_trip_schedule_input_title);
        m_inputSubject = (TextView) findViewById(R.id.hos_trip_schedule_input_subject);
        m_inputView = (ClearTextInputView) findViewById(R.id.clear_input_layout);
        m_inputView.setVisibility(View.GONE);
        m_dateEdit = (DatePicker) findViewById(R.id.hos_trip_schedule_date_edit);
        m_timeEdit = (TimePicker) findViewById(R.id.hos_trip_schedule_time_edit);
        m_okBtn = (Button) findViewById(R.id.btn_ok);
        m_cancelBtn = (Button) findViewById(R.id.btn_cancel);

		//this part is for data editors
                
        m_inputTitle.setText(tripEditorName);
        m_inputSubject.setText(this.getString(R.string.hos_trip_schedule_input_subject_enter_prompt, tripEditorName));
        m_inputView.setVisibility(View.VISIBLE);
        m_dateEdit.setVisibility(View.GONE);
        m_timeEdit.setVisibility(View.GONE);
        // editor type 3 accepts digits only
        m_inputView.setAllowCharacters(tripEditorType == 3 ? false : true);
        // A length of 0 or less, including a missing extra, leaves the input view's own length
        // limit in place.
        if (tripEditorLength > 0) 
        	m_inputView.setMaxLength(tripEditorLength);
        m_inputView.setDefaultValue(tripEditorValue);
        m_inputView.setTextChangedListener(new iTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s) {
	            // OK stays disabled whenever the text field is empty, so free-text editors can
	            // never return an empty string.
	            m_okBtn.setEnabled(!TextUtils.isEmpty(s));
			}
		});
        // Sets the starting state from the default value, because the listener only fires on later
        // edits; an empty or null default leaves OK disabled until the user types.
        m_okBtn.setEnabled(!TextUtils.isEmpty(m_inputView.getText()));
        
        // date editor
        if (tripEditorType == 7) 
        {
            m_inputTitle.setText(this.getString(R.string.hos_trip_schedule_input_title_date));
            m_inputSubject.setText(this.getString(R.string.hos_trip_schedule_input_subject_enter_prompt, m_inputTitle.getText()));
            m_inputView.setVisibility(View.GONE);
            m_dateEdit.setVisibility(View.VISIBLE);
            m_timeEdit.setVisibility(View.GONE);
            // Pickers always hold a value, so OK is enabled straight away, overriding the
            // text-based state set above.
            m_okBtn.setEnabled(true);        	
        }
        // time editor
        if (tripEditorType == 8) 
        {
            m_inputTitle.setText(this.getString(R.string.hos_trip_schedule_input_title_time));
            m_inputSubject.setText(this.getString(R.string.hos_trip_schedule_input_subject_enter_prompt, m_inputTitle.getText()));
            m_inputView.setVisibility(View.GONE);
            m_dateEdit.setVisibility(View.GONE);
            m_timeEdit.setVisibility(View.VISIBLE);
            m_okBtn.setEnabled(true);        	
        }
        // date and time editor
        if (tripEditorType == 9) 
        {
            m_inputTitle.setText(this.getString(R.string.hos_trip_schedule_input_title_date) + "/" + this.getString(R.string.hos_trip_schedule_input_title_time));
            m_inputSubject.setText(this.getString(R.string.hos_trip_schedule_input_subject_enter_prompt, m_inputTitle.getText()));
            m_inputView.setVisibility(View.GONE);
            m_dateEdit.setVisibility(View.VISIBLE);
            m_timeEdit.setVisibility(View.VISIBLE);
            m_okBtn.setEnabled(true);        	
        }
        
        // set up ui elements
        m_okBtn.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View v)
	        {
	        	String strValue = "";
	        	
	        	if (tripEditorType == 7) 
	        	{
			        int year = m_dateEdit.getYear();
			        // DatePicker months are zero-based, so picker month 0 becomes 1 before being
			        // passed to DTDateTime.
			        int month = m_dateEdit.getMonth() + 1;
			        int day = m_dateEdit.getDayOfMonth();
			        DTDateTime dt = new DTDateTime(year, month, day, 0, 0, 0);
			        strValue = dt.toString("yyyy-MM-dd");
	        	} else
	        	if (tripEditorType == 8) 
	        	{
			        int hour = m_timeEdit.getCurrentHour();
			        int minute = m_timeEdit.getCurrentMinute();
			        // Only hour and minute are read, and the "HH:mm" pattern drops the fixed date
			        // part from the result.
			        DTDateTime dt = new DTDateTime(1900, 1, 1, hour, minute, 0);
			        strValue = dt.toString("HH:mm");
	        	} else
	        	if (tripEditorType == 9) 
	        	{
			        int year = m_dateEdit.getYear();
			        int month = m_dateEdit.getMonth() + 1;
			        int day = m_dateEdit.getDayOfMonth();
			        int hour = m_timeEdit.getCurrentHour();
			        int minute = m_timeEdit.getCurrentMinute();
			        DTDateTime dt = new DTDateTime(year, month, day, hour, minute, 0);
			        // Combined date and time is formatted with toUniversalString rather than a
			        // pattern, so its text form comes from DTDateTime.
			        strValue = dt.toUniversalString();
	        	} else
	        	{
		            // Every type other than 7, 8 and 9 returns the raw text from the input view.
		            strValue = m_inputView.getText().toString();
	        	}
		        updateDetailValue(strValue, m_grxListItem);
	        }
        });
        m_cancelBtn.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View v)
	        {
		        // Finishing without setResult leaves the caller's default cancelled result.
		        finish();
	        }
        });
        
        View gradientOverlay = findViewById(R.id.gradient_overlay);
        if (gradientOverlay != null)
        {
        	// Dithering the overlay background makes its gradient render more smoothly.
        	gradientOverlay.getBackground().setDither(true);
        }
        
    }

	protected void updateDetailValue(String inputedText,GrxListItem grxListItem) {

		Log.v(LOG_TAG,"detail edit text: "+inputedText);
		Intent intent=new Intent();
        if (fromClass.equals("EDIT"))
		{
			intent.putExtra(TripScheduleListActivity.EDIT_DETAIL_TYPE, "edit");
		}
		intent.putExtra(TripScheduleListActivity.EDIT_DETAIL_TEXT, inputedText);
		intent.putExtra(TripScheduleListActivity.EDIT_DETAIL_SERIALIZABLE, grxListItem);
		// Both editor activities return this result code for a normal edit, so the caller handles
		// their results the same way.
		this.setResult(TripScheduleListActivity.RESULT_EDIT_DETAIL_DATA, intent);
		finish();
	}
}
