// Stand-in for the AMap location SDK's LocationManagerProxy: hands requests on to Android's
// LocationManager. Provider "lbs" means both the network and the GPS provider; each fix reaches the
// listener as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final List<Relay> relays = new ArrayList<Relay>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** GPS is always asked for "lbs" here, so there is nothing to switch. */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        // For "lbs", the AMap SDK locates through its own network positioning. This stub asks
        // Android's network and GPS providers instead.
        String[] providers = "lbs".equals(provider)
                ? new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[] {provider};
        for (String name : providers) {
            if (manager.getAllProviders().contains(name)) {
                // one Android listener per provider: a listener registered again replaces its request
                Relay relay = new Relay(listener);
                relays.add(relay);
                manager.requestLocationUpdates(name, minTime, minDistance, relay);
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        for (Iterator<Relay> it = relays.iterator(); it.hasNext(); ) {
            Relay relay = it.next();
            if (relay.listener == listener) {
                manager.removeUpdates(relay);
                it.remove();
            }
        }
    }

    public void destroy() {
        for (Relay relay : relays) {
            manager.removeUpdates(relay);
        }
        relays.clear();
    }

    private static class Relay implements LocationListener {
        final AMapLocationListener listener;

        Relay(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
