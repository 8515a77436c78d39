package com.BRADALOR.Lib;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Parameter string helper class
 */
public class Params
{
  private Vector<OneItem> m_list;
  private char m_separator;
  private String m_assigner;

  /**
   * The single parameter item
   */
  private class OneItem
  {
    private String m_name;
    private String m_value;
    
    /**
     * Instantiates one parameter item
     *
     * @param name The parameter name 
     * @param value The parameter value
     */
    public OneItem(String name, String value)
    {
      //  Sainity checks
      m_name = StrUtils.notNullStr(name);
      // Name and value are never null, so toString and isName need no null checks.
      m_value = StrUtils.notNullStr(value);
    }

    /**
     * Converts the parameter item to a sting containigng name and value
     * @param assigner The item assigner (see m_assigner)
     * @return A sting containing the parameter item like 'name=value'
     */
    public String toString(String assigner)
    {
      String ret = m_name;
      ret += assigner;
       
      // An empty value still writes the assigner, e.g. name "a" with empty value gives "a=".
      if (StrUtils.hasContent(m_value))
        ret += m_value;
      
      return ret;
    }

    /**
     * Retrieves the parameter item name
     * @return The parameter item name
     */
    public String getName()
    {
      return m_name;
    }
    
    /**
     * Retrieves the parameter item value
     * @return The parameter item value
     */
    public String getValue()
    {
      return m_value;
    }
    
    /**
     * Checks whether an item with the specified name is the same as this item
     * @param name  The item name
     * @return      True if the items are the same
     */
    public boolean isName(String name)
    {
      // A null or empty name never matches, even an item whose own name is empty.
      return (StrUtils.hasContent(name)) ? m_name.equalsIgnoreCase(name) : false;
    }
    
  }

  /**
   * Instantiates a parameter item engine
   */
  public Params()
  {
    this(';', "=", null);
  }
  
  /**
   * Instantiates a parameter item engine
   * @param text The parameter list to parse.
   */
  public Params(String text)
  {
    this(';', "=", text);
  }
  
  /**
   * Instantiates a parameter item engine
   * @param separator The separator between items like in 'a=1;f=1;g=2' - the separator would be ;
   * @param assigner  The assigner between an item name and its value like in 'a=1;f=1;g=2' - the assigner would be =
   */
  public Params(char separator, String assigner)
  {
    this(separator, assigner, null);
  }
  
  /**
   * Instantiates a parameter item engine
   * @param separator The separator between items like in 'a=1;f=1;g=2' - the separator would be ;
   * @param assigner  The assigner between an item name and its value like in 'a=1;f=1;g=2' - the assigner would be =
   * @param text The parameter list to parse.
   */
  public Params(char separator, String assigner, String text)
  {
    m_list = new Vector<OneItem>(10);
    
    m_separator = separator;
    m_assigner = assigner;
    // Parsing happens only for non-empty text, so the no-text constructors start with an empty
    // list.
    if (StrUtils.hasContent(text))
      fromString(text);
  }

  /**
   * Adds an item to the parameter list
   * @param name The item name
   * @param value The item value
   * @return      The number of parameters in the list
   */
  public int add(String name, String value)
  {
    int ret = 0;
    if (m_list != null)
    {
      // Duplicates are kept; lookups by name return the first match.
      m_list.addElement(new OneItem(name, value));
      ret = m_list.size();
    }
    return ret;
  }

  public void add(String name, int value) {
      add(name, String.valueOf(value));
  }

  public void add(String name, long value) {
      add(name, String.valueOf(value));
  }


  public void add(String name, float value) {
      add(name, String.valueOf(value));
  }

  public void add(String name, boolean value) {
      // Booleans are stored through StrUtils.bTo01Str, so read them back with the same convention.
      add(name, StrUtils.bTo01Str(value));
  }

  public void add(String name, DTDateTime value) {
      add(name, (value == null) ? "" : value.toUniversalString() );
  }
  
