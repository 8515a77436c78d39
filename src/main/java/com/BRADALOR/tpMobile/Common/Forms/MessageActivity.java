package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.tpMobile.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UI for display a simple message to user. in additional to Android Alert, also support time out to exit this
 * activity itself.
 * 
 */
public class MessageActivity extends BaseTPMobileActivity {

	public static String COMMON_MESSAGE_TITLE = "COMMON_MESSAGE_TITLE";

	public static String COMMON_MESSAGE_CONTENT = "COMMON_MESSAGE_CONTENT";

	/**
	 * the string ID of the button
	 */
	public static String COMMON_MESSAGE_BUTTON = "COMMON_MESSAGE_BUTTON";

	/**
	 * Leave 0 for no image
	 */
	public static String COMMON_MESSAGE_IMAGE = "COMMON_MESSAGE_IMAGE";

	/**
	 * If not 0, will show the date time on the screen.
	 */
	public static String COMMON_MESSAGE_DATE = "COMMON_MESSAGE_DATE";

	/**
	 * the dst offset used when showing the date time
	 */
	private int m_dstOffset = 0;

	/**
	 * the time out in seconds, if reach, will exit itself
	 */
	public static String COMMON_MESSAGE_TIMEOUT = "COMMON_MESSAGE_TIMEOUT";

	/**
	 * the font size of the message textview
	 */
	public static String COMMON_MESSAGE_FONTSIZE = "COMMON_MESSAGE_FONTSIZE";

	public static final int REQUEST_MESSAGE_BOX = 0x0000F071;

	public static final int REQUEST_MESSAGE_ERROR_BOX = 0x0000F072;

	
	public static final int REQUEST_MESSAGE_CLOCK_BOX = 0x0000F075;


	public static final int REQUEST_MAIN_ERROR_RETRY = 0x0000F073;

	public static final int REQUEST_MAIN_SUCCESS_RETRY = 0x0000f076;

	public static final int REQUEST_MESSAGE_ACCESSPOINT_BOX = 0x0000f074;

	
	/**
	 * the result code set when this activity exits itself, by button or time out.
	 */
	public static final int RESULT_COMMON_MESSAGE_RETRY = 0x0000F171;

	private Timer m_timer = null;
	public static final int WHAT_EXIT = 0x000000cb;

	public static final int WHAT_REFRESH = 0x000000cc;

	private static final int m_interval = 400;

	private int m_count;

	private int m_maxCount;

	private int m_timeout;

	public static String COMMON_MESSAGE_CLOCK_TO_USE = "COMMON_MESSAGE_CLOCK_TO_USE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply a bundle. Missing int keys read as 0, which means no button, no image, no date,
		// no timeout and the default font.
		Bundle bd = getIntent().getExtras();
		String title = bd.getString(COMMON_MESSAGE_TITLE);
		String content = bd.getString(COMMON_MESSAGE_CONTENT);
		int btnName = bd.getInt(COMMON_MESSAGE_BUTTON);
		int imgRes = bd.getInt(COMMON_MESSAGE_IMAGE);
		int dlgDate = bd.getInt(COMMON_MESSAGE_DATE);
		m_timeout = bd.getInt(COMMON_MESSAGE_TIMEOUT);
		int fontSize = bd.getInt(COMMON_MESSAGE_FONTSIZE);

		if (title != null) {
			TextView titleTxtView = (TextView) findViewById(R.id.msg_title_txt);
			titleTxtView.setText(title);
		}

		if (content != null) {
			TextView msgTxtView = (TextView) findViewById(R.id.msg_warn_txt);
			msgTxtView.setText(content);
		}

		if (fontSize > 0) {
			TextView msgTxtView = (TextView) findViewById(R.id.msg_warn_txt);
			msgTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		if (btnName != 0 && btnName != -1) {
			Button btn = (Button) findViewById(R.id.msg_btn);
			btn.setText(btnName);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					exitThisActivity();
				}
			});
		}

		// -1 is skipped by the block above, so the button is only hidden here.
		if (btnName == -1) {
			Button btn = (Button) findViewById(R.id.msg_btn);
			btn.setVisibility(View.INVISIBLE);
		}
		if (imgRes != 0) {
			ImageView img = (ImageView) findViewById(R.id.msg_warn_img);
			img.setImageResource(imgRes);
			img.setVisibility(View.VISIBLE);

		} else {
			ImageView img = (ImageView) findViewById(R.id.msg_warn_img);
			img.setVisibility(View.GONE);
		}

		if (dlgDate != 0) {
			// The date extra does double duty: a non-zero value turns the clock on and also serves
			// as the offset passed to DTUtils.toLocal.
			m_dstOffset = dlgDate;
			refreshTime();
		}

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null) {
			overlay.getBackground().setDither(true);
		}

	}

	@Override
	protected void onResume() {
		// The timer is created only when m_timeout is positive; onPause checks for null before
		// cancelling it.
		if (m_timeout > 0) {
			m_count = 0;
			// Ticks run every 400 ms, so a 5 second timeout gives 5000 / 400 = 12 ticks. Integer
			// division truncates, so 1 second gives 2 ticks.
			m_maxCount = (m_timeout * 1000) / m_interval;

			TimerTask t = new TimerTask() {

				@Override
				public void run() {
					m_count++;
					// The exit fires on the tick after m_maxCount, so the screen lasts roughly one
					// interval past the timeout. The count restarts at 0 on every resume, so a
					// paused screen gets its full timeout again.
					if (m_count > m_maxCount) {
						Message message = Message.obtain();
						message.what = WHAT_EXIT;
						// The TimerTask runs on the timer's own thread, so UI work goes through
						// the handler, which runs on the thread that created this activity.
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = WHAT_REFRESH;
						handler.sendMessage(message);
					}
				}

			};

			m_timer = new Timer();
			// Delay 0 runs the first tick at once, so the clock text is refreshed right away.
			m_timer.schedule(t, 0, m_interval);
		}
		super.onResume();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_EXIT:
				exitThisActivity();
				break;
			case WHAT_REFRESH:
				// WHAT_REFRESH falls through into default with no effect. Every tick rewrites the
				// message text with the clock, only when a date was requested.
				if (m_dstOffset != 0) {
					refreshTime();
				}
			default:
				break;
			}
		};
	};

	protected void exitThisActivity() {
		setResult(RESULT_COMMON_MESSAGE_RETRY);
		finish();
	}

	private void refreshTime() {

		DTDateTime dt = new DTDateTime();
		dt = DTUtils.toLocal(dt, m_dstOffset);
		String date = dt.toString("MM/dd/yyyy");
		String time = dt.toString("HH:mm:ss");
		TextView msgTxtView = (TextView) findViewById(R.id.msg_warn_txt);
		msgTxtView.setText(date + "\n" + time);
	}

	@Override
	protected void onPause() {
		if (m_timer != null) {
			m_timer.cancel();
		}
		// Any pause, including the one caused by finish(), replaces the result with
		// RESULT_CANCELED. The retry result set in exitThisActivity does not survive this.
		setResult(android.app.Activity.RESULT_CANCELED);
		super.onPause();
	}

}
