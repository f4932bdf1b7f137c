// Stand-in for the AMap map SDK's UiSettings: records the map's controls and gestures settings
// (this plain map draws no controls and follows no gestures).
package com.amap.api.maps;

public final class UiSettings {
    private int logoPosition;
    private boolean zoomControls = true, compass, myLocationButton;
    private boolean scrollGestures = true, zoomGestures = true, tiltGestures = true, rotateGestures = true;

    UiSettings() {
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
