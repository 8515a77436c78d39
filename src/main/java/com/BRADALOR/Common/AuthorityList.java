/*
 * Keeps one process-wide, mutable list of Authority records, created lazily by getInstance.
 * Callers fill it through the add overloads or restore, may sort it by friendly name, and persist
 * it with save. save writes each authority's toString line to the text storage named
 * SFN_AUTHORITY_LIST, and restore reads those lines back through Authority.fromString. Every
 * instance method is synchronized on the single instance. getAuthorities hands out an Enumeration
 * over the live Vector rather than a snapshot.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class AuthorityList
{
	final public static String SFN_AUTHORITY_LIST = "AuthorityList";

	private static AuthorityList m_instance = null;
	/**
	 * Set by the constructor's call to clear, which allocates it on first use.
	 */
	private Vector<Authority> m_authorityList = null;

	/*
	 * Call to refresh from list. Allocates new m_authorityList when null.
	 */
	//---------------------------------------------------------------------------
	private AuthorityList()
	{
		clear ();
	}

	//---------------------------------------------------------------------------
	synchronized public void clear ()
	{
		// Empties the Vector in place when it exists, and allocates it only on the first call from
		// the constructor.
		if (m_authorityList == null)
		{
			m_authorityList = new Vector<Authority>();
		}
		else
		{
			m_authorityList.clear();
		}
	}

	/**
	 * Get instance of the authority list.
	 * @return The shared authority list.
	 */
	//---------------------------------------------------------------------------
	static synchronized public AuthorityList getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new AuthorityList();
		}
		return m_instance;
	}

	/**
	 * 
	 * @return Authority count stored in the list.
	 */
	//---------------------------------------------------------------------------
	synchronized public int getCount()
	{
		return m_authorityList == null ? 0 : m_authorityList.size();
	}

	/**
	 * 
	 * @return Count of valid authorities stored in the list.
	 */
	//---------------------------------------------------------------------------
	synchronized public int getValidCount()
	{
		int ret = 0;

		if (m_authorityList != null)
		{
			Enumeration<Authority> enm = m_authorityList.elements();
			while (enm.hasMoreElements())
			{
				try
				{
					Authority a = enm.nextElement();
					if (a.isValid())
					{
						ret++;
					}
				}
				catch (Exception e)
				{
					SysLog.add(e,"AuthorityList.add.1");
				}
			}
		}

		return ret;
	}

	/**
	 * Add authority to the list.
	 */
	//---------------------------------------------------------------------------
	synchronized public void add(Authority value)
	{
		if (value != null)
		{
			try
			{
				m_authorityList.addElement(value);
			}
			catch (Exception e)
			{
				SysLog.add(e,"AuthorityList.add");
			}
		}
	}


	/**
	 * Add a list of authorities to the list.
	 */
	//---------------------------------------------------------------------------
	synchronized public void add(Vector<Authority> source)
	{
		try
		{
			// A null or empty source adds nothing, and null elements inside it are dropped by
			// add(Authority).
			if (source != null &&
			    source.size() > 0)
			{
				Enumeration<Authority> enm = source.elements();
				while (enm.hasMoreElements())
				{
					try
					{
						Authority a = enm.nextElement();
						add(a);
					}
					catch (Exception e)
					{
						SysLog.add(e,"AuthorityList.add.1");
					}
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,"AuthorityList.add.2");
		}
	}

	/**
	 * 
	 * Sort array by FriendlyName
	 */
	//---------------------------------------------------------------------------
	synchronized public void sort()
	{
		Collections.sort(m_authorityList, new Comparator<Authority>(){
			public int compare(Authority a1, Authority a2) {
				// String.compareTo is case-sensitive, so uppercase names sort before lowercase
				// ones, e.g. "Zeta" before "alpha".
				return a1.getFriendlyName().compareTo(a2.getFriendlyName());
			}
		});
	}

	synchronized public void add(int id, String friendlyName, String officialName, boolean isValid,
			String street, String city, String state, String postCode, String country)
	{
		Authority a = new Authority(id, friendlyName, officialName, isValid, street, city, state, postCode, country);
		add(a);
	}

	//---------------------------------------------------------------------------
	synchronized public boolean save()
	{
		Vector<String> storage = new Vector<String>();
		Enumeration<Authority> list = getAuthorities();
		while (list.hasMoreElements())
		{
			Authority s = list.nextElement();
			// Null entries are skipped, so the stored text has one line per non-null authority.
			if (s != null)
			{
				storage.addElement(s.toString());
			}
		}
		return RecStoreUtils.writeTextStorage(SFN_AUTHORITY_LIST, storage);
	}
	/**
	 * Restore the list from the Storage. 
	 * Storage items are stored in one bulk, as strings.
	 */
	synchronized public void restore()
	{
		// Clearing first means a failed storage read leaves the list empty rather than keeping the
		// previous contents.
		clear();
		try
		{
			Vector<String> storage = RecStoreUtils.readTextStorage(SFN_AUTHORITY_LIST);

			Enumeration<String> list = storage.elements();
			while (list.hasMoreElements())
			{
				String txt = list.nextElement();
				if (!StrUtils.isEmpty(txt))
				{
					Authority s = new Authority();
					// Lines that fromString rejects (a negative ID, or an empty friendly or
					// official name) are silently dropped.
					if (s.fromString(txt))
					{
						add(s);
					}
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,"AuthorityList restore()");
		}
	}

	synchronized public Enumeration<Authority> getAuthorities()
	{
		return m_authorityList.elements();
	}
	
	// returns the last authority with the given ID, or null
	public synchronized Authority getAuthority( int aId )
	{
		Authority aRet = null;
		try
		{
			Enumeration<Authority> e = getAuthorities();
			// The loop does not stop at the first match, so with duplicate IDs the entry nearest
			// the end wins; an ID not in the list returns null.
			while ( e.hasMoreElements() )
			{
				Authority a = e.nextElement();
				if ( a != null && a.getAuthorityId() == aId )
				{
					aRet = a;
				}
			}
		}
		catch ( Exception ex )
		{
			SysLog.add( ex, "" );
		}
		return aRet;
	}
}
