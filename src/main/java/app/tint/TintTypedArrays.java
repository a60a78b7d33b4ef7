/*
 * Static helpers for styled attributes: colors and drawables come from AppCompatResources by
 * resource id when possible, otherwise from the TypedArray itself. interleave is a separate string
 * helper merging two strings character by character.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class TintTypedArrays
{
    /**
     * Prefers the list from AppCompatResources. Falls back to the typed array when the attribute is
     * unset, has no resource id, or the loader returns null.
     */
    public static ColorStateList getColorStateList(final Context context, final TypedArray typedArray, final int index) {
        if (typedArray.hasValue(index)) {
            final int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }
    
    /**
     * Same order as getColorStateList: AppCompatResources first for a nonzero resource id, else
     * TypedArray.getDrawable, which returns null for an unset attribute.
     */
    public static Drawable getDrawable(final Context context, final TypedArray typedArray, final int index) {
        if (typedArray.hasValue(index)) {
            final int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                final Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }
    
    // Alternates the characters of both strings; the first may be at most one character longer.
    public static String interleave(final String first, final String second) {
        final int lengthDifference = first.length() - second.length();
        // Only a length difference of 0 or 1 is accepted; a longer second string, or a first
        // longer by two, throws.
        if (lengthDifference < 0 || lengthDifference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        final StringBuilder sb = new StringBuilder(first.length() + second.length());
        // Example: "ace" and "bd" give "abcde"; two empty strings give "". The check below skips
        // second once the first string's extra last character is reached.
        for (int i = 0; i < first.length(); ++i) {
            sb.append(first.charAt(i));
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
        }
        return sb.toString();
    }
}
