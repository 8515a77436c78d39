/*
 * Shows the shared short-message log as a list and opens screens to read a message or compose a
 * new one. Each row is a map of keys to text or drawable ids, built by loadMessageData and refresh
 * and bound to the row views by the adapter made in setMessageData. The title shows unread and
 * total counts. Rows carry a one-based log index, or 0 for the placeholder row shown when the log
 * is empty. Coming back from either child screen rebuilds the rows from TPMGlobals.SmsLog.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Adapters.SimpleMessageAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ShortMessageActivity extends BaseTPMobileActivity 
{
    private static final String LOG_TAG = "TP3_HOSMessageActivity";

    /**
     * Map keys for one row; four are bound to row views, while MESSAGE_KEY only carries the row's
     * one-based log index.
     */
    private static final String MESSAGE_NAME 	 	= "MESSAGE_NAME";
    private static final String MESSAGE_TIME 		= "MESSAGE_TIME";
    private static final String MESSAGE_NEW 		= "MESSAGE_NEW";
    private static final String MESSAGE_ANSWER 		= "MESSAGE_ANSWER";
    private static final String MESSAGE_KEY 		= "MESSAGE_KEY";

    /**
     * Intent extra name under which the zero-based message index is passed to the view screen.
     */
    public static final String MESSAGE_ID 			= "MESSAGE_ID";
    public static final String  MESSAGE_BLANK		= "";
    private static final int MESSAGE_DEFAULT 		= 0;
    
 	
    private SMSLog m_smsLog									= null;
 	private TextView m_titleTxt 							= null;
 	private ListView m_msgListView 							= null;
 	private Button m_btnCreateMessage 						= null;

    /**
     * Request codes let onActivityResult tell which child screen returned.
     */
    private static final int REQUEST_HOS_MESSAGE_VIEW 		= 0xF030;
    private static final int REQUEST_HOS_MESSAGE_CREATE 	= 0xF031;
        
    private List<Map<String, Object>> m_msgList;
    private SimpleMessageAdapter m_listItemAdapter;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hos_message_options);
        
    	m_titleTxt = (TextView) findViewById(R.id.hos_message_title);
    	// With 2 unread out of 5 messages this builds "2/5", which is passed as the first argument
    	// of the title format string.
    	String smsCounts = TPMGlobals.SmsLog.getUnread() + "/" + TPMGlobals.SmsLog.getCount();
    	m_titleTxt.setText(MessageFormat.format(getString(R.string.hos_message_title_txt), smsCounts));
    	m_msgListView = (ListView)findViewById(R.id.hos_message_list);

        // Removing the overscroll header and footer drawables is only attempted on API levels
        // where those setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            m_msgListView.setOverscrollHeader(null);
            m_msgListView.setOverscrollFooter(null);
        }

    	m_btnCreateMessage = (Button) findViewById(R.id.btn_create_message);
    	m_btnCreateMessage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showCreateMessage();
			}
		});
    	
        // loadMessageData must run first because setMessageData hands the list it creates to the
        // adapter; it also needs m_btnCreateMessage, which was found above.
        loadMessageData();
        setMessageData();

        // The overlay view is optional in the layout, so dithering is set only when it is present.
        View lookupView = findViewById(R.id.gradient_overlay);
        if (lookupView != null) {
            lookupView.getBackground().setDither(true);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Both child screens lead to the same rebuild, and the result code is ignored, so a
        // cancelled screen still refreshes.
        switch (requestCode)
        {
        case REQUEST_HOS_MESSAGE_VIEW:
            refresh();
            break;

        case REQUEST_HOS_MESSAGE_CREATE:
            refresh();
            break;
        }
    }
    
    private void setMessageData()
    {
       // Keys and view ids pair up by position: name to title, time to time, answer flag to answer
       // icon, new flag to new icon.
       m_listItemAdapter = new SimpleMessageAdapter(this, 
    		 							m_msgList, 
    		 							R.layout.hos_message_item, 
    		 							new String[] {MESSAGE_NAME, MESSAGE_TIME, MESSAGE_ANSWER, MESSAGE_NEW},
    		 							new int[] {R.id.hos_message_item_title, R.id.hos_message_item_time, R.id.hos_message_item_answer, R.id.hos_message_item_new});
       
       m_msgListView.setAdapter(m_listItemAdapter);

       m_msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
                // A key of 0 marks the placeholder or an unreadable row, so the tap is ignored;
                // otherwise the one-based key becomes a zero-based index, e.g. key 3 opens index
                // 2.
                int item_id = getOptionsIdbyPosition(position);
                if (item_id > 0)
                {
        	        viewMessageByItem(item_id - 1);
                }
			}
		});
    }

    private void loadMessageData()
    {
    	m_msgList = new ArrayList<Map<String, Object>>();

		m_smsLog = TPMGlobals.SmsLog;

        // message remarks available for creating a new message
        Vector<Integer> remarksIDs = Config.getInstance().CRemarks.getRemarks().getIDs(4);
        if (remarksIDs == null || remarksIDs.size() <= 0)
        {
        	m_btnCreateMessage.setVisibility(View.GONE);
        }
        
        // An empty log gets a single placeholder row with key 0 and blank time and icons.
        if (m_smsLog.getCount() > 0)
		{	
        	refresh();
		}
    	else
    	{
    		Map<String, Object> map = new HashMap<String, Object>();
    		
   			map.put(MESSAGE_KEY, MESSAGE_DEFAULT);
   			map.put(MESSAGE_NAME, getString(R.string.hos_message_no_messages));
   			map.put(MESSAGE_TIME, MESSAGE_BLANK);
   			map.put(MESSAGE_ANSWER, MESSAGE_BLANK);
   			map.put(MESSAGE_NEW, MESSAGE_BLANK);
   			
   			m_msgList.add(map);
    	}
    }
    
    private void refresh()
    {
		// The list is cleared and refilled in place, so the adapter, which holds this same list
		// object, keeps a valid reference.
		m_msgList.clear();
		// The log is refreshed before the counts are read, so the title matches the rows built
		// below.
		TPMGlobals.SmsLog.refresh();
		
    	String smsCounts = TPMGlobals.SmsLog.getUnread() + "/" + TPMGlobals.SmsLog.getCount();
    	m_titleTxt.setText(MessageFormat.format(getString(R.string.hos_message_title_txt), smsCounts));
    	
    	MEvSMS tempSms;
		for (int i = 0; i < m_smsLog.getCount(); i++)
		{
			tempSms = (MEvSMS) m_smsLog.elementAt(i);

			Map<String, Object> map = new HashMap<String, Object>();
   			
   			// The stored key is one-based so that 0 can stand for "no message" in
   			// getOptionsIdbyPosition.
   			map.put(MESSAGE_KEY, i + 1);
   			map.put(MESSAGE_NAME, StrUtils.left(tempSms.getText(), 100));
   			android.util.Log.v(LOG_TAG, TPMGlobals.toLocal(tempSms.getTimestamp()).toString("HH:mm"));
   			// Only the local hour and minute are shown; the date part of the timestamp is dropped.
   			map.put(MESSAGE_TIME, TPMGlobals.toLocal(tempSms.getTimestamp()).toString("HH:mm"));
   			// The icon slots hold either a drawable id (Integer) or a blank string, so the adapter
   			// receives both types under one key.
   			if (!tempSms.isRead())
   			{
   	   			map.put(MESSAGE_NEW, R.drawable.icon_new);
   			}
   			else
   			{
   	   			map.put(MESSAGE_NEW, MESSAGE_BLANK);
   			}
   			
   			// The answer icon appears only for messages that need an answer and are not yet marked
   			// answered.
   			if (!tempSms.isAnswered() && tempSms.needsAnswer()) 
   			 {
   				map.put(MESSAGE_ANSWER, R.drawable.icon_answer);
   			 } 
   			else 
   			 {
   	   			map.put(MESSAGE_ANSWER, MESSAGE_BLANK);
   			 }

   			m_msgList.add(map);
		}

		// During the first call from onCreate the adapter does not exist yet, so notification is
		// skipped.
		if (m_listItemAdapter != null)
		{
			android.util.Log.v(LOG_TAG, "change data set in list item adapter");
			m_listItemAdapter.notifyDataSetChanged();
		}
    }

	/**
	 * Any failure, such as an out-of-range position, a missing key or a non-Integer value, yields
	 * 0, which the click handler treats as no message.
	 */
	private int getOptionsIdbyPosition(int _pos)
    {
        int _id = 0;
        try
        {
           _id = (Integer)m_msgList.get(_pos).get(MESSAGE_KEY);
        }
        catch (Exception e)
        {
        }
        
        return _id;
    }
	
	/**
	 * The request code makes the list rebuild when the view screen returns.
	 */
	private void viewMessageByItem(int _id)
	{
        Intent intent = new Intent(this, ShortMessageViewActivity.class);
        intent.putExtra(MESSAGE_ID, _id);
        startActivityForResult(intent, REQUEST_HOS_MESSAGE_VIEW);
	}
    
	private void showCreateMessage()
	{
        Intent intent = new Intent(this, ShortMessageCreateActivity.class);
        startActivityForResult(intent, REQUEST_HOS_MESSAGE_CREATE);
	}
}
