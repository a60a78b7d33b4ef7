/*
 * Holds one MRAID ad's mutable state. The view state starts as LOADING and the placement as
 * INLINE. The expand, resize and orientation property objects stay null until a caller creates
 * them. Callers read and write every field directly, with no checks or locking.
 */
package app.mraid;

import java.util.Arrays;

import model.PlacementType;
import model.ViewState;

/** An MRAID ad's state and the properties its page has set. Sizes are in the page's units (dp). */
public class MraidState {

    public ViewState viewState = ViewState.LOADING;
    public PlacementType placementType = PlacementType.INLINE;
    public ExpandProperties expandProperties;
    public ResizeProperties resizeProperties;
    public OrientationProperties orientationProperties;
    public int maxWidth;
    public int maxHeight;

    /** The expanded size, in pixels; negative for the whole screen. */
    public class ExpandProperties {
        public int width = -1;
        public int height = -1;
        public boolean useCustomClose;
    }

    /**
     * Like ExpandProperties, this is an inner (non-static) class, so creating one needs an
     * enclosing MraidState, as in state.new ResizeProperties().
     */
    public class ResizeProperties {
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public String customClosePosition = "top-right";
        public boolean allowOffscreen;

        public void setCustomClosePosition(String position) {
            // Accepts only these seven exact, case-sensitive strings. Any other value, null
            // included, throws and keeps the previous position, which starts as top-right.
            if (!Arrays.asList("top-left", "top-right", "center", "bottom-left", "bottom-right", "top-center", "bottom-center")
                    .contains(position)) {
                throw new IllegalArgumentException("invalid customClosePosition " + position);
            }
            customClosePosition = position;
        }
    }

    /**
     * This class is static, unlike the other two, so it can be created without an MraidState.
     */
    public static class OrientationProperties {
        public boolean allowOrientationChange = true;
        public String forceOrientation = "none";
    }
}
