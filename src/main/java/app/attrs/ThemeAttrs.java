package app.attrs;

/**
 * Two fixed int arrays built once when the class loads; the references are final but their
 * elements can still be changed.
 */
public final class ThemeAttrs
{
    public static final int[] attrsFirst;
    public static final int[] attrsSecond;
    
    static {
        attrsFirst = new int[] { 2130968848, 2130969025 };
        attrsSecond = new int[] { 16842931, 2130968853, 2130968854, 2130968855, 2130968899, 2130968908, 2130968909 };
    }
}
