/*
 * Shows one local day of the driver log, picked by how many days before today it lies, as a graph,
 * four duty-minute totals and a remark list. showDay is the only path that changes the day: it
 * recomputes DayTotals from the events log, feeds the graph, and rebuilds the remark adapter and
 * the day buttons. setZoom owns the hour span and the zoom-button states, and zoomStep walks that
 * span through ZOOM_HOURS. The menu key opens HOSViewItemActivity, whose chosen option comes back
 * through onActivityResult and reuses the same methods, while remark taps arrive as broadcasts and
 * move the graph.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.HOS.DayTotals;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSDailySummaryActivity;
import com.BRADALOR.tpMobile.HOS.HOSGlobals;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;

/**
 * The driver log of one local day: the duty-status graph, the time per status and the remarks,
 * from today back to EXTRA_MAX_DAYBREAK days. Opened by MobileAPI's viewlog command and by the HOS
 * menu; closing it tells MobileAPI the viewing is done.
 */
public class HOSViewActivity extends BaseTPMobileActivity {

	/**
	 * Both extras are read once in onCreate and default to 0, so with no EXTRA_MAX_DAYBREAK only
	 * today can be shown.
	 */
	public static final String EXTRA_NEXT_DUTY = "EXTRA_NEXT_DUTY";
	public static final String EXTRA_MAX_DAYBREAK = "EXTRA_MAX_DAYBREAK";

	/**
	 * Hours the zoom buttons step through, smallest first; 24 is the whole day.
	 */
	private static final int[] ZOOM_HOURS = {4, 6, 8, 12, 24};
	/**
	 * Matches only the first four entries of ZOOM_HOURS; there is no button for 24, so at full-day
	 * zoom none of these buttons is selected.
	 */
	private static final int[] ZOOM_IDS = {R.id.zoom_4h, R.id.zoom_6h, R.id.zoom_8h, R.id.zoom_12h};

	private HOSGraphView m_graph;
	private ListView m_remarkList;
	/**
	 * Passed unchanged to the graph on every setEvents call.
	 */
	private int m_nextDutyStatus;
	private int m_maxDaysBack;
	/**
	 * How many days before today the shown day lies; showDay keeps it within 0 .. m_maxDaysBack.
	 */
	private int m_daysBack = 0;
	/**
	 * Date of the shown day, also handed to the summary screen.
	 */
	private DTDateTime m_viewDate;

