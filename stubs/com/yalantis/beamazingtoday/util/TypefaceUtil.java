// Stand-in for BeAmazingToday's TypefaceUtil, which no registry serves: it hands out one
// sans-serif Typeface, created on first use.
package com.yalantis.beamazingtoday.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

    private static Typeface avenir;

    public static Typeface getAvenirTypeface(Context context) {
        if (avenir == null) {
            avenir = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return avenir;
    }
}
