/*
 * Runs a blocking Bluetooth device scan and collects the results in two shared static vectors, one
 * of devices and one of their address strings, filled in step. discover registers a broadcast
 * receiver that appends each found device and signals a monitor when the adapter reports that
 * discovery has finished. Meanwhile the calling thread starts discovery and waits on that monitor,
 * then unregisters the receiver and returns the address vector.
 */
package com.BRADALOR.Lib.BT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class BTDiscovery 
{
    private static final String LOG_TAG = "TP3_"+BTDiscovery.class.getName();
	private static BroadcastReceiver m_receiver;
    private final static Object m_inquiryCompletedEvent = new Object();
    /**
     * Both vectors are cleared at the start of every discover, and this vector object itself is
     * returned, so a later scan empties a list that an earlier caller may still hold.
     */
    public static final Vector<BluetoothDevice> DiscoveredDevices = new Vector<BluetoothDevice>();
    public static final Vector<String> DiscoveredAddresses = new Vector<String>();
    
    //-----------------------------------------------------------------------------
	private static void sendFeedback(iFeedbackSink callback, String msg)
	{
		if (callback != null)
		{
			callback.onFeedback(4, msg, true, null);
		}
	}
	
	//-----------------------------------------------------------------------------
	public static Vector<String> discover (final iFeedbackSink feedback)
	{
		// clear out any old devices
		DiscoveredDevices.removeAllElements();
		DiscoveredAddresses.removeAllElements();
		
		BluetoothAdapter m_adapter = TPMobileApp.m_adapter;
		
		// With no adapter, the freshly cleared empty list is returned and no receiver is
		// registered.
		if (m_adapter == null)
			return DiscoveredAddresses;
		
		m_receiver = new BroadcastReceiver()
        {
			public void onReceive(Context context, Intent intent)
			{
			    String action = intent.getAction();
	
			    if (BluetoothDevice.ACTION_FOUND.equals(action))
			    {
			        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			        Log.e(LOG_TAG,"On Receive discovered device");
			        if (device != null)
			        {
			        	DiscoveredDevices.add(device);
			        	DiscoveredAddresses.add(device.getAddress());
			        }
			    }
			    else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			    {
			    	synchronized (m_inquiryCompletedEvent)
			    	{
			    		m_inquiryCompletedEvent.notifyAll();
			    	}
			    	sendFeedback(feedback, "Device inquiry completed");
			    }
			}
       };		
          
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		TPMobileApp.getContext().registerReceiver(m_receiver, filter);
		
		// The monitor is taken before discovery starts and is released only by wait(). The
		// receiver therefore cannot deliver the finished notification before this thread is
		// waiting for it.
		synchronized (m_inquiryCompletedEvent)
		{
	    	int attempts = 10;
	    	try
	    	{
	    		// Because of the pre-decrement, startDiscovery is called at most nine times, 200
	    		// ms apart. If the adapter never reports discovering, no wait happens and the list
	    		// found so far is returned.
	    		while (!m_adapter.isDiscovering() && --attempts > 0)
	    		{
	    			m_adapter.startDiscovery();	    		
	    			GenUtils.pause(200); //give it a shot to start discovering
	    		}
		    		    		
	    		if (m_adapter.isDiscovering())
	    		{
	    			sendFeedback(feedback, "Device inquiry started");
		    		m_inquiryCompletedEvent.wait();
	    		}
	    	}
	    	catch (Exception ex)
	    	{
	    		System.out.println("Discovery exception " + ex.getMessage());
	    	}
		}
		
		// Reached after the wait ends or after an exception inside the block, so the receiver is
		// removed on both paths.
		TPMobileApp.getContext().unregisterReceiver(m_receiver);
		return DiscoveredAddresses;
	}	
}
