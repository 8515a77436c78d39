/*
 * Keeps counters for Bluetooth connections and exchanges, HTTP and UDP connections, and GET, POST
 * and UDP traffic in each direction. It also tracks runs of AVL successes and errors, and renders
 * everything as one status string. All state is static and is zeroed once by the static
 * initializer, and only the inc methods change it afterwards. Totals and failures have separate
 * inc calls: incBTConnections, for example, never touches m_BTTotal. The methods that take a
 * success flag pass it to SystemState before counting a failure.
 */
package com.BRADALOR.Lib;

public class ConnectStats {
	
	private static long m_BTTotal;
	public static long getBTTotal() { return m_BTTotal; }
	public static void incBTTotal() { m_BTTotal++; }
	
	private static long m_BTConnectFailures;

	/**
	 * Every result goes to SystemState.btConnected, and only a false result adds to
	 * m_BTConnectFailures, which statStringBT prints after the slash.
	 */
	public static void incBTConnections(boolean bSuccess) {
		SystemState.btConnected(bSuccess);
		if (!bSuccess) {
			m_BTConnectFailures++;
		}
	}

	private static long m_BTCommunicationsTotal;
	public static long getBTCommunicationsTotal() { return m_BTCommunicationsTotal; }
	public static void incBTCommunicationsTotal() { m_BTCommunicationsTotal++; }

	private static long m_BTCommunicationsFailures;
	/**
	 * Exchange results go to the same SystemState.btConnected call as connection results, so
	 * either kind of outcome reaches it.
	 */
	public static void incBTCommunications(boolean bSuccess) {
		SystemState.btConnected(bSuccess);
		if (!bSuccess) {
			m_BTCommunicationsFailures++;
		}
	}
	public static long getBTCommunicationsFailures() { return m_BTCommunicationsFailures; }

	private static long m_avlErrorStreaks;
	private static long m_avlMaxErrorStreaks;
	public static long getAVLErrorStreaks() { return m_avlErrorStreaks; }
	public static long getAVLMaxErrorStreaks() { return m_avlMaxErrorStreaks; }
	/**
	 * An error ends the current success run, and the maximum keeps the longest error run seen.
	 */
	public static void incAVLErrorStreaks() {
		m_avlOkStreaks=0;
		m_avlErrorStreaks++;
		m_avlMaxErrorStreaks=Math.max(m_avlMaxErrorStreaks,m_avlErrorStreaks);
	}

	private static long m_avlOkStreaks;
	private static long m_avlMaxOkStreaks;
	public static long getAVLOkStreaks() { return m_avlOkStreaks; }
	public static long getAVLMaxOkStreaks() { return m_avlMaxOkStreaks; }
	/**
	 * The success and error runs reset each other. For example, ok, ok, err leaves ok 0, max ok 2
	 * and err 1.
	 */
	public static void incAVLOkStreaks() {
		m_avlErrorStreaks=0;
		m_avlOkStreaks++;
		m_avlMaxOkStreaks=Math.max(m_avlMaxOkStreaks,m_avlOkStreaks);
	}

	private static long m_HTTPTotal;
	public static long getHTTPTotal() { return m_HTTPTotal; }
	public static void incHTTPTotal() { m_HTTPTotal++; }
	
	private static long m_HTTPFailed;
	public static long getHTTPFailed() { return m_HTTPFailed; }
	/**
	 * HTTP and UDP both report through SystemState.netConnected, so the last result from either
	 * protocol is the one passed on.
	 */
	public static void incHTTPConnections(boolean bSuccess) {
		SystemState.netConnected(bSuccess);
		if (!bSuccess) {
			m_HTTPFailed++;
		}
	}

	private static long m_UDPTotal;
	public static long getUDPTotal() { return m_UDPTotal; }
	public static void incUDPTotal() { m_UDPTotal++; }
	
	private static long m_UDPFailed;
	public static long getUDPFailed() { return m_UDPFailed; }
	public static void incUDPConnections(boolean bSuccess) {
		SystemState.netConnected(bSuccess);
		if (!bSuccess) {
			m_UDPFailed++;
		}
	}