  /**
   * Replaces the list with the items parsed from a parameter string
   * @param text The parameter list to parse.
   * @return  Amount of parameters parsed
   */
  public int fromString(String text)
  {
      // Any existing items are discarded; parsing replaces the list rather than appending to it.
      m_list = new Vector<OneItem>(10);

      if (m_list != null && StrUtils.hasContent(text))
      {
          String[] tokens = StrUtils.split(text, m_separator);
          int assignerLen = m_assigner.length();
          for (int i = 0; i < tokens.length; i++) { // Iterate the items
              // Tokens are trimmed as a whole, so the name and value themselves keep any inner
              // spaces around the assigner.
              String token = tokens[i].trim();

              if (!StrUtils.isEmpty(token)) {
                  // Check for the assigner separating item name and value
                  int pos = token.indexOf(m_assigner);
                  if (pos >= 0) {
                      String name = StrUtils.left(token, pos);
                      // Tokens with an empty name before the assigner, such as "=1", are dropped
                      // silently.
                      if (StrUtils.hasContent(name)) {
                          String value = token.substring(pos + assignerLen);
                          this.add(name, value);
                      }
                  }else
                      this.add(token, ""); // If no assigner, add no value item with the that name
              }

          }
      }
      return m_list.size();
  }
  
  /**
   * Converts the list to a single string
   * @return The parameter item list as string
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    if (m_list != null) {
      Enumeration<OneItem> e = m_list.elements();
      while (e.hasMoreElements()) {
          OneItem item = e.nextElement();
        // The separator goes only between items, so one item gives no leading or trailing
        // separator.
        if (sb.length() > 0)
          sb.append(m_separator);
        sb.append(item.toString(m_assigner));
      }
    }
    
    return sb.toString();
  }

  /**
   * Retrieves the number of parameter items inside the list
   * @return  Number of parameter items in the list
   */
  public int getCount()
  {
    return m_list.size();
  }
  
 
  /**
   * Retrieves the parameter names as can be used for a dropdown list
   * @return List of all parameter names
   */
  public Vector<String> getNames()
  {
    Vector<String> ret = new Vector<String>(m_list.size());
    if (ret != null) {
      for (int i = 0; i < m_list.size(); i++) {
        OneItem item = m_list.elementAt(i);
        ret.addElement(item.getName());
      }
    }
    
    return ret;
  }
  
  /** 
   * get the index of an item specified by its name
   * @param name  The name to check for
   * @return      Item index or -1 if not found
   */
  private int getIndex(String name)
  {
    int ret = -1;
    if (m_list != null && StrUtils.hasContent(name))
    {
      for (int i = 0; i < m_list.size(); i++) {
        OneItem item = m_list.elementAt(i);
        // Name matching ignores case, so "A" and "a" find the same item.
        if (item.isName(name)) {
          ret = i;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * Checks whether the parameter list has a parameter with the specified name
   * @param name The name to search for
   * @return   True if parameter found. False if the list does not
   *           contain a parameter with that name. 
   */
  public boolean hasName(String name)
  {
    return getIndex(name) >= 0;
  }
  
  /**
   * Retrieves a parameter value based on its name
   * @param name The name to search for
   * @return The parameter value or ""
   */
  public String getValue(String name)
  {
    // A missing name and an empty value both return "", so use hasName to tell them apart.
    String ret = "";
    int index = getIndex(name);
    if (index >= 0) {
      OneItem item = m_list.elementAt(index);
      if (item != null) {
        ret = item.getValue();
      }
    }
    
    return ret;
  }
  
  /**
   * Retrieves a parameter value based on its name
   * @param name  The name to search for
   * @param defaultValue  The value to be returned if the name cannot be found or has no value
   * @return The parameter value or the default value
   */
  public String getValue(String name, String defaultValue)
  {
	  String val = this.getValue(name);
	  // The default also applies when the name exists but its value is empty.
	  if (!StrUtils.hasContent(val))
		  val = defaultValue;
	  return val;
  }

  public int getValue(String name, int defaultValue)
  {
	  // The value is converted through StrUtils.toInt, with defaultValue passed as the fallback.
	  return StrUtils.toInt(this.getValue(name), defaultValue);
  }

      public float getValue(String name, float defaultValue)
      {
          return StrUtils.toFloat(this.getValue(name), defaultValue);
      }
  
}
