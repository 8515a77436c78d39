/*
 * Plain holder for one message read, whose checksumValid starts true and RTSerial starts as "1".
 */
package com.BRADALOR.Lib.RT;

public class AVLMessage {
	public RTMessage rtMessage;
	public boolean headerRead;
	public boolean readOk;
	public boolean checksumValid;
	public String RTSerial;

	public AVLMessage() {
		rtMessage = null;
		headerRead = false;
		readOk = false;
		checksumValid = true;
		RTSerial = "1";
	}
}
