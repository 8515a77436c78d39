/*
 * Holds process-wide application state in static fields and saves user settings to one shared
 * preferences file. onCreate loads the network selections, fuel unit, DVIR jurisdiction and the
 * recent authority ID list from that file, then applies the stored locale. The locale, network,
 * fuel and jurisdiction setters write to the file only when the value actually changes. The
 * constructor stores the instance that getContext returns, so static members that touch
 * preferences or resources need the application object to exist, and the authority list needs
 * onCreate to have run. Trip data, trip task and HOS rule are kept in memory only and are not
 * saved.
 */
package com.BRADALOR.tpMobile;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.Trips.TripTask;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.Lib.StrUtils;

import java.util.Locale;
import java.util.Vector;

/**
 * Custom application class.
 */
public class TPMobileApp extends Application {

    /*
     * Application level constants
     */
    public final static int NETWORK_PRODUCTION_CLASSIC = 0;
    /**
     * Network IDs 0 to 9 pair a CLASSIC and a HOS2 variant for each environment, with even values
     * CLASSIC and odd values HOS2; both network setters accept only these ten values.
     */
    public final static int NETWORK_PRODUCTION_HOS2 = 1;

    public final static int NETWORK_BETA_CLASSIC = 2;
    public final static int NETWORK_BETA_HOS2 = 3;

    public final static int NETWORK_STAGE1_CLASSIC = 4;
    public final static int NETWORK_STAGE1_HOS2 = 5;

    public final static int NETWORK_STAGE2_CLASSIC = 6;
    public final static int NETWORK_STAGE2_HOS2 = 7;

    public final static int NETWORK_STAGE3_CLASSIC = 8;
    public final static int NETWORK_STAGE3_HOS2 = 9;

    /**
     * Name of the single preferences file that every saved setting below reads and writes, always
     * opened with mode 0 (private).
     */
    public final static String PREFS_NAME = "tpMobilePref";
    public final static String NETWORK_SELECTION = "NETWORK_SELECTION";
    public static final int DEFAULT_FUEL_VOLUME_UNIT = 1;
    public static final String FUEL_VOLUME_UNIT = "FUEL_VOLUME_UNIT";
    public static final String CURRENT_LOCALE = "CURRENT_LOCALE";
    /**
     * Stored locale equal to this value means no override, so applyLocale leaves the system
     * language untouched.
     */
    public static final String DEFAULT_LANG = "";
    public static final String AP_NETWORK_SELECTION = "AP_NETWORK_SELECTION";
    public static final String AUTHORITY_ID_SELECTION_LIST = "AUTHORITY_ID_SELECTION_LIST";

    public static final String DRIVER_LINK_DVIR_JURISDICTION = "DRIVER_LINK_DVIR_JURISDICTION";
    /**
     * Fallback jurisdiction used when the preferences file has no stored DVIR jurisdiction.
     */
    public static final int DEFAULT_DRIVER_LINK_DVIR_JURISDICTION = 2;

    /*
     * Application attributes
     */
    private static TPMobileApp instance;
    private static TelephonyManager tel;
    private static GrxListItem tripData;
    private static HOSRule hosRule;
    private static TripTask tripTask;
    private static int m_apNetworkSelection;
    private static int m_networkSelection;
    private static int m_fuelVolumeUnit;
    private static String m_locale;
    /**
     * Recently selected authority IDs, oldest first; addToLastSelectionAuthorityIds keeps them
     * free of duplicates and within the cap. The list is null until onCreate creates it.
     */
    private static Vector<Integer> m_lastSelectionAuthorityIds;

    private static int m_driverLinkDvirJurisdiction;

    /**
     * Cap on the remembered authority IDs: adding a fourth distinct ID drops the oldest one.
     */
    private static int MAX_AUTHORITY_SELECTIONS_TO_MAINTAIN = 3;

    /**
     * Set when setLocale saves a changed locale with setDirty true; callers read it with
     * isLocaleDirty and clear it with setLocaleDirty.
     */
    private static boolean m_localeDirty = false;
    /**
     * Default Bluetooth adapter, fetched once when the class loads; it is null on devices without
     * Bluetooth.
     */
    public static BluetoothAdapter m_adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Last GSM signal strength reported to the listener that checkGsm registers; it stays 99 until
     * the first callback arrives.
     */
    private static float m_gsmStrength = 99;

    public TPMobileApp() {
        // Android creates the application object before any component, so storing it here lets
        // getContext serve static callers.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * @return Trip Data
     */
    public static GrxListItem getTripData() {
        return tripData;
    }

    /**
     * Sets Trip Data
     */
    public static void setTripData(GrxListItem data) {
        tripData = data;
    }

    /**
     * @return Trip Task
     */
    public static TripTask getTripTask() {
        return tripTask;
    }

    /**
     * Sets Trip Task
     */
    public static void setTripTask(TripTask task) {
        tripTask = task;
    }

    /**
     * @return HOSRule
     */
    public static HOSRule getHosRule() {
        return hosRule;
    }

    /**
     * Sets HOSRule
     */
    public static void setHosRule(HOSRule rule) {
        hosRule = rule;
    }

    public static void checkGsm() {
        // Each call registers another listener with the telephony service, and each signal update
        // only overwrites m_gsmStrength.
        tel = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        tel.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // The int reading is widened into the float field that getRadioSignalStrength
                // returns.
                m_gsmStrength = signalStrength.getGsmSignalStrength();
            }
        }
                , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Gives the signal strength status of the radio signal
     * @return radio signal strength
     */
    public static float getRadioSignalStrength() {
        return m_gsmStrength;
    }

