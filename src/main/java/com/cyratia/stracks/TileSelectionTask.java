package com.cyratia.stracks;

import android.location.Location;
import android.widget.CheckBox;
import android.widget.TextView;

import app.net.HttpClient;
import task.BackgroundTask;

import java.io.File;

/**
 * The tiles of the visible map area at zoom 0..18, and the download of the chosen levels from
 * the tile URL (base + z/x/y.png) into the map's tile folder; TaskRunnable 8 when done.
 */
final class TileSelectionTask extends BackgroundTask {
    final CheckBox[] tileBoxes = new CheckBox[19];
    final long[] tileCounts = new long[19];
    TextView selectionText;
    final sTracksRoot root;
    final TileDialog dialog;
    final MapView mapView;
    // the visible area's upper left and lower right corners
    final Location from, to;

    TileSelectionTask(sTracksRoot root, TileDialog dialog) {
        this.root = root;
        this.dialog = dialog;
        mapView = root.mapView;
        from = mapView.toLocation(0, 0);
        to = mapView.toLocation(mapView.getWidth(), mapView.getHeight());
        for (int z = 0; z <= 18; z++) {
            int[] r = range(z);
            tileCounts[z] = (r[1] - r[0] + 1L) * (r[3] - r[2] + 1);
        }
    }

    /** The first and last tile x, then y, of the area at zoom z, within the world. */
    int[] range(int z) {
        int n = (1 << z) - 1;
        return new int[]{Math.max(0, MapView.lonToTileX(from.getLongitude(), z)), Math.min(n, MapView.lonToTileX(to.getLongitude(), z)),
                Math.max(0, MapView.latToTileY(from.getLatitude(), z)), Math.min(n, MapView.latToTileY(to.getLatitude(), z))};
    }

    @Override
    public void doInBackground() {
        for (int z = 0; z <= 18; z++) {
            int[] r = range(z);
            for (int x = r[0]; tileBoxes[z].isChecked() && x <= r[1]; x++)
                for (int y = r[2]; y <= r[3]; y++) {
                    String tile = z + "/" + x + "/" + y + ".png";
                    File file = new File(mapView.tileDir, tile);
                    file.getParentFile().mkdirs();
                    HttpClient http = new HttpClient(root.tileUrl + tile);
                    http.execute();
                    // a tile the server lacks is skipped
                    http.saveTo(file);
                }
        }
        root.handler.post(new TaskRunnable(8, this));
    }
}
