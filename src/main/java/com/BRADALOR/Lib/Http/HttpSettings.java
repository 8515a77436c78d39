/*
 * Holds process-wide network destinations for the app: where realtime messages are sent, where
 * files are posted, which data web service is called, and which host:port pairs receive UDP
 * traffic. Send, post and UDP addresses each live in a static list paired with a current index.
 * initialize must run first, because it builds the lists that the count methods and most lookup
 * methods read without null checks. Each getter first maps a network selection from TPMobileApp,
 * with values 1 to 9, to fixed server constants. It falls back to its list and index only for
 * other values, and the debug flag overrides send addresses alone. Callers rotate through a list
 * with the useNext methods and supply entries with the add and set methods.
 */
package com.BRADALOR.Lib.Http;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Random;
import java.util.Vector;

/**
 * Central location for information related to HTTP servers and sending data.
 */
public class HttpSettings
{
  /* URLs for web services and data processing servers */

  private static final String BETA_HOS2_SENDURL_DNS = "http://beta.mobilex.fleetserver.example/RealtimeMessaging";
  private static final String BETA_HOS2_POSTURL_DNS = "http://beta.data.fleetserver.example/FileUpload";
  private static final String BETA_HOS2_APWebService_DNS = "http://beta.data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String BETA_CLASSIC_SENDURL_DNS = "http://beta.mobile.fleetserver.example/RealtimeMessaging";
  private static final String BETA_CLASSIC_POSTURL_DNS = "http://beta.data.fleetserver.example/FileUpload";
  private static final String BETA_CLASSIC_APWebService_DNS = "http://beta.data.fleetserver.example/Process/RealtimeCollector.asmx";

  /**
   * The PROD_HOS2 entries also serve as fallbacks: initializeHttp and initializePost seed their
   * lists with them, getSendUrl starts from the send entry, and getApWebServiceURL returns the web
   * service entry for any unmatched selection.
   */
  private static final String PROD_HOS2_SENDURL_DNS = "http://mobilex.fleetserver.example/RealtimeMessaging";
  private static final String PROD_HOS2_POSTURL_DNS = "http://data.fleetserver.example/FileUpload";
  private static final String PROD_HOS2_APWebService_DNS = "http://data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String PROD_CLASSIC_POSTURL_DNS = "http://data.fleetserver.example/FileUpload";
  private static final String PROD_CLASSIC_APWebService_DNS = "http://data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String STAGE1_HOS2_SENDURL_DNS = "http://stage.mobilex.fleetserver.example/RealtimeMessaging";
  private static final String STAGE1_HOS2_POSTURL_DNS = "http://stage.data.fleetserver.example/FileUpload";
  private static final String STAGE1_HOS2_APWebService_DNS = "http://stage.data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String STAGE1_CLASSIC_SENDURL_DNS = "http://stage.mobile.fleetserver.example/RealtimeMessaging";
  private static final String STAGE1_CLASSIC_POSTURL_DNS = "http://stage.data.fleetserver.example/FileUpload";
  private static final String STAGE1_CLASSIC_APWebService_DNS = "http://stage.data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String STAGE2_HOS2_SENDURL_DNS = "http://stage2.mobilex.fleetserver.example/RealtimeMessaging";
  private static final String STAGE2_HOS2_POSTURL_DNS = "http://stage2.data.fleetserver.example/FileUpload";
  private static final String STAGE2_HOS2_APWebService_DNS = "http://stage2.data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String STAGE2_CLASSIC_SENDURL_DNS = "http://stage2.mobile.fleetserver.example/RealtimeMessaging";
  private static final String STAGE2_CLASSIC_POSTURL_DNS = "http://stage2.data.fleetserver.example/FileUpload";
  private static final String STAGE2_CLASSIC_APWebService_DNS = "http://stage2.data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String STAGE3_HOS2_SENDURL_DNS = "http://stage3.mobilex.fleetserver.example/RealtimeMessaging";
  private static final String STAGE3_HOS2_POSTURL_DNS = "http://stage3.data.fleetserver.example/FileUpload";
  private static final String STAGE3_HOS2_APWebService_DNS = "http://stage3.data.fleetserver.example/Process/RealtimeCollector.asmx";

