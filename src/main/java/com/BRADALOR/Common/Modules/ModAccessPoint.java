/*
 * Holds the access-point module's settings and converts them to and from a keyword-based init
 * string. The constructor and initialize both call setDefaults first, so any keyword missing from
 * the input keeps its default. Values are then read with StrUtils.getParseValue and passed through
 * the setters, some of which filter or cap what they accept. toInitString writes the settings back
 * under the same keywords, and getDiagStrings lists them with readable labels. The chunk size is
 * not stored in this object: it lives in APDataStorage's static state, so setting or reading it
 * here affects every user of APDataStorage.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class ModAccessPoint implements iModuleConfig
{
	// Constants
	public static final int DMODE_LINKED = 0;
	public static final int DMODE_GENERAL = 1;
	
	/**
	 * Upper bound that setChunkSize applies only when TPMGlobals reports platform id 1; for
	 * example, a requested 100000 is stored as 64000.
	 */
	private static final int MAX_RIM_FILE_SIZE_CHUNK = 64000;
	
	// Defaults
	private static final int DFT_SLOW_AP_DELAY = 450;
	private static final int DFT_SLOW_AP_CHUNK_SIZE = 500;
	/**
	 * Default list for isModelSlowAP, which does a case-insensitive substring search in this
	 * string.
	 */
	private static final String DFT_SLOW_AP_MODELS = "8350i";
	private static final int DFT_NET_CHECK_ITV = 10;
	private static final int DFT_INIT_DELAY = 10;
	private static final int DFT_DOWNLOAD_RETRY = 90;
	private static final int DFT_IGNORE_RESET = 120;
	private static final int DFT_FILE_SIZE_CHUNK = 100000;
	private static final int DFT_GENAP_ITV = 150;
	private static final int DFT_LNKAP_ITV = 240;
	private static final String DFT_POST_URL = "http://base.fleetserver.example/FileUpload";
	private static final String DFT_SIZES_TO_SKIP = "";
	
	// Keywords
	private static final String KWD_SKPS = "skps";	// sizes to skip
	private static final String KWD_NCHK = "nchk";	// net check itv (min)
	private static final String KWD_RETR = "retr";	// retry time in seconds
	private static final String KWD_DELY = "dely";	// initial delay (min)
	private static final String KWD_IRST = "irst";	// ignore list reset
	private static final String KWD_CHSZ = "chsz";	// file size chunk
	private static final String KWD_BSTT = "bstt";	// statistics enabled
	private static final String KWD_MSPC = "mspc";	// max total used space
	private static final String KWD_MFIL = "mfil";	// max stored files
	private static final String KWD_MSIZ = "msiz";	// max single file size
	private static final String KWD_GITV = "gitv";	// general d-load itv
	private static final String KWD_DITV = "ditv";	// linked d-load itv
	private static final String KWD_DMOD = "dmod";	// download mode
	private static final String KWD_PURL = "purl";	// post url
	private static final String KWD_BSID = "bsid";	// basestation id
	/**
	 * Keyword for the slow-AP model list held in m_slowAPModels.
	 */
	private static final String KWD_SLAP = "slap";
	/**
	 * Keyword for m_slowAPChunkSize.
	 */
	private static final String KWD_SLCH = "slch";
	/**
	 * Keyword for m_slowAPDelay.
	 */
	private static final String KWD_SLDL = "sldl";
	
	// Settings
	private long m_baseStationID;
	private int m_downloadMode;
	private int m_linkedDownloadInterval;
	private int m_generalDownloadInterval;
	private int m_maxFileSize;
	private int m_maxStoredFiles;
	/**
	 * Kept as a float because initialize parses it with a float default, so fractional values
	 * survive.
	 */
	private float m_maxUsedSpace;
	private boolean m_statisticsEnabled;
	private int m_networkCheckInterval;
	private int m_initialDelay;
	private int m_ignoreListResetInterval;
	private String m_postURL;
	/**
	 * Holds only positive sizes parsed from a comma-separated list. getSizesToSkip returns this
	 * same instance, so callers see later changes to it.
	 */
	private Vector<Integer> m_sizesToSkip;
	private int m_downloadRetry;
	
	private String m_slowAPModels;
	private int m_slowAPChunkSize;
	private int m_slowAPDelay;

	/**
	 * Neither setDefaults nor initialize touches this flag; only setActive changes it.
	 */
	private boolean m_active;
	
	/**
	 * The vector must exist before setDefaults runs, because setSizesToSkipFromString calls
	 * removeAllElements on it; reversing these two lines would throw a NullPointerException.
	 */
	public ModAccessPoint() {
		m_active = true;
		m_sizesToSkip = new Vector<Integer>();
		setDefaults();
	}
	
	public void setDefaults() {
		m_baseStationID = BTConfig.getPhoneID();
		m_postURL = DFT_POST_URL;
		m_downloadMode = DMODE_LINKED;
		setLinkedDownloadInterval(DFT_LNKAP_ITV);
		m_generalDownloadInterval = DFT_GENAP_ITV;
		m_maxFileSize = 0;
		m_maxStoredFiles = 1;
		m_maxUsedSpace = 0;
		m_statisticsEnabled = false;
		m_ignoreListResetInterval = DFT_IGNORE_RESET;
		m_initialDelay = DFT_INIT_DELAY;
		m_downloadRetry = DFT_DOWNLOAD_RETRY;
		// Writes to APDataStorage's shared chunk size, so restoring defaults also resets that
		// value for all other users of APDataStorage.
		setChunkSize(DFT_FILE_SIZE_CHUNK);
		m_networkCheckInterval = DFT_NET_CHECK_ITV;
		setSizesToSkipFromString(DFT_SIZES_TO_SKIP);
		m_slowAPModels = DFT_SLOW_AP_MODELS;
		m_slowAPChunkSize = DFT_SLOW_AP_CHUNK_SIZE;
		m_slowAPDelay = DFT_SLOW_AP_DELAY;

	}
	
	// Initializes settings from a string
	public void initialize(String value) {
		// Set defaults first so that if an element is missing in the
		// value string, it retains its default
		setDefaults();
		
		if (!StrUtils.isEmpty(value)) {
			// Each lookup passes the same default that setDefaults used, so a missing keyword
			// leaves the field at its default.
			setBaseStationID(StrUtils.getParseValue(value, KWD_BSID, BTConfig.getPhoneID()));
			setPostURL(StrUtils.getParseValue(value, KWD_PURL, DFT_POST_URL));
			setDownloadMode(StrUtils.getParseValue(value, KWD_DMOD, DMODE_LINKED));
			setLinkedDownloadInterval(StrUtils.getParseValue(value, KWD_DITV, DFT_LNKAP_ITV));
			setGeneralDownloadInterval(StrUtils.getParseValue(value, KWD_GITV, DFT_GENAP_ITV));
			setMaxFileSize(StrUtils.getParseValue(value, KWD_MSIZ, 0));
			setMaxStoredFiles(StrUtils.getParseValue(value, KWD_MFIL, 1));
			// The float default picks the float parsing overload, so a fractional value is kept.
			setMaxUsedSpace(StrUtils.getParseValue(value, KWD_MSPC, 0f));
			setStatisticsEnabled(StrUtils.getParseValue(value, KWD_BSTT, false));
			// The parsed value still goes through the platform cap in setChunkSize.
			setChunkSize(StrUtils.getParseValue(value, KWD_CHSZ, DFT_FILE_SIZE_CHUNK));
			setIgnoreListResetInterval(StrUtils.getParseValue(value, KWD_IRST, DFT_IGNORE_RESET));
			setInitialDelay(StrUtils.getParseValue(value, KWD_DELY, DFT_INIT_DELAY));
			setDownloadRetry(StrUtils.getParseValue(value, KWD_RETR, DFT_DOWNLOAD_RETRY));
			// The setter drops values from 1 to 5 and negative values, so for example nchk=3
			// leaves the default 10 in place.
			setNetworkCheckIntervalMin(StrUtils.getParseValue(value, KWD_NCHK, DFT_NET_CHECK_ITV));
			setSizesToSkipFromString(StrUtils.getParseValue(value, KWD_SKPS, DFT_SIZES_TO_SKIP));
			setSlowAPModels(StrUtils.getParseValue(value, KWD_SLAP, DFT_SLOW_AP_MODELS));
			setSlowAPChunkSize(StrUtils.getParseValue(value, KWD_SLCH, DFT_SLOW_AP_CHUNK_SIZE));
			setSlowAPDelay(StrUtils.getParseValue(value, KWD_SLDL, DFT_SLOW_AP_DELAY));
		}
	}
	
	/**
	 * Starts with "module=AP", then appends each setting with its keyword. The chunk size is read
	 * back from APDataStorage, so it shows whatever value is current there, even if other code
	 * changed it.
	 */
	public String toInitString() {
		StringBuffer sb = new StringBuffer();
		sb.append("module=AP");
		
		StrUtils.appendParameter(sb, KWD_BSID, getBaseStationID());
		StrUtils.appendParameter(sb, KWD_PURL, getPostURL());
		StrUtils.appendParameter(sb, KWD_DMOD, getDownloadMode());
		StrUtils.appendParameter(sb, KWD_DITV, getLinkedDownloadInterval());
		StrUtils.appendParameter(sb, KWD_GITV, getGeneralDownloadInterval());
		StrUtils.appendParameter(sb, KWD_MSIZ, getMaxFileSize());
		StrUtils.appendParameter(sb, KWD_MFIL, getMaxStoredFiles());
		StrUtils.appendParameter(sb, KWD_MSPC, getMaxUsedSpace());
		StrUtils.appendParameter(sb, KWD_BSTT, areStatisticsEnabled());
		StrUtils.appendParameter(sb, KWD_CHSZ, getChunkSize());
		StrUtils.appendParameter(sb, KWD_IRST, getIgnoreListResetInterval());
		StrUtils.appendParameter(sb, KWD_DELY, getInitialDelay());
		StrUtils.appendParameter(sb, KWD_RETR, getDownloadRetry());
		StrUtils.appendParameter(sb, KWD_NCHK, getNetworkCheckIntervalMin());
		StrUtils.appendParameter(sb, KWD_SKPS, getSizesToSkipAsString());
		StrUtils.appendParameter(sb, KWD_SLAP, getSlowAPModels());
		StrUtils.appendParameter(sb, KWD_SLCH, getSlowAPChunkSize());
		StrUtils.appendParameter(sb, KWD_SLDL, getSlowAPDelay());
		
		return sb.toString();
	}
	
	/**
	 * Each line is paired with its keyword; a null keyword is passed for the Active line. If a
	 * step throws, the exception is logged and the lines added so far are returned.
	 */
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		try {
			ConfigUtils.AddDiagString(ret, null, "Active", isActive()); 
			// The ID is formatted by StrUtils.longToPretty rather than printed as a raw long.
			ConfigUtils.AddDiagString(ret, KWD_BSID, "BaseStation ID", StrUtils.longToPretty(getBaseStationID())); 
			ConfigUtils.AddDiagString(ret, KWD_PURL, "Post", getPostURL());
			ConfigUtils.AddDiagString(ret, KWD_DMOD, "Download mode", getDownloadMode());
			ConfigUtils.AddDiagString(ret, KWD_DITV, "L.D-load itv (min)", getLinkedDownloadInterval());
			ConfigUtils.AddDiagString(ret, KWD_GITV, "G.D-load itv (min)", getGeneralDownloadInterval());
			ConfigUtils.AddDiagString(ret, KWD_MSIZ, "Max single file size", getMaxFileSize());
			ConfigUtils.AddDiagString(ret, KWD_MFIL, "Max stored files", getMaxStoredFiles());
			ConfigUtils.AddDiagString(ret, KWD_MSPC, "Max used space", getMaxUsedSpace());
			ConfigUtils.AddDiagString(ret, KWD_CHSZ, "Chunk size", getChunkSize());
			ConfigUtils.AddDiagString(ret, KWD_BSTT, "Statistics enabled", areStatisticsEnabled());
			ConfigUtils.AddDiagString(ret, KWD_IRST, "Ignore list reset", getIgnoreListResetInterval());
			ConfigUtils.AddDiagString(ret, KWD_DELY, "Initial delay (min)", getInitialDelay());
			ConfigUtils.AddDiagString(ret, KWD_RETR, "Download retry (sec)", getDownloadRetry());
			ConfigUtils.AddDiagString(ret, KWD_NCHK, "Net check itv (min)", getNetworkCheckIntervalMin());
			ConfigUtils.AddDiagString(ret, KWD_SKPS, "Sizes to skip", getSizesToSkipAsString());
			ConfigUtils.AddDiagString(ret, KWD_SLAP, "Slow AP models", getSlowAPModels());
			ConfigUtils.AddDiagString(ret, KWD_SLCH, "Slow AP chunk size", getSlowAPChunkSize());
			ConfigUtils.AddDiagString(ret, KWD_SLDL, "Slow AP delay", getSlowAPDelay());
		}
		catch (Exception ex) {
			SysLog.add(ex, "MAP.getDiagStrings");
		}
		return ret;
	}
	
	// iModuleConfig interface
	public boolean isActive() {
		return m_active;
	}
	
	public void setActive(boolean value) {
		m_active = value;
	}
	
	public long getBaseStationID() {
		return m_baseStationID;
	}
	
	public void setBaseStationID(long value) {
		m_baseStationID = value;
	}

	public String getPostURL() {
		return m_postURL;
	}
	
	public void setPostURL(String value) {
		m_postURL = value;
	}
	
	public int getDownloadMode() {
		return m_downloadMode;
	}
	
	/**
	 * Private, so the download mode can only be changed through initialize; the same holds for the
	 * linked interval, download retry, network check interval and sizes to skip.
	 */
	private void setDownloadMode(int value) {
		m_downloadMode = value;
	}

	public int getLinkedDownloadInterval() {
		return m_linkedDownloadInterval;
	}

	private void setLinkedDownloadInterval(int value) {
		m_linkedDownloadInterval = value;
	}
	
	public int getGeneralDownloadInterval() {
		return m_generalDownloadInterval;
	}

	public void setGeneralDownloadInterval(int value) {
		m_generalDownloadInterval = value;
	}

	public int getMaxFileSize() {
		return m_maxFileSize;
	}
	
	public void setMaxFileSize(int value) {
		m_maxFileSize = value;
	}

	public int getMaxStoredFiles() {
		return m_maxStoredFiles;
	}
	
	public void setMaxStoredFiles(int value) {
		m_maxStoredFiles = value;
	}

	public float getMaxUsedSpace() {
		return m_maxUsedSpace;
	}
	
	public void setMaxUsedSpace(float value) {
		m_maxUsedSpace = value;
	}

	public boolean areStatisticsEnabled() {
		return m_statisticsEnabled;
	}

	public void setStatisticsEnabled(boolean value) {
		m_statisticsEnabled = value;
	}

	/**
	 * Returns APDataStorage's current value rather than a field of this object.
	 */
	public int getChunkSize() {
		return APDataStorage.getMaxChunkSize();
	}
	
	public void setChunkSize(int value) {
		// Platform 1 is limited to a smaller chunk size
		if (TPMGlobals.getPlatformId() == 1) {
			if (value > MAX_RIM_FILE_SIZE_CHUNK)
				value = MAX_RIM_FILE_SIZE_CHUNK;
		}

		// On other platforms, or at or below the cap, the value is passed through unchanged,
		// whatever its sign.
		APDataStorage.setMaxChunkSize(value);
	}
	
	public int getIgnoreListResetInterval() {
		return m_ignoreListResetInterval;
	}
	
	public void setIgnoreListResetInterval(int value) {
		m_ignoreListResetInterval = value;
	}
	
	public int getInitialDelay() {
		return m_initialDelay;
	}
	
	public void setInitialDelay(int value) {
		m_initialDelay = value;
	}
	
	public int getDownloadRetry() {
		return m_downloadRetry;
	}
	
	private void setDownloadRetry(int value) {
		m_downloadRetry = value;
	}
	
	public int getNetworkCheckIntervalMin() {
		return m_networkCheckInterval;
	}
	
	// Do not allow network check interval to be too short
	private void setNetworkCheckIntervalMin(int value) {
		// Accepts 0 or anything from 6 up; for example, 3 is ignored and the previous value stays,
		// while 0 is stored.
		if (value == 0 || value > 5)
			m_networkCheckInterval = value;
	}
	
	public Vector<Integer> getSizesToSkip() {
		return m_sizesToSkip;
	}
	
	private void setSizesToSkipFromString(String value) {
		// Clearing first makes each call replace the list instead of adding to it.
		m_sizesToSkip.removeAllElements();

		String[] sizes = StrUtils.split(value, ',');
		for (int i = 0; i < sizes.length; i++) {
			// Entries that StrUtils.toInt turns into 0 or less are dropped; for example,
			// "100,-5,200" keeps only 100 and 200.
			int size = StrUtils.toInt(sizes[i], 0);
			if (size > 0)
				m_sizesToSkip.addElement(size);
		}
	}
	
	private String getSizesToSkipAsString() {
		// Joins the sizes with commas in insertion order, the same format that
		// setSizesToSkipFromString reads.
		Object[] values = m_sizesToSkip.toArray();
		return StrUtils.merge(values, ",");
	}

	public void setSlowAPModels(String value) {
		m_slowAPModels = value;
	}
	
	public String getSlowAPModels() {
		return m_slowAPModels;
	}
	
	/**
	 * Both strings must have content. The match is case-insensitive and uses indexOf, so "8350I"
	 * matches the default list, and so does any fragment of it, such as "83".
	 */
	public boolean isModelSlowAP(String model) {
		boolean ret = (StrUtils.hasContent(m_slowAPModels) && StrUtils.hasContent(model) &&
			m_slowAPModels.toLowerCase().indexOf(model.toLowerCase()) >= 0);
		return ret;
	}
	
	public void setSlowAPChunkSize(int value) {
		m_slowAPChunkSize = value;
	}
	
	public int getSlowAPChunkSize() {
		return m_slowAPChunkSize;
	}
	
	public void setSlowAPDelay(int value) {
		m_slowAPDelay = value;
	}
	
	public int getSlowAPDelay() {
		return m_slowAPDelay;
	}
}
