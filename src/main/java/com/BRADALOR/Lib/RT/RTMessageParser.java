package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class RTMessageParser
{
	/**
	 * Counts the checksum failures during parsing of an AVL portion
	 */
	private int m_checksumFailureCount = 0;
	
	/**
	 * Feedback sink used to send debug/error/status messages. May be null.
	 */
	private iFeedbackSink m_feedback = null;
	
	/**
	 * Custom MemoryStream class used as an abstraction to a raw data portion 
	 * from where AVL records are to be extracted.
	 */
    class MemoryStream 
	{
    	/**
    	 *	Raw data, from where extraction is done 
    	 */
    	private byte[] m_bytes;
    	
    	/**
    	 * Current read position
    	 */
    	private int m_pos = -1;
    	
		
		/**
		 * Initializes the MemoryStream with the raw data
		 * @param bytes Raw data
		 */
    	public MemoryStream(byte[] bytes) 
		{
	    	m_bytes = bytes;
	    	m_pos = 0;
		}
		

		/**
		 * Reads maxNum bytes from the internal raw data and fills the buffer 
		 * until given maximum number is reached or there are no other bytes available 
		 * @param buffer 
		 * @param maxNum
		 * @return Actual number of bytes copied into buffer 
		 */
		public int readBytes(byte[] buffer, int maxNum) 
		{
			int iCnt = 0;
			
			int num = maxNum;
			
			if (!isEos()) 
			{
				if (availableBytes() < num) num = availableBytes();
				// At the end of the data it copies fewer bytes than requested and returns the
				// count. It never throws on short data.
				for (int i = 0; i < num; i++) buffer[i] = m_bytes[m_pos++];
				iCnt = num;
			}
			
			return iCnt;
		}

		public int availableBytes()
		{
			return isEos() ? 0 : m_bytes.length - m_pos;
		}

    	public boolean isEos() 
		{
    		// A null array counts as end of stream, so Parse on null returns an empty vector.
    		return m_bytes == null || m_pos >= m_bytes.length;
    	}
    }

    RTMessageParser(iFeedbackSink feedback)
    {
    	m_feedback = feedback;
    }
    
	public int getChecksumFailureCount()
	{
		return m_checksumFailureCount;
	}

    
    /**
     * Sends an informative message to the feedback sink.
     * If feedback sink is null, this call will be ignored 
     * @param message Message text
     */
    private void showMessage(String message)
    {
    	if (m_feedback != null) m_feedback.onFeedback(1, message, true, null);
    }

    /**
     * Sends a debug message to the feedback sink.
     * If feedback sink is null, this call will be ignored
     * @param message Message text
     */
    private void showDebug(String message)
    {
    	if (m_feedback != null) m_feedback.onFeedback(4, message, true, null);
    }

    
    /**
     * Parse and extract AVL records from raw data.
     * @param bytes Raw data
     * @return Set of AVL records (may be an empty set)
     */
    public Vector<AVLData> Parse(byte[] bytes)
    {
		Vector<AVLData> ret = new Vector<AVLData>(120);
		// The count is reset on every call, so it covers only the most recent buffer.
		m_checksumFailureCount = 0;
		
		MemoryStream ms = new MemoryStream(bytes);
		// Every extractOneAVL call reads at least one byte until the end, so the loop always
		// terminates. After a bad header it resynchronises only at 15-byte boundaries.
		while (!ms.isEos())
		{
			AVLMessage lastMessageRead = extractOneAVL(ms);
			
			if (lastMessageRead != null)
			{
				if (lastMessageRead.rtMessage != null) 
				{
					String strSerial = lastMessageRead.rtMessage.getRTSerialNo();
					BTConfig.setRTSerialNo(strSerial);
					
					AVLData avl = lastMessageRead.rtMessage.getPositionData();
					if (avl != null) 
					{
						// The serial number from the header overrides whatever the AVL data holds.
						avl.setSerialNo(strSerial);
						ret.addElement(avl);
					}
				}
				else
				{	// message not parsed!!
					// Only checksum mismatches are counted. Bad headers and parse failures leave
					// rtMessage null without changing checksumValid.
					if (!lastMessageRead.checksumValid)
	            	{
	            		++m_checksumFailureCount;
	            	}
				}
			}
		}
		
		return ret;
    }
    
	
    /**
     * Extract one record from extraction point
     * @param ms Abstraction, Raw data
     * @return If data is valid, an AVL object will be returned
     */
	private AVLMessage extractOneAVL(MemoryStream ms) 
	{
		byte[] buffer = new byte[200];
		int iCnt;
		int sum = 0;
		AVLMessage ret = new AVLMessage();
		
		iCnt = ms.readBytes(buffer, RTMessage.HEADERLEN);
		// A header that is too short or does not start with "RT" returns a message with headerRead
		// unset. Its 15 bytes are consumed and skipped.
		if (iCnt == RTMessage.HEADERLEN && buffer[0] == 0x52 && buffer[1] == 0x54) 	// message header OK
		{
			for (int i = 0; i < iCnt; ++i) 
			{
				sum += ByteConversion.convertByteToInt(buffer[i]);
			}
			ret.headerRead = true;
			ret.rtMessage = new RTMessage(buffer);
			int dataLen = ret.rtMessage.getDataLen();
			if (dataLen > 0) 
			{
				// The payload is capped at the 200-byte buffer, so an oversized record leaves its
				// tail to be misread as the next header.
				if (dataLen > buffer.length) { dataLen = buffer.length; }
				
				int nDataRead = ms.readBytes(buffer, dataLen);
				// A truncated payload at the end of the data keeps the header-only RTMessage,
				// which has no position data, so Parse drops it.
				if (nDataRead == dataLen) 
				{
					for (int i = 0; i < nDataRead; i++) 
					{
						sum += ByteConversion.convertByteToInt(buffer[i]);
					}
					
					if (ret.rtMessage.parseData(buffer)) 		// the message is parsed
					{
						ret.readOk = true;
						
						iCnt = ms.readBytes(buffer, 2);		// CRC bytes
						// If the data ends before the 2 checksum bytes, the record is accepted
						// without a checksum check.
						if (iCnt == 2) 
						{
							// The checksum is little-endian: the low byte comes first and the high
							// byte is multiplied by 256.
							int crc = (ByteConversion.convertByteToInt(buffer[0]) + ByteConversion.convertByteToInt(buffer[1]) * 256);
							if (crc != sum)
							{
								ret.readOk = false;
								
								ret.checksumValid = false;		// calculated checksum not equal to the one in the message
								ret.rtMessage = null;
							}
						}
					} 
					else 
					{
						ms.readBytes(buffer, 2); // read CRC bytes anyway
						ret.rtMessage = null;
					}
				}
			} 
			else 
			{
				ret.rtMessage = null;
			}
		}
		
		return ret;
	}
}
