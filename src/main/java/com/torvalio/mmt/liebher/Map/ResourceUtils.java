/*
 * Wraps a Context so colour resources can be read as packed ARGB ints through
 * ContextCompat.getColor, which works across API levels. Each from call makes a new wrapper that
 * holds no other state.
 */
package com.torvalio.mmt.liebher.Map;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class ResourceUtils {
    private final Context context;

    private ResourceUtils(Context context) {
        this.context = context;
    }

    public static ResourceUtils from(Context context) {
        return new ResourceUtils(context);
    }

    public int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
