/*
 * Converts dip to whole pixels, rounding half up: 3 dip at density 1.5 gives 5.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;

public class NXGraphicUtil {

    public static int dipToPix(Context context, double dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