  private static final String STAGE3_CLASSIC_SENDURL_DNS = "http://stage3.mobile.fleetserver.example/RealtimeMessaging";
  private static final String STAGE3_CLASSIC_POSTURL_DNS = "http://stage3.data.fleetserver.example/FileUpload";
  private static final String STAGE3_CLASSIC_APWebService_DNS = "http://stage3.data.fleetserver.example/Process/RealtimeCollector.asmx";

  /* UDP IP addresses */

  private static final String BETA_HOS2_UDP_IP = "203.0.113.11:9139";
  private static final String BETA_CLASSIC_UDP_IP = "203.0.113.10:9139";
  private static final String PROD_HOS2_UDP_IP = "203.0.113.12:9139";

  private static final String STAGE1_HOS2_UDP_IP = "203.0.113.21:9139";
  private static final String STAGE1_CLASSIC_UDP_IP = "203.0.113.20:9139";

  private static final String STAGE2_HOS2_UDP_IP = "203.0.113.23:9139";
  private static final String STAGE2_CLASSIC_UDP_IP = "203.0.113.22:9139";

  private static final String STAGE3_HOS2_UDP_IP = "203.0.113.25:9139";
  private static final String STAGE3_CLASSIC_UDP_IP = "203.0.113.24:9139";


  /** List of URLs for connections. */
  private static Vector<String> m_sendURLs;
  /** List of URLs for posting files. */
  private static Vector<String> m_postURLs;
  /** List of IP addresses for UDP connections. */
  private static Vector<String> m_udpURLs;
  /** The application name for this terminal to identify it as a unique sender. */
  private static String m_senderName;
  /** Index into list of send URLs for next message. */
  private static int m_currentURLIndex = -1;
  /** Index into list of UDP URL strings for most recent use. */
  private static int m_currentUDPIndex = -1;
  /** Index into list of post URL strings for most recent use. */
  private static int m_currentPostIndex = -1;
  /** Key given by server to validate this application as sending from this particular sender. */
  private static int m_senderKey = 0;
  /**
   * Parameters appended to URLs to indicate type of device and perhaps any
   * other useful feature.
   */
  private static String m_deviceSpecificParameters = "";

  /** URL for specific SendMessage server used for debugging. */
  private static String m_sendUrl_Debug = "http://203.0.113.30/RealtimeMessaging";
  /** Whether to allow debugging of sending url addresses (allows type of server for sending to be non-production). */
  private static boolean m_httpDebuggingOn = false;


  /**
   * Constructor should not be called for this static class.
   */
  private HttpSettings()
  {
    initialize("");
  }

  /**
   * Initializes connection settings with the information necessary to define
   * locations for connectivity between this host and the servers.
   *
   * @param senderName Application name for logging and server knowledge of
   *                   where the data is from.
   */
  public static void initialize(String senderName)
  {
    // The sender name is stored before the lists are built. The three init calls each replace
    // their list outright, so calling initialize again discards any URLs added through addSendUrls
    // or setPostURLs and any addresses from setUdpUrls.
    setSenderName(senderName);

    initializeHttp();
    initializePost();
    initializeUDP();
  }

