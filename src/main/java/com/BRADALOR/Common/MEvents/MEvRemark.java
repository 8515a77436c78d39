/*
 * Represents a remark event (event type 27): a free remark chosen by detail code, an inspection of
 * a tractor or trailer, or one of the other REMTYPE kinds. toString writes the fields as named
 * parameters and fromString reads them back, and the body constructor uses fromString to rebuild
 * an event from that text. The remark type decides which fields toString writes, which symbol and
 * label the event gets, and whether it counts as an inspection. Several setters clamp or coerce
 * out-of-range input, so values read back through fromString are always normalised.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * The remark type in m_type is checked by getEventSymbol, toString, getTypeLabel and the
 * isInspection family, so a new type code must be added to each switch or it falls to the
 * defaults.
 */
public class MEvRemark extends MobileEvent implements iGraphRemark
{
	public static final int REMTYPE_MDS = 0;
	public static final int REMTYPE_PRE = 1;
	public static final int REMTYPE_POST = 2;
	public static final int REMTYPE_USR = 3;
	public static final int REMTYPE_WDS = 4;
	public static final int REMTYPE_ADS = 5;
	public static final int REMTYPE_WRM = 6;
	public static final int REMTYPE_WED = 7;
	public static final int REMTYPE_MAN = 8;
	public static final int REMTYPE_REC = 9;
	public static final int REMTYPE_EDT = 10;
	public static final int REMTYPE_CDR = 11;
	public static final int REMTYPE_FPRE = 12;
	public static final int REMTYPE_FPOST = 13;
	public static final int REMTYPE_SYS = 15;
	
	/**
	 * Detail codes only have meaning within a remark type: the USR, CDR and SYS detail sets reuse
	 * the values 0, 1 and 2.
	 */
	public static final int DET_USR_LOCATION = 0;
	public static final int DET_USR_INPUT = 1;
	public static final String DECLINED_BIG_RESET_TEXT = "Declined Weekly Restart Period";
	public static final String START_OF_BIG_RESET_TEXT = "Selected Weekly Restart Period";
	/**
	 * Each of these detail numbers pairs with the display text constant declared next to it.
	 */
	public static final int DET_START_OF_BIG_RESET = 59;
	public static final int DET_DECLINED_BIG_RESET = 62;

	public static final String CO_DRIVER_OFF_DUTY_IN_PASSENGER_SEAT_TEXT = "Co-Driver In Passenger Seat";
	public static final int DET_CO_DRIVER_OFF_DUTY_IN_PASSENGER_SEAT = 60;
	public static final String INVALID_CO_DRIVER_OFF_DUTY_IN_PASSENGER_SEAT_TEXT = "Invalid Co-Driver In Passenger Seat";
	public static final int DET_INVALID_CO_DRIVER_OFF_DUTY_IN_PASSENGER_SEAT = 61;

	public static final int DET_CDR_REMOVED = 0;
	public static final int DET_CDR_ADDED = 1;
  public static final int DET_SYS_UNK = 0;
  public static final int DET_SYS_RESTART_ODOM_DELTA = 1;
  public static final int DET_SYS_RESTART_ODOM_UNK_END = 2;

	/**
	 * setVehicleType maps anything outside VEHTYPE_UNK..VEHTYPE_TRAILER back to VEHTYPE_UNK.
	 */
	public static final int VEHTYPE_UNK = 0;
	public static final int VEHTYPE_TRACTOR = 1;
	public static final int VEHTYPE_TRAILER = 2;

	/**
	 * setPreviousInspAck coerces any value other than these three to PIAK_NOT.
	 */
	public static final int PIAK_NOT = 0;
	public static final int PIAK_YES_AVAIL = 1;
	public static final int PIAK_YES_UNAVAIL = 2;

	// remark types
	private int m_type;

	// detail
	private int m_detail;

	// optional text
  private String m_text;

