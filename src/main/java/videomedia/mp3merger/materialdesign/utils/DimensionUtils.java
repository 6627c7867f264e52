/*
 * Converts density-independent pixels to whole pixels for the display, rounding to the nearest; 10
 * dp at density 1.5 gives 15 px.
 */
package videomedia.mp3merger.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {

	public static int dpToPx(int dp, Resources resources) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}
}