  /**
   * Returns String values used for diagnostics that are related to network
   * communications.
   *
   * @return Vector of descriptive strings of data used for network connections
   * such as URLs, IP addresses, and settings used to build the expression that
   * defines the message.
   */
  public static Vector<String> getDiagStrings()
  {
    Vector<String> ret = new Vector<String>();
    try
    {
      String index, value;
      ret.addElement(" ");
      // Each list is printed as a count line, then one line per entry giving its index, prefixed
      // with '*' when it is the current one, then the current index. For example, with two send
      // URLs and index 1 the lines read 'HTTP 0:...', 'HTTP *1:...', 'HTTP in use: 1'.
      ret.addElement("HTTP addresses: " + m_sendURLs.size());
      for (int i = 0; i < m_sendURLs.size(); i++)
      {
        value = m_sendURLs.elementAt(i);
        index = (i == m_currentURLIndex) ? "*" : "";
        ret.addElement("HTTP " + index + i + ":" + value);
      }
      index = m_currentURLIndex + "";
      ret.addElement("HTTP in use: " + index);

      ret.addElement(" ");
      ret.addElement("POST addresses: " + m_postURLs.size());
      for (int i = 0; i < m_postURLs.size(); i++)
      {
        value = m_postURLs.elementAt(i);
        index = (i == m_currentPostIndex) ? "*" : "";
        ret.addElement("POST " + index + i + ":" + value);
      }
      index = m_currentPostIndex + "";
      ret.addElement("POST in use: " + index);

      ret.addElement(" ");
      ret.addElement("UDP addresses: " + m_udpURLs.size());
      for (int i = 0; i < m_udpURLs.size(); i++)
      {
        value = m_udpURLs.elementAt(i);
        index = (i == m_currentUDPIndex) ? "*" : "";
        ret.addElement("UDP " + index + i + ":" + value);
      }
      index = m_currentUDPIndex + "";
      ret.addElement("UDP in use: " + index);

      ret.addElement("Device URL extras: " + getDeviceSpecificURLParameters());
    }
    catch (Exception ex)
    {
      // Any exception, such as a list still null because initialize was never called, is logged
      // and the lines built up to that point are returned.
      SysLog.add(ex, "HttpSettings.getDiagStrings");
    }
    return ret;
  }


  /**
   * Initializes the list of URLs from which servers could be connected for
   * sending standard messages.
   */
  public static void initializeHttp()
  {
    m_sendURLs = new Vector<String>();
    // Only the production send URL seeds the list; further entries come from addSendUrls.
    if (StrUtils.hasContent(PROD_HOS2_SENDURL_DNS))
    {
      m_sendURLs.addElement(PROD_HOS2_SENDURL_DNS);
    }

    Random rnd = new Random();
    // With the single seeded entry, nextInt(1) always returns 0; with more entries this would pick
    // a random starting index within the list.
    m_currentURLIndex = rnd.nextInt(m_sendURLs.size());
    validateSendURL();
  }

  /**
   * Parses the string for comma delimited strings that represents URL values
   * and appends each one into the existing list, if it does not already exist.
   *
   * @param text Comma delimited list of URLs that appears to include a protocol
   *             or will have 'http://' prepended to it.
   */
  public static void addSendUrls(String text)
  {
    addOrRemoveSendUrl(text, true);
  }

  /**
   * Parses the string for comma delimited strings that represents URL values
   * that should be removed from the list of send Urls.
   *
   * @param text Comma delimited list of URLs that appears to include a protocol
   *             or will have 'http://' prepended to it.
   */
  public static void removeSendUrls(String text)
  {
    addOrRemoveSendUrl(text, false);
  }

  /**
   * Parses the list of URL strings with possible protocol prefixing and either
   * adds or removes it to the existing list of Urls.
   *
   * @param text Comma delimited list of URL strings
   * @param add  Whether the URLs should be added to or removed from the full
   *             list.
   */
  private static void addOrRemoveSendUrl(String text, boolean add)
  {
    // Null or empty text returns before validateSendURL, leaving the list and the current index
    // untouched.
    if (StrUtils.isEmpty(text)) return;

    String[] urls = StrUtils.split(text, ',');
    String url;
    int existingIndex;

    for (int i = 0; i < urls.length; i++)
    {
      url = urls[i];
      // Empty pieces are skipped; this loop does not trim pieces, so surrounding spaces stay part
      // of the URL and affect matching.
      if (StrUtils.isEmpty(url)) continue;

      // A piece without '://' gets the http scheme, so a bare host/path and the same text with the
      // http scheme count as the same entry when matched.
      if (url.indexOf("://") < 0)
      {
        url = "http://" + url; // Default to use HTTP protocol
      }

      // Matching is case-insensitive through urlExists, so adding a URL that differs only in
      // letter case is ignored, and removal deletes the first match regardless of case. Because
      // add never inserts a match, this path never produces two equal entries.
      existingIndex = urlExists(url);
      if (add)
      {
        if (existingIndex < 0)
        {
          m_sendURLs.addElement(url);
        }
      }
      else
      {
        if (existingIndex >= 0)
        {
          // Removing an entry shifts later ones down one place without adjusting
          // m_currentURLIndex, so the index may then name a different URL. The final
          // validateSendURL resets it to 0 only when it falls past the end.
          m_sendURLs.removeElementAt(existingIndex);
        }
      }
    }

    validateSendURL();
  }