	// lat/lon
	private float m_lat;
	private float m_lon;
	private String m_location;
	private int m_vehicleType = VEHTYPE_UNK;
	/**
	 * Kept within 0..28800 by setDuration.
	 */
	private int m_duration;
	/**
	 * A non-empty address is what marks an inspection as a tractor inspection in isTractor, and it
	 * also gates writing "bdaddr" and "odom".
	 */
	private String m_tractorBdAddr;
	private boolean m_vas;
	private Trailer m_trailer;
	/**
	 * Starts as an empty Defects in the constructor and is kept when the inspection constructor
	 * gets null, so callers of getDefects normally see a non-null object.
	 */
	private Defects m_defects;
	/**
	 * -1 means no rule; toString writes "ruid" only when the value is 0 or more.
	 */
	private int m_ruleID;
  private boolean m_trips;
  private String m_notes;
  private int m_previousInspAck;
  private boolean m_trailerInventory;
  private boolean m_switching;
  private float m_odometer;
  /**
   * Defaults to 2; only the value 1 makes toString write defect severities.
   */
  private int m_jurisdictionCode;


	/**
	 * Every other constructor chains here first, so these defaults are in place before any field
	 * is overridden.
	 */
	public MEvRemark(DTDateTime dt, String driverID)
	{
		super(dt, driverID);
		setEventType(27);

		m_lat = 0;
		m_lon = 0;
		m_location = "";
		setRemType(MEvRemark.REMTYPE_USR);
		m_detail = 0;
		m_text = "";
    m_vehicleType = VEHTYPE_UNK;
		m_duration = 0;
		m_tractorBdAddr = "";
		m_vas = false;
		m_trailer = null;
		m_defects = new Defects();
		m_ruleID = -1;
    m_trips = false;
    m_notes = "";
    m_previousInspAck = PIAK_NOT;
    m_trailerInventory = false;
    m_switching = false;
    m_odometer = 0;
    m_jurisdictionCode = 2;
	}

	/**
	 * Starts from the defaults with an empty driver ID, then lets fromString overwrite whatever
	 * the body carries.
	 */
	public MEvRemark(DTDateTime dt, String body, byte syntaxVsn)
	{
		this(dt, "");
		fromString(body);
	}

	public MEvRemark(DTDateTime dt, String driverID,
			int type, float lat, float lon)
	{
		this(dt, driverID);
		m_type = type;
		m_lat = lat;
		m_lon = lon;
	}

	public MEvRemark(DTDateTime dt, String driverID,
			int type, String location)
	{
		this(dt, driverID);
		m_type = type;
		m_location = location;
	}

	public MEvRemark(DTDateTime dt, String driverID,
			int type, float lat, float lon, int detail, String text)
	{
		this(dt, driverID);
		m_type = type;
		m_detail = detail;
		m_text = text;
		m_lat = lat;
		m_lon = lon;
	}


  /**
   * Duration, lat, lon and odometer go through setters, so duration is clamped here, and a null
   * tractor address becomes "". Vehicle type, previous-inspection acknowledgement and jurisdiction
   * code are assigned directly and skip the setters' checks.
   */
  public MEvRemark(DTDateTime dt, String driverID, int type,
                   float lat, float lon, int duration, int vehType,
                   String tractorBdAddr, boolean vas, Trailer trailer,
                   boolean trailerInventory,
                   Defects defects, int ruleID, boolean trips, String notes,
                   int previousInspAck, boolean isSwitching,
                   float odometer, int jurisdictionCode)
  {
    this(dt, driverID);
    m_type = type;

    setLat(lat);
    setLon(lon);
    setDuration(duration);

    m_vehicleType = vehType;
    m_tractorBdAddr = StrUtils.notNullStr(tractorBdAddr);
    m_vas = vas;
    m_trailer = trailer;
    m_trailerInventory = trailerInventory;

    if (defects != null) m_defects = defects;
    m_ruleID = ruleID;
    m_trips = trips;
    m_notes = notes;
    m_previousInspAck = previousInspAck;
    m_switching = isSwitching;
    setOdometer(odometer);
    m_jurisdictionCode = jurisdictionCode;
  }

