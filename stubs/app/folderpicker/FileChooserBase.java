/*
 * Builds the picker screen in code and reads a directory synchronously with File.listFiles on its
 * getPath2 path, sorted by name without regard to case; without the storage permission navigateTo
 * only records pendingFile and requests it with code 1, and nothing here opens that directory
 * afterwards.
 */
package app.folderpicker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the file-picker library's base fragment (the library is not served). It lists the
 * folders of the current directory through the subclass's hooks, goes in and up, creates folders
 * through {@link DefaultFolderNameDialog} and hands the chosen directory to its listener. Browsing
 * asks for the storage write permission first; the subclass handles the answer.
 */
public abstract class FileChooserBase<T> extends Fragment implements CreateFolderDialogFragment.FolderListener {

    /** What the hosting activity hears. */
    public interface OnFilePickedListener {
        void onFilePicked(Uri uri);

        void onCancelled();
    }

    public OnFilePickedListener listener;
    public T currentDir;
    /** The directory to open once the storage permission is granted. */
    public T pendingFile;
    /** 0 files, 1 directories, 2 files and directories, 3 a new file. */
    public int filterMode;
    public boolean allowFiles;
    public boolean allowCreateDir;
    public final List<T> items = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public TextView pathView;

    public abstract Object getParentOrSelf(Object item);

    public abstract T getRootDirectory();

    public abstract boolean isDirectory2(Object item);

    public abstract String getName2(Object item);

    public abstract String getPath2(Object item);

    public abstract Uri toUri(Object item);

    public abstract boolean shouldShowFile(T item);

    public void setArgs(String startPath, int mode, boolean allowCreateDir) {
        Bundle args = new Bundle();
        args.putString("nononsense.intent.START_PATH", startPath);
        args.putInt("nononsense.intent.MODE", mode);
        args.putBoolean("nononsense.intent.ALLOW_CREATE_DIR", allowCreateDir);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFilePickedListener) listener = (OnFilePickedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        filterMode = args.getInt("nononsense.intent.MODE");
        allowCreateDir = args.getBoolean("nononsense.intent.ALLOW_CREATE_DIR");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        layout.addView(pathView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, com.torrinor.pdm.R.string.nnf_up, v -> navigateTo((T) getParentOrSelf(currentDir))));
        if (allowCreateDir) buttons.addView(button(context, com.torrinor.pdm.R.string.nnf_new_folder, v -> {
            DefaultFolderNameDialog dialog = new DefaultFolderNameDialog();
            dialog.listener = this;
            dialog.show(getParentFragmentManager(), "new_folder");
        }));
        buttons.addView(button(context, com.torrinor.pdm.R.string.nnf_select, v -> listener.onFilePicked(toUri(currentDir))));
        buttons.addView(button(context, com.torrinor.pdm.R.string.nnf_new_folder_cancel, v -> listener.onCancelled()));
        layout.addView(buttons);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (isDirectory2(items.get(position))) navigateTo(items.get(position));
        });
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        String start = args.getString("nononsense.intent.START_PATH");
        navigateTo(start != null ? (T) new File(start) : getRootDirectory());
        return layout;
    }

    public Button button(Context context, int text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /** Opens a directory, asking first for the storage permission. */
    public void navigateTo(T dir) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingFile = dir;
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        currentDir = dir;
        items.clear();
        File[] children = new File(getPath2(dir)).listFiles();
        if (children != null) {
            for (File child : children) {
                if (shouldShowFile((T) child)) items.add((T) child);
            }
        }
        Collections.sort(items, (a, b) -> getName2(a).compareToIgnoreCase(getName2(b)));
        adapter.clear();
        for (T item : items) adapter.add(getName2(item));
        pathView.setText(getPath2(dir));
    }
}