  /**
   * Retrieves the send URL based on the current application network selection
   * setting.
   *
   * @return HTTP path string first with server name then filename, assuming no
   * parameters are included afterward.
   */
  public static String getSendUrl()
  {
    // Starting from the production URL means a failed list lookup in the default branch still
    // returns it.
    String ret = PROD_HOS2_SENDURL_DNS;

    // The debug flag overrides the network selection entirely for sends; post, web service and UDP
    // lookups ignore it.
    if (HttpSettings.isHttpDebuggingOn())
    {
      ret = HttpSettings.getSendDebugUrl();
    }
    else
    {
      // Selections 1 to 9 map to fixed server constants and ignore the send list. Any other value
      // uses the list entry at m_currentURLIndex, which is what addSendUrls, setSendUrlIndex and
      // useNextSendURL affect.
      switch (TPMobileApp.getNetworkSelection())
      {
        case 1:
          ret = PROD_HOS2_SENDURL_DNS;
          break;
        case 2:
          ret = BETA_CLASSIC_SENDURL_DNS;
          break;
        case 3:
          ret = BETA_HOS2_SENDURL_DNS;
          break;
        case 4:
          ret = STAGE1_CLASSIC_SENDURL_DNS;
          break;
        case 5:
          ret = STAGE1_HOS2_SENDURL_DNS;
          break;
        case 6:
          ret = STAGE2_CLASSIC_SENDURL_DNS;
          break;
        case 7:
          ret = STAGE2_HOS2_SENDURL_DNS;
          break;
        case 8:
          ret = STAGE3_CLASSIC_SENDURL_DNS;
          break;
        case 9:
          ret = STAGE3_HOS2_SENDURL_DNS;
          break;
        default:
          // The index is clamped again first because the list may have shrunk since it was set. On
          // an empty list the lookup at index 0 throws, is logged, and the production URL assigned
          // at the start is returned.
          validateSendURL();
          try
          {
            ret = m_sendURLs.elementAt(m_currentURLIndex);
          }
          catch (Exception ex)
          {
            SysLog.add(ex, "getSendUrl");
          }
          break;
      }
    }
    return ret;
  }

  /**
   * Determines if the specified URL is already included in the full set.
   *
   * @param url Address of a server to compare against the set of known server
   *            URLs for connecting.
   *
   * @return Index into full list of send URL strings where the value exists, or
   * -1 if the url could not be matched.
   */
  private static int urlExists(String url)
  {
    // Linear scan returning the first case-insensitive match; an empty list gives -1.
    String text;
    int foundIndex = -1;
    for (int i = 0; i < m_sendURLs.size(); i++)
    {
      text = m_sendURLs.elementAt(i);
      if (text.equalsIgnoreCase(url))
      {
        foundIndex = i;
        break;
      }
    }
    return foundIndex;
  }

  /**
   * Retrieve the URL text at the specified location index of the server list.
   *
   * @param index Location index of desired URL string entry.
   *
   * @return URL string if index range is valid; otherwise the empty string.
   */
  public static String getSendUrlAt(int index)
  {
    String ret = "";
    // Any out-of-range index, such as -1 or the count itself, returns the empty string without
    // logging.
    if (index >= 0 && index < m_sendURLs.size())
    {
      try
      {
        ret = m_sendURLs.elementAt(index);
      }
      catch (Exception ex)
      {
        SysLog.add(ex, "getSendUrlAt");
      }
    }
    return ret;
  }

