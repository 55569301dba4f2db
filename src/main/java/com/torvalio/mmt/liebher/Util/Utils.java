/*
 * Sets a drawable resource on an ImageView, resolving it through ContextCompat for the given
 * context.
 */
package com.torvalio.mmt.liebher.Util;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class Utils {
    public static void setImageToImageView(Context context, ImageView imageView, int drawableId) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
    }
}
