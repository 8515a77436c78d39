package com.BRADALOR.Lib;

/**
 * Distance utilities
 */
public class GeoUtils
{
	public static final double KilometersToMiles = 0.6213712;
    public static final double EarthRadiusKm = 6376.5;
    public static final double EarthRadiusMiles = 3956;

    /**
     * Converts miles to km
     * @param miles Miles
     * @return Kilometers
     */
	public static double milesToKm(double miles) {
        // Dividing by the km-to-miles factor gives kilometers, e.g. 10 miles / 0.6213712 is about
        // 16.09 km.
        return miles/KilometersToMiles;
	}
	
    /**
     * Uses the haversine formula to compute the distance
     * between two points on earth with a given latitude and longitude.
     *
     * @param lat1
     *            Latitude of point 1
     * @param lng1
     *            Longitude of point 1
     * @param lat2
     *            Latitude of point 2
     * @param lng2
     *            Longitude of point 2
     * @return the distance in Kilometers
     */
    public static double distance2P(double lat1, double lng1, double lat2, double lng2)
    {
        // convert degrees into circular measure
        double lat1InRad = lat1 * (Math.PI / 180.0);
        double lng1InRad = lng1 * (Math.PI / 180.0);
        double lat2InRad = lat2 * (Math.PI / 180.0);
        double lng2InRad = lng2 * (Math.PI / 180.0);
        double DLng = lng2InRad - lng1InRad;
        double DLat = lat2InRad - lat1InRad;

        // compute the distance in Kilometers
        double a = Math.sin(DLat / 2) * Math.sin(DLat / 2) + Math.cos(lat1InRad) * Math.cos(lat2InRad) * Math.sin(DLng / 2) * Math.sin(DLng / 2);
        // c is the central angle in radians, so multiplying by a radius gives arc length; a stays
        // in 0..1 for real coordinates, keeping both square roots defined.
        double c = 2 * MathX.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Result is in kilometers only because EarthRadiusKm is used; EarthRadiusMiles here would
        // give miles.
        return EarthRadiusKm * c;
    }

}
