/*
 * Reacts to a tap on a list row by taking the File at that position and either opening it in the
 * explorer as a directory or handing it to the activity's selectFile.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileExplorerActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        File file = (File)activity.listView.getItemAtPosition(position);
        if(file.isDirectory()) {
            activity.openDirectory(file);
        } else {
            activity.selectFile(file);
        }
    }

    FileItemClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }
}