	//	network stats
	private static long m_GetIn;
	private static long m_GetOut;
	private static long m_PostIn;
	private static long m_PostOut;
	private static long m_UdpIn;
	private static long m_UdpOut;
	
	public static void incGetIn() { m_GetIn++; }
	public static void incGetOut() { m_GetOut++; }
	public static void incPostIn() { m_PostIn++; }
	public static void incPostOut() { m_PostOut++; }
	public static void incUdpIn() { m_UdpIn++; }
	public static void incUdpOut() { m_UdpOut++; }


	
	static {
		// Runs once when the class loads, so every counter starts at zero. clear is private, so no
		// shown code resets the counters later.
		clear();
	}
	
	
	private static void clear() {
		m_BTTotal = 0;
		m_BTConnectFailures = 0;
		m_BTCommunicationsTotal = 0;
		m_BTCommunicationsFailures = 0;
		m_HTTPTotal = 0;
		m_HTTPFailed = 0;
		m_UDPTotal = 0;
		m_UDPFailed = 0;
		
		m_GetIn = 0;
		m_GetOut = 0;
		m_PostIn = 0;
		m_PostOut = 0;
		m_UdpIn = 0;
		m_UdpOut = 0;
		
		m_avlErrorStreaks=0;
		m_avlOkStreaks=0;
		m_avlMaxErrorStreaks=0;
		m_avlMaxOkStreaks=0;
	}
	
	/**
	 * The output joins the five sections with semicolons, for example "bt=5/1 4/0;avl=ok 3/7 err
	 * 0/2;net=10/2;udp=6/0;inout=1/2,0/0,3/3".
	 */
	public static String statString() {
		StringBuffer s = new StringBuffer();
		
		s.append("bt="); s.append(statStringBT());
		s.append(";"); s.append("avl="); s.append(statAVLStreaks());
		s.append(";"); s.append("net="); s.append(statStringNET());
		s.append(";"); s.append("udp="); s.append(statStringUDP());
		s.append(";"); s.append("inout="); s.append(statStringInOut());
		
		return s.toString();
	}
	
	/**
	 * Gives connection totals and failures, then a space, then exchange totals and failures.
	 */
	public static String statStringBT() {
		StringBuffer s = new StringBuffer();
		
		s.append(m_BTTotal);
		s.append('/');
		s.append(m_BTConnectFailures);
		s.append(' ');
		s.append(m_BTCommunicationsTotal);
		s.append('/');
		s.append(m_BTCommunicationsFailures);
		
		return s.toString();
	}
	
	public static String statAVLStreaks() {
		StringBuffer s = new StringBuffer();
		
		s.append("ok ");
		s.append(m_avlOkStreaks);
		s.append('/');
		s.append(m_avlMaxOkStreaks);

		s.append(" err ");
		s.append(m_avlErrorStreaks);
		s.append('/');
		s.append(m_avlMaxErrorStreaks);
		
		return s.toString();
	}
	
	public static String statStringNET() {
		StringBuffer s = new StringBuffer();
		
		s.append(m_HTTPTotal);
		s.append('/');
		s.append(m_HTTPFailed);
		
		return s.toString();
	}
	
	public static String statStringUDP() {
		StringBuffer s = new StringBuffer();
		
		s.append(m_UDPTotal);
		s.append('/');
		s.append(m_UDPFailed);
		
		return s.toString();
	}
	
	/**
	 * Gives GET in/out, POST in/out and UDP in/out as three comma-separated pairs.
	 */
	public static String statStringInOut() {
		StringBuffer s = new StringBuffer();
		
		s.append(m_GetIn);
		s.append('/');
		s.append(m_GetOut);
		s.append(',');
		s.append(m_PostIn);
		s.append('/');
		s.append(m_PostOut);
		s.append(',');
		s.append(m_UdpIn);
		s.append('/');
		s.append(m_UdpOut);
		
		return s.toString();
	}
	
}
