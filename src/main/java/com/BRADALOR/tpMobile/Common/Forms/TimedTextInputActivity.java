/*
 * Adds an auto-submit countdown to the text input screen. When the intent carries a config with a
 * positive timeout, the screen counts down once per second and shows the seconds left. At zero it
 * fills in the default answer and presses ok for the user. Typing restarts the countdown from the
 * full timeout and enables ok only while the box holds text. The countdown runnable, the text
 * listener and onStart all share m_countDown, and cancel or onDestroy set a flag that stops any
 * pending tick from acting.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.TimedTextInputConfig;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

public class TimedTextInputActivity extends TextInputActivity {
    private String m_defaultAnswer;
    private int m_timeOut;
    private int m_countDown;
    private TextView m_tvCountDown;
    /**
     * Once true, the countdown runnable does nothing and does not repost itself, so the chain of
     * ticks ends.
     */
    private boolean m_cancelCountDown = false;
    public static final String
    		KEY_TIMED_TEXT_INPUT_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config1";
    /**
     * Delay in milliseconds between ticks, so each decrement of m_countDown is one second.
     */
    private static final int PER_DELAY_TIME = 1000;
    private ClearTextInputView m_inputLayout;
    private Handler m_handler = new Handler();

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        initialize();
    }

    private void initialize() {
        m_inputLayout = (ClearTextInputView)findViewById(R.id.input_layout);

        TimedTextInputConfig config =
        		(TimedTextInputConfig)getIntent().getParcelableExtra(KEY_TIMED_TEXT_INPUT_CONFIG);
        
        // Without a config the timeout stays 0, so onStart never starts the countdown and no text
        // listener is attached.
        if (config != null) {
            m_timeOut = config.getTimeout();

            m_defaultAnswer = config.getDefaultAnswer();

            // Set up a text changed event handler to establish how the change 
            // affects the 'ok' button and timeout.

            m_inputLayout.setTextChangedListener(new iTextChangedListener() {
            public void onTextChanged(CharSequence s) {
                // Each edit restarts the count at the full timeout, e.g. with a 10-second timeout
                // a keystroke at 3 seconds left sets it back to 10.
                if (m_timeOut > 0) {
                    m_countDown = m_timeOut;
                }

                // Enable the ok button if there is something in the edit box.
                Button okButton = (Button) findViewById(R.id.btn_ok);
                if (okButton != null) {
                    okButton.setEnabled((s.length() > 0));
                }
            }
            });
        }

        // Show the wait layout and hide the continue one.
        ((LinearLayout) findViewById(R.id.optional_input_group)).setVisibility(View.VISIBLE);
        ((ClearTextInputView) findViewById(R.id.optional_input_layout)).setVisibility(View.INVISIBLE);

        // Update the textview on a timer event.
        m_tvCountDown = (TextView) findViewById(R.id.optional_prompt);

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
            // The flag is set first so a tick still queued on the handler cannot run defaultValue
            // a second time.
            m_cancelCountDown = true;
            defaultValue();
            finish();
        }
        });
    }

    /**
     * Submits the default through the same ok button path as a user's own press, so the ok handler
     * alone decides what happens with the answer.
     */
    private void defaultValue() {
        // Use the default value if present, then [ok] by synthesizing
        // a button press.
        ((ClearTextInputView) findViewById(R.id.input_layout)).setText(m_defaultAnswer);

        ((Button) findViewById(R.id.btn_ok)).performClick();
    }

    private Runnable countDown = new Runnable() {
        public void run() {
            if (!m_cancelCountDown) {
                // Pre-decrement: with a timeout of 3, the first tick shows 2, the second shows 1,
                // and the third reaches 0 and submits, about three seconds after onStart.
                if (--m_countDown > 0) {
                    if (m_tvCountDown != null) {
                        m_tvCountDown
                                .setText(getString(R.string.wait_autoclose_text, m_countDown));
                    }
                    m_handler.postDelayed(this, PER_DELAY_TIME);
                } else {
                    defaultValue();
                }
            }
        }
    };

    protected void onStart() {
        super.onStart();

        if (m_timeOut > 0) {
            m_countDown = m_timeOut;

            // Removing pending ticks first keeps onStart, which runs again each time the activity
            // returns to view, from starting a second chain that would count twice per second.
            m_handler.removeCallbacks(countDown);
            m_handler.postDelayed(countDown, PER_DELAY_TIME);
        }
    }

    protected void onDestroy() {
        m_cancelCountDown = true;

        super.onDestroy();
    }

    /**
     * Read by onStart and by the text listener, and replaced by the config in initialize when one
     * is present.
     */
    public void setTimeout(int timeout){
      m_timeOut=timeout;
    }
    
    public void setDefaultAnswer(String defaultAnswer){
    	m_defaultAnswer=defaultAnswer;
    }
}