  /**
   * Current location index of the send URL entry.
   *
   * @return 0-based location index.
   */
  public static int getSendUrlIndex()
  {
    // Stays -1 until initializeHttp runs. Afterwards it lies within 0..count-1 when the list has
    // entries, and is 0 when the list is empty.
    return m_currentURLIndex;
  }

  /**
   * The number of different URLs available for sending messages.
   *
   * @return Non-negative count.
   */
  public static int getSendUrlCount()
  {
    // Throws if called before initializeHttp, since the list is only created there.
    return m_sendURLs.size();
  }

  /**
   * Sets the location index to the specified value; an out-of-range value
   * resets it to 0.
   *
   * @param index Location index number where the next use of url is considered.
   */
  public static void setSendUrlIndex(int index)
  {
    m_currentURLIndex = index;
    // Example: with three URLs, setSendUrlIndex(5) or setSendUrlIndex(-1) leaves the index at 0,
    // while 2 is kept.
    validateSendURL();
  }

  /**
   * Increments the URL selection index to the next location, wrapping around
   * to the first entry at the end of the list.
   */
  public static void useNextSendURL()
  {
    // Example: with three URLs the index goes 0, 1, 2, then 0 again. Unlike useNextPostUrl, this
    // reports nothing about whether another server remains.
    m_currentURLIndex++;
    if (m_currentURLIndex >= m_sendURLs.size())
    {
      m_currentURLIndex = 0;
    }
  }

  /**
   * Checks the send URL settings to ensure they are valid.
   */
  private static void validateSendURL()
  {
    // An empty list also yields 0, so callers reading elementAt must check the count or expect an
    // exception.
    if (m_currentURLIndex < 0 || m_currentURLIndex >= m_sendURLs.size())
    {
      m_currentURLIndex = 0;
    }
  }

  /**
   * Retrieves the full list of URLs currently in-use for sending HTTP messages.
   *
   * @return The list of comma delimited URLs.
   */
  public static String getSendUrls()
  {
    // Joins the entries with commas, the same form that addSendUrls and removeSendUrls parse.
    return StrUtils.merge(m_sendURLs, ",");
  }


  /**
   * Initializes list of urls used for posting files to servers depending on
   * location.
   */
  private static void initializePost()
  {
    // Unlike the send list, the post list always starts at index 0 with the production post URL
    // and no random choice.
    m_postURLs = new Vector<String>(1);
    m_postURLs.addElement(PROD_HOS2_POSTURL_DNS);
    m_currentPostIndex = 0;
  }

  /**
   * Checks the current post list and URL location index to make sure it is
   * valid.
   */
  private static void validatePostIndex()
  {
    // Called only from getPostURL after its size check, so the reset to 0 there always names a
    // real entry.
    if (m_currentPostIndex < 0 || m_currentPostIndex >= m_postURLs.size())
    {
      m_currentPostIndex = 0;
    }
  }

