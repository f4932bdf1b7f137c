// Stand-in for the AMap map SDK's AMapUtils: distances between points.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {

    /** Distance in metres along the earth's surface. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
