/*
 * Collects a date, a time or both from pickers and returns them as a single string. onCreate reads
 * the input type extra, shows only the pickers that type needs and sets the title. OK builds the
 * string in getInput, and backToDiagnostics returns it under PARAM_DATETIME_VALUE with RESULT_OK.
 * Cancel returns RESULT_CANCELED without a value.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.R;

public class DatetimeInputActivity extends BaseTPMobileActivity

{
    ////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////Attributes and Constant//
    ////////////////////////////////////////////////////////////////////////////////////////////
    public static final String DATETIME_INPUT_TYPE = "DATETIME_INPUT_TYPE";
    /**
     * Values accepted in the DATETIME_INPUT_TYPE extra; they select both the visible pickers and
     * the output format in getInput.
     */
    public static final int DATE_TYPE = 1;
    public static final int TIME_TYPE = 2;
    public static final int DATETIME_TYPE = 3;
    /**
     * Result extra key holding the string built by getInput.
     */
    public static final String PARAM_DATETIME_VALUE = "PARAM_DATETIME_VALUE";

    private int m_inputType;
    private TextView m_datetimeTitle = null;
    private DatePicker m_dateEdit = null;
    private TimePicker m_timeEdit = null;
    private Button m_okBtn = null;
    private Button m_cancelBtn = null;

    ////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////Lifecycle Methods//
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datetime_input_layout);

        // A missing extra gives 0, which matches no branch below. The pickers then keep their
        // layout visibility, the title is left unset and OK returns an empty string.
        m_inputType = getIntent().getIntExtra(DATETIME_INPUT_TYPE, 0);
        m_datetimeTitle = (TextView) findViewById(R.id.datetime_input_title);
        m_dateEdit = (DatePicker) findViewById(R.id.date_input_edit);
        m_timeEdit = (TimePicker) findViewById(R.id.time_input_edit);

        if (m_inputType == DATE_TYPE) {
            m_dateEdit.setVisibility(View.VISIBLE);
            m_timeEdit.setVisibility(View.GONE);

            m_datetimeTitle.setText("Enter Date");
        } else if (m_inputType == TIME_TYPE) {
            m_dateEdit.setVisibility(View.GONE);
            m_timeEdit.setVisibility(View.VISIBLE);

            m_datetimeTitle.setText("Enter Time");
        } else if (m_inputType == DATETIME_TYPE) {
            m_dateEdit.setVisibility(View.VISIBLE);
            m_timeEdit.setVisibility(View.VISIBLE);

            m_datetimeTitle.setText("Enter Date/time");
        }


        m_okBtn = (Button) findViewById(R.id.btn_ok);
        m_cancelBtn = (Button) findViewById(R.id.btn_cancel);

        m_okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String datetime = getInput();
                backToDiagnostics(datetime);
            }
        });

        // Cancel returns no value, with RESULT_CANCELED.
        m_cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////Private Methods//
    ////////////////////////////////////////////////////////////////////////////////////////////
    private String getInput() {
        String datetime = "";
        if (m_inputType == DATE_TYPE) {
            int year = m_dateEdit.getYear();
            // DatePicker months are zero-based, so adding 1 turns index 2 into month 3 for
            // DTDateTime.
            int month = m_dateEdit.getMonth() + 1;
            int date = m_dateEdit.getDayOfMonth();

            // The time part is zeroed; only year, month and day reach the "yyyy-MM-dd" pattern.
            DTDateTime dt = new DTDateTime(year, month, date, 0, 0, 0);
            datetime = dt.toString("yyyy-MM-dd");
        } else if (m_inputType == TIME_TYPE) {

            // getCurrentHour and getCurrentMinute return Integer objects that are unboxed here.
            // The hour is the picker's 0 to 23 value whatever its display mode.
            int hour = m_timeEdit.getCurrentHour();
            int minute = m_timeEdit.getCurrentMinute();

            // A fixed placeholder date carries the picked hour and minute so DTDateTime can format
            // them; only the "HH:mm" fields are output.
            DTDateTime dt = new DTDateTime(1900, 1, 1, hour, minute, 0);
            datetime = dt.toString("HH:mm");
        } else if (m_inputType == DATETIME_TYPE) {
            int year = m_dateEdit.getYear();
            int month = m_dateEdit.getMonth() + 1;
            int date = m_dateEdit.getDayOfMonth();
            int hour = m_timeEdit.getCurrentHour();
            int minute = m_timeEdit.getCurrentMinute();

            DTDateTime dt = new DTDateTime(year, month, date, hour, minute, 0);
            // The combined input uses toUniversalString rather than a pattern, so its format
            // differs from the two single-part results. Seconds are always 0.
            datetime = dt.toUniversalString();
        }

        return datetime;
    }

    /**
     * Puts the value on a fresh result intent and closes; the caller reads it in its
     * onActivityResult.
     */
    private void backToDiagnostics(String data) {
        Intent result = new Intent();
        result.putExtra(PARAM_DATETIME_VALUE, data);
        setResult(RESULT_OK, result);
        finish();
    }
}
