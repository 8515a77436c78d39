package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.StrUtils;

public class RTUtils {
	public static final String GREETING_AVL_BURST = "TPG-RTPosition-175";
	public static final String GREETING_AVL_STREAM = "TPG-RTPosStream-386";
	public static final String GREETING_CURRENT_AVL = "TPG-CurrentAVL-275";
	public static final String GREETING_DEVICE_INFO = "TPG-DeviceInfo-763";
	public static final String GREETING_DEVICE_STATS = "TPG-DataStats-923";
	public static final String GREETING_DOWNLOAD = "Example-5550101234";
	public static final String GREETING_ENTER_CONTINUOUS_MODE = "TPG-EnterContinuousMode-98641";
	public static final String GREETING_EXIT_CONTINUOUS_MODE = "TPG-Disconnect-67242";
	public static final String GREETING_FORCE_UPGRADE = "TPG-ForceUpgrade-207";
	public static final String GREETING_GPSSTRINGS = "TPG_GPSStrings-452";

	public static final String REPLY_DOWNLOAD = "Example-5550105678\u0000";
	public static final String REPLY_FORCE_UPGRADE_REPLY = "TPG-ForceUpgradeReply-436\u0000";
	

	private static byte[] buildGreeting(String greeting, String parameters) {
		byte[] bGreeting = greeting.getBytes();
		int greetLen = greeting.length();
		int paramLen = 0;

		if (StrUtils.hasContent(parameters)) {
			parameters = "NS;" + parameters;
			paramLen = parameters.length();
		}
		byte[] bParams;
		byte[] bFinalMessage = new byte[greetLen + 1 + paramLen + 1];

		System.arraycopy(bGreeting, 0, bFinalMessage, 0, greetLen);
		bFinalMessage[greetLen] = 0x0;
		if (paramLen > 0) {
			bParams = parameters.getBytes();
			System.arraycopy(bParams, 0, bFinalMessage, greetLen + 1,
					bParams.length);
			bFinalMessage[greetLen + 1 + paramLen] = 0x0;
		}
		return bFinalMessage;
	}

	public static boolean sendGreeting(String greeting, String parameters) {
		boolean ret = false;

		try {
			byte[] bMessage = RTUtils.buildGreeting(greeting, parameters);
			BTUtils.sendBytes(bMessage);

			ret = true;
		} catch (Exception ex) {
			System.err.println(StrUtils.notNullStr(ex.getMessage()));
		}

		return ret;
	}

	public static boolean sendGreeting(String greeting, String parameters, String expectedReply) {
		boolean ret = false;

		try {
			byte[] bMessage = RTUtils.buildGreeting(greeting, parameters);
			BTUtils.sendBytes(bMessage);

			//read response
			byte[] buffer = new byte[expectedReply.length()];
			int iCnt = BTUtils.readBytes(buffer, buffer.length, null);
			if (iCnt >= expectedReply.length()) {
				String sReply = new String(buffer);
				if (sReply.startsWith(expectedReply))
					ret = true;
			}

		} catch (Exception ex) {
			System.err.println(StrUtils.notNullStr(ex.getMessage()));
		}

		return ret;
	}

    public static boolean sendOTAMessage(long messageCode)
    {
        byte[] bytes = formatOTAMessage(messageCode);
        return BTUtils.sendBytes(bytes);
    }
    public static byte[] formatOTAMessage(long messageCode)
    {
        byte[] bytes = new byte[]{
            (byte) (messageCode & 0xFF),
            (byte) ((messageCode >> 8) & 0xFF),
            (byte) ((messageCode >> 16) & 0xFF),
            (byte) ((messageCode >> 24) & 0xFF)
        };
        return bytes;
    }
}
