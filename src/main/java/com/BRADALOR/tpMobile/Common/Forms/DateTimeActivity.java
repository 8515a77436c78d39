package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.tpMobile.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the current date and time, refreshed every 400 ms, and closes itself after the timeout
 * given in the intent.
 */
public class DateTimeActivity extends BaseTPMobileActivity {

	// Used to set the DateTime As Now
	public static final int USE_NOW = 0;
	public static final int USE_NOW_ON_MOBILE = 1;
	public static final int USE_NOW_ON_MOBILE_LOCAL = 2;

	private int m_dstOffset = 0;
	private int m_timeout;                                  //datetime activity timeout
	private static final int m_interval = 400;              // timer interval in milliseconds
	private int m_count;                                    // activity counter
	private int m_maxCount;                                 // counts till max

	private Timer m_timer = null;				            // timer to allow a action to happen on a fixed timing loop (use for non-UI stuff)
	private int m_clockToUse = USE_NOW;                                // 0: uses now 1: uses MobileNow() 2: uses MobileNow converted to local time


	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the View
		setContentView(R.layout.datetime);

		// Extract info from the intent
		Bundle extra = getIntent().getExtras();
		String title = extra.getString(MessageActivity.COMMON_MESSAGE_TITLE);
		int buttonTextRes = extra.getInt(MessageActivity.COMMON_MESSAGE_BUTTON);
		// A zero offset skips the first refresh, so the labels stay blank until the first timer
		// tick.
		int dstOffset = extra.getInt(MessageActivity.COMMON_MESSAGE_DATE);
		m_timeout     = extra.getInt(MessageActivity.COMMON_MESSAGE_TIMEOUT);
        m_clockToUse  = extra.getInt(MessageActivity.COMMON_MESSAGE_CLOCK_TO_USE);

		View v = findViewById(R.id.gradient_overlay);
		if(v != null)
			v.getBackground().setDither(true);

		// Set the title
		if(title != null) {
			TextView titleLabel = (TextView)findViewById(R.id.msg_title_txt);
			titleLabel.setText(title);
		}

		// Set the button caption and listener
		if(buttonTextRes != 0) {
			Button b = (Button)findViewById(R.id.msg_btn);
			b.setText(buttonTextRes);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Close the screen
					exitThisActivity();
				}
			});
		}

		// Store the offset and show the first time
		if(dstOffset != 0) {
			m_dstOffset = dstOffset;
			refreshTime();
		}


	}

	@Override
	protected void onResume() {
		super.onResume();

		// A timeout of zero or less starts no timer, so the screen stays until its button is
		// pressed.
		if (m_timeout > 0) {
			// set the counter to current count and set system loop time
			m_count = 0;
			// Number of ticks before closing, e.g. a 10 s timeout gives 10 * 1000 / 400 = 25
			// ticks.
			m_maxCount = m_timeout * 1000 / m_interval;

			// timer for activity
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread; the UI is only touched through the handler, which
					// runs on the main thread.
					m_count++;

					// Closes on tick m_maxCount + 1, roughly one interval after the timeout
					// itself.
					if (m_count > m_maxCount) {
						// activity has reached it's max time break out loop
						Message m = Message.obtain();
						m.what = 203;
						handler.sendMessage(m);

					} else {
						// activity tick, refresh the displayed time
						Message m = Message.obtain();
						m.what = 204;
						handler.sendMessage(m);
					}
				}
			};

			// timer action
			m_timer = new Timer();
			m_timer.schedule(task, 0, m_interval);

		}
	}

	// Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {

				case 203: // activity finish
					exitThisActivity();
					break;

				case 204: // datetime refresh
					refreshTime();
					break;

				default:
					break;
			}
		}
	};

	protected void exitThisActivity() {
		// Result code used by the caller to tell a timeout or button close from the
		// RESULT_CANCELED set in onPause.
		setResult(61809);
		finish();
	}

	/**
	 * Retrieve the latest date and time
	 */
	private void refreshTime() {

		DTDateTime dt = null;
		// Retrieve the date and time
        switch (m_clockToUse){
            case 0: dt = DTDateTime.now();break;
            case 1: dt = DTDateTime.nowOnMobile();break;
            case 2: dt = DTDateTime.nowOnMobileLocal();break;
            default: dt = DTDateTime.now();break;
        }
        // m_dstOffset is applied on top of whichever clock was chosen.
        dt = DTUtils.toLocal(dt, m_dstOffset);

		String date = dt.toString("MM/dd/yyyy");
		String time = dt.toString("HH:mm:ss");

		// Update the labels
		TextView dateTxt = (TextView)findViewById(R.id.msg_warn_title);
		TextView timeTxt = (TextView)findViewById(R.id.msg_warn_content);
		dateTxt.setText(date);
		timeTxt.setText(time);
	}

	@Override
	protected void onPause() {
		// The timer is rebuilt in onResume, so it must be cancelled here to avoid a second one
		// ticking.
		if (m_timer != null) m_timer.cancel();

		// set as CANCELED when the screen is left
		setResult(RESULT_CANCELED);
		super.onPause();
	}

}
