/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel: 10dp at density
 * 1.5 gives 10 × 1.5 + 0.5 = 15.5, which is cast down to 15.
 */
package com.privavo.slsend.common.utils;

import android.content.Context;

public class DipToPx {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
