/*
 * Holds localized lookup tables of vehicle inspection defects: one table for the tractor and two
 * for trailers, each mapping an integer defect id to a DefectInfo built from an Android string
 * resource. Translate fills all three tables and runs when the class loads, and the query methods
 * only read them afterwards. Each table can be filtered into the ids whose getJurisdictionCode
 * matches a caller's code, turned from an id into a display label, or asked whether an id is
 * flagged as an "other" entry. Trailer queries first pass the trailer type through
 * TrailerTypes.getSafeTrailerType, and its result selects one of the two trailer tables. Ids
 * missing from a table still get a label, built from a generic defect string and the number.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member is static, so callers use the class name directly and an instance would add
 * nothing.
 */
public class DefectTypes
{
    static {
        // This block sits above the field declarations and still works because the fields have no
        // initializers. Adding "= null" to either field would run after this block in textual
        // order and wipe the tables it just built.
        Translate();
    }
    /**
     * Tractor defects keyed by defect id. The ids are sparse: 0–39, 47 and 66–94 are present, so a
     * lookup of 45 misses and falls back to the generic label.
     */
    private static Hashtable<Integer, DefectInfo> m_tractorDefects;
    /**
     * Two trailer tables, indexed by the value TrailerTypes.getSafeTrailerType returns. The slots
     * hold different id sets, and one id can name different parts in each: id 2 uses the
     * brake_connections string in slot 0 and the king_pin string in slot 1.
     */
    private static Hashtable<Integer, DefectInfo>[] m_trailerDefects;
    
