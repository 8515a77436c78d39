package com.BRADALOR.tpMobile.HOS.Forms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

/**
 * This activity supports manual odometer entry.
 */
public class HOSOdometerActivity extends BaseTPMobileActivity {

	private	EventsLog	m_mevLog	= null;

	private TextView		m_titleText	= null;
	private TextView		m_inputText	= null;
	private ClearTextInputView	m_inputView	= null;
	private Button			m_okBtn		= null;
	private Button			m_cancelBtn	= null;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_input_layout);

        // initialize standard controls
        m_titleText		= (TextView) findViewById(R.id.title);
        m_inputText		= (TextView) findViewById(R.id.prompt);
        m_inputView		= (ClearTextInputView)findViewById(R.id.input_layout);
        // Digits only, at most 9 characters, with one decimal place, so input arrives as a value
        // like "123456.7".
        m_inputView.setAllowCharacters(false);
        m_inputView.setMaxLength(9);
        m_inputView.setDecimalPlaces(1);
        m_okBtn			= (Button) findViewById(R.id.btn_ok);
        m_cancelBtn		= (Button) findViewById(R.id.btn_cancel);

        //dither the gradient slightly
		View view = findViewById(R.id.gradient_overlay);
		if(view != null)
		{
			view.getBackground().setDither(true);
		}

        // set handles to EventsLog
        m_mevLog = TPMGlobals.getEventsLog();

        // localize static text values
        m_titleText.setText(R.string.hos_main_odometer_input_title);
        m_inputText.setText(R.string.hos_main_odometer_input_prompt);

        // set enable condition and listener for text change
        m_okBtn.setEnabled( !TextUtils.isEmpty(m_inputView.getText()) );
        m_inputView.setTextChangedListener( new iTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s)
			{
		        m_okBtn.setEnabled( !TextUtils.isEmpty(s) );
			}
        });

        // set listeners for button clicks
        m_okBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick( View v )
			{
				postOdometerData();
			}
        });
        m_cancelBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick( View v )
			{
				finish();
			}
        });
    }

	/** post entered odometer data back to driver logs */
    private void postOdometerData()
    {
    	// get odometer data
		String	odom_txt	= m_inputView.getText().toString();
		// Text that cannot be parsed falls back to 0.0f, which the check below treats the same as
		// no entry.
		float	odom_flt	= StrUtils.toFloat(odom_txt, 0.0f);

		// if greater than 0, create odometer event
		if( odom_flt > 0.0f )
		{
			// Needs a linked RT; getLinkedRT() is dereferenced with no null check here.
			EventUtils.createOdometerEvent( m_mevLog, odom_flt, null, TPMGlobals.getLinkedRT().getRTAddress(), false);

			// add a remark indicating the source of this odometer log entry
	        EventUtils.createRemarkEvent_TypeDetail(m_mevLog, 3,
	        										1,
	        										"Odometer entry: " + odom_flt );
		}

		// exit this activity
		finish();
    }

}
