package app.colorstate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

/**
 * Derives a selection color list from a source ColorStateList: selected views get its
 * selected-and-pressed color, everything else its pressed color, both with alpha doubled.
 */
public class ColorStateLists
{
    public static final int[] STATE_PRESSED;
    public static final int[] STATE_SELECTED;
    public static final int[] STATE_SELECTED_PRESSED;
    
    static {
        STATE_SELECTED = new int[] { 16842913 };
        STATE_SELECTED_PRESSED = new int[] { 16842913, 16842919 };
        STATE_PRESSED = new int[] { 16842919 };
    }
    
    public static ColorStateList createColorStateList(final ColorStateList list) {
        // StateSet.NOTHING matches any state, so it must follow the selected entry to act as the
        // fallback.
        return new ColorStateList(new int[][] { ColorStateLists.STATE_SELECTED, StateSet.NOTHING }, new int[] { getStateColor(list, ColorStateLists.STATE_SELECTED_PRESSED), getStateColor(list, ColorStateLists.STATE_PRESSED) });
    }
    
    // Returns the color for the state with its alpha doubled, capped at 255.
    public static int getStateColor(final ColorStateList list, final int[] state) {
        int colorForState = 0;
        if (list != null) {
            colorForState = list.getColorForState(state, list.getDefaultColor());
        }
        // Alpha 100 becomes 200 and 200 is capped at 255; a null list gives color 0, which stays
        // 0.
        return ColorUtils.setAlphaComponent(colorForState, Math.min(Color.alpha(colorForState) * 2, 255));
    }
}
