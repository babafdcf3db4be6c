/*
 * Converts between dp and pixels with the system-wide display density, rounding to whole pixels.
 * At density 2.0, 16 dp gives 32 px and 33 px gives 16.5, rounded to 17 dp.
 */
package common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayScale {
    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    public static int pxToDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
