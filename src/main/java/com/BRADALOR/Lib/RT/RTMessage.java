package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.BT.BTConfig;

/**
 * This class is a container for the AVLData object
 * It encapsulates an RTRawMessage header, the payload data (AVL) and the CRC checksum
 */
public class RTMessage 
{
	public static final int HEADERLEN = 15;

	
	private RTRawMessage m_rm = null;
	private AVLData m_avl = null;
	private byte[] m_raw = null;

	public RTMessage(RTMessage copy) 
	{
		// Only the header bytes are copied; the AVL data is duplicated through the AVLData copy
		// constructor.
		copyRaw(copy.m_raw);
		m_avl = new AVLData(copy.m_avl);  
	}
	
	public RTMessage(byte[] input) 
	{	
		copyRaw(input);
	}
	
	public RTMessage(byte[] input, boolean fullPayload)
	{
		copyRaw(input);
		if (fullPayload) 
		{
			int n = getDataLen();
			byte[] payload = new byte[n];
			// This assumes that input holds the header followed by at least getDataLen() payload
			// bytes. A shorter array throws.
			for (int i = 0; i < n; i++) payload[i] = input[HEADERLEN + i];
			
			parseData(payload);
		}
	}

	private void copyRaw(byte[] input)
	{
		// Only up to the 15 header bytes are kept, while the whole input is given to RTRawMessage.
		int len = (input.length > HEADERLEN ? HEADERLEN : input.length); 
		m_raw = new byte[len];
		for (int j = 0; j < len; j++) m_raw[j] = input[j];
		m_rm = new RTRawMessage(input);
	}
	
	
	public byte[] getRawMessage() 
	{
		// Calculate len for new byte array
		byte[] toRet = new byte[m_raw.length + m_avl.getRawBytes().length + 2];
		int i;

		for (i = 0; i < m_raw.length; i++) toRet[i] = m_raw[i];
		
		byte[] subRaw = m_avl.getRawBytes();

		int j;
		for (j = 0; j < subRaw.length; j++) toRet[i + j] = subRaw[j];

		// append checksum (TBD)

		toRet[i + j] = 0;					// append checksum (2 bytes)
		toRet[i + j + 1] = 0;

		return toRet;
	}

	
	// ================================================================================
	// ** Get Attributes Methods
	// ================================================================================


	public int getDataLen() 
	{
		return m_rm == null ? 0 : m_rm.getDataLen();
	}
	
	public String getRTSerialNo() 
	{
		return m_rm == null ? "" : Long.toString(m_rm.getRTSerialNo());
	}
	
	
	// ================================================================================
	// ** Parsing Methods
	// ================================================================================


	/**
	 * Parse out data payload. AVL records are extracted and stored internally in the AVLData object
	 */
	public boolean parseData(byte[] data) 
	{
		boolean bSuccess = false;
		
		try 
		{
			m_avl = new AVLData(data, getRTSerialNo(), BTConfig.getCustomAVLData());
			// Any exception while parsing is reported as false, but m_avl may already hold the new
			// object when the failure came from isParsedOk.
			bSuccess = m_avl.isParsedOk();
		} 
		catch (Exception ex) 
		{
			bSuccess = false;
		}
		
		return bSuccess; 
	}

	
	// ================================================================================
	// ** Public Support Methods
	// ================================================================================

	
	/**
	 * @return AVLData object containing the parsed AVL data
	 */
	public AVLData getPositionData() 
	{
		return m_avl;
	}

}