	/**
	 * Returns a three-character symbol per remark type. Unknown type codes give "RM?".
	 */
	public String getEventSymbol()
	{
		String ret;
		
		switch (getRemType())
		{
		case REMTYPE_MDS:
			ret = "RMD"; break;
			case REMTYPE_PRE:
			ret = "RPR"; break;
			case REMTYPE_POST:
			ret = "RPO"; break;
			case REMTYPE_USR:
			ret = "RUS"; break;
			case REMTYPE_WDS:
			ret = "RWD"; break;
			case REMTYPE_ADS:
			ret = "RAD"; break;
			case REMTYPE_WRM:
			ret = "RWR"; break;
			case REMTYPE_WED:
			ret = "RWE"; break;
			case REMTYPE_MAN:
			ret = "RMM"; break;
			case REMTYPE_REC:
			ret = "RRC"; break;
			case REMTYPE_EDT:
			ret = "EDT"; break;
			case REMTYPE_CDR:
			ret = "CDR"; break;
			case REMTYPE_FPRE:
			ret = "FPR"; break;
			case REMTYPE_FPOST:
			ret = "FPO"; break;
			case REMTYPE_SYS:
			ret = "RSY"; break;
			default:
				ret = "RM?";
		}

		return ret;
	}

	/**
	 * Base event fields come first, then type, lat, lon and location for every remark, then the
	 * fields for the remark's type group. A USR remark with detail 1 and empty text adds only
	 * "detail" beyond the common fields. Keys here must match those read in fromString.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());

		StrUtils.appendParameter(sb, "type", getRemType());
		StrUtils.appendParameter(sb, "lat", getLat());
		StrUtils.appendParameter(sb, "lon", getLon());
		StrUtils.appendParameter(sb, "location", getLocation());

		switch (getRemType())
		{
		case REMTYPE_PRE:
		case REMTYPE_POST:
		case REMTYPE_FPRE:
		case REMTYPE_FPOST:
			StrUtils.appendParameter(sb, "dur", getDuration());
			StrUtils.appendParameter(sb, "vehtype", getVehicleType());
			// A trailer inspection has no tractor address, so no "odom" is written and fromString
			// reads the odometer back as 0.
			if (!StrUtils.isEmpty(getTractorBdAddr()))
			{
				StrUtils.appendParameter(sb, "bdaddr", getTractorBdAddr());
				StrUtils.appendParameter(sb, "odom", getOdometer());
			}
			StrUtils.appendParameter(sb, "vas", getVas());
			Trailer trailer = getTrailer();
			// Plate, state and id are left out when empty. fromString rebuilds a trailer only if
			// name, plate or id has content, so a trailer with an empty name and only a type and
			// state is lost on readback.
			if (trailer != null)
			{
				StrUtils.appendParameter(sb, "trltype", trailer.getType());
				StrUtils.appendParameter(sb, "trailname", trailer.getName());
				if (!StrUtils.isEmpty(trailer.getPlate())) StrUtils.appendParameter(sb, "plate", trailer.getPlate());
        if (!StrUtils.isEmpty(trailer.getState())) StrUtils.appendParameter(sb, "state", trailer.getState());
				if (!StrUtils.isEmpty(trailer.getId())) StrUtils.appendParameter(sb, "trlid", trailer.getId());
				StrUtils.appendParameter(sb, "trlinv", isTrailerInventory());
			}
			// Defects are written only when at least one is recorded. Severities are added only
			// under jurisdiction code 1 and only when non-empty.
			if (m_defects.getCount() > 0)
			{
				StrUtils.appendParameter(sb, "def", m_defects.getDefectsString());
        if (StrUtils.hasContent(m_defects.getOtherDefects()))
        {
          StrUtils.appendParameter(sb, "other", m_defects.getOtherDefects());
        }
        if (getJurisdictionCode() == 1)
        {
          String severities = m_defects.getSeveritiesString();
          if (StrUtils.hasContent(severities)) StrUtils.appendParameter(sb, "sev", severities);
        }
			}
			if (getRuleID() >= 0) StrUtils.appendParameter(sb, "ruid", getRuleID());
			StrUtils.appendParameter(sb, "trips", hasTrips());
      if (!StrUtils.isEmpty(getNotes())) StrUtils.appendParameter(sb, "notes", getNotes());
      StrUtils.appendParameter(sb, "liak", getPreviousInspAck());
      // Written only when true. fromString defaults "swap" to false, so the round trip holds.
      if (isSwitching()) StrUtils.appendParameter(sb, "swap", 1);
      StrUtils.appendParameter(sb, "jcod", getJurisdictionCode());
			break;
		case REMTYPE_USR:
		case REMTYPE_CDR:
		case REMTYPE_SYS:
			StrUtils.appendParameter(sb, "detail", getDetail());
			if (!StrUtils.isEmpty(getText())) StrUtils.appendParameter(sb, "text", getText());
			break;
		}

		return sb.toString();
	}

	/**
	 * The base fields are parsed first. Every key is then read whatever the type, with a default
	 * when absent, and passed through the setters, so clamping and coercion also apply to parsed
	 * text.
	 */
	public void fromString(String sStr)
	{
		super.fromString(sStr);

		setRemType(StrUtils.getParseValue(sStr, "type", REMTYPE_USR));
		setLat(StrUtils.getParseValue(sStr, "lat", "0"));
		setLon(StrUtils.getParseValue(sStr, "lon", "0"));
		setLocation(StrUtils.getParseValue(sStr, "location", ""));

		setDetail(StrUtils.getParseValue(sStr, "detail", 0));
		setText(StrUtils.getParseValue(sStr, "text", ""));

		setDuration(StrUtils.getParseValue(sStr, "dur", 0));
		setVehicleType(StrUtils.getParseValue(sStr, "vehtype", MEvRemark.VEHTYPE_UNK));
		setTractorBdAddr(StrUtils.getParseValue(sStr, "bdaddr", ""));
		setVas(StrUtils.getParseValue(sStr, "vas", false));

		int trlType = StrUtils.getParseValue(sStr, "trltype", 0);
		String trlName = StrUtils.getParseValue(sStr, "trailname", "");
		String trlPlate = StrUtils.getParseValue(sStr, "plate", "");
    String trlId = StrUtils.getParseValue(sStr, "trlid", "");
		// When none of name, plate or id has content, the trailer is not replaced and "trlinv" is
		// not read.
		if (StrUtils.hasContent(trlName) || StrUtils.hasContent(trlPlate) || StrUtils.hasContent(trlId))
		{
      String trlState = StrUtils.getParseValue(sStr, "state", "");
			setTrailer(new Trailer(trlType, trlName, trlPlate, trlState, trlId));
			setTrailerInventory(StrUtils.getParseValue(sStr, "trlinv", false));
		}

		// Defect codes and severities are parsed together so Defects can match each severity to
		// its defect.
		setDefects(StrUtils.getParseValue(sStr, "def", ""),
				StrUtils.getParseValue(sStr, "sev", ""));
    setOtherDefects(StrUtils.getParseValue(sStr, "other", ""));
		setRuleID(StrUtils.getParseValue(sStr, "ruid", -1));
		setTrips(StrUtils.getParseValue(sStr, "trips", false));
    setNotes(StrUtils.getParseValue(sStr, "notes", ""));
    setPreviousInspAck(StrUtils.getParseValue(sStr, "liak", PIAK_NOT));
    setSwitching(StrUtils.getParseValue(sStr, "swap", false));
    setOdometer(StrUtils.getParseValue(sStr, "odom", (float)0));
    // A "jcod" of 0 or less is ignored by the setter, leaving the current value (2 from the
    // constructor).
    setJurisdictionCode(StrUtils.getParseValue(sStr, "jcod", 2));
	}

