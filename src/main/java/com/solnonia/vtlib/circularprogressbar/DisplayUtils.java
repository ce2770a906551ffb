package com.solnonia.vtlib.circularprogressbar;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * convert dp to pixel
     *
     * @param resources     Resources
     * @param dp            the value
     * @return converted pixel value
     */
	public static float dpToPx(Resources resources, float dp) {
	    // Adding 0.5 makes a later int cast round to the nearest pixel. With density 1.5 and 3 dp:
	    // 4.5 + 0.5 = 5.0.
	    return (float) (dp * resources.getDisplayMetrics().density + 0.5f);
	}

	/**
     * convert sp to pixel
	 *
     * @param resources     Resources
     * @param sp            the value
     * @return converted pixel value
     */
	public static float spToPx(Resources resources, float sp) {
	    // scaledDensity includes the user's font size setting, so text sizes follow it.
	    return sp * resources.getDisplayMetrics().scaledDensity;
	}
}
