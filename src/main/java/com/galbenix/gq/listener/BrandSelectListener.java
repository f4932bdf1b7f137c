/*
 * Callback that receives the Brand the user selected.
 */
package com.galbenix.gq.listener;

import com.galbenix.gq.bean.Brand;

public interface BrandSelectListener {
    void onBrandSelected(Brand brand);
}
