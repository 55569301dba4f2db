/*
 * Builds a default map marker tinted from a color resource. The color is converted to HSV and only
 * its hue is passed on, so saturation and brightness are dropped.
 */
package com.torvalio.mmt.liebher.Map;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.ColorRes;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapUtils {
    public static BitmapDescriptor getIconBitmapDescriptor(Context context, @ColorRes int colorResId) {
        int colorInt = ResourceUtils.from(context).getColor(colorResId);
        float[] hsv = new float[3];
        Color.colorToHSV(colorInt, hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }
}
