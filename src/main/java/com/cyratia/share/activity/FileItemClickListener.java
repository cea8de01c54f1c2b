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

    @Override  //android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        File file1 = (File)activity.listView.getItemAtPosition(i);
        if(file1.isDirectory()) {
            activity.openDirectory(file1);
        } else {
            activity.selectFile(file1);
        }
    }

    FileItemClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }
}