  /**
   * The URL currently being considered for posting HTTP messages.
   *
   * @return Current URL or the empty string if no URL has been set yet.
   */
  public static String getPostURL()
  {
    String ret;
    // Post and web service addresses follow getAPNetworkSelection, a setting separate from the
    // getNetworkSelection used for send and UDP addresses, so files can go to a different
    // environment than messages.
    switch (TPMobileApp.getAPNetworkSelection())
    {
      case 1:
        ret = PROD_HOS2_POSTURL_DNS;
        break;
      case 2:
        ret = BETA_CLASSIC_POSTURL_DNS;
        break;
      case 3:
        ret = BETA_HOS2_POSTURL_DNS;
        break;
      case 4:
        ret = STAGE1_CLASSIC_POSTURL_DNS;
        break;
      case 5:
        ret = STAGE1_HOS2_POSTURL_DNS;
        break;
      case 6:
        ret = STAGE2_CLASSIC_POSTURL_DNS;
        break;
      case 7:
        ret = STAGE2_HOS2_POSTURL_DNS;
        break;
      case 8:
        ret = STAGE3_CLASSIC_POSTURL_DNS;
        break;
      case 9:
        ret = STAGE3_HOS2_POSTURL_DNS;
        break;
      default:
        // The explicit size check returns the empty string, rather than letting elementAt fail,
        // when setPostURLs cleared the list and found no usable entry.
        if (m_postURLs.size() == 0)
        {
          ret = "";
        }
        else
        {
          validatePostIndex();
          ret = m_postURLs.elementAt(m_currentPostIndex);
        }
        break;
    }
    return ret;
  }

  /**
   * Parses the list of URL strings and replaces the list if the value has
   * content.
   *
   * @param value Comma delimited list of URL strings that can be parsed, even
   *              if there is not actually any Urls represented in the string.
   */
  public static void setPostURLs(String value)
  {
    // Creates the list on demand so this can run before initialize.
    if (m_postURLs == null) initializePost();

    // Text without content keeps the current list. Text with content always clears it first, even
    // if none of its pieces turn out to be usable.
    if (StrUtils.hasContent(value))
    {
      m_postURLs.removeAllElements();
      String[] addresses = StrUtils.split(value, ',');
      for (int i = 0; i < addresses.length; i++)
      {
        // Unlike addSendUrls, pieces are trimmed first and duplicates are kept, so ' host , host'
        // yields two identical entries, each with the http scheme added.
        String address = addresses[i].trim();
        if (StrUtils.hasContent(address))
        {
          if (address.indexOf("://") < 0)
          {
            address = "http://" + address;
          }
          m_postURLs.addElement(address);
        }
      }
    }
    // The index always restarts at the first entry after this call, even when the list was kept,
    // and is -1 only when the list ended up empty.
    m_currentPostIndex = m_postURLs.size() > 0 ? 0 : -1;
  }

  /**
   * Retrieves the url at the specified location index.
   *
   * @param index Location index of the desired URL entry.
   *
   * @return The desired URL; or empty string.
   */
  public static String getPostUrlAt(int index)
  {
    String ret = "";
    if (index >= 0 && index < m_postURLs.size())
    {
      try
      {
        ret = m_postURLs.elementAt(index);
      }
      catch (Exception ex)
      {
        SysLog.add(ex, "getPostUrlAt");
      }
    }
    return ret;
  }

  /**
   * The number of URL entries in the full post list.
   *
   * @return Non-negative count.
   */
  public static int getPostUrlCount()
  {
    // Throws if none of initialize, setPostURLs or useNextPostUrl has created the list yet.
    return m_postURLs.size();
  }

  /**
   * Picks the next URL according to the sequence of URLs to try for posting
   * HTTP messages.
   *
   * @return False if the list holds at most one URL.
   */
  public static boolean useNextPostUrl()
  {
    boolean hasMore = true;

    if (m_postURLs == null) initializePost();

    // Example: with two URLs and index 1, the index wraps to 0 and true is returned. With one URL
    // it goes 0 to 1 to 0, and false tells the caller there is no other server to try. An empty
    // list leaves the index at 0 and returns false.
    m_currentPostIndex++;
    if (m_currentPostIndex >= m_postURLs.size())
    {
      m_currentPostIndex = 0;
    }
    if (m_postURLs.size() <= 1)
    {
      hasMore = false;
    }
    return hasMore;
  }


