// Stand-in for the AMap map SDK's BitmapDescriptor: the image of a marker, a bitmap or a resource
// decoded when first needed.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** Null when the resource is not a bitmap. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