    /**
     * Rebuilds every table from scratch, replacing the previous Hashtable objects rather than
     * updating them. Calling it again therefore picks up whatever strings the context resolves at
     * that moment, such as after the app's locale changes.
     */
    public static void Translate() {
        (DefectTypes.m_tractorDefects = new Hashtable<Integer, DefectInfo>()).put(0, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_none), 2));
        // Id 1 is the first of two "other" entries in this table. Id 71, in the group built with
        // 1, is the second; the two share one label string.
        DefectTypes.m_tractorDefects.put(1, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other), 2, true));
        // Ids 2 to 39 follow in one contiguous run. Each key here is new; reusing a key would
        // silently replace the earlier DefectInfo, because Hashtable.put overwrites.
        DefectTypes.m_tractorDefects.put(2, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_compressor), 2));
        DefectTypes.m_tractorDefects.put(3, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_battery), 2));
        DefectTypes.m_tractorDefects.put(4, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_belts_hoses), 2));
        DefectTypes.m_tractorDefects.put(5, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_body), 2));
        DefectTypes.m_tractorDefects.put(6, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brake_accessories), 2));
        DefectTypes.m_tractorDefects.put(7, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes_parking), 2));
        DefectTypes.m_tractorDefects.put(8, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes_service), 2));
        DefectTypes.m_tractorDefects.put(9, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_clutch), 2));
        DefectTypes.m_tractorDefects.put(10, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_devices), 2));
        DefectTypes.m_tractorDefects.put(11, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_defroster), 2));
        DefectTypes.m_tractorDefects.put(12, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_door_handles), 2));
        DefectTypes.m_tractorDefects.put(13, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_drive_line), 2));
        DefectTypes.m_tractorDefects.put(14, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_emergency_equipment), 2));
        DefectTypes.m_tractorDefects.put(15, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_engine), 2));
        DefectTypes.m_tractorDefects.put(16, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fifth_wheel), 2));
        DefectTypes.m_tractorDefects.put(17, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fire_extinguisher), 2));
        DefectTypes.m_tractorDefects.put(18, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_front_axle), 2));
        DefectTypes.m_tractorDefects.put(19, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fuel_tanks), 2));
        DefectTypes.m_tractorDefects.put(20, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_heater), 2));
        DefectTypes.m_tractorDefects.put(21, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_horn), 2));
        DefectTypes.m_tractorDefects.put(22, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lights), 2));
        DefectTypes.m_tractorDefects.put(23, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_loses_water), 2));
        DefectTypes.m_tractorDefects.put(24, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_mirrors_rear_vision), 2));
        DefectTypes.m_tractorDefects.put(25, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_oil_pressure), 2));
        DefectTypes.m_tractorDefects.put(26, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_radiator), 2));
        DefectTypes.m_tractorDefects.put(27, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_rear_end), 2));
        DefectTypes.m_tractorDefects.put(28, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reflectors), 2));
        DefectTypes.m_tractorDefects.put(29, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_routetracker_tm), 2));
        DefectTypes.m_tractorDefects.put(30, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_safety_equipment), 2));
        DefectTypes.m_tractorDefects.put(31, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_springs), 2));
        DefectTypes.m_tractorDefects.put(32, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_steering), 2));
        DefectTypes.m_tractorDefects.put(33, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tachograph), 2));
        DefectTypes.m_tractorDefects.put(34, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_trip_computer), 2));
        DefectTypes.m_tractorDefects.put(35, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires), 2));
        DefectTypes.m_tractorDefects.put(36, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_transmission), 2));
        DefectTypes.m_tractorDefects.put(37, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_underride_guard), 2));
        DefectTypes.m_tractorDefects.put(38, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_warning_triangles_flares), 2));
        DefectTypes.m_tractorDefects.put(39, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_and_rims), 2));
        // After 39 the ids jump to 47 and then to 66–70. Ids 40–46 and 48–65 stay absent, so
        // getTractorDefectLabelById returns the fallback label for them and isTractorDefectOther
        // returns false.
        DefectTypes.m_tractorDefects.put(47, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_exhaust), 2));
        DefectTypes.m_tractorDefects.put(66, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_tanks), 2));
        DefectTypes.m_tractorDefects.put(67, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_bumper), 2));
        DefectTypes.m_tractorDefects.put(68, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cag_storage_compartments), 2));
        DefectTypes.m_tractorDefects.put(69, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_drive_shafts), 2));
        DefectTypes.m_tractorDefects.put(70, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_urea_tank), 2));
        // From here to 94 every entry is built with 1 instead of 2. With the filter below,
        // getTractorDefectIds(1) returns ids 71–94 and getTractorDefectIds(2) returns 0–39, 47 and
        // 66–70.
        DefectTypes.m_tractorDefects.put(71, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other), 1, true));
        DefectTypes.m_tractorDefects.put(72, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_brake_system), 1));
        DefectTypes.m_tractorDefects.put(73, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cab), 1));
        DefectTypes.m_tractorDefects.put(74, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cargo_securement), 1));
        DefectTypes.m_tractorDefects.put(75, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_devices_ca), 1));
        DefectTypes.m_tractorDefects.put(76, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_dangerous_goods), 1));
        DefectTypes.m_tractorDefects.put(77, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_driver_controls), 1));
        DefectTypes.m_tractorDefects.put(78, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_driver_seat), 1));
        DefectTypes.m_tractorDefects.put(79, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_electric_brake_system), 1));
        DefectTypes.m_tractorDefects.put(80, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_emergency_equipment_safety_devices), 1));
        DefectTypes.m_tractorDefects.put(81, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_exhaust_system), 1));
        DefectTypes.m_tractorDefects.put(82, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_frame_cargo_body), 1));
        DefectTypes.m_tractorDefects.put(83, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fuel_system), 1));
        DefectTypes.m_tractorDefects.put(84, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_general), 1));
        DefectTypes.m_tractorDefects.put(85, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_glass_mirrors), 1));
        DefectTypes.m_tractorDefects.put(86, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_heater_defroster), 1));
        DefectTypes.m_tractorDefects.put(87, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_horn_ca), 1));
        DefectTypes.m_tractorDefects.put(88, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hydraulic_brake_system), 1));
        DefectTypes.m_tractorDefects.put(89, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lamps_reflectors), 1));
        DefectTypes.m_tractorDefects.put(90, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_steering_ca), 1));
        DefectTypes.m_tractorDefects.put(91, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_suspension_system), 1));
        DefectTypes.m_tractorDefects.put(92, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires_ca), 1));
        DefectTypes.m_tractorDefects.put(93, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_hubs_fasteners), 1));
        DefectTypes.m_tractorDefects.put(94, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_windshield_wiper), 1));
        // Java forbids creating an array of a generic type, so a raw Hashtable array is created
        // and assigned to the typed field, which compiles with an unchecked warning. Its length of
        // 2 limits the valid trailer indexes to 0 and 1.
        DefectTypes.m_trailerDefects = new Hashtable[2];
        // A new array's slots start out null, so this loop gives both slots an empty table before
        // the puts below index into them.
        for (int index = 0; index < DefectTypes.m_trailerDefects.length; ++index) {
            DefectTypes.m_trailerDefects[index] = new Hashtable<Integer, DefectInfo>();
        }
        // The local constant selects slot 0. In this slot, ids 0–17 and 28–34 are built with 2,
        // ids 35–58 are built with 1, and ids 18–27 are absent.
        final int trlType = 0;
        // Id 0 uses the "none" string in every table and is built with 2. It is therefore returned
        // with the code-2 ids alongside real defects, and callers listing those ids will see it
        // too.
        DefectTypes.m_trailerDefects[trlType].put(0, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_none), 2));
        DefectTypes.m_trailerDefects[trlType].put(1, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other), 2, true));
        DefectTypes.m_trailerDefects[trlType].put(2, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brake_connections), 2));
        DefectTypes.m_trailerDefects[trlType].put(3, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes), 2));
        DefectTypes.m_trailerDefects[trlType].put(4, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_chains), 2));
        DefectTypes.m_trailerDefects[trlType].put(5, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_king_pin), 2));
        DefectTypes.m_trailerDefects[trlType].put(6, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_doors), 2));
        DefectTypes.m_trailerDefects[trlType].put(7, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_floor), 2));
        DefectTypes.m_trailerDefects[trlType].put(8, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hitch), 2));
        DefectTypes.m_trailerDefects[trlType].put(9, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_landing_gear), 2));
        DefectTypes.m_trailerDefects[trlType].put(10, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lights), 2));
        DefectTypes.m_trailerDefects[trlType].put(11, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reflectors), 2));
        DefectTypes.m_trailerDefects[trlType].put(12, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_roof), 2));
        DefectTypes.m_trailerDefects[trlType].put(13, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_routetracker_tm), 2));
        DefectTypes.m_trailerDefects[trlType].put(14, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_springs), 2));
        DefectTypes.m_trailerDefects[trlType].put(15, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tarpaulin), 2));
        DefectTypes.m_trailerDefects[trlType].put(16, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires), 2));
        DefectTypes.m_trailerDefects[trlType].put(17, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_and_rims), 2));
        // The ids skip from 17 to 28, so any id from 18 to 27 gets the fallback label in slot 0.
        DefectTypes.m_trailerDefects[trlType].put(28, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_icc_bar), 2));
        DefectTypes.m_trailerDefects[trlType].put(29, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cag_storage_compartments), 2));
        DefectTypes.m_trailerDefects[trlType].put(30, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_outside_undercarriage), 2));
        DefectTypes.m_trailerDefects[trlType].put(31, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_inside_outside_doors), 2));
        DefectTypes.m_trailerDefects[trlType].put(32, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_side_walls), 2));
        DefectTypes.m_trailerDefects[trlType].put(33, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_ceiling_roof), 2));
        DefectTypes.m_trailerDefects[trlType].put(34, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_front_wall), 2));
        // This is the second "other" entry of slot 0. Ids 35–58 form the group built with 1 and
        // carry the same labels in the same order as tractor ids 71–94, each 36 lower.
        DefectTypes.m_trailerDefects[trlType].put(35, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other), 1, true));
        DefectTypes.m_trailerDefects[trlType].put(36, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_brake_system), 1));
        DefectTypes.m_trailerDefects[trlType].put(37, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cab), 1));
        DefectTypes.m_trailerDefects[trlType].put(38, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cargo_securement), 1));
        DefectTypes.m_trailerDefects[trlType].put(39, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_devices_ca), 1));
        DefectTypes.m_trailerDefects[trlType].put(40, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_dangerous_goods), 1));
        DefectTypes.m_trailerDefects[trlType].put(41, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_driver_controls), 1));
        DefectTypes.m_trailerDefects[trlType].put(42, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_driver_seat), 1));
        DefectTypes.m_trailerDefects[trlType].put(43, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_electric_brake_system), 1));
        DefectTypes.m_trailerDefects[trlType].put(44, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_emergency_equipment_safety_devices), 1));
        DefectTypes.m_trailerDefects[trlType].put(45, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_exhaust_system), 1));
        DefectTypes.m_trailerDefects[trlType].put(46, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_frame_cargo_body), 1));
        DefectTypes.m_trailerDefects[trlType].put(47, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fuel_system), 1));
        DefectTypes.m_trailerDefects[trlType].put(48, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_general), 1));
        DefectTypes.m_trailerDefects[trlType].put(49, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_glass_mirrors), 1));
        DefectTypes.m_trailerDefects[trlType].put(50, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_heater_defroster), 1));
        DefectTypes.m_trailerDefects[trlType].put(51, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_horn_ca), 1));
        DefectTypes.m_trailerDefects[trlType].put(52, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hydraulic_brake_system), 1));
        DefectTypes.m_trailerDefects[trlType].put(53, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lamps_reflectors), 1));
        DefectTypes.m_trailerDefects[trlType].put(54, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_steering_ca), 1));
        DefectTypes.m_trailerDefects[trlType].put(55, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_suspension_system), 1));
        DefectTypes.m_trailerDefects[trlType].put(56, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires_ca), 1));
        DefectTypes.m_trailerDefects[trlType].put(57, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_hubs_fasteners), 1));
        DefectTypes.m_trailerDefects[trlType].put(58, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_windshield_wiper), 1));
        // Slot 1 has no gaps: ids 0–22 are built with 2 and ids 23–46 with 1, so every id from 0
        // to 46 has a label of its own here.
        final int trlType2 = 1;
        DefectTypes.m_trailerDefects[trlType2].put(0, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_none), 2));
        DefectTypes.m_trailerDefects[trlType2].put(1, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other), 2, true));
        DefectTypes.m_trailerDefects[trlType2].put(2, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_king_pin), 2));
        DefectTypes.m_trailerDefects[trlType2].put(3, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_upper_coupling_device), 2));
        DefectTypes.m_trailerDefects[trlType2].put(4, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_rails), 2));
        DefectTypes.m_trailerDefects[trlType2].put(5, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_support_frames), 2));
        DefectTypes.m_trailerDefects[trlType2].put(6, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_landing_gear_lower), 2));
        DefectTypes.m_trailerDefects[trlType2].put(7, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tie_down_bolsters), 2));
        DefectTypes.m_trailerDefects[trlType2].put(8, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_locking_pins), 2));
        DefectTypes.m_trailerDefects[trlType2].put(9, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_clevises), 2));
        DefectTypes.m_trailerDefects[trlType2].put(10, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_clamps), 2));
        DefectTypes.m_trailerDefects[trlType2].put(11, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hooks), 2));
        DefectTypes.m_trailerDefects[trlType2].put(12, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_sliders), 2));
        DefectTypes.m_trailerDefects[trlType2].put(13, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_sliding_frame_lock), 2));
        DefectTypes.m_trailerDefects[trlType2].put(14, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_rims_lugs_tires), 2));
        DefectTypes.m_trailerDefects[trlType2].put(15, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lighting_lamps_markers), 2));
        DefectTypes.m_trailerDefects[trlType2].put(16, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reflective_marking_tape), 2));
        DefectTypes.m_trailerDefects[trlType2].put(17, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_line_connections), 2));
        DefectTypes.m_trailerDefects[trlType2].put(18, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hoses_couplers), 2));
        DefectTypes.m_trailerDefects[trlType2].put(19, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes), 2));
        DefectTypes.m_trailerDefects[trlType2].put(20, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fhwa_sticker), 2));
        DefectTypes.m_trailerDefects[trlType2].put(21, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reefer_transformer), 2));
        DefectTypes.m_trailerDefects[trlType2].put(22, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reefer_tr_cable), 2));
        // This is the second "other" entry of slot 1. Ids 23–46 carry the same labels in the same
        // order as slot 0's ids 35–58, each shifted down by 12.
        DefectTypes.m_trailerDefects[trlType2].put(23, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other), 1, true));
        DefectTypes.m_trailerDefects[trlType2].put(24, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_brake_system), 1));
        DefectTypes.m_trailerDefects[trlType2].put(25, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cab), 1));
        DefectTypes.m_trailerDefects[trlType2].put(26, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cargo_securement), 1));
        DefectTypes.m_trailerDefects[trlType2].put(27, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_devices_ca), 1));
        DefectTypes.m_trailerDefects[trlType2].put(28, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_dangerous_goods), 1));
        DefectTypes.m_trailerDefects[trlType2].put(29, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_driver_controls), 1));
        DefectTypes.m_trailerDefects[trlType2].put(30, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_driver_seat), 1));
        DefectTypes.m_trailerDefects[trlType2].put(31, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_electric_brake_system), 1));
        DefectTypes.m_trailerDefects[trlType2].put(32, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_emergency_equipment_safety_devices), 1));
        DefectTypes.m_trailerDefects[trlType2].put(33, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_exhaust_system), 1));
        DefectTypes.m_trailerDefects[trlType2].put(34, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_frame_cargo_body), 1));
        DefectTypes.m_trailerDefects[trlType2].put(35, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fuel_system), 1));
        DefectTypes.m_trailerDefects[trlType2].put(36, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_general), 1));
        DefectTypes.m_trailerDefects[trlType2].put(37, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_glass_mirrors), 1));
        DefectTypes.m_trailerDefects[trlType2].put(38, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_heater_defroster), 1));
        DefectTypes.m_trailerDefects[trlType2].put(39, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_horn_ca), 1));
        DefectTypes.m_trailerDefects[trlType2].put(40, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hydraulic_brake_system), 1));
        DefectTypes.m_trailerDefects[trlType2].put(41, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lamps_reflectors), 1));
        DefectTypes.m_trailerDefects[trlType2].put(42, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_steering_ca), 1));
        DefectTypes.m_trailerDefects[trlType2].put(43, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_suspension_system), 1));
        DefectTypes.m_trailerDefects[trlType2].put(44, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires_ca), 1));
        DefectTypes.m_trailerDefects[trlType2].put(45, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_hubs_fasteners), 1));
        DefectTypes.m_trailerDefects[trlType2].put(46, new DefectInfo(TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_windshield_wiper), 1));
    }
    
    /**
     * Scans every key of the tractor table and keeps those whose DefectInfo reports the given
     * jurisdiction code. Hashtable enumeration follows the table's hashing, not insertion or
     * numeric order, so callers that need a stable display order must sort the result. A code that
     * no entry carries, such as 3, yields an empty Vector, never null.
     */
    public static Vector<Integer> getTractorDefectIds(final int jurisdictionCode) {
        // A new Vector is built on each call, so a caller can modify the result without touching
        // the table.
        final Vector<Integer> idsForJurisdictionCode = new Vector<Integer>();
        final Enumeration<Integer> keys = DefectTypes.m_tractorDefects.keys();
        while (keys.hasMoreElements()) {
            final Integer key = keys.nextElement();
            // The key was just enumerated from this table, so get finds its DefectInfo as long as
            // the field still refers to the table being enumerated. The int comparison uses ==, so
            // the match must be exact.
            if (DefectTypes.m_tractorDefects.get(key).getJurisdictionCode() == jurisdictionCode) {
                idsForJurisdictionCode.add(key);
            }
        }
        return idsForJurisdictionCode;
    }
    
    /**
     * Returns the stored label for a known id. Otherwise it builds a fallback from the generic
     * defect string followed by the id in parentheses: id 45 gives that string plus " (45)".
     */
    public static String getTractorDefectLabelById(final int id) {
        // The int id is autoboxed to Integer for containsKey and get, which matches the Integer
        // keys stored by Translate.
        if (DefectTypes.m_tractorDefects.containsKey(id)) {
            return DefectTypes.m_tractorDefects.get(id).getLabel().toString();
        }
        // The fallback text is resolved from resources on each call rather than stored, so it
        // follows the context's current strings. Reassigning sb to append's result keeps the same
        // builder, since append returns this.
        StringBuilder sb = new StringBuilder();
        sb = sb.append(TPMobileApp.getContext().getString(R.string.inspection_upper_case_defect)).append(" (");
        sb = sb.append(id);
        sb = sb.append(")");
        return sb.toString();
    }
    
    /**
     * Returns true only when the id exists and its entry is flagged, which with these tables means
     * ids 1 and 71. An unknown id such as 45 gives false rather than failing, because the && stops
     * at containsKey before get could return null.
     */
    public static boolean isTractorDefectOther(final int id) {
        return DefectTypes.m_tractorDefects.containsKey(id) && DefectTypes.m_tractorDefects.get(id).isOther();
    }
    
    /**
     * Applies the same filter as getTractorDefectIds to the trailer table picked by
     * getSafeTrailerType. The picked index must be 0 or 1, the only slots the array has; any other
     * value throws ArrayIndexOutOfBoundsException before the scan starts. For example, slot 1 with
     * code 2 yields ids 0–22, in hash order.
     */
    public static Vector<Integer> getTrailerDefectIds(final int trlType, final int jurisdictionCode) {
        final Vector<Integer> idsForJurisdictionCode = new Vector<Integer>();
        // The raw trlType never indexes the array here; only the value returned by
        // getSafeTrailerType does.
        final int safeTrailerType = TrailerTypes.getSafeTrailerType(trlType);
        final Enumeration<Integer> keys = DefectTypes.m_trailerDefects[safeTrailerType].keys();
        while (keys.hasMoreElements()) {
            final Integer key = keys.nextElement();
            // The table is indexed again for each key with the same normalized slot, so the filter
            // reads only one trailer table.
            if (DefectTypes.m_trailerDefects[safeTrailerType].get(key).getJurisdictionCode() == jurisdictionCode) {
                idsForJurisdictionCode.add(key);
            }
        }
        return idsForJurisdictionCode;
    }
    
    /**
     * Looks up the label in the chosen trailer table, so one id can give different labels for
     * different trailer types, as id 2 does. Ids absent from the chosen table, such as 20 in slot
     * 0, get the same fallback format as tractor ids.
     */
    public static String getTrailerDefectLabelById(final int trlType, final int id) {
        // Both lookups below use this normalized index, so they read the same table. The index
        // rule from getTrailerDefectIds applies here too.
        final int safeTrailerType = TrailerTypes.getSafeTrailerType(trlType);
        if (DefectTypes.m_trailerDefects[safeTrailerType].containsKey(id)) {
            return DefectTypes.m_trailerDefects[safeTrailerType].get(id).getLabel().toString();
        }
        // The fallback is built exactly like the tractor fallback. Its text does not say which
        // table missed, so "(20)" looks the same for a tractor miss and a trailer miss.
        StringBuilder sb = new StringBuilder();
        sb = sb.append(TPMobileApp.getContext().getString(R.string.inspection_upper_case_defect)).append(" (");
        sb = sb.append(id);
        sb = sb.append(")");
        return sb.toString();
    }
    
    /**
     * Returns true for ids 1 and 35 in slot 0 and for ids 1 and 23 in slot 1. Any other id,
     * including one missing from the chosen table, yields false, because containsKey
     * short-circuits before get.
     */
    public static boolean isTrailerDefectOther(final int trlType, final int id) {
        // An out-of-range result from getSafeTrailerType throws here, before either lookup runs.
        final int safeTrailerType = TrailerTypes.getSafeTrailerType(trlType);
        return DefectTypes.m_trailerDefects[safeTrailerType].containsKey(id) && DefectTypes.m_trailerDefects[safeTrailerType].get(id).isOther();
    }
}
