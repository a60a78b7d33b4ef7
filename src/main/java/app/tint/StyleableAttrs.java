package app.tint;

/**
 * One fixed public int array, built once when the class loads.
 */
public final class StyleableAttrs
{
    public static final int[] attrs;
    
    static {
        attrs = new int[] { 16842948, 16842993, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968852, 2130968982, 2130969013, 2130969019 };
    }
}
