/*
 * Callback for a tapped image, with the view, the full image list and the tapped index.
 */
package com.galbenix.gq.listener;

import android.view.View;

import java.util.ArrayList;

public interface ImageClickListener {
    void onImageClick(View view, ArrayList<String> images, int imagePosition);
}
