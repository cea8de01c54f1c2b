package app.progress;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import app.ui.ProgressPanel;

import util.StringBuilderFactory;

import app.net.FtpClient;
import app.net.HttpClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class Srtm3Reader  {

    File dataDir;

    String baseUrl = "https://dds.cr.usgs.gov/srtm/version2_1/SRTM3/";
    boolean downloadEnabled = true;

    double minLon, maxLon, minLat, maxLat;

    // heights[i] is the height of a point on a regular lon/lat grid.
    // i = (maxLat - lat) * 1200 * 1201 + (lon - minLon) * 1200
    // The height (heights[i]) is -32768 if is undefined.
    short heights[] = null;

    // last recent heights from GPS receive
     double recentHeights[] = new double[8];
    double heightSum = 0;

    // average of recent heights
    double averageHeight = -9999;
    int sampleCount = 0;

    boolean dataValid, initInProgress;

    // the tiles whose download runs in this process
    static final Set<File> downloading = Collections.synchronizedSet(new HashSet<File>());


    // -----------------------------------------------------------
    // interface
    // -----------------------------------------------------------

    protected void onError(String msg)
    {}

    protected void log(String msg)
    {
        Log.v("SRTM3", msg);
    }


    // -----------------------------------------------------------
    // public
    // -----------------------------------------------------------

    public Srtm3Reader(File dataDir, Location location, String baseUrl)
    {
        this.dataDir = dataDir;
        if (baseUrl != null)
            this.baseUrl = baseUrl;

        // set invalid bounds so that for the first location a new area will be loaded.
        minLon = 0;
        maxLon = 0;
        minLat = 0;
        maxLat = 0;
        heights = null;

        if (location != null)
             loadArea(location.getLatitude(), location.getLongitude());
    }


    // Erniedrigt die Genauigkeit der Position auf 1/1200 Grad.
    public static Location snapLocation(Location loc)
    {
        double lon = loc.getLongitude();
        double lat = loc.getLatitude();

        Location roundedLoc = new Location(LocationManager.GPS_PROVIDER);

        // Rounds to the nearest 1/1200 degree, the grid spacing. For example, 0.0004 becomes 0.0
        // and 0.0005 becomes 1/1200.
        roundedLoc.setLatitude(Math.floor(lat * 1200.0 + 0.5) / 1200.0);
        roundedLoc.setLongitude(Math.floor(lon * 1200.0 + 0.5) / 1200.0);

        return roundedLoc;
    }

    // Ermittelt die Höhe der aktuellen Position aus dem Modell.
    public final double getElevation(Location loc)
    {
        return interpolate(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * This clears only the smoothing state. The loaded height table is kept.
     */
    public final void reset()
    {
        sampleCount = 0;
        heightSum = 0;
        averageHeight = -9999;
        for (int i = 0; i < recentHeights.length; i++)
            recentHeights[i] = 0;
    }

    public final double smoothedElevation(Location loc)
    {
        double altitude = getElevation(loc);
        // An undefined height leaves the average unchanged. Before any sample it stays -9999.
        if (altitude == -9999)
            return averageHeight;

        // recentHeights is a ring of 8 samples with a running sum: the oldest value is subtracted
        // as it is replaced. For example, after 3 samples the average is heightSum / 3, and from
        // the 8th sample on it is always over the last 8.
        int i = sampleCount;
        heightSum = heightSum - recentHeights[i % recentHeights.length] + altitude;
        recentHeights[i % recentHeights.length] = altitude;

        i++;
        sampleCount = i;

        if (i < recentHeights.length)
            averageHeight = heightSum / i;
        else
            averageHeight = heightSum / recentHeights.length;

        return averageHeight;
    }

    public final void setDownloadEnabled(boolean downloadEnabled)
    {
        this.downloadEnabled = downloadEnabled;
    }


    // -----------------------------------------------------------
    // private
    // -----------------------------------------------------------

    private boolean fetchUrl(String url, File outFile, ProgressPanel progress)
    {
        log("get_http: " + url);

        HttpClient getter = new ProgressBridge(url, progress);
        getter.execute();

        if (getter.saveTo(outFile))
            return true;

        String statLine = getter.getStatusLine();
        log("HTTP Client Error");
        log(statLine);

        // handle redirect
        String redirectUrl = getter.getRedirectUrl();
        // A redirect is followed only to a different URL. A self-redirect cannot recurse without
        // end.
        if (redirectUrl!=null && !redirectUrl.equals(url))
        {
            log("HTTP Redirect: " + redirectUrl);
            return fetchUrl(redirectUrl, outFile, progress);
        }

        return false;
    }

    /**
     * Name des Kachel-Files ermitteln.
     */
    private static String tileName(double lat, double lon)
    {
        // The cast truncates toward zero, so -0.5 gives tile 0 with sign S. Callers pass points
        // inside the tile, away from its border.
        int ilat = (int) lat;
        int ilon = (int) lon;

        if (ilat >= 0)
        {
            if (ilon >= 0)
                return format("N%02dE%03d", ilat, ilon);
            else
                return format("N%02dW%03d", ilat, -ilon);
        }
        else
        {
            if (ilon >= 0)
                return format("S%02dE%03d", -ilat, ilon);
            else
                return format("S%02dW%03d", -ilat, -ilon);
        }
    }



    /*
     * Download tile file.
     * The count file downloads.txt holds the date and the number of downloads on that day.
     */
    public final boolean downloadTile(File outFile, ProgressPanel progress)
    {
        boolean ok;
        String countDate = null;
        String countText = null;

        int count;
        String currentDate = StringBuilderFactory.formatDate("yyyy-MM-dd", new GregorianCalendar().getTime());

        // use count file to limit number of downloads.
        File confFile = new File(dataDir, "downloads.txt");
        if (confFile.exists())
        {
            try {
                FileReader fr = new FileReader(confFile);
                BufferedReader reader = new BufferedReader (fr);

                countDate = reader.readLine();
                countText = reader.readLine();
                reader.close();
            }
            catch (Exception e)
            {
                log("srtm3: " + e.toString());
            }
        }

        // The stored count is used only if it was written today. Otherwise a new day starts at
        // zero.
        if (countDate != null && countText != null && countDate.equals(currentDate))
        {
            count = Integer.parseInt(countText);
        }
        else
        {
            count = 0;
        }

        log("srtm3: downloads today = " + count);

        // max 64 downloads per day.
        if (count >= 64)
        {
            log("srtm3: MAX_DOWNLOADS_PER_DAY = 64");
            return  false;
        }
        String tileName = outFile.getName();
        log("srtm3: download " + tileName + "  count = " +  count);
        if (progress != null)
        {
            progress.setMaxProgress(1024);
            progress.setProgress(0);
        }

        // An xs: base URL has the form "xs:host/path". The host is the text between the prefix and
        // the first slash, and the path keeps its leading slash.
        if (baseUrl.startsWith("xs:"))
        {
            // SRTM files from an xs: server.

            int slash = baseUrl.indexOf("/");
            String xhost = baseUrl.substring(3, slash);
            String xpath = baseUrl.substring(slash) + "/" + tileName;

            log("srtm3: xhost = " +  xhost);
            log("srtm3: xpath = " +  xpath);
            log("srtm3: receive " + xpath);

            // An existing .tmp file means another thread is already fetching this tile. That
            // counts as success, and no second connection is opened.
            File tempFile = new File(outFile.getPath() + ".tmp");
            if (tempFile.exists())
            {
                log("srtm3: in progress " + outFile.getName());
                ok = true;
            }
            else
            {
                try { tempFile.createNewFile(); } catch (Exception e) {}

                String region = outFile.getName().replace(".hgt.zip", "");
                FtpClient ftp = new FtpClient();
                ok = false;
                if (!ftp.connect(xhost, 9667))
                {
                    String emsg = String.format("%s: %s ", xhost, ftp.getLastError());
                    log(emsg);
                    onError(emsg);
                    // No fetch is under way, so a later load may try again.
                    tempFile.delete();
                }
                else
                {
                    ok = true;
                    String msg = ftp.readLine();
                    try {
                        int version = Integer.parseInt(msg);
                    }
                    catch (Exception e) {}
                    ftp.setTimeout(0);
                    ftp.flush();
                    ftp.sendLine("login:A0.00:anonymous:no_check");
                    msg = ftp.readLine();

                    ftp.sendLine("send-file");
                    ftp.flush();
                    ftp.sendLine(xpath);
                    msg = ftp.readLine();
                    log("msg = " + msg);
                    // A server error reply leaves an empty tile file. readTile treats an empty
                    // file as a tile of zeros, so the tile is not requested again.
                    if (msg.startsWith("error:")) {
                        ok = true;
                        try { outFile.createNewFile(); } catch (Exception e) {}
                    }
                    else if (msg.equals("ok")) {
                        ftp.sendLine("ok");
                        // A connection lost during the file fails the download.
                        ok = ftp.receiveFile(tempFile);
                    }
                    else {
                        ok = false;
                    }
                    ftp.sendLine("exit");

                    log("disconnect");
                    ftp.disconnect();

                    // The tile only becomes visible under its real name after it has been received
                    // in full.
                    if (tempFile.exists())
                    {
                        tempFile.renameTo(outFile);
                    }
                }
            }
        }
        else
        {
            String url = baseUrl + tileName;
            log("srtm3: download " + url);
            // Like an xs tile, the body is written under .tmp and renamed when whole, so readTile
            // reads no part of it.
            File tempFile = new File(outFile.getPath() + ".tmp");
            try { tempFile.createNewFile(); } catch (Exception e) {}
            ok = fetchUrl(url, tempFile, progress) && tempFile.renameTo(outFile);
            tempFile.delete();
        }

        // Only successful downloads count toward the 64 per day.
        if (ok)
        {
            // Increase download counter.
            count++;
            try
            {
                FileWriter fw = new FileWriter(confFile);
                BufferedWriter writer = new BufferedWriter (fw);

                writer.write(currentDate);
                writer.newLine();
                writer.write(format("%d", count));
                writer.newLine();
                writer.close();
            }
            catch (Exception e)
            {
                log("srtm3: " + e.toString());
            }

            return true;
        }

        onError("srtm3: download failed.");
        log("srtm3: download failed.");
        log("srtm3: delete " + outFile.getName());
        log("");
        // A failed download leaves no partial tile that readTile could later treat as valid.
        if (outFile.exists()) {
            outFile.delete();
        }

        return false;
    }


    // longitude lon and latitude lat are given in degrees.
    // returned value is the interpolated height in meters or -9999 if above undefined.

    public final double interpolate(double lat, double lon)
    {
        double alt;

        // Leaving the loaded 1° box, or having no table, starts a reload. This call still reports
        // undefined, and only later calls see the new data.
        if ((heights==null) || (lon < minLon) || (lon >= maxLon) || (lat <= minLat) || (lat > maxLat))
        {
            loadArea(lat, lon);
            log("srtm3: init (alt=undefined)");
            return -9999;
        }

        // Read height from data table.
        if (!dataValid)
        {
            log("srtm3: data not available");
            return -9999;
        }

        final int ppd = 1200;  // points per degree

        // Grid coordinates count columns east from minLon and rows south from maxLat, matching the
        // tile row order. For example, lat = maxLat - 0.25 gives dlat = 300.
        double dlon = (lon - minLon) * ppd;
        double dlat = (maxLat - lat) * ppd;
        int ilon00 = (int) dlon;
        int ilat00 = (int) dlat;

        int ilon10 = ilon00 + 1;
        int ilat10 = ilat00;
        int ilon11 = ilon10;
        int ilat11 = ilat00 + 1;
        int ilon01 = ilon00;
        int ilat01 = ilat00 + 1;

        double x00 = ilon00;
        double y00 = ilat00;
        double x10 = ilon10;
        double y10 = ilat10;
        double x11 = ilon11;
        double y11 = ilat11;
        double x01 = ilon01;
        double y01 = ilat01;

        // Rows are 1201 samples wide, so a cell's four corners are at index, index + 1, index +
        // 1201 and index + 1202. Bounds checked above keep ilat00 and ilon00 within 0..1199.
        double h00 = heights[ilat00 * (ppd + 1) + ilon00];
        double h10 = heights[ilat10 * (ppd + 1) + ilon10];
        double h11 = heights[ilat11 * (ppd + 1) + ilon11];
        double h01 = heights[ilat01 * (ppd + 1) + ilon01];

        // Trying the interpolation with undefined heights does not make emse.
        // If there are undefined values, we assume to be near the coast.
        // So it would be better if we had altitude below zero which we can not detect.
        if (h00 == -32768 || h10 == -32768 || h11 == -32768 || h01 == -32768)
        {
            log("srtm3: result = undefined");
            return -9999;
        }

        // Take first triangle if we are below the diagonal.
        boolean split = (Math.signum((x01 - x10) * (y00 - dlat) - (x00 - dlon) * (y10 - y01))) < 0;
        if (split)
        {
            alt = interpolatePlane(x00,y00,h00, x10,y10,h10, x11,y11,h11, dlon,dlat);
        }
        else
        {
            alt = interpolatePlane(x00,y00,h00, x11,y11,h11, x01,y01,h01, dlon,dlat);
        }

        // Average the alternate splitting.
        split = (Math.signum((x11 - x00) * (y10 - dlat) - (x10 - dlon) * (y00 - y11))) < 0;
        if (split)
        {
            alt += interpolatePlane(x10,y10,h10, x11,y11,h11, x01,y01,h01, dlon,dlat);
        }
        else
        {
            alt += interpolatePlane(x10,y10,h10, x01,y01,h01, x00,y00,h00, dlon,dlat);
        }
        alt /= 2;

        return alt;
    }


    // p0,p1,p2 are points in 3d-space.
    // q is a point parallel to z-axis.
    // result is the z-coordinate of the point q which lies in the plane.

    private static double interpolatePlane(double x0,double y0,double z0, double x1,double y1,double z1,
                                           double x2,double y2,double z2, double qx,double qy)
    {
        // The edge vectors are made relative to p0. Their cross product (x0p, y0p, z0p) is the
        // plane normal, and z0p is zero only when the three points are collinear in x/y.
        x1 -= x0;
        y1 -= y0;
        z1 -= z0;
        x2 -= x0;
        y2 -= y0;
        z2 -= z0;

        // p = x0 + x1*a + x2*b
        // q = y0 + y1*a + y2*b
        // r = z0 + z1*a + z2*b

        double x0p = z1 * y2 - y1 * z2;
        double y0p = z2 * x1 - x2 * z1;
        double z0p = y1 * x2 - x1 * y2;

        // normal plane = 0 = x*x0p + y*y0p + z*z0p - (x0p*x0 + y0p*y0 + z0p*z0)

        double c = -(x0p*x0 + y0p*y0 + z0p*z0);

        // query plane = 0 = x*qx + y*qy + z - R = 0
        // => R = x*qx + y*qy

        double r = -(x0p*qx + y0p*qy + c) / z0p;

        return r;
    }


    /*
     * Load the height in meters for an area near longitude lon and latitude lat.
     * Set maxLon, minLon, maxLat and minLat of the area.
     * A precision of 1/1200 degree is adjusted.
     * Longitude and latitude are given in degrees.
     */

    final void loadArea(double lat, double lon)
    {
        log(format("srtm3: init %.6f  %.6f", lat, lon));

        if (heights==null)
        {
            log("srtm3: allocate table");

            // One table covers a 1° box at 1/1200° spacing, including both edges. It is allocated
            // once and reused for every area.
            int npoints = 1201 * 1201;
            try
            {
                heights = new short[npoints];
            }
            catch (OutOfMemoryError err)
            {
            }
            // If the table cannot be allocated, loading is given up without marking anything
            // valid. interpolate will keep returning -9999.
            if (heights==null)
            {
                log("srtm3: out of memory");
                return;
            }
        }
        // This guards against a second load starting while the first is still running and
        // overwriting the bounds and the table.
        if (initInProgress) {
            log("srtm3: init still in progress");
            return;
        }
        initInProgress = true;

        dataValid = false;

        // Round to next 0.5 Grad.
        lon = Math.floor(lon * 2 + 0.5) / 2;
        lat = Math.floor(lat * 2 + 0.5) / 2;

        // set bounds that also a boundary of a 1° tile will be found.

        minLon = lon - 0.5;
        maxLon = lon + 0.5;
        minLat = lat - 0.5;
        maxLat = lat + 0.5;

        // Fill with invalid altitude.
        for (int i = 0; i < heights.length; i++) {
            heights[i] = -32768;
        }
        log("srtm3: read_data download = " + downloadEnabled);
        log(format("Bounds: %.2f %.2f %.2f %.2f", minLat, maxLat, minLon, maxLon));
        // A fraction of 0.5 means the box straddles a tile border on that axis. Then two (or four)
        // tiles each supply half of the grid, 600 of the 1200 steps.
        double latFraction = Math.abs(minLat) % 1.0;
        double lonFraction = Math.abs(minLon) % 1.0;
        dataValid = true;
        int x = 0;
        int y = 0;
        if (latFraction == 0.0 && lonFraction == 0.0) {
            // Lade eine 1° Kachel.
            String name = tileName(minLat, minLon);
            log("");
            log(format("srtm3: %s(%d,%d,%d,%d)", name, x, y, 1200, 1200));
            log("");
            if (!readTile(name, x, y, 1200, 1200, 0, 0)) {
                dataValid = false;
            }
        }
        if (latFraction == 0.5 && lonFraction == 0.0)
        {
            // Lade zwei 1° Kacheln
            double delta = -0.5;
            String name1 = tileName(maxLat + delta, minLon);
            String name2 = tileName(minLat + delta, minLon);
            log("");
            log(format("srtm3: %s(%d,%d,%d,%d)", name1, x, 600, 1200, 600));
            log(format("srtm3: %s(%d,%d,%d,%d)", name2, x, y, 1200, 600));
            log("");
            if (!readTile(name1, x, 600, 1200, 600, 0, 0)) {
                dataValid = false;
            }
            if (!readTile(name2, x, y, 1200, 600, 0, 600)) {
                dataValid = false;
            }
        }
        if (latFraction == 0.0 && lonFraction == 0.5)
        {
            // Lade zwei 1° Kacheln
            double delta = -0.5;
            String name1 = tileName(minLat, minLon + delta);
            String name2 = tileName(minLat, maxLon + delta);
            log("");
            log(format("srtm3: %s(%d,%d,%d,%d)", name1, 600, y, 600, 1200));
            log(format("srtm3: %s(%d,%d,%d,%d)", name2, x, y, 600, 1200));
            log("");
            if (!readTile(name1, x+600, y, 600, 1200, 0, 0)) {
                dataValid = false;
            }
            if (!readTile(name2, x, y, 600, 1200, 600, 0)) {
                dataValid = false;
            }
        }
        if (latFraction == 0.5 && lonFraction == 0.5)
        {
            // Lade vier 1° Kacheln
            double lonDelta = -0.5;
            double latDelta = -0.5;
            String name1 = tileName(maxLat + latDelta, minLon + lonDelta);
            String name2 = tileName(maxLat + latDelta, maxLon + lonDelta);
            String name3 = tileName(minLat + latDelta, minLon + lonDelta);
            String name4 = tileName(minLat + latDelta, maxLon + lonDelta);
            log("");
            log(format("srtm3: %s(%3d,%3d)", name1, x+600, y+600, 600, 600));
            log(format("srtm3: %s(%3d,%3d)", name2, x, y+600, 600, 600));
            log(format("srtm3: %s(%3d,%3d)", name3, x+600, y, 600, 600));
            log(format("srtm3: %s(%3d,%3d)", name4, x, y, 600, 600));
            log("");
            if (!readTile(name1, x+600, y+600, 600, 600, 0, 0)) {
                dataValid = false;
            }
            if (!readTile(name2, x, y+600, 600, 600, 600, 0)) {
                dataValid = false;
            }
            if (!readTile(name3, x+600, y, 600, 600, 0, 600)) {
                dataValid = false;
            }
            if (!readTile(name4, x, y, 600, 600, 600, 600)) {
                dataValid = false;
            }
        }
        // Any failed tile drops the whole table. The next interpolate call sees heights == null
        // and tries the area again, after a background download may have finished.
        if (!dataValid)
        {
            log("srtm3: data not available (read errors)");
            heights = null;
        }
        initInProgress = false;
    }



    final boolean readTile(String tileName, int xpos, int ypos, int xlen, int ylen, int xdst, int ydst)
    {
        final int pitch = 1201;
        int yend = ypos + ylen;

        File tileFile = new File(dataDir, tileName + ".hgt.zip");

        // A missing tile starts a background download, unless one is under way, and fails for
        // now. The tile is only read on a later load once the file exists.
        if (!tileFile.exists())
        {
            if (downloadEnabled && downloading.add(tileFile))
            {
                // download one 1° SRTM tile from the internet.
                class TileDownloader extends Thread
                {
                    public TileDownloader(File file)
                    {
                        this.file = file;
                    }
                    File file;
                    public void run()
                    {
                        downloadTile(file, null);
                        downloading.remove(file);
                    }
                };
                TileDownloader loader = new TileDownloader(tileFile);
                loader.start();
            }
            return false;
        }

        // If file download is in progress, the .tmp file exists.
        File tempFile = new File(tileFile.getPath() + ".tmp");
        if (tempFile.exists())
            return false;

        ZipFile zipFile = null;
        InputStream zipStream = null;
        if (tileFile.length() == 0)
        {
            log("srtm3: " + tileFile.getName() + " is empty.");
        }
        else
        {
            ZipEntry entry;

            log("srtm3: open: " + tileFile.getName());
            log("srtm3: size: " + tileFile.length());
            try
            {
                zipFile = new ZipFile(tileFile.getPath());
                Enumeration zipEnumeration = zipFile.entries();
                entry = (ZipEntry) zipEnumeration.nextElement();
                zipStream = zipFile.getInputStream(entry);
            }
            catch (IOException e)
            {
                log(e.toString());
            }

            // An unreadable zip is deleted so that a later load downloads it again instead of
            // failing every time.
            if (zipStream == null)
            {
                // delete file.
                log("srtm3: delete corrupted zip file.");
                try { if (zipFile != null) zipFile.close(); } catch (IOException e) {}
                tileFile.delete();
                return false;
            }
        }

        int badPoints = 0;
        int yzero = ypos;
        // Rows above ypos must still be read to advance the stream, because a zip entry stream can
        // only be read forward. Only rows from ypos on are stored, into destination rows starting
        // at ydst.
        for (int y = 0; y < yend; y++)
        {
            // read one line.
            // Each line has 1201 height data words.
            byte[] byteBuffer = new byte[2402];
            int count = 0;
            if (zipStream != null)
            {
                while (count < byteBuffer.length) {
                    try {
                        int c = zipStream.read(byteBuffer, count, byteBuffer.length - count);
                        if (c < 0) break;
                        count += c;
                    } catch (IOException e) {
                        log(e.toString());
                        break;
                    }
                }
            }
            else
            {
                for (int i = 0; i < byteBuffer.length; i++) {
                    byteBuffer[i] = 0;
                }
                count = byteBuffer.length;
            }
            if (count != byteBuffer.length)
            {
                log("srtm3: read_tile: count = " + count);
                try { zipStream.close(); zipFile.close(); } catch (IOException e) {}
                return false;
            }

            // store one line.
            // -32768 is for an undefined height; the last defined word is used instead.
            if (y >= yzero)
            {
                int dst = ((ydst + y - yzero) * pitch) + xdst;
                // Undefined samples copy the previous defined value in the same row. At the start
                // of a row that value is 0, so interpolate never sees -32768 from a loaded tile.
                short lastWord = 0;
                for (int x = 0; x < xlen; x++)
                {
                    int bi = 2 * (xpos + x);
                    int z = ((byteBuffer[bi] & 0xff) << 8) + (byteBuffer[bi + 1] & 0xff);
                    short curWord = (short) z;

                    if (curWord == -32768) {
                        badPoints++;
                    }
                    else {
                        lastWord = curWord;
                    }
                    heights[dst + x] = lastWord;
                }
            }
        }
        log("srtm3: bad points = " + badPoints);

        try
        {
            if (zipStream != null) zipStream.close();
            if (zipFile != null) zipFile.close();
        }
        catch (IOException e)
        {
            log(e.toString());
        }
        return true;
    }

    /**
     * Locale.US keeps a dot as the decimal separator and ASCII digits in tile names, logs and the
     * count file, whatever the device locale.
     */
    static String  format(String fmt, Object... args)
    {
        return String.format(Locale.US, fmt, args);
    }

}
