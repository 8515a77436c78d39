/*
 * Tracks the current co-driver ID and a most-recent-first history of at most five distinct IDs in
 * one shared instance. addCodriver trims the ID, moves it to the head of the history and makes it
 * current, while removeCodriver clears only the current ID. Both mark TPMGlobals dirty. toString
 * and fromString round-trip the state as cdrc and cdrh parameters, with the history joined by
 * commas.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class Codrivers
{
	  private static final int MAX_CODRIVERS = 5;
	  
	  private static Codrivers m_instance = null;
	  
	  private Vector<String> m_history;
	  private String m_current;
	
	  private Codrivers()
	  {
		  m_history = new Vector<String>(MAX_CODRIVERS);
		  m_current = "";
	  }
	  
	  //---------------------------------------------------------------------------
	  public static synchronized Codrivers getInstance()
	  {
	      if (m_instance == null)
	      {
	                  m_instance = new Codrivers();
	      }
	      return m_instance;
	  }
	  
	  //---------------------------------------------------------------------------
	  private void clear()
	  {
		  m_history.removeAllElements();
	  }
	  
	  //---------------------------------------------------------------------------
	  public void addCodriver(String cdrID)
	  {
		  if (StrUtils.hasContent(cdrID))
		  {
			  String codriver = cdrID.trim();
			  if (StrUtils.hasContent(codriver))
			  {
				  addToHistory(codriver);
				  m_current = codriver;
				  TPMGlobals.setDirty(true);
			  }
		  }
	  }

	  //---------------------------------------------------------------------------
	  public void removeCodriver()
	  {
		  m_current = "";
		  TPMGlobals.setDirty(true);
	  }
	  
	  //---------------------------------------------------------------------------
	  public String getCurrentCodriver()
	  {
		  return m_current;
	  }
	  
	  //---------------------------------------------------------------------------
	  public int getCodriversHistorySize()
	  {
		  return m_history.size();
	  }
	  
	  //---------------------------------------------------------------------------
	  public String getCodriversHistoryAt(int index)
	  {
		  // An out-of-range index returns an empty string instead of throwing.
		  return (index >= 0 && index < m_history.size()) ? m_history.elementAt(index) : "";
	  }

	  //---------------------------------------------------------------------------
	  private void addToHistory(String cdrID)
	  {
		  if (!StrUtils.isEmpty(cdrID))
		  {
			  int i = indexOf(cdrID);
			  if (i >= 0)
			  {
				  m_history.removeElementAt(i);
			  }
			  
			  // This check runs after any duplicate has been removed, so re-adding an existing ID
			  // never evicts another. For example, [E,D,C,B,A] plus F drops A and gives
			  // [F,E,D,C,B], while adding C instead gives [C,E,D,B,A].
			  if (m_history.size() >= MAX_CODRIVERS)
			  {
				  m_history.removeElementAt(m_history.size() - 1);
			  }
			  
			  m_history.insertElementAt(cdrID, 0);
		  }
	  }
	  
	  //---------------------------------------------------------------------------
	  private int indexOf(String cdrID)
	  {
		  int ret = -1;
		  for (int i = 0; i < m_history.size(); i++)
		  {
			  String item = m_history.elementAt(i);
			  // The comparison ignores case, so 'ab12' and 'AB12' count as the same co-driver.
			  if (item.equalsIgnoreCase(cdrID))
			  {
				  ret = i;
				  break;
			  }
		  }
		  return ret;
	  }
	  
	  //---------------------------------------------------------------------------
	  public String toString()
	  {
		  String ret = "";
		  StringBuffer sb = new StringBuffer();
		  StrUtils.appendParameter(sb, "cdrc", m_current);
		  StrUtils.appendParameter(sb, "cdrh", historyToString());
		  ret = sb.toString();
		  return ret;
	  }
	  
	  //---------------------------------------------------------------------------
	  public void fromString(String sStr)
	  {
		try
		{
			// Loading does not set the dirty flag, unlike addCodriver and removeCodriver.
			m_current = StrUtils.getParseValue(sStr, "cdrc", "");
			historyFromString(StrUtils.getParseValue(sStr, "cdrh", ""));
		}
		catch (Exception e)
		{
			SysLog.add(e,"Codrivers.fromString()");
		}
	  }
	  
	  //---------------------------------------------------------------------------
	  private void historyFromString(String sStr)
	  {
		  String[] items = StrUtils.split(sStr, ',');
		  m_history.removeAllElements();
		  // Items are walked from last to first so that each insert-at-front rebuilds the saved
		  // order: 'B,A' adds A then B and yields [B,A]. Empty items are skipped by addToHistory.
		  for (int i = items.length - 1; i >= 0; i--)
		  {
			  addToHistory(items[i]);
		  }
	  }
	  
	  //---------------------------------------------------------------------------
	  private String historyToString()
	  {
		  return StrUtils.merge(m_history, ",");
	  }
}
