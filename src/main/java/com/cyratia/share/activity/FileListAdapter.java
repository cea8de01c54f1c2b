/*
 * Builds the rows of the file explorer list, one horizontal row per File with an icon and a
 * single-line name. A recycled row is reused; otherwise a new one is built with sizes scaled from
 * the activity. Directories get the folder icon and a tinted name. Plain files get the file icon
 * and a white or grayed name, depending on the activity's extensions.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileListAdapter extends ArrayAdapter {
    final FileExplorerActivity activity;
    private Context context;
    private List files;

    public FileListAdapter(FileExplorerActivity activity, Context context, ArrayList arraylist) {
        super(context, 0x1090003, arraylist);
        this.activity = activity;
        this.context = context;
        files = arraylist;
    }

    @Override  //android.widget.ArrayAdapter
    public final View getView(int i, View view, ViewGroup viewgroup) {
        File file1;
        ImageView imageview;
        boolean flag;
        String s;
        TextView textview;
        int j;
        int l;
        LinearLayout linearlayout;
        file1 = (File)files.get(i);
        s = file1.getName();
        flag = file1.isFile();
        int matched = 1;
        int k = 0;
        // A recycled view is assumed to be a row built by the branch below, with the icon as child
        // 0 and the text as child 1.
        if(view!=null) {
            linearlayout = (LinearLayout)view;
            imageview = (ImageView)linearlayout.getChildAt(0);
            textview = (TextView)linearlayout.getChildAt(1);
        } else {
            // All sizes scale from activity.scale: with scale = 3, the padding is 15, the text indent 30
            // and the icon square 135.
            l = activity.scale * 5;
            linearlayout = new LinearLayout(context);
            imageview = new ImageView(context);
            imageview.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            imageview.setPadding(l, l, l, l);
            textview = new TextView(context);
            textview.setSingleLine(true);
            textview.setTextSize(18F);
            textview.setTextColor(-1);
            textview.setGravity(16);
            textview.setPadding(l * 2, 0, 0, 0);
            int i1 = l * 9;
            linearlayout.addView(imageview, new android.widget.LinearLayout.LayoutParams(i1, i1));
            // Width 0 with weight 1 gives the name all the space left after the fixed-size icon.
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(0, -2);
            layoutparams.weight = 1.0F;
            layoutparams.gravity = 16;
            linearlayout.addView(textview, layoutparams);
        }
        textview.setText(s);
        // Anything that is not a plain file, directories included, takes the folder styling.
        if(!flag) {
            j = activity.folderIcon();
            if(j > 0) {
                imageview.setImageResource(j);
            }
            textview.setTextColor(0xffffffb0);
        } else {
            j = activity.fileIcon();
            if(j > 0) {
                imageview.setImageResource(j);
            }
            // An empty extensions array accepts every file, so all names stay white. Matching is a
            // case-sensitive endsWith, so with extensions {".gpx"} the name "a.GPX" is grayed.
            if(activity.extensions.length != 0) {
                // files without one of the accepted extensions are shown grayed out
                if(!file1.isDirectory()) {
                    String name = file1.getName();
                    String as1[] = activity.extensions;
                    int i2 = as1.length;
                    matched = 0;
                    for(; k < i2; k++) {
                        if(name.endsWith(as1[k])) {
                            matched = 1;
                        }
                    }
                }
                if(matched == 0) {
                    textview.setTextColor(0xff777777);
                    return linearlayout;
                }
            }
            textview.setTextColor(-1);
        }
        return linearlayout;
    }
}
