/*
 * Builds, once per instance, a fixed table from int keys to a ShapeForms record holding four glyph
 * values: isolated, final, initial and medial. The constructor fills every entry, and callers read
 * the public map directly by key. Entries given only two values reuse them, so all four fields are
 * set for every key in the table.
 */
package ad.support;

import java.util.HashMap;

// Maps Arabic letters to their presentation forms.
public class ArabicShaper
{
    /**
     * Keyed by the input character value; HashMap.get returns null for a key not in the table, so
     * callers must handle characters it lacks.
     */
    public HashMap<Integer, ShapeForms> glyphForms;
    
    public ArabicShaper() {
        this.glyphForms = new HashMap<Integer, ShapeForms>();
        this.glyphForms.put(1569, new ShapeForms(65152, 65152));
        this.glyphForms.put(1570, new ShapeForms(65153, 65154));
        this.glyphForms.put(1571, new ShapeForms(65155, 65156));
        this.glyphForms.put(1572, new ShapeForms(65157, 65158));
        this.glyphForms.put(1573, new ShapeForms(65159, 65160));
        // Four-value entries carry separate initial and medial values, passed after isolated and
        // final.
        this.glyphForms.put(1574, new ShapeForms(65161, 65162, 65163, 65164));
        // Two-value entries such as this one end up with initial 65165 and medial 65166, copied
        // from the isolated and final values.
        this.glyphForms.put(1575, new ShapeForms(65165, 65166));
        this.glyphForms.put(1576, new ShapeForms(65167, 65168, 65169, 65170));
        this.glyphForms.put(1577, new ShapeForms(65171, 65172));
        this.glyphForms.put(1578, new ShapeForms(65173, 65174, 65175, 65176));
        this.glyphForms.put(1579, new ShapeForms(65177, 65178, 65179, 65180));
        this.glyphForms.put(1580, new ShapeForms(65181, 65182, 65183, 65184));
        this.glyphForms.put(1581, new ShapeForms(65185, 65186, 65187, 65188));
        this.glyphForms.put(1582, new ShapeForms(65189, 65190, 65191, 65192));
        this.glyphForms.put(1583, new ShapeForms(65193, 65194));
        this.glyphForms.put(1584, new ShapeForms(65195, 65196));
        this.glyphForms.put(1585, new ShapeForms(65197, 65198));
        this.glyphForms.put(1586, new ShapeForms(65199, 65200));
        this.glyphForms.put(1587, new ShapeForms(65201, 65202, 65203, 65204));
        this.glyphForms.put(1588, new ShapeForms(65205, 65206, 65207, 65208));
        this.glyphForms.put(1589, new ShapeForms(65209, 65210, 65211, 65212));
        this.glyphForms.put(1590, new ShapeForms(65213, 65214, 65215, 65216));
        this.glyphForms.put(1591, new ShapeForms(65217, 65218, 65219, 65220));
        this.glyphForms.put(1592, new ShapeForms(65221, 65222, 65223, 65224));
        this.glyphForms.put(1593, new ShapeForms(65225, 65226, 65227, 65228));
        this.glyphForms.put(1594, new ShapeForms(65229, 65230, 65231, 65232));
        this.glyphForms.put(1601, new ShapeForms(65233, 65234, 65235, 65236));
        this.glyphForms.put(1602, new ShapeForms(65237, 65238, 65239, 65240));
        this.glyphForms.put(1603, new ShapeForms(65241, 65242, 65243, 65244));
        this.glyphForms.put(1604, new ShapeForms(65245, 65246, 65247, 65248));
        this.glyphForms.put(1605, new ShapeForms(65249, 65250, 65251, 65252));
        this.glyphForms.put(1606, new ShapeForms(65253, 65254, 65255, 65256));
        this.glyphForms.put(1607, new ShapeForms(65257, 65258, 65259, 65260));
        this.glyphForms.put(1608, new ShapeForms(65261, 65262));
        this.glyphForms.put(1609, new ShapeForms(65263, 65264));
        this.glyphForms.put(1610, new ShapeForms(65265, 65266, 65267, 65268));
        // For these last four keys the key itself is also the isolated value, and each has only
        // two forms.
        this.glyphForms.put(65269, new ShapeForms(65269, 65270));
        this.glyphForms.put(65271, new ShapeForms(65271, 65272));
        this.glyphForms.put(65273, new ShapeForms(65273, 65274));
        this.glyphForms.put(65275, new ShapeForms(65275, 65276));
    }
    
    /**
     * Non-static inner class, so creating one needs an enclosing ArabicShaper instance; its fields
     * are public and mutable.
     */
    public class ShapeForms
    {
        public int isolated;
        public int finalForm;
        public int initialForm;
        public int medialForm;
        
        /**
         * Sets initial to the isolated value and medial to the final value, so a lookup of any of
         * the four forms yields one of the two given.
         */
        public ShapeForms(final int isolated, final int finalForm) {
            this.isolated = isolated;
            this.finalForm = finalForm;
            this.initialForm = isolated;
            this.medialForm = finalForm;
        }
        
        public ShapeForms(final int isolated, final int finalForm, final int initialForm, final int medialForm) {
            this.isolated = isolated;
            this.finalForm = finalForm;
            this.initialForm = initialForm;
            this.medialForm = medialForm;
        }
    }
}
