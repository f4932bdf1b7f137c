// Stand-in for the AMap location SDK's AMapLocation: a fix from Android's LocationManager.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    AMapLocation(Location location) {
        super(location);
    }
}
