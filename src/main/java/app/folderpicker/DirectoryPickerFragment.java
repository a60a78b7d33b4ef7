/*
 * Adapts the generic chooser to local files rooted at "/", answering parent, name, path and
 * directory queries by casting each item to File. It also turns a file into a content URI through
 * the app's FileProvider, resumes navigation to the pending file once a permission is granted, and
 * filters which entries are listed.
 */
package app.folderpicker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class DirectoryPickerFragment extends FileChooserBase<File> {

    public Object getParentOrSelf(Object item) {
        File file = (File) item;
        // Example: "/sdcard/Download" gives "/sdcard", while "/" or any path without a parent
        // gives itself, so moving up stops at the root.
        if (file.getPath().equals(getRootDirectory().getPath()) || file.getParentFile() == null) {
            return file;
        } else {
            return file.getParentFile();
        }
    }

    public File getRootDirectory() {
        return new File("/");
    }

    public boolean isDirectory2(Object item) {
        return ((File) item).isDirectory();
    }

    public String getName2(Object item) {
        return ((File) item).getName();
    }

    public String getPath2(Object item) {
        return ((File) item).getPath();
    }

    public Uri toUri(Object item) {
        final Context app = getActivity().getApplicationContext();
        // The authority is the package name plus ".provider"; getUriForFile throws
        // IllegalArgumentException when the file lies outside the provider's configured paths.
        return FileProvider.getUriForFile(getActivity(), app.getPackageName() + ".provider", (File) item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty arrays when the permission request was interrupted, which is
        // handled as a cancel.
        if (permissions.length == 0) {
            if (listener != null) {
                listener.onCancelled();
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is consulted; on grant, navigation resumes at the file
            // that was waiting, if there is one.
            if (pendingFile != null) {
                navigateTo(pendingFile);
            }
        } else {
            Toast.makeText(getActivity(), com.torrinor.pdm.R.string.nnf_permission_external_write_denied, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    // Directories are always shown; other files depend on the filter mode.
    public boolean shouldShowFile(File file) {
        // Hidden entries are excluded before anything else, directories included.
        return !file.isHidden() && (isDirectory2(file) || filterMode == 0 || filterMode == 2
                || (filterMode == 3 && allowFiles));
    }
}
