/*
 * Hosts a directory picker configured from the starting intent's extras and turns the picker's
 * callbacks into this activity's result. A picked URI comes back as RESULT_OK data with read
 * permission granted, a cancel comes back as RESULT_CANCELED, and in both cases the activity
 * finishes.
 */
package com.torrinor.pdm;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.folderpicker.DirectoryPickerFragment;
import app.folderpicker.FileChooserBase;

/** The folder picker of the CSV export; returns the chosen directory's content URI. */
public class FilteredFilePickerActivity extends SingleFragmentActivity implements FileChooserBase.OnFilePickedListener {

    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        DirectoryPickerFragment fragment = new DirectoryPickerFragment();
        // Missing extras fall back to no start path, mode 0 and no directory creation.
        fragment.setArgs(intent.getStringExtra("nononsense.intent.START_PATH"),
                intent.getIntExtra("nononsense.intent.MODE", 0),
                intent.getBooleanExtra("nononsense.intent.ALLOW_CREATE_DIR", false));
        return fragment;
    }

    @Override
    public void onFilePicked(Uri uri) {
        setResult(RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        finish();
    }

    @Override
    public void onCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
