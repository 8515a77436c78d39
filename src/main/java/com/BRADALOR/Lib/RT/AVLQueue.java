/*
 * Keeps a bounded, time-ordered history of AVLData samples fed one at a time or as bursts. A
 * sample is admitted only when its time moves past the newest queued sample. The queue then trims
 * its oldest entries to a capacity of queue span divided by sampling rate. Each insert also caches
 * the last sample, the last with valid GPS and the last with an odometer reading, and raises a
 * flag. shouldProcessData reads and clears that flag under the object lock.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;

import java.util.List;
import java.util.Vector;

public class AVLQueue
{
	/**
	 * Rate and span together set the capacity: with the defaults, 30*60 / 5 = 360 samples.
	 */
	private int m_samplingRateInS = 5; 	// default
	private int m_queueSpanInS = 30 * 60;	// half-hour of data
	private List<AVLData> m_avlList = new Vector<AVLData>(400);
	private String m_bdAddr = "";
	/**
	 * These caches are set only on insertion and are not touched when old samples are trimmed, so
	 * they can still refer to samples no longer in the list.
	 */
	private AVLData m_lastElementWithValidGPS = null;
	private AVLData m_lastValidElement = null;
	private AVLData m_lastElementWithValidOdometer = null;
	/**
	 * True means there is nothing new to process; addAVLDataToList sets it false, and
	 * shouldProcessData and clear set it back to true.
	 */
	private boolean m_dataProcessed = true;
	
	public int getSamplingRate()
	{
		return m_samplingRateInS;
	}
	
	public void setSamplingRate(int value)
	{
		// Trims at once, because a higher rate or a shorter span lowers the capacity.
		m_samplingRateInS = value;
		this.removeExcessAVLData();
	}

	public int getQueueSpan()
	{
		return m_queueSpanInS;
	}
	
	public void setQueueSpan(int value)
	{
		m_queueSpanInS = value;
		this.removeExcessAVLData();
	}

	/**
	 * Test-and-clear: only the first call after new data returns true, and later calls return
	 * false until another sample is admitted.
	 */
	public synchronized boolean shouldProcessData()
	{
		boolean rc = !m_dataProcessed;
		
		if (rc)
			m_dataProcessed = true;
	
		return rc;
	}
	
	private synchronized void setDataProcessed(boolean value)
	{
		m_dataProcessed = value;
	}
	
	@SuppressWarnings(value = "unused")
	public String getBdAddr()
	{
		return m_bdAddr;
	}
	
	@SuppressWarnings(value = "unused")
	public void setBdAddr(String value)
	{
		// Setting the same address keeps the queue; a different address discards all samples and
		// caches.
		if (!m_bdAddr.equals(value))
		{
			m_bdAddr = value;
			this.clear();
		}
	}

	private void addAVLDataToList(AVLData avlData)
	{
		// Only add the specified data if it's not a duplicate in time
		{
			boolean newAVLData = false;
			
			if (m_avlList.size() > 0)
			{	
				DTDateTime latestDateTimeInQueue = m_avlList.get(m_avlList.size() - 1).getDateTime();
	
				DTTimeSpan avlGap = new DTTimeSpan(avlData.getDateTime(), latestDateTimeInQueue);
				// A span of zero or less drops the sample without touching the caches or the
				// processed flag.
				if (avlGap.getTime() > 0)
				{
					newAVLData = true;
				}
			}
			else
			{	// empty list; always add
				newAVLData = true;
			}
			
			if (newAVLData)
			{
				this.setDataProcessed(false);
				m_avlList.add(avlData);
				
				m_lastValidElement = avlData;
				if (avlData.hasValidGPS())
					m_lastElementWithValidGPS = avlData;
				
				// Readings of 0.1 or less do not replace the cached odometer element.
				if (avlData.getOdometer() > 0.1)
					m_lastElementWithValidOdometer = avlData;
			}
		}
	}
	
	public synchronized void appendAVL(AVLData avlData)
	{
		if (avlData != null)
		{
			addAVLDataToList(avlData);

			this.removeExcessAVLData();
		}
	}
		
	public synchronized void appendAVLBurst(AVLBurst avlBurst)
	{
		if (avlBurst != null)
		{
			// Index of the latest GPS sample seen so far in this burst; -1 until one appears.
			int indexOfPreviousAVLDataWithGps = -1;
			
			// first pass through it to fill in any missing date/times
			for (int i = 0; i < avlBurst.getCount(); i++)
			{
				AVLData avlData = avlBurst.elementAt(i);
				
				if (avlData.hasValidGPS())
				{
					// back-fill any missing date/times now that we've got a valid one
					if (indexOfPreviousAVLDataWithGps < 0 && i > 0)
					{
						DTDateTime gpsDateTime = avlData.getDateTime();
						
						for (int j = i - 1; j >= 0; j--)
						{
							AVLData prevAvlData = avlBurst.elementAt(j);
							DTDateTime dtd = gpsDateTime.getDateOffsetBySeconds(((i - j) * -avlBurst.getSamplingRate()));
							prevAvlData.setDateTime(dtd);
						}
					}

					indexOfPreviousAVLDataWithGps = i;
				}
				else
				{
					// After a GPS sample, times count forward from it: GPS at index 2 with time T
					// and rate 5 gives index 4 the time T+10.
					if (indexOfPreviousAVLDataWithGps >= 0)
					{
						AVLData prevAvlData = avlBurst.elementAt(indexOfPreviousAVLDataWithGps);
						
						avlData.setDateTime(prevAvlData.getDateTime().getDateOffsetBySeconds(((i - indexOfPreviousAVLDataWithGps) * avlBurst.getSamplingRate())));
					}
					else 
					{
						// no valid GPS in the burst; date/times are counted back from now
						if (i == avlBurst.getCount() - 1)
						{
							DTDateTime dtd = DTDateTime.now();
							avlData.setDateTime(dtd);
							
							for (int j = i - 1; j >= 0; j--)
							{
								AVLData prevAvlData = avlBurst.elementAt(j);
								DTDateTime dt = dtd.getDateOffsetBySeconds(((i - j) * -avlBurst.getSamplingRate()));
								prevAvlData.setDateTime(dt);
							}
						}
					}
				}
			}
			
			// Insertion waits until every time is assigned, because addAVLDataToList compares each
			// time with the queue's newest entry.
			for (int i = 0; i < avlBurst.getCount(); i++)
			{
				AVLData avlData = avlBurst.elementAt(i);
				
				addAVLDataToList(avlData);
			}
		}
		
		// Runs even when the burst is null.
		this.removeExcessAVLData();
	}
	
	public synchronized List<AVLData> getLatestAVLData(int timeSpanOfDataInS)
	{
		// For example, 60 s at a 5 s rate asks for the newest 12 samples. A span shorter than the
		// rate gives 0, which leaves startIndex equal to the size and returns an empty list.
		int desiredCountOfAVLData = timeSpanOfDataInS / this.getSamplingRate();
		
		List<AVLData> newAVLList = new Vector<AVLData>(); 
		
		if (m_avlList.size() > 0)
		{
			int startIndex = m_avlList.size() - desiredCountOfAVLData;
			
			if (startIndex < 0)
				startIndex = 0;
			
			if (startIndex >= 0 && startIndex < m_avlList.size())
			{
				// The returned Vector is a new list, but the AVLData objects in it are the same
				// ones held by the queue.
				newAVLList = new Vector<AVLData>(m_avlList.subList(startIndex, m_avlList.size()));
			}
		}
		
		return newAVLList;
	}
	
	public synchronized AVLData lastElementWithValidGPS()
	{
		return m_lastElementWithValidGPS;
	}
	
	public synchronized AVLData lastValidElement()
	{
		return m_lastValidElement;
	}
	
	public synchronized AVLData lastElementWithValidOdometer()
	{
		return m_lastElementWithValidOdometer;
	}
	
	public synchronized int countOfElements()
	{
		return m_avlList.size();
	}
	
	protected synchronized void removeExcessAVLData()
	{
		// Removes from the front, where the oldest samples sit.
		while (m_avlList.size() > this.getQueueSpan() / this.getSamplingRate())
		{
			m_avlList.remove(0);
		}
	}
	
	public synchronized void clear()
	{
		m_avlList.clear();
		m_lastValidElement = null;
		m_lastElementWithValidOdometer = null;
		m_lastElementWithValidGPS = null;
		// Resetting to true makes shouldProcessData return false until new data arrives.
		m_dataProcessed = true;
	}
}
