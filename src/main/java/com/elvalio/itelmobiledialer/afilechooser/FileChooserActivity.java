/*
 * Lets the user pick a file by walking external storage as a list. show() sets the folder and
 * entries fields and builds the adapter from entries in the same order. The click and back
 * handlers then read those fields, so entries[position] is the file on the row that was tapped.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses the phone's storage: a tap on a folder opens it, a tap on a file returns it as a file
 * Uri (RESULT_OK); back goes up a folder, and from the top cancels.
 */
public class FileChooserActivity extends ListActivity {

    /**
     * The folder on screen; back compares it with the storage root to choose between going up and
     * cancelling.
     */
    private File folder;
    /**
     * The listed files in row order, indexed by the clicked position.
     */
    private File[] entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        folder = dir;
        File[] files = dir.listFiles();
        // listFiles gives null when the folder can't be read, and an empty array turns that into
        // an empty list instead of a crash.
        entries = files == null ? new File[0] : files;
        // File compares by path name, so folders and files are mixed in name order rather than
        // grouped.
        Arrays.sort(entries);
        ArrayList<String> names = new ArrayList<String>();
        for (File entry : entries) {
            // A trailing slash marks a folder row, e.g. "Music/".
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        setTitle(dir.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File chosen = entries[position];
        if (chosen.isDirectory()) {
            show(chosen);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only at the storage root does back end the activity, cancelled; below it, back shows the
        // parent folder.
        if (folder.equals(Environment.getExternalStorageDirectory())) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            show(folder.getParentFile());
        }
    }
}