    /**
     * Set the locale setting of the application
     * @param locale value
     */
    public static void setLocale(String locale, boolean setDirty) {
        // An unchanged locale writes nothing and leaves the dirty flag as it was. Comparing
        // against getLocale avoids calling equals on a null field.
        if (!getLocale().equals(locale)) {
            m_locale = locale;

            SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            // This method does not update the resources configuration itself; applyLocale, which
            // runs from onCreate and onConfigurationChanged, reads this key back.
            editor.putString(CURRENT_LOCALE, getLocale());
            editor.commit();
            m_localeDirty = setDirty;
        }    
    }
    
    public static void setLocale(String locale) {
        // The one-argument form always marks a changed locale as dirty.
        setLocale(locale, true);
    }

    public static boolean isLocaleDirty() {
        return m_localeDirty;
    }

    public static void setLocaleDirty(boolean value) {
        m_localeDirty = value;
    }
    
    /**
     * Gets the language of the application
     * @return language
     */
    public static String getLocale() {
        return m_locale == null ? "" : m_locale;
    }

    /**
     * Gets Server network selection
     * @return type of selection
     */
    public static int getNetworkSelection() {
        return m_networkSelection;
    }

    /**
     * Sets the server network
     * @param value 0 - 9, anything else falls back to 0
     */
    public static void setNetworkSelection(int value) {
        // Example: with the current value 3, setNetworkSelection(12) takes the default branch and
        // stores and saves 0. Passing the current value writes nothing.
        if (getNetworkSelection() != value) {
            switch (value) {
                case NETWORK_PRODUCTION_CLASSIC:
                case NETWORK_PRODUCTION_HOS2:
                case NETWORK_BETA_CLASSIC:
                case NETWORK_BETA_HOS2:
                case NETWORK_STAGE1_CLASSIC:
                case NETWORK_STAGE1_HOS2:
                case NETWORK_STAGE2_CLASSIC:
                case NETWORK_STAGE2_HOS2:
                case NETWORK_STAGE3_CLASSIC:
                case NETWORK_STAGE3_HOS2:
                    m_networkSelection = value;
                    break;
                default:
                    m_networkSelection = 0;
                    break;
            }

            SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(NETWORK_SELECTION, getNetworkSelection());
            editor.commit();
        }
    }

    /**
     * @return The selected authority point network
     */
    public static int getAPNetworkSelection() {
        return m_apNetworkSelection;
    }

    /**
     * Sets the selected authority point network
     * @param value 0 - 9, anything else falls back to 0
     */
    public static void setAPNetworkSelection(int value) {
        // Same checks and saving as setNetworkSelection, under its own key, so the authority point
        // network can differ from the server network.
        if (getAPNetworkSelection() != value) {
            switch (value) {
                case NETWORK_PRODUCTION_CLASSIC:
                case NETWORK_PRODUCTION_HOS2:
                case NETWORK_BETA_CLASSIC:
                case NETWORK_BETA_HOS2:
                case NETWORK_STAGE1_CLASSIC:
                case NETWORK_STAGE1_HOS2:
                case NETWORK_STAGE2_CLASSIC:
                case NETWORK_STAGE2_HOS2:
                case NETWORK_STAGE3_CLASSIC:
                case NETWORK_STAGE3_HOS2:
                    m_apNetworkSelection = value;
                    break;
                default:
                    m_apNetworkSelection = 0;
                    break;
            }

            SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(AP_NETWORK_SELECTION, getAPNetworkSelection());
            editor.commit();
        }
    }

    public static Vector<Integer> getLastSelectionAuthorityIds() {
        return m_lastSelectionAuthorityIds;
    }

