package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Various trailer types.
 */
public class TrailerTypes {
    public final static int TRLTYPE_GENERAL = 0;
    public final static int TRLTYPE_CHASSIS = 1;
    /**
     * Not a real type: the number of types, for loops over 0..TRLTYPE_COUNT-1. New types go above
     * it, with this value raised.
     */
    public final static int TRLTYPE_COUNT = 2;      // Keep this last, to iterate.

    //==============================================================================================

    /**
     * Verifies that the given trailer type is actually valid.
     * @param trlType Value to check.
     * @return Safe value (if original is not valid). Returns TRLTYPE_GENERAL if the original trailer type is not safe.
     */
    public static int getSafeTrailerType(int trlType) {
        // Allows only 0 and 1, the general and chassis types; any other value maps to
        // TRLTYPE_GENERAL.
        return (trlType < 0 || trlType > 1) ? TRLTYPE_GENERAL : trlType;
    }

    //==============================================================================================

    /**
     * @param trlType Trailer type to examine.
     * @return Human-readable label for this trailer type. The first letter of the label is UPPERCASE.
     */
    public static String getTypeLabel(int trlType) {
        // Any type other than general or chassis returns this fixed English word instead of a
        // string resource.
        String ret = "trailer";
        switch(trlType) {
            case TRLTYPE_GENERAL:
                ret = TPMobileApp.getContext().getString(R.string.inspection_upper_case_trailer);
                break;
            case TRLTYPE_CHASSIS:
                ret = TPMobileApp.getContext().getString(R.string.inspection_hos_trailer_chassis);
                break;
        }

        return ret;
    }

    /**
     * @param trlType Trailer type to examine.
     * @return Human-readable label for this trailer type. The first letter of the label is LOWERCASE.
     */
    public static String getTypeLabelLowerCase(int trlType) {
        // Uses the default locale, so the result can depend on the device language.
        return getTypeLabel(trlType).toLowerCase();
    }

    /**
     * @return True if this account has multiple, extended trailer types enabled. False if there is only one trailer type.
     */
    public static boolean hasExtendedTypes() {
        // Any value above 0 turns on extended types; 0 or below means only the general type.
        return Config.getInstance().HOS.getTrailerTypes() > 0;
    }
}
