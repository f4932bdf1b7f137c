// Stand-in for the AMap map SDK's MapView: a plain view holding one AMap. It draws a blank map with
// the markers (icon's bottom centre on the point) and the "my location" dot; a tap on a marker goes
// to the marker-click listener. No tiles, no gestures.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dotPaint.setColor(0xFF2E86FF);
    }

    public AMap getMap() {
        return map;
    }

    // Nothing to restore, pause or resume: the map keeps no tiles and runs no renderer.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onAttached();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE4);
        for (Marker marker : map.markers) {
            RectF bounds = bounds(marker);
            if (bounds != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(getContext()), bounds.left, bounds.top, null);
            }
        }
        if (map.myLocationEnabled && map.myLocation != null) {
            PointF p = map.toScreen(new com.amap.api.maps.model.LatLng(
                    map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            canvas.drawCircle(p.x, p.y, 6 * getResources().getDisplayMetrics().density, dotPaint);
        }
    }

    /** Taps are taken only while a marker-click listener is set; the topmost marker hit gets it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.markerClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                RectF bounds = bounds(marker);
                if (bounds != null && bounds.contains(event.getX(), event.getY())) {
                    // This stub ignores the listener's answer, whereas in AMap an answer of false
                    // lets the map go on with its own handling of the marker click.
                    map.markerClickListener.onMarkerClick(marker);
                    break;
                }
            }
        }
        return true;
    }

    private RectF bounds(Marker marker) {
        Bitmap icon = marker.getIcon() == null || marker.getPosition() == null
                ? null : marker.getIcon().getBitmap(getContext());
        if (icon == null) {
            return null;
        }
        PointF p = map.toScreen(marker.getPosition());
        return new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
    }
}
