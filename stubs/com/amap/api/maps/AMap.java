// Stand-in for the AMap map SDK's AMap: the model behind a MapView - markers, the camera (target and
// zoom, web-mercator with 256-pixel tiles), ui settings, the "my location" layer and the listeners.
// Camera moves are reported on the main looper; map-loaded once the view is attached to a window.
package com.amap.api.maps;

import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private static final double EQUATOR_METRES = 40075016.686;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private boolean loaded;
    boolean myLocationEnabled;
    Location myLocation;
    private LocationSource locationSource;
    private OnMapLoadedListener mapLoadedListener;
    OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.invalidate();
                }
            };

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once, then tells the camera listener (change and finish) with the new position. */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = new CameraPosition(update.target, update.zoom);
        camera = position;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** Metres per pixel at the camera's target. */
    public float getScalePerPixel() {
        return (float) (EQUATOR_METRES * Math.cos(Math.toRadians(camera.target.latitude))
                / (256 * Math.pow(2, camera.zoom)));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Switching on activates the location source, switching off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        view.invalidate();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Only stored: this stub never calls the info-window click listener, since it shows no info
     * windows, whereas AMap calls it when a marker's info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Only stored: this stub shows no info windows, so the adapter is never asked for a view,
     * whereas AMap asks it for the view of a marker's info window.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Only stored: this stub takes no gestures, so the long-click listener is never called,
     * whereas AMap calls it on a long press on the map.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    void onAttached() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        markers.clear();
    }

    /** Where a point lies in the view: the camera's target is the view's centre. */
    PointF toScreen(LatLng point) {
        double size = 256 * Math.pow(2, camera.zoom);
        return new PointF((float) ((x(point) - x(camera.target)) * size + view.getWidth() / 2f),
                (float) ((y(point) - y(camera.target)) * size + view.getHeight() / 2f));
    }

    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