	/**
	 * RemarkIdClickListener and its siblings broadcast the row tapped; the graph moves to show that
	 * remark.
	 */
	private BroadcastReceiver m_remarkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, and the range check drops a position past the current
			// list.
			int position = intent.getIntExtra(RemarkListAdapter.POSITION, -1);
			if (position >= 0 && position < m_remarkList.getCount()) {
				m_remarkList.setSelection(position);
				DTDateTime local = TPMGlobals.toLocal(((MobileEvent) m_remarkList.getItemAtPosition(position)).getTimestamp());
				// Recentres only when the remark's local time is outside the visible span: with 6
				// hours shown and a remark at 15:40, the start becomes 15 - 6 / 2 = 12.
				if (!m_graph.isInPeriod(local.getHour(), local.getMinute()))
					m_graph.setStartHour(local.getHour() - m_graph.getHoursCount() / 2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_graph);

		m_nextDutyStatus = getIntent().getIntExtra(EXTRA_NEXT_DUTY, 0);
		m_maxDaysBack = getIntent().getIntExtra(EXTRA_MAX_DAYBREAK, 0);

		m_graph = (HOSGraphView) findViewById(R.id.hos_graph);
		m_remarkList = (ListView) findViewById(R.id.hos_remarklist);
		// The day is worked out before the screen shows, so the calculating overlay stays hidden.
		findViewById(R.id.hos_view_wait).setVisibility(View.GONE);

		findViewById(R.id.btn_preday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDay(m_daysBack + 1);
			}
		});
		findViewById(R.id.btn_nextday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDay(m_daysBack - 1);
			}
		});
		findViewById(R.id.btn_summary).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSummary();
			}
		});
		findViewById(R.id.btn_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomStep(-1);
			}
		});
		findViewById(R.id.btn_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomStep(1);
			}
		});
		for (int i = 0; i < ZOOM_IDS.length; i++) {
			final int hours = ZOOM_HOURS[i];
			findViewById(ZOOM_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoom(hours);
				}
			});
		}

		// Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
		registerReceiver(m_remarkReceiver, new IntentFilter("android.intent.action.BROADCAST_REMARK_LIST_SELECT"));

		// init resets the graph's date and statuses, so it runs once here and setEvents follows.
		m_graph.init(24, 0);
		// Starts at the whole day, which also disables zoom-out, before the first day is drawn.
		setZoom(24);
		showDay(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_remarkReceiver);
		// The graph's drawing thread runs from its constructor until stopped.
		m_graph.stopDraw();
		super.onDestroy();
	}

	/**
	 * Every way of closing ends here, so the waiting viewlog command is always answered.
	 */
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, and on every close path, because all of them go through finish.
		MobileAPI.getInstance().viewCompleted();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The chosen option comes back through onActivityResult under FORM_ID_VIEW.
			startActivityForResult(new Intent(this, HOSViewItemActivity.class), HOSGlobals.FORM_ID_VIEW);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled menu or missing data leaves the view unchanged, and an unknown option code
		// matches no case.
		if (requestCode == HOSGlobals.FORM_ID_VIEW && resultCode == RESULT_OK && data != null) {
			switch (data.getIntExtra(HOSViewItemActivity.VIEW_ITEM_CODE, HOSViewItemActivity.OPTION_NONE)) {
				case HOSViewItemActivity.OPTION_SUMMARY:
					showSummary();
					break;
				case HOSViewItemActivity.OPTION_ZOOM_ALL:
					setZoom(24);
					break;
				case HOSViewItemActivity.OPTION_ZOOM_6:
					setZoom(6);
					break;
				case HOSViewItemActivity.OPTION_ZOOM_8:
					setZoom(8);
					break;
				case HOSViewItemActivity.OPTION_ZOOM_12:
					setZoom(12);
					break;
				case HOSViewItemActivity.OPTION_DAY_PREV:
					showDay(m_daysBack + 1);
					break;
				case HOSViewItemActivity.OPTION_DAY_NEXT:
					showDay(m_daysBack - 1);
					break;
				case HOSViewItemActivity.OPTION_HOUR_PREV:
					// Shifts the window by one hour; any limit on the start hour is left to the
					// graph.
					m_graph.setStartHour(m_graph.getStartHour() - 1);
					break;
				case HOSViewItemActivity.OPTION_HOUR_NEXT:
					m_graph.setStartHour(m_graph.getStartHour() + 1);
					break;
			}
		}
	}

	/**
	 * Shows the local day daysBack days before today; days outside today .. EXTRA_MAX_DAYBREAK
	 * back are ignored.
	 */
	private void showDay(int daysBack) {
		// An out-of-range request, such as next day while today is shown, returns before any state
		// changes.
		if (daysBack < 0 || daysBack > m_maxDaysBack)
			return;

		m_daysBack = daysBack;
		// Offsets from today's local date, so daysBack 2 on a Wednesday shows Monday.
		m_viewDate = TPMGlobals.toLocal(DTDateTime.now()).getDateOffsetByDays(-daysBack);

		DayTotals totals = new DayTotals();
		totals.calculate(TPMGlobals.getEventsLog(), m_viewDate);

		m_graph.setEvents(m_viewDate, totals.getDailyEvents(), totals.getInitialDutyStatus(), m_nextDutyStatus);
		m_graph.startDraw();
		// Requests a redraw so the new day replaces the old one on screen at once.
		m_graph.invalidate();

		((TextView) findViewById(R.id.view_title)).setText(getString(R.string.hos_view_title, m_viewDate.toString("yyyy-MM-dd")));
		((TextView) findViewById(R.id.hos_of)).setText(HOSActivity.formatMinutes(totals.getDutyMinutes(0)));
		((TextView) findViewById(R.id.hos_sl)).setText(HOSActivity.formatMinutes(totals.getDutyMinutes(1)));
		((TextView) findViewById(R.id.hos_dr)).setText(HOSActivity.formatMinutes(totals.getDutyMinutes(2)));
		((TextView) findViewById(R.id.hos_on)).setText(HOSActivity.formatMinutes(totals.getDutyMinutes(3)));

		// The adapter keeps only the remarks, lettered in the order the graph letters them.
		RemarkListAdapter remarks = new RemarkListAdapter(this);
		for (MobileEvent evt : totals.getDailyEvents())
			remarks.addEvent(evt);
		m_remarkList.setAdapter(remarks);

		// Previous stays enabled only while older days remain, and next only when the shown day is
		// not today; with a maximum of 7, day 7 disables previous.
		setButton(R.id.btn_preday, daysBack < m_maxDaysBack, R.drawable.btn_prevday, R.drawable.btn_prevday_disable);
		setButton(R.id.btn_nextday, daysBack > 0, R.drawable.btn_nextday, R.drawable.btn_nextday_disable);
	}

	private void showSummary() {
		Intent intent = new Intent(this, HOSDailySummaryActivity.class);
		// Sends m_viewDate as a time value, so the summary covers the day on screen.
		intent.putExtra(HOSDailySummaryActivity.PARAM_DATA_SUMMARY_DATE, m_viewDate.getTime());
		startActivityForResult(intent, HOSGlobals.FORM_ID_SUMMARY);
	}

	/**
	 * Moves one step along ZOOM_HOURS: -1 shows fewer hours, 1 more.
	 */
	private void zoomStep(int step) {
		for (int i = 0; i < ZOOM_HOURS.length; i++) {
			// Finds the current span in ZOOM_HOURS and moves only if the neighbour exists: from 8
			// (index 2) a step of -1 gives 6, from 4 it does nothing, and a span not in the list
			// also does nothing.
			if (ZOOM_HOURS[i] == m_graph.getHoursCount() && i + step >= 0 && i + step < ZOOM_HOURS.length) {
				setZoom(ZOOM_HOURS[i + step]);
				return;
			}
		}
	}

	private void setZoom(int hours) {
		m_graph.setHoursCount(hours);
		for (int i = 0; i < ZOOM_IDS.length; i++)
			findViewById(ZOOM_IDS[i]).setSelected(ZOOM_HOURS[i] == hours);
		// Zoom-in stays enabled above the 4-hour minimum, and zoom-out below the full day.
		setButton(R.id.btn_zoomin, hours > ZOOM_HOURS[0], R.drawable.btn_zoomin, R.drawable.btn_zoomin_disable);
		setButton(R.id.btn_zoomout, hours < 24, R.drawable.btn_zoomout, R.drawable.btn_zoomout_disable);
	}

	private void setButton(int id, boolean enabled, int enabledImg, int disabledImg) {
		View button = findViewById(id);
		button.setEnabled(enabled);
		// The disabled look comes from a separate drawable, not only from the enabled flag.
		button.setBackgroundResource(enabled ? enabledImg : disabledImg);
	}
}
