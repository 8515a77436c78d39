/*
 * Keeps a few startup settings and persists them as key=value text lines in the "app.startup"
 * record store. The settings are a URL parameter, lists of URLs to add and remove, a language and
 * a length unit. load clears the fields and reads them back line by line, save writes all five
 * lines, and remove deletes the stored file. Setters trim text and turn null into an empty string,
 * so the text getters never return null.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

public class StartupData
 {
  /**
   * The valid length-unit values; setLengthUnit accepts only these three.
   */
  public static final int LEN_UNIT_UNK = 0;
  public static final int LEN_UNIT_KM = 1;
  public static final int LEN_UNIT_MI = 2;

  public static final String DFT_LANGUAGE = "English";

  //-----------------------------------------------

  private static final String KWD_RIM_PARAM = "rim_param";
  /**
   * Lines are matched on these prefixes in load's order, so no key may begin with a key checked
   * before it.
   */
  private static final String KWD_ADD_URLS = "http_add";
  private static final String KWD_DEL_URLS = "http_del";
  private static final String KWD_LANGUAGE = "language";
  private static final String KWD_LEN_UNIT = "len_unit";

  //-----------------------------------------------

  public static final String STARTUP_FILE = "app.startup";

  //-----------------------------------------------

  private String m_rimUrlParameter;
  private String m_urlsToAdd;
  private String m_urlsToRemove;
  private String m_language;
  private int m_lengthUnit;

  //===============================================

  public StartupData()
   {
    clear();
   }

  //-----------------------------------------------

  public void clear()
   {
    // m_language is reset here as well, so it does not keep its previous value across clear() and
    // load().
    m_rimUrlParameter = "";
    m_language = "";
    m_urlsToAdd = "";
    m_urlsToRemove = "";
    m_lengthUnit = LEN_UNIT_UNK;
   }

  //===============================================

  public String getRimUrlParameter()
   {
    return m_rimUrlParameter;
   }

  //-----------------------------------------------

  public void setRimUrlParameter(String value)
   {
    m_rimUrlParameter = StrUtils.notNullStr(value).trim();
   }

  //-----------------------------------------------

  public String getUrlsToAdd()
   {
    return StrUtils.notNullStr(m_urlsToAdd);
   }

  //-----------------------------------------------

  public void setUrlsToAdd(String value)
   {
    m_urlsToAdd = StrUtils.notNullStr(value).trim();
   }

  //-----------------------------------------------

  public String getUrlsToRemove()
   {
    return StrUtils.notNullStr(m_urlsToRemove);
   }

  //-----------------------------------------------

  public void setUrlsToRemove(String value)
   {
    m_urlsToRemove = StrUtils.notNullStr(value).trim();
   }

  //===============================================

  public void load()
   {
    // Clearing first means a key missing from the file ends up empty, or LEN_UNIT_UNK, instead of
    // keeping its earlier value.
    clear();

    Vector<String> lines = RecStoreUtils.readTextStorage(STARTUP_FILE);
    Enumeration<String> enu = lines.elements();
    while (enu.hasMoreElements())
     {
      // Lines that match no key are ignored. When a key appears twice, the later line wins.
      String text = enu.nextElement();
      if (text.startsWith(KWD_RIM_PARAM))
       {
        setRimUrlParameter(StrUtils.getParseValue(text, KWD_RIM_PARAM, ""));
       }
      else if (text.startsWith(KWD_ADD_URLS))
       {
        setUrlsToAdd(StrUtils.getParseValue(text, KWD_ADD_URLS, ""));
       }
      else if (text.startsWith(KWD_DEL_URLS))
       {
        setUrlsToRemove(StrUtils.getParseValue(text, KWD_DEL_URLS, ""));
       }
      else if (text.startsWith(KWD_LANGUAGE))
       {
        setLanguage(StrUtils.getParseValue(text, KWD_LANGUAGE, ""));
       }
      else if (text.startsWith(KWD_LEN_UNIT))
       {
        setLengthUnit(StrUtils.getParseValue(text, KWD_LEN_UNIT, LEN_UNIT_UNK));
       }
     }
   }

  //-----------------------------------------------

  public void save()
   {
    // Every field is written, an empty one as its key followed by "=" and nothing after.
    Vector<String> lines = new Vector<String>();
    try
     {
      lines.addElement(KWD_RIM_PARAM + "=" + getRimUrlParameter());
      lines.addElement(KWD_ADD_URLS + "=" + getUrlsToAdd());
      lines.addElement(KWD_DEL_URLS + "=" + getUrlsToRemove());
      lines.addElement(KWD_LANGUAGE + "=" + getLanguage());
      lines.addElement(KWD_LEN_UNIT + "=" + getLengthUnit());

      RecStoreUtils.writeTextStorage(STARTUP_FILE, lines);
     }
    catch (Exception e)
     {
      // A failed write is only logged; the caller is not told.
      SysLog.add(e, "StartupData.save");
     }
   }

  //===============================================

  public static void remove()
   {
    // Deletes only the stored file; fields of existing StartupData objects keep their values.
    RecStoreUtils.deleteRecordstore(STARTUP_FILE);
   }

  //===============================================

  public String getLanguage()
   {
    return m_language;
   }

  //-----------------------------------------------

  public void setLanguage(String value)
   {
    m_language = StrUtils.notNullStr(value).trim();
   }

  //===============================================

  public int getLengthUnit()
   {
    return m_lengthUnit;
   }

  //-----------------------------------------------

  public void setLengthUnit(int value)
   {
    // Any other value is ignored and the previous unit is kept. For example, a stored len_unit=5
    // leaves LEN_UNIT_UNK after load.
    if ((value == LEN_UNIT_UNK) ||
        (value == LEN_UNIT_KM) ||
        (value == LEN_UNIT_MI))
     {
      m_lengthUnit = value;
     }
   }

  //===============================================
 }
