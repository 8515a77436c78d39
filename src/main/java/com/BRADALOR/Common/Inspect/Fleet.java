/*
 * Keeps one process-wide registry of tractors, keyed by Bluetooth device address, in a Hashtable
 * that every instance method reaches under the instance lock. Callers get the registry from
 * getInstance and can add vehicles singly, in bulk or from an address, group and name. They look
 * vehicles up by address or by a name compared without case. save writes each vehicle's toString
 * form as one line to the text record store named by SFN_FLEET, and restore clears the table and
 * rebuilds it by parsing those lines back.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Fleet
{
    /**
     * Record store name shared by save and restore; data saved under another name is not read back
     * by restore.
     */
    public static final String SFN_FLEET = "Fleet";
    /**
     * Lazily created by getInstance, which synchronizes on the class so only one instance is
     * built.
     */
    private static Fleet m_instance = null;
    /**
     * Maps a vehicle address to its Tractor; allocated once by clear in the constructor and
     * afterwards only emptied, never replaced.
     */
    private Hashtable <String, Tractor> m_list = null;

    private Fleet()
    {
        super();
        // clear allocates the table on first use, so the other methods can dereference m_list
        // after construction.
        clear();
    }

    public synchronized void clear()
    {
        if (m_list == null)
            m_list = new Hashtable <String, Tractor> ();
        else
            m_list.clear();
    }

    public static synchronized Fleet getInstance()
    {
        if (m_instance == null)
            m_instance = new Fleet();
        return m_instance;
    }

    public synchronized int getCount()
    {
        return (m_list == null) ? 0 : m_list.size();
    }

    public synchronized int getFleetSize()
    {
        return getCount();
    }

    /**
     * Ignores null and any vehicle whose address already resolves through exists, so the first
     * entry for an address wins and later ones are dropped. The key is getAddress() as returned;
     * exceptions, such as Hashtable rejecting a null key, are logged rather than thrown.
     */
    public synchronized void add(Tractor vehicle)
    {
        try
        {
            if ((vehicle != null) &&
                    (!exists(vehicle.getAddress())))
                m_list.put(vehicle.getAddress(), vehicle);
        }
        catch (Exception exc)
        {
            SysLog.add(exc, "Fleet.add");
        }
    }

    /**
     * Adds each element through add(Tractor); the inner try logs a failing element without
     * stopping the rest, and a null or empty vector adds nothing.
     */
    public synchronized void add(Vector<Tractor> vehicles)
    {
        try
        {
            if ((vehicles != null) &&
                    (vehicles.size() > 0))
            {
                Enumeration<Tractor> e = vehicles.elements();
                while (e.hasMoreElements())
                {
                    try
                    {
                        Tractor veh = e.nextElement();
                        add(veh);
                    }
                    catch (Exception ex)
                    {
                        SysLog.add(ex, "Fleet.addVehicles.1");
                    }
                }
            }
        }
        catch (Exception exc)
        {
            SysLog.add(exc, "Fleet.addVehicles.2");
        }
    }

    /**
     * Builds a Tractor with an empty string and zero for its last two constructor arguments, then
     * applies the same duplicate check as add(Tractor).
     */
    public synchronized void add
        (String bdAddress, String group, String name)
    {
        add(new Tractor(bdAddress, group, name, "", 0));
    }

    /**
     * Goes through getVehicle, so the address is normalized before matching and a lookup failure
     * counts as absent.
     */
    public synchronized boolean exists(String bdAddress)
    {
        return (getVehicle(bdAddress) != null);
    }

    /**
     *  Gets the vehicle for the specified address.
     *  
     *  @return the vehicle info or <code>null</code> if none.
     */
    public synchronized Tractor getVehicle(String bdAddress)
    {
        Tractor ret = null;

        try
        {
            // Normalizing lets callers pass an address in a different form from the stored key; if
            // normalizing or the lookup throws, the error is logged and null is returned.
            String address = BTUtils.normalizeBDAddress(bdAddress);
            if (m_list.containsKey(address))
                ret = m_list.get(address);
        }
        catch (Exception exc)
        {
            SysLog.add(exc, "getVehicle");
        }

        return ret;
    }

    /**
     * Writes vehicles in the table's key order, which Hashtable leaves unspecified, and returns
     * what writeTextStorage reports; an empty fleet writes an empty list.
     */
    public synchronized boolean save()
    {
        boolean ret = false;
        Vector <String> lines = new Vector <String> ();
        Enumeration <String> e = getBdAddresses();
        while (e.hasMoreElements())
        {
            String addr = e.nextElement();
            Tractor veh = getVehicle(addr);
            if (veh != null)
                lines.addElement(veh.toString());
        }

        ret = RecStoreUtils.writeTextStorage(SFN_FLEET, lines);
        return ret;
    }

    public synchronized void restore()
    {
        // Clearing first means a failed read leaves the fleet empty, or holding only the lines
        // parsed before the failure.
        clear();

        try
        {
            Vector <String> lines =
                RecStoreUtils.readTextStorage(SFN_FLEET);
            Enumeration <String> e = lines.elements();
            while (e.hasMoreElements())
            {
                String line = e.nextElement();
                // Blank lines are skipped and lines that fromString rejects are dropped; since
                // each vehicle goes through add, the first saved entry for an address is kept.
                if (!StrUtils.isEmpty(line))
                {
                    Tractor vehicle = new Tractor();
                    if (vehicle.fromString(line))
                        add(vehicle);
                }
            }
        }
        catch (Exception exc)
        {
            SysLog.add(exc, "Fleet restore()");
        }
    }

    /**
     * Get the tractor full name (using bluetooth address).
     * @param bdAddress the bluetooth address.
     * @return {@linkplain String} - the tractor full name.
     */
    public synchronized String getTractorFullName(String bdAddress)
    {
        // Returns an empty string rather than null when no vehicle matches the address.
        String result = "";

        Tractor vehicle = getVehicle(bdAddress);

        if (vehicle != null)
        {
            result = vehicle.getFullName();
        }

        return result;
    }

    /**
     * Get the tractor name (using bluetooth address).
     * @param bdAddress the bluetooth address.
     * @return {@linkplain String} - the tractor name.
     */
    public synchronized String getTractorName(String bdAddress)
    {
        String result = "";

        Tractor vehicle = getVehicle(bdAddress);

        if (vehicle != null)
        {
            result = vehicle.getName();
        }

        return result;
    }

    public synchronized Enumeration <String> getBdAddresses()
    {
        // Returns an enumeration over the backing table itself, which save walks to reach every
        // stored address.
        return m_list.keys();
    }

    public synchronized boolean hasBdAddress(String bdAddress)
    {
        boolean has = false;

        try
        {
            // Null or blank input returns false without normalizing; a failure while normalizing
            // is logged with an empty tag and also gives false.
            if (StrUtils.hasContent(bdAddress))
            {
                String address = BTUtils.normalizeBDAddress(bdAddress);
                has = m_list.containsKey(address);
            }
        }
        catch (Exception exc)
        {
            SysLog.add(exc, "");
        }

        return has;
    }

    /**
     *  Gets the vehicle address for the specified name.
     *  
     *  @return the address or <code>""</code> if none.
     */
    public synchronized String getTractorAddress(String name)
    {
        String ret = StrUtils.empty();

        if (!StrUtils.isEmpty(name))
        {
            // search by name, ignoring case
            Enumeration<Tractor> e = m_list.elements();
            while (e.hasMoreElements())
            {
                Tractor tractor = e.nextElement();
                // Both names are lowercased with Locale.ROOT so matching does not depend on the
                // device locale; when names repeat ignoring case, e.g. "T1" and "t1", whichever
                // the table enumerates first is returned.
                String devName = tractor.getName().toLowerCase(Locale.ROOT);
                if (devName.equals(name.toLowerCase(Locale.ROOT)))
                {
                    ret = tractor.getAddress();
                    break;
                }
            }
        }

        return ret;
    }

}
