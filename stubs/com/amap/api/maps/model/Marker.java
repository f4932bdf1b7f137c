// Stand-in for the AMap map SDK's Marker: a point on the map with an icon, held in the map's
// drawing order (last drawn on top). Equal only to itself.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final LatLng position;
    /**
     * The title and snippet are kept but never shown, whereas AMap shows them in the marker's info
     * window.
     */
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;
    private final List<Marker> layer;
    private final View view;

    public Marker(MarkerOptions options, List<Marker> layer, View view) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        this.layer = layer;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.invalidate();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** Draws this marker above the others, if it is still on the map. */
    public void setToTop() {
        if (layer.remove(this)) {
            layer.add(this);
            view.invalidate();
        }
    }
}