  /**
   * URL location for application processing data transaction web service.
   *
   * @return The related URL to address the data service.
   */
  public static String getApWebServiceURL()
  {
    String ret;
    // Every selection, including unknown ones, yields a fixed constant; no list backs this
    // address.
    switch (TPMobileApp.getAPNetworkSelection())
    {
      case 1:
        ret = PROD_HOS2_APWebService_DNS;
        break;
      case 2:
        ret = BETA_CLASSIC_APWebService_DNS;
        break;
      case 3:
        ret = BETA_HOS2_APWebService_DNS;
        break;
      case 4:
        ret = STAGE1_CLASSIC_APWebService_DNS;
        break;
      case 5:
        ret = STAGE1_HOS2_APWebService_DNS;
        break;
      case 6:
        ret = STAGE2_CLASSIC_APWebService_DNS;
        break;
      case 7:
        ret = STAGE2_HOS2_APWebService_DNS;
        break;
      case 8:
        ret = STAGE3_CLASSIC_APWebService_DNS;
        break;
      case 9:
        ret = STAGE3_HOS2_APWebService_DNS;
        break;
      default:
        ret = PROD_HOS2_APWebService_DNS; // Assume PROD
        break;
    }
    return ret;
  }


  /**
   * Initializes the UDP IP URL settings to prepare for connecting using the
   * available protocol.
   */
  private static void initializeUDP()
  {
    // The UDP list starts empty and this does not touch m_currentUDPIndex, so getUdpUrl's default
    // branch returns the empty string until setUdpUrls supplies entries.
    m_udpURLs = new Vector<String>(2);
  }

  /**
   * Parses the list of IP address strings and sets the list even if the full
   * list is empty.
   *
   * @param value Comma-delimited text of IP addresses along with ports for UDP
   *              connection attempts.
   */
  public static void setUdpUrls(String value)
  {
    if (m_udpURLs == null) initializeUDP();

    // The list is cleared before the content check, so null or empty text leaves no UDP addresses,
    // whereas setPostURLs keeps its list in that case.
    m_udpURLs.removeAllElements();
    if (StrUtils.hasContent(value))
    {
      String[] addresses = StrUtils.split(value, ',');
      for (int i = 0; i < addresses.length; i++)
      {
        // Entries are stored as given, with no trimming, blank filtering or scheme prefix, because
        // they are host:port pairs rather than URLs.
        m_udpURLs.addElement(addresses[i]);
      }
    }
    m_currentUDPIndex = m_udpURLs.size() > 0 ? 0 : -1;
  }

  /**
   * Retrieves the current UDP destination IP address to use based on the
   * network selection setting.
   *
   * @return The IP address information of the current destination selected for
   * UDP connections or an empty String if no valid setting is available.
   */
  public static String getUdpUrl()
  {
    String ret;
    // Like getSendUrl this uses getNetworkSelection, but it ignores the HTTP debug flag.
    switch (TPMobileApp.getNetworkSelection())
    {
      case 1:
        ret = PROD_HOS2_UDP_IP;
        break;
      case 2:
        ret = BETA_CLASSIC_UDP_IP;
        break;
      case 3:
        ret = BETA_HOS2_UDP_IP;
        break;
      case 4:
        ret = STAGE1_CLASSIC_UDP_IP;
        break;
      case 5:
        ret = STAGE1_HOS2_UDP_IP;
        break;
      case 6:
        ret = STAGE2_CLASSIC_UDP_IP;
        break;
      case 7:
        ret = STAGE2_HOS2_UDP_IP;
        break;
      case 8:
        ret = STAGE3_CLASSIC_UDP_IP;
        break;
      case 9:
        ret = STAGE3_HOS2_UDP_IP;
        break;
      default:
        if (m_udpURLs == null)
        {
          ret = "";
        }
        else if (m_currentUDPIndex < 0 || m_currentUDPIndex >= m_udpURLs.size())
        {
          ret = "";
        }
        else
        {
          ret = m_udpURLs.elementAt(m_currentUDPIndex);
        }
        break;
    }
    return ret;
  }

  /**
   * Retrieves the IP address string at the specified index.
   *
   * @param index Location index of the desired IP address.
   *
   * @return IP address and port number with a colon separating the two; or the
   * empty string.
   */
  public static String getUdpUrlAt(int index)
  {
    String ret = "";
    if (index >= 0 && index < m_udpURLs.size())
    {
      try
      {
        ret = m_udpURLs.elementAt(index);
      }
      catch (Exception ex)
      {
        SysLog.add(ex, "getUdpUrlAt");
      }
    }
    return ret;
  }