	// label for event when viewed in event list
	public String getTypeLabel()
	{
		return getTypeLabel(getRemType(), getDetail(), isTractor(), getTrailerType());
	}

	/**
	 * Label for a USR remark with the given detail, looked up in the configured remark list.
	 */
	public static String getTypeLabel(int detail)
	{
		return getTypeLabel(REMTYPE_USR, detail, false, 0);
	}

	/**
	 * Inspection types fill their resource's placeholder with the tractor word or the trailer
	 * type's label. USR labels come from the configured remarks by detail. For CDR, any detail
	 * other than DET_CDR_ADDED reads as removed.
	 */
	public static String getTypeLabel(int type, int detail, boolean isTractor, int trailerType)
	{
		String ret;

		switch (type)
		{
		case REMTYPE_MDS:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_mds);
			break;
		case REMTYPE_PRE:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_pre, isTractor? TPMobileApp.getContext().getString(R.string.inspection_upper_case_tractor) : TrailerTypes.getTypeLabel(trailerType));
			break;
		case REMTYPE_POST:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_post, isTractor? TPMobileApp.getContext().getString(R.string.inspection_upper_case_tractor) : TrailerTypes.getTypeLabel(trailerType));
			break;
		case REMTYPE_USR:
			ret = Config.getInstance().CRemarks.getRemarks().getLabel(detail);
			break;
		case REMTYPE_WDS:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_wds);
			break;
		case REMTYPE_ADS:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_ads);
			break;
		case REMTYPE_WRM:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_wrm);
			break;
		case REMTYPE_WED:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_wed);
			break;
		case REMTYPE_MAN:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_man);
			break;
		case REMTYPE_REC:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_rec);
			break;
		case REMTYPE_EDT:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_edt);
			break;
		case REMTYPE_CDR:
      if (detail == DET_CDR_ADDED) ret = TPMobileApp.getContext().getString(R.string.event_remark_type_cdr_added);
      else ret = TPMobileApp.getContext().getString(R.string.event_remark_type_cdr_removed);
			break;
		case REMTYPE_FPRE:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_fpre, isTractor? TPMobileApp.getContext().getString(R.string.inspection_upper_case_tractor) : TrailerTypes.getTypeLabel(trailerType));
			break;
		case REMTYPE_FPOST:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_fpost, isTractor? TPMobileApp.getContext().getString(R.string.inspection_upper_case_tractor) : TrailerTypes.getTypeLabel(trailerType));
			break;
    case REMTYPE_SYS:
      ret = TPMobileApp.getContext().getString(R.string.event_remark_type_sys);
      break;
		default:
			ret = TPMobileApp.getContext().getString(R.string.event_remark_type_default);
		}

		return ret;
	}

	/**
	 * Joins lat and lon with a comma, e.g. 45.5 and -73.6 give "45.5,-73.6".
	 */
	private String getCoordinatesLabel()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getLat());
		sb.append(",");
		sb.append(getLon());

		return sb.toString();
	}

	/**
	 * The base class's full string, then ";", then this event's parameter string.
	 */
	public String toFullString()
	{
		StringBuffer sb = new StringBuffer(super.toFullString());
		sb.append(";");
		sb.append(toString());

		return sb.toString();
	}

	/**
	 * Adds the text in quotes only when it has content: label X with text "hello" gives X "hello".
	 */
	public String getTitleLabel()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getTypeLabel());
		String text = getText();
		if (StrUtils.hasContent(text))
		{
			sb.append(" \"");
			sb.append(text);
			sb.append("\"");
		}

		return sb.toString();
	}
	
	/**
	 * Shows the location unless it is empty or "N/A" in any case, falling back to the coordinates.
	 */
	public String getBodyLabel()
	{	
		return StrUtils.isEmpty(getLocation()) || getLocation().equalsIgnoreCase("N/A") ?
				getCoordinatesLabel() : getLocation();
	}

	public float getLat()
	{
		return m_lat;
	}

	public void setLat(float value)
	{
		m_lat = value;
	}

	public void setLat(String value)
	{
		// Text that does not parse stores 0.
		setLat(StrUtils.toFloat(value, 0.0F));
	}

	public float getLon()
	{
		return m_lon;
	}

	public void setLon(float value)
	{
		m_lon = value;
	}

	public void setLon(String value)
	{
		// Text that does not parse stores 0.
		setLon(StrUtils.toFloat(value, 0.0F));
	}

	public void setLocation(String value)
	{
		m_location = value;
		// Null is stored as "", so getLocation never returns null after this setter.
		if (m_location == null) m_location = "";
	}

	public String getLocation()
	{
		return m_location;
	}

	public int getRemType()
	{
		return m_type;
	}

	public void setRemType(int value)
	{
		m_type = value;
	}

	public int getDetail()
	{
		return m_detail;
	}

	public void setDetail(int value)
	{
		m_detail = value;
	}

	public String getText()
	{
		return m_text;
	}

	public void setText(String value)
	{
    m_text = value;
	}

  public int getVehicleType()
  {
    return m_vehicleType;
  }

  public void setVehicleType(int value)
  {
    m_vehicleType = value;
    // e.g. 5 or -1 becomes VEHTYPE_UNK.
    if ((m_vehicleType < VEHTYPE_UNK) || (m_vehicleType > VEHTYPE_TRAILER)) m_vehicleType = VEHTYPE_UNK;
  }

	public int getDuration()
	{
		return m_duration;
	}

  public void setDuration(int value)
  {
    // e.g. 30000 becomes 28800 and -5 becomes 0.
    m_duration = GenUtils.boundInt(value, 0, 28800);
  }

  public String getTractorBdAddr()
  {
    return m_tractorBdAddr;
  }

	public void setTractorBdAddr(String value)
	{
    m_tractorBdAddr = value;
	}

	public boolean getVas()
	{
		return m_vas;
	}

	private void setVas(boolean value)
	{
		m_vas = value;
	}

	public boolean hasTrips()
	{
		return m_trips;
	}

	private void setTrips(boolean value)
	{
		m_trips = value;
	}

	public int getRuleID()
	{
		return m_ruleID;
	}

	public void setRuleID(int value)
	{
		m_ruleID = value;
	}

	// Trailer
	public Trailer getTrailer()
	{
		return m_trailer;
	}

	private void setTrailer(Trailer value)
	{
		m_trailer = value;
	}

  /**
   * Returns 0 when there is no trailer, which is also what getTypeLabel receives in that case.
   */
  public int getTrailerType()
  {
    int trailerType = 0;
    if (getTrailer() != null) trailerType = getTrailer().getType();
    return trailerType;
  }

	public Defects getDefects()
	{
		return m_defects;
	}

	/**
	 * Creates the Defects object on demand before loading it from the defect and severity strings.
	 */
	private void setDefects(String value, String severity)
	{
		if (m_defects == null)
		{
			m_defects = new Defects();
		}
		m_defects.fromString(value, severity);
	}

  private void setOtherDefects(String value)
  {
    if (m_defects == null)
    {
      m_defects = new Defects();
    }
    m_defects.setOtherDefects(value);
  }

	public boolean isInspection()
	{
		return (m_type == REMTYPE_PRE) || (m_type == REMTYPE_POST) || (m_type == REMTYPE_FPRE) || (m_type == REMTYPE_FPOST);
	}

  public boolean isPreInspection()
  {
    return (m_type == REMTYPE_PRE) || (m_type == REMTYPE_FPRE);
  }

  public boolean isPostInspection()
  {
    return (m_type == REMTYPE_POST) || (m_type == REMTYPE_FPOST);
  }

  /**
   * True only for inspection types that also carry a tractor address.
   */
  public boolean isTractor()
  {
    return isInspection() && StrUtils.hasContent(m_tractorBdAddr);
  }

  private void setNotes(String value)
  {
    m_notes = value;
  }

  public String getNotes()
  {
    return m_notes;
  }

  private void setPreviousInspAck(int preInspAck)
  {
    m_previousInspAck = preInspAck;
    // Any code outside the three PIAK values falls back to PIAK_NOT.
    if ((m_previousInspAck != PIAK_NOT) && (m_previousInspAck != PIAK_YES_AVAIL) && (m_previousInspAck != PIAK_YES_UNAVAIL))
    {
      m_previousInspAck = PIAK_NOT;
    }
  }

  public int getPreviousInspAck()
  {
    return m_previousInspAck;
  }

  public boolean isTrailerInventory()
  {
    return m_trailerInventory;
  }

  public void setTrailerInventory(boolean value)
  {
    m_trailerInventory = value;
  }

  public boolean isSwitching()
  {
    return m_switching;
  }

  public void setSwitching(boolean switching)
  {
    m_switching = switching;
  }

  public float getOdometer()
  {
    return m_odometer;
  }

  public void setOdometer(float odometer)
  {
    m_odometer = odometer;
  }

  public int getJurisdictionCode()
  {
    return m_jurisdictionCode;
  }

  public void setJurisdictionCode(int jurisdictionCode)
  {
    // Values of 0 or less are ignored and the previous code is kept.
    if (jurisdictionCode > 0) m_jurisdictionCode = jurisdictionCode;
  }
}
