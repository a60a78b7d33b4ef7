/*
 * Accepts a folder name only if it is non-empty, has no slash, and isn't "." or "..".
 */
package app.folderpicker;

import android.text.TextUtils;

public class DefaultFolderNameDialog extends CreateFolderDialogFragment {
    @Override
    public boolean isValidName(final String name) {
        return !TextUtils.isEmpty(name) && !name.contains("/") && !name.equals(".") && !name.equals("..");
    }
}
