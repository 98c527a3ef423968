package com.google.android.zagat.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CityObject;

import java.text.DecimalFormat;

/**
 * This class represents the Haversine Algorithm calculating the distance between the users location and a POI.
 */
public class LocationUtils {
    
    /**
     * Format gps.
     * 
     * @param inDouble the in value
     * @return the formatted string
     */
    public static String formatGPS (double inDouble){
        // Keeps at most two decimals with no trailing zeros, e.g. 40.756 becomes "40.76" and 40.7
        // stays "40.7". The comma swap keeps a dot under comma-decimal locales.
        DecimalFormat df = new DecimalFormat("###.##"); 
        return df.format(inDouble).replace(",", ".");
    }

    /**
     * Distance.
     * 
     * @param lat1 the lat1
     * @param lat2 the lat2
     * @param lon1 the lon1
     * @param lon2 the lon2
     * @return the string
     */
    public static String distance(double lat1, double lat2, double lon1,double lon2) {
        
        // The argument order is lat1, lat2, lon1, lon2, not grouped point by point.
        return distanceAsDouble(lat1, lat2, lon1, lon2) + " miles from "; 
    }
    
    /**
     * Returns the great-circle distance between two points, rounded to four decimal places.
     *
     * @param lat1 the lat1
     * @param lat2 the lat2
     * @param lon1 the lon1
     * @param lon2 the lon2
     * @return the double
     */
    public static double distanceAsDouble(double lat1, double lat2, double lon1, double lon2) {
    	// R is in miles, so the result is too. Points one degree of latitude apart give
    	// 69.0976.
    	double R = 3959; // miles
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);
        lon2 = Math.toRadians(lon2);
    
        double dLat = lat2 - lat1;
        double dLon = lon2 - lon1;
    
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(lat1) * Math.cos(lat2) * 
                Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c;
        
        DecimalFormat df = new DecimalFormat("###.####"); 
        // Rounding goes through the locale formatter. The comma swap lets Double.valueOf parse the
        // text under comma-decimal locales.
        return Double.valueOf(df.format(d).replace(",", "."));
    }
    
    /**
     * User is near a city.
     *
     * @param location the location of the user
     * @return true, if is near city
     */
    public static boolean userInCity(Location location) {
        boolean result = false;
        // A null location yields false.
        if (location != null) {
            LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude()); 
            result = userInCity(userLocation);
        }
        return result;
    }
    
    /**
     * User is near a city.
     *
     * @param location the location of the user
     * @return true, if is near city
     */
    public static boolean userInCity(LatLng location) {
        boolean result = false;
        // Any failure, such as no current city or no bounds, yields false.
        try {
            CityObject currentCity = CitiesProvider.getSharedProvider().getCurrentCity();
            LatLngBounds bounds = currentCity.getLocationBounds();
            result = bounds.contains(location);
        } catch (Exception e) {
        }
        return result;
    }
}
