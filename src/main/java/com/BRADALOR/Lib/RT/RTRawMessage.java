/*
 * Parses the fixed-size front of a raw device message. It copies the input, slices out a 5-byte
 * header, a 2-byte length, a 4-byte serial and three single bytes for type and version, then
 * derives the serial as an unsigned long and the data length. A failing conversion is caught and
 * leaves the values not yet set at zero.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.ByteConversion;

class RTRawMessage
{
	//object parts
	private byte[] _header = new byte[5];
	private byte[] _length = new byte[2];
	private byte[] _serialNo = new byte[4];
	@SuppressWarnings("unused")
	private AVLData _data = null;
	@SuppressWarnings("unused")
	private byte[] _checksum = new byte[2];
	private byte[] _rawMessage = null;
	
	private int _dataLen = 0;
	
	private byte _type;
	private byte _majorVersion;
	private byte _minorVersion;
	
	private long _RTSerialNo;
	
	public RTRawMessage (byte[] raw) {
		byte[] temp = new byte[raw.length];
		for (int i=0; i<raw.length;i++){
			temp[i] = raw[i];
		}
		
		// The input needs at least 14 bytes; a shorter array throws here, before the try block.
		_header[0] = temp[0];
		_header[1] = temp[1];
		_header[2] = temp[2];
		_header[3] = temp[3];
		_header[4] = temp[4];
		_length[0] = temp[5];
		_length[1] = temp[6];
		_length = ByteConversion.changeEndian(_length);
		
		
		_serialNo[0] = temp[7];
		_serialNo[1] = temp[8];
		_serialNo[2] = temp[9];
		_serialNo[3] = temp[10];

		_type = temp[11];
		_majorVersion = temp[12];
		_minorVersion = temp[13];

		try {
			_RTSerialNo = ByteConversion.unsignedIntToLong(ByteConversion.changeEndian(_serialNo));
			
			int iLength = ByteConversion.convertByteToInt(_length);
			// For example, a decoded length of 50 gives getDataLen() a result of 40.
			iLength = iLength - 10;
			_dataLen = iLength;
		} catch (Exception error) {
		}
	}
	
	public int getDataLen()
	{
		return _dataLen;
	}
	
	public long getRTSerialNo()
	{	
		return _RTSerialNo;
	}
}
