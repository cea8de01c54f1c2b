/*
 * Builds the rows of the file explorer list, one horizontal row per File with an icon and a
 * single-line name. A recycled row is reused; otherwise a new one is built with sizes scaled from
 * the activity. Directories get the folder icon and a tinted name. Plain files get the file icon
 * and a white or grayed name, depending on the activity's extensions.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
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

    public FileListAdapter(FileExplorerActivity activity, Context context, ArrayList files) {
        super(context, android.R.layout.simple_list_item_1, files);
        this.activity = activity;
        this.context = context;
        this.files = files;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        File file;
        ImageView icon;
        boolean isFile;
        String name;
        TextView nameText;
        int iconId;
        int pad;
        LinearLayout row;
        file = (File)files.get(position);
        name = file.getName();
        isFile = file.isFile();
        int matched = 1;
        int k = 0;
        // A recycled view is assumed to be a row built by the branch below, with the icon as child
        // 0 and the text as child 1.
        if(convertView!=null) {
            row = (LinearLayout)convertView;
            icon = (ImageView)row.getChildAt(0);
            nameText = (TextView)row.getChildAt(1);
        } else {
            // All sizes scale from activity.scale: with scale = 3, the padding is 15, the text indent 30
            // and the icon square 135.
            pad = activity.scale * 5;
            row = new LinearLayout(context);
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setPadding(pad, pad, pad, pad);
            nameText = new TextView(context);
            nameText.setSingleLine(true);
            nameText.setTextSize(18F);
            nameText.setTextColor(Color.WHITE);
            nameText.setGravity(Gravity.CENTER_VERTICAL);
            nameText.setPadding(pad * 2, 0, 0, 0);
            int iconSize = pad * 9;
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            // Width 0 with weight 1 gives the name all the space left after the fixed-size icon.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0F;
            lp.gravity = Gravity.CENTER_VERTICAL;
            row.addView(nameText, lp);
        }
        nameText.setText(name);
        // Anything that is not a plain file, directories included, takes the folder styling.
        if(!isFile) {
            iconId = activity.folderIcon();
            if(iconId > 0) {
                icon.setImageResource(iconId);
            }
            nameText.setTextColor(0xffffffb0);
        } else {
            iconId = activity.fileIcon();
            if(iconId > 0) {
                icon.setImageResource(iconId);
            }
            // An empty extensions array accepts every file, so all names stay white. Matching is a
            // case-sensitive endsWith, so with extensions {".gpx"} the name "a.GPX" is grayed.
            if(activity.extensions.length != 0) {
                // files without one of the accepted extensions are shown grayed out
                if(!file.isDirectory()) {
                    String extensions[] = activity.extensions;
                    int count = extensions.length;
                    matched = 0;
                    for(; k < count; k++) {
                        if(name.endsWith(extensions[k])) {
                            matched = 1;
                        }
                    }
                }
                if(matched == 0) {
                    nameText.setTextColor(0xff777777);
                    return row;
                }
            }
            nameText.setTextColor(Color.WHITE);
        }
        return row;
    }
}
