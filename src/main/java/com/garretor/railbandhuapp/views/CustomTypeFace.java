package com.garretor.railbandhuapp.views;

import android.content.Context;
import android.graphics.Typeface;

/**
 * This class is custom font for app.
 */

public class CustomTypeFace {

    /**
     * Set typeface for App
     * @param mContext- context
     * @return - Roboto font
     */
    public static Typeface getTypeface(Context mContext) {
        // The asset is loaded again on every call. It must exist under assets/fonts or
        // createFromAsset throws.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Regular.ttf");

        return tf;
    }
}