    /**
     * Moves the ID to the newest end, trims the list to the cap, then rewrites the whole list as a
     * comma-separated string. Example with the cap of 3: adding 7 to [5, 9, 7] gives [5, 9, 7];
     * adding 4 then gives [5, 9, 7, 4], which is trimmed to [9, 7, 4] and saved as "9,7,4".
     * Requires onCreate to have created the list.
     */
    public static void addToLastSelectionAuthorityIds(int authorityId) {
        // Remove the authority ID in case of duplicates
        while (m_lastSelectionAuthorityIds.remove((Integer) authorityId));

        m_lastSelectionAuthorityIds.addElement(authorityId);

        // if the size of list exceeds the maximum size, remove element from the beginning
        while (m_lastSelectionAuthorityIds.size() > MAX_AUTHORITY_SELECTIONS_TO_MAINTAIN) {
            // remove the first element
           m_lastSelectionAuthorityIds.remove(0);
        }

        // Save the authority ID list in the shared preferences file
        StringBuilder authoritySelectionList = new StringBuilder();
        // The comma goes only between entries, matching the comma split in onCreate.
        for (int i = 0; i < m_lastSelectionAuthorityIds.size(); i++) {
            authoritySelectionList.append(m_lastSelectionAuthorityIds.get(i));
            if (i < m_lastSelectionAuthorityIds.size() - 1) {
                authoritySelectionList.append(",");
            }
        }

        SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AUTHORITY_ID_SELECTION_LIST, authoritySelectionList.toString());
        editor.commit();
    }

    public static void clearLastSelectionAuthorityIds() {
        // Clears the in-memory list and the stored string together, so a restart does not restore
        // old IDs.
        m_lastSelectionAuthorityIds.removeAllElements();

        SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AUTHORITY_ID_SELECTION_LIST, "");
        editor.commit();
    }

    /**
     * @return The application fuel volume unit for new fuel transactions
     */
    public static int getFuelVolumeUnit() {
        return m_fuelVolumeUnit;
    }

    /**
     * Sets the fuel volume unit for new fuel transactions
     * @param value The fuel volume unit
     */
    public static void setFuelVolumeUnit(int value) {
        // Only a changed unit is written, and no range check is applied, so any int is stored as
        // given.
        if (getFuelVolumeUnit() != value) {
            m_fuelVolumeUnit = value;

            SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(FUEL_VOLUME_UNIT, getFuelVolumeUnit());
            editor.commit();
        }
    }

    /**
     * @return Driver Link Jurisdiction for DVIR
     */
    public static int getDriverLinkDvirJurisdiction() {
        return m_driverLinkDvirJurisdiction;
    }

    /**
     * Sets the jurisdiction for DVIR
     * @param value The DVIR jurisdiction
     */
    public static void setDriverLinkDvirJurisdiction(int value) {
        // Same change-only saving as the fuel unit, with no range check.
        if (getDriverLinkDvirJurisdiction() != value) {
            m_driverLinkDvirJurisdiction = value;

            SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DRIVER_LINK_DVIR_JURISDICTION, getDriverLinkDvirJurisdiction());
            editor.commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new configuration carries the system locale, so the saved override has to be applied
        // again.
        applyLocale();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the application settings
        SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences(PREFS_NAME, 0);
        // Defaults when a key is missing: both networks 0, fuel unit DEFAULT_FUEL_VOLUME_UNIT,
        // jurisdiction DEFAULT_DRIVER_LINK_DVIR_JURISDICTION. Loaded values skip the setters'
        // range checks.
        m_networkSelection = settings.getInt(NETWORK_SELECTION, 0);
        m_apNetworkSelection = settings.getInt(AP_NETWORK_SELECTION, 0);
        m_fuelVolumeUnit = settings.getInt(FUEL_VOLUME_UNIT, DEFAULT_FUEL_VOLUME_UNIT);
        m_driverLinkDvirJurisdiction = settings.getInt(DRIVER_LINK_DVIR_JURISDICTION, DEFAULT_DRIVER_LINK_DVIR_JURISDICTION);

        m_lastSelectionAuthorityIds = new Vector<Integer>();
        String[] authorities = StrUtils.split(settings.getString(AUTHORITY_ID_SELECTION_LIST, ""), ',');
        for (String auth : authorities) {
            // An entry that toInt turns into -1 (its fallback) or any other negative value is
            // skipped, so only IDs of 0 and above are restored.
            int authId = StrUtils.toInt(auth, -1);
            if (authId > -1) {
                m_lastSelectionAuthorityIds.addElement(authId);
            }
        }
        // The locale is applied last, after all other settings are loaded.
        applyLocale();
    }

    public static void applyLocale() {
        final Configuration conf = getContext().getResources().getConfiguration();
        // m_locale is reloaded from preferences on every call, so the value saved by setLocale is
        // the one applied.
        m_locale = getContext().getSharedPreferences(PREFS_NAME, 0).getString(CURRENT_LOCALE, DEFAULT_LANG);
        // Work happens only when an override is stored and differs from the current language.
        // Example: stored "fr" with a current language of "en" builds Locale "fr" and sets it as
        // both the JVM default and the resources locale.
        if ((!DEFAULT_LANG.equals(m_locale)) && (!conf.locale.getLanguage().equals(m_locale))) {
            final Locale locale = new Locale(m_locale);
            Locale.setDefault(locale);
            conf.locale = locale;
            // Pushes the changed locale into the application's resources, so later string lookups
            // use it.
            getContext().getResources().updateConfiguration(conf, getContext().getResources().getDisplayMetrics());

            // DefectTypes.Translate runs only when the language has actually changed.
            DefectTypes.Translate();
        }    
    }
}