  /**
   * Count of all available sending IP address values.
   *
   * @return Size of full list of IP addresses.
   */
  public static int getUdpUrlCount()
  {
    // Throws if called before the list is created by initialize, setUdpUrls or useNextUdpUrl.
    return m_udpURLs.size();
  }

  /**
   * Picks the next UDP IP URL according to the sequence of IP addresses.
   *
   * @return False if the list holds at most one IP address.
   */
  public static boolean useNextUdpUrl()
  {
    boolean hasMore = true;

    if (m_udpURLs == null) initializeUDP();

    // Same rotation as useNextPostUrl: the index wraps to 0 past the end, and the method returns
    // false when there are zero or one addresses, though the index still moves.
    m_currentUDPIndex++;
    if (m_currentUDPIndex >= m_udpURLs.size())
    {
      m_currentUDPIndex = 0;
    }
    if (m_udpURLs.size() <= 1)
    {
      hasMore = false;
    }
    return hasMore;
  }


  /**
   * Determines if the URL debugging is enabled to allow other URLs to be used.
   *
   * @return False if URLs are determined through normal settings.
   */
  public static boolean isHttpDebuggingOn()
  {
    return m_httpDebuggingOn;
  }

  /**
   * Whether HTTP URL debugging is available. If on, then the debug URL is used
   * for sending.
   *
   * @param value True indicates debugging is on.
   */
  public static void setHttpDebuggingOn(boolean value)
  {
    // Takes effect on the next getSendUrl call; nothing else in this class reads the flag.
    m_httpDebuggingOn = value;
  }

  /**
   * The URL value assigned which is used if HTTP debugging is enabled.
   *
   * @return Text URL which could be near-production or a test URL.
   */
  public static String getSendDebugUrl()
  {
    return m_sendUrl_Debug;
  }

  /**
   * Assigns the URL to use for debugging purposes.
   *
   * @param value URL to be used if HTTP debugging is on.
   */
  public static void setSendDebugUrl(String value)
  {
    // Stored as given with no scheme check, unlike addSendUrls. getSendUrl returns it verbatim
    // while debugging is on, even when it is null or empty.
    m_sendUrl_Debug = value;
  }


  /**
   * The application name assigned for transmissions.
   *
   * @return Name of the program sending messages.
   */
  public static String getSenderName()
  {
    return m_senderName;
  }

  /**
   * Sets the name of the application that should be sent with messages to
   * identify this program as the source.
   *
   * @param value Program name.
   */
  public static void setSenderName(String value)
  {
    // initialize calls this before building the lists; the value is only stored and returned,
    // never checked.
    m_senderName = value;
  }


  /**
   * The server-generated key used in order to validate this program as a
   * known application per the sender name.
   *
   * @return A key number for use when sending messages.
   */
  public static int getSenderKey()
  {
    return m_senderKey;
  }

  /**
   * Assigns the key value to the sender key field.
   *
   * @param value Key associated with the sender name.
   */
  public static void setSenderKey(int value)
  {
    // Stored as given; the field holds 0 until this is called.
    m_senderKey = value;
  }

  /**
   * Text, if not null or empty, that can be included in the send address URL to
   * advise the server about this device.
   *
   * @return Text that should be appended to connection URLs.
   */
  public static String getDeviceSpecificURLParameters()
  {
    return m_deviceSpecificParameters;
  }

  /**
   * Assigns text to identify related information of this device for the
   * server on the other end.
   *
   * @param value Text advising the server of this client device.
   */
  public static void setDeviceSpecificURLParameters(String value)
  {
    // Stored verbatim. Within this class it is only read back by its getter and reported by
    // getDiagStrings, not appended to any URL.
    m_deviceSpecificParameters = value;
  }

}
