/*
 * Holds the outcome of one request to the server: network results, the raw response text, the body
 * field, the server response code and the messages found in the response. parseResponse first
 * strips and checks a trailing CRC line. It then fills the body, the response code and the message
 * list in that order, since the code is read from the body. clear resets everything to the
 * no-response state, and copyFrom lets a caller keep the results of the latest request.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.Crc32;
import com.BRADALOR.Lib.Http.HttpNetResults;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class HttpTPMResults
 {
  /**
   * Stays ERR_NO_RESPONSE until a parse finds a resp= value.
   */
  private int m_responseCode;
  private String m_rawResponse;
  private String m_body;
  /**
   * Not null after clear or a parse; copyFrom shares the source's vector instead of copying it.
   */
  private Vector<MobileMessage> m_respMessages;
  private long m_crcReceived;
  /**
   * May be null; getNetResults hides that from callers.
   */
  private HttpNetResults m_netResults;

  //===============================================

  public HttpTPMResults()
   {
    clear();
   }

  //===============================================

  public void clear()
   {
    m_responseCode = HttpTPMErrors.ERR_NO_RESPONSE;
    m_rawResponse = "";
    m_body = "";
    m_respMessages = new Vector<MobileMessage>();
    m_crcReceived = 0;
    m_netResults = null;
   }

  //===============================================

  public void copyFrom(HttpTPMResults r)
   {
    // A null source leaves this object unchanged.
    if (r != null)
     {
      try
       {
        m_responseCode = r.m_responseCode;
        m_rawResponse = r.m_rawResponse;
        m_body = r.m_body;
        // This is the same vector object as the source's, so later changes to one are seen by the
        // other.
        m_respMessages = r.m_respMessages;
        m_crcReceived = r.m_crcReceived;

        // Net results are copied into an object this instance owns, which is created on first use.
        if (m_netResults == null)
         {
          m_netResults = new HttpNetResults();
         }
        m_netResults.copyFrom(r.getNetResults());
       }
      catch (Exception e)
       {
        SysLog.add(e, "HttpTPMResults.copyFrom");
       }
     }
   }

  //===============================================

  /**
   * Returns diagnostics-related strings containing most if not all of the data content.
   * Used to create Syslog entry when doing app debugging.
   */
  public Vector<String> getDiagStrings()
   {
    // Lines added before an exception are still returned.
    Vector<String> ret = new Vector<String>();

    try
     {
      ret.addElement("Msg: " + getNetResults().getSentMessage());
      ret.addElement("Resp code: " + getResponseCode());
      ret.addElement("Resp: " + getRawResponse());
      ret.addElement("Connected: " + StrUtils.bToYesNo(getNetResults().isConnected()));
      ret.addElement("HTTP status: " + getNetResults().getHttpStatus());
      ret.addElement("Net err code: " + getNetResults().getErrorCode());
      ret.addElement("Net err: " + getNetResults().getErrorMessage());
      ret.addElement("Body: " + getRespBody());

      Vector<MobileMessage> msg = getRespMessages();
      if (msg != null)
       {
        ret.addElement("Resp. messages: " + msg.size());

        Enumeration<MobileMessage> e = msg.elements();
        while (e.hasMoreElements())
         {
          MobileMessage m = e.nextElement();
          ret.addElement(" >" + m.toString());
         }
       }
      else
       {
        ret.addElement("Resp. messages: null");
       }
     }
    catch (Exception e)
     {
      SysLog.add(e, "HttpTPMResults.getDiagStrings");
     }

    return ret;
   }

  //===============================================

  public void parseResponse(String value)
   {

    // Null input becomes an empty string.
    m_rawResponse = StrUtils.notNullStr(value);

    try
     {
      // last line holds the CRC of the response
      int pos = m_rawResponse.lastIndexOf('\n');
      // The text after the last newline is taken as the CRC and removed from the raw response. For
      // example, "A|B\n12345" leaves "A|B" and compares 12345 with its CRC32. Without a newline,
      // pos is -1 and nothing is removed.
      if ((pos >= 0))
       {
        String crcString = m_rawResponse.substring(pos + 1);

        m_rawResponse = m_rawResponse.substring(0, pos);
        m_crcReceived = StrUtils.toLong(crcString, 0);

        // A CRC line that does not parse as a positive number gives 0 and skips the check, though
        // the line has already been removed.
        if (m_crcReceived > 0)
         {
          long crcCalc = Crc32.calculate(m_rawResponse);
          if (crcCalc != m_crcReceived)
           {
            m_responseCode = HttpTPMErrors.ERR_CRC_MISMATCH;
            SysLog.add("CRC error: r=" + m_crcReceived + ",c=" + crcCalc);
           }
         }
       }

      // On a mismatch, body, code and messages are not extracted, so the code stays
      // ERR_CRC_MISMATCH.
      if (m_responseCode != HttpTPMErrors.ERR_CRC_MISMATCH)
       {
        extractMessageBody(pos);
        extractResponseCode();
        extractMessages();
       }
     }
    catch (Exception e)
     {
      SysLog.add(e, "parseResponse");
     }
   }

  //===============================================

  private void extractMessageBody(int pos)
   {
    // The body is the eighth '|' field, cut at its first newline because the raw text can hold
    // several lines. With fewer than eight fields the body is empty.
    String[] tokens = StrUtils.split(m_rawResponse, '|');
    if (tokens.length >= 8)
     {
      String body = tokens[7];
      int indexOf = body.indexOf('\n');
      if (indexOf >= 0)
       {
        body = body.substring(0, indexOf);
       }

      m_body = body;
     }
    else
     {
      m_body = "";
     }
   }

  //===============================================

  private void extractResponseCode()
   {
    int respCode = HttpTPMErrors.ERR_NO_RESPONSE;

    String respText = StrUtils.getValueStartingWith(m_body,
                                                    "resp=",
                                                    ";",
                                                    "");
    // For example, body "resp=11;" gives 11, "resp=x;" gives ERR_BAD_RESPONSE (255), and no resp=
    // entry gives ERR_NO_RESPONSE (-1).
    if (StrUtils.hasContent(respText))
     {
      respCode = StrUtils.toInt(respText, HttpTPMErrors.ERR_BAD_RESPONSE);
     }

    m_responseCode = respCode;
   }

  //===============================================

  private void extractMessages()
   {
    // Each trimmed line is offered to MobileMessage.fromString and kept only if that returns true,
    // so lines that are not messages are dropped.
    String[] lines = StrUtils.split(m_rawResponse, '\n');
    Vector<MobileMessage> respMessages = new Vector<MobileMessage>(lines.length);

    for (int i = 0; i < lines.length; i++)
     {
      String line = lines[i].trim();
      MobileMessage msg = new MobileMessage();

      if (msg.fromString(line))
       {
        respMessages.addElement(msg);
       }
     }

    m_respMessages = respMessages;
   }

  //===============================================
  //===============================================

  public int getResponseCode()
   {
    return m_responseCode;
   }

  //-----------------------------------------------

  public void setResponseCode(int value)
   {
    m_responseCode = value;
   }

  //===============================================

  public String getRawResponse()
   {
    return m_rawResponse;
   }

  //===============================================

  public Vector<MobileMessage> getRespMessages()
   {
    return m_respMessages;
   }

  //===============================================

  public String getRespBody()
   {
    return m_body;
   }

  //===============================================

  public String getExtraErrorMessage()
   {
    return (m_netResults != null) ? m_netResults.getErrorMessage() : "";
   }

  //===============================================

  public HttpNetResults getNetResults()
   {
    // Returns a new empty object when none is set, so changes made to that object are not kept
    // here.
    return ((m_netResults != null) ? m_netResults : new HttpNetResults());
   }

  //-----------------------------------------------

  public void setNetResults(HttpNetResults value)
   {
    m_netResults = value;
   }

  //===============================================

  /**
   * Returns TRUE if net errorcode is 0
   */
  public boolean isNetworkSuccess()
   {
    return getNetResults().getErrorCode() == 0;
   }

  //-----------------------------------------------

  /**
   * Return TRUE if server response code is 0
   */
  public boolean isServerSuccess()
   {
    return getResponseCode() == HttpTPMErrors.ERR_SUCCESS;
   }
  //-----------------------------------------------

  /**
   * Returns TRUE if no NW errors and response code is 0
   */
  public boolean isSuccess()
   {
    return isNetworkSuccess() && isServerSuccess();
   }

  //===============================================
 }
