/*
 * Feeds a ListView of remarks, showing each MobileEvent in an Item row with a letter label, a
 * time-and-title line and a body line. addEvent keeps only events implementing iGraphRemark, while
 * setEvents swaps in a whole vector unfiltered and refreshes the list. Each Item wires its three
 * text views to remark-select broadcasts and its button to a detail screen. All of these handlers
 * read the row index and text that setRemark stored.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.iGraphRemark;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.R;

import java.util.Vector;

public class RemarkListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "TP3_RemarkListAdapter";
	
	public static final String POSITION = "POSITION";
	private Context m_context;
	private Vector<MobileEvent> m_events;
	
	public RemarkListAdapter(Context context) {
		m_context = context;
		m_events = new Vector<MobileEvent>();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list only shows the new event after a later
	 * refresh.
	 */
	public void addEvent(MobileEvent me) {
		if (me instanceof iGraphRemark) {
			m_events.add(me);
		}
	}
	
	/**
	 * Holds the caller's vector itself rather than a copy of its contents, so later changes the
	 * caller makes to it show up here.
	 */
	public void setEvents(Vector<MobileEvent> mes) {
		m_events = mes;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_events.size();
	}

	@Override
	public Object getItem(int position) {
		return m_events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an Item; anything else is replaced with a
		// fresh Item.
		if (convertView == null || !(convertView instanceof Item)) {
			convertView = new Item(m_context);
		}
		Item v = (Item) convertView;
		v.setRemark(position, m_events.get(position));
		return convertView;
	}

	public static class Item extends LinearLayout
	{
		int m_index;
		TextView m_id;
		TextView m_info;
		TextView m_info_l2;
		private ImageButton m_viewButton;

		public Item(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.hos_remarklist_item, this);
            setOrientation(LinearLayout.HORIZONTAL);
            m_index = -1;
            m_id = (TextView) findViewById(R.id.hos_remarkid);
            m_info = (TextView) findViewById(R.id.hos_remarkinfo);
            m_info_l2 = (TextView) findViewById(R.id.hos_remarkinfo_line2);
            m_viewButton = (ImageButton) findViewById (R.id.hos_expand_button);
            
            m_id.setOnClickListener(new RemarkIdClickListener(this));
            m_info.setOnClickListener(new RemarkInfoClickListener(this));
            m_info_l2.setOnClickListener(new RemarkInfoLine2ClickListener(this));
            
            m_viewButton.setOnClickListener(new RemarkExpandClickListener(this));

		}
			
		/**
		 * Stores the index for the click listeners and labels rows by letter: index 0 gives "A:"
		 * and index 2 gives "C:".
		 */
		public void setRemark(int index, MobileEvent e) {
			m_index = index;
			m_id.setText(((char) ('A'+index)) + ":");
			m_info.setText(showRemark(e));
			m_info_l2.setText(showRemarkL2(e));
		}
		
		/**
		 * Any failure, including an event that is not an iGraphRemark, is logged and shown as the
		 * unknown-remark string instead of escaping from getView.
		 */
		private String showRemark(MobileEvent evt) {
			String s;
			try {
				String time = TPMGlobals.toLocal(evt.getTimestamp()).toString("h:mm ap");
				iGraphRemark rmk = (iGraphRemark) evt;
				s = time + "  " + rmk.getTitleLabel();
			} catch (Exception ex) {
				Log.e(LOG_TAG, "showRemark", ex);
				s = getContext().getString(R.string.hos_view_remark_list_unknown_remark);
			}
			return s;
		}

		/**
		 * Only a ClassCastException is caught, so an event that is not a remark gets an empty
		 * second line.
		 */
		private String showRemarkL2 (MobileEvent evt) {
			String s = "";
			try {
				iGraphRemark rmk = (iGraphRemark) evt;
				s = rmk.getBodyLabel();
			} catch (ClassCastException ex) {
			}
			return s;
		}
	}
}
