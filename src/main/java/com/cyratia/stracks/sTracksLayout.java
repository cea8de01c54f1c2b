/*
 * Builds and refreshes the screen: a vertical layout of a help button over a pager whose pages are
 * chosen by pageLayout from page types 0 data, 1 sensors, 2 log and 3 map. The map page, with its
 * map view, track overlay and centre button, is made once in onCreate and moved into each new page
 * set; text pages are rebuilt by setupPages and styled by rebuildPage. updateDisplay fills the
 * text rows from the shared state, and setupLayout must run before setupPages, which needs the
 * pager.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * The screen: a pager of pages (data, sensors, log, map), the help button and the map with its
 * track overlay.
 */
abstract class sTracksLayout extends sTracksRoot {
    /**
     * Each layout lists page types in pager order; pageLayout indexes this and LAYOUT_NAMES alike,
     * and every layout ends with the map (3).
     */
    static final int[][] PAGE_LAYOUTS = {{0, 1, 3}, {0, 3}, {1, 3}, {0, 1, 2, 3}};
    static final String[] LAYOUT_NAMES = {"Daten, Sensoren, Karte", "Daten, Karte", "Sensoren, Karte",
            "Daten, Sensoren, Log, Karte"};
    /**
     * Parallel to KEYS: name i belongs to sensor key i.
     */
    static final String[] SENSOR_NAMES = {"Puls", "Leistung", "Trittfrequenz", "Temperatur", "Fitness"};
    /**
     * Empty until setupPages runs, so refreshPages before that does nothing.
     */
    View[] pages = new View[0];
    /**
     * Indexed by page type, not by pager position.
     */
    final boolean[] pageEnabled = new boolean[4];
    // the text rows of the data (0), sensors (1) and log (2) pages
    final TextView[][] rows = new TextView[3][];
    /**
     * Set by rebuildPage and reused by updateDisplay to restore the HRV row's colour after it was
     * shown red.
     */
    int textColor;
    PagerView pager;
    FrameLayout mapPage;
    Button helpButton;
    File helpFile;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        helpFile = new File(getFilesDir(), "help.txt");
        mapView = new MapView(this);
        trackOverlay = new TrackOverlay(mapView);
        MapTouchHandler touch = new MapTouchHandler(this);
        mapView.setOnTouchListener(touch);
        mapPage = new FrameLayout(this);
        mapPage.addView(mapView);
        Button centre = new Button(this);
        centre.setText("Mitte");
        centre.setOnClickListener(touch);
        // The centre button shares the touch handler, which also serves as its click listener.
        mapPage.addView(centre, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    void setupLayout() {
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        helpButton = new Button(this);
        helpButton.setText("Hilfe");
        helpButton.setOnClickListener(new ButtonAction(this, 0, helpFile));
        top.addView(helpButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pager = new PagerView(this);
        pager.setSizeListener(new ViewPagerSizeListener(this));
        // Height 0 with weight 1 lets the pager take all the height below the help button.
        top.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(top);
    }

    void setupPages() {
        int[] types = PAGE_LAYOUTS[pageLayout];
        Arrays.fill(pageEnabled, false);
        pages = new View[types.length];
        // A view may have only one parent, so the reused map page is detached from the old pager
        // before it goes into the new set.
        if (mapPage.getParent() != null)
            ((ViewGroup) mapPage.getParent()).removeView(mapPage);
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            pageEnabled[type] = true;
            if (type == 3) {
                pages[i] = mapPage;
                continue;
            }
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            // The log page is one text view for the whole log; data and sensor pages get six rows
            // each.
            rows[type] = new TextView[type == 2 ? 1 : 6];
            for (int r = 0; r < rows[type].length; r++) {
                column.addView(rows[type][r] = new TextView(this));
                rows[type][r].setPadding(16, 6, 16, 6);
                // Only the five sensor rows get an action with their key; row 5, the HRV, is not
                // clickable.
                if (type == 1 && r < KEYS.length)
                    rows[type][r].setOnClickListener(new ButtonAction(this, 4, KEYS[r]));
            }
            ScrollView page = new ScrollView(this);
            page.addView(column);
            pages[i] = page;
            // Styled right away so the new page matches the theme before updateDisplay fills it.
            rebuildPage(i);
        }
        pager.setPages(pages);
        refreshMap();
        updateDisplay(false);
    }

    int getPageType(int page) {
        return PAGE_LAYOUTS[pageLayout][page];
    }

    /** Sizes and colours a text page's rows by the display mode, the theme and the pager's height. */
    void rebuildPage(int page) {
        int type = getPageType(page);
        if (type == 3)
            return;
        boolean dark = theme.equals(THEMES[1]);
        textColor = dark ? 0xFFEEEEEE : 0xFF222222;
        // Base sizes: 12 for the log, 30 in the large display mode, 22 otherwise.
        float size = type == 2 ? 12 : displayMode.equals(DISPLAY_MODES[1]) ? 30 : 22;
        if (pagerHeight > 0 && type != 2)
            size = Math.min(size, pagerHeight / getResources().getDisplayMetrics().density / 6 / 1.8f);
        pages[page].setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        for (TextView v : rows[type]) {
            v.setTextSize(size);
            v.setTextColor(textColor);
        }
    }

    void refreshPages() {
        for (int i = 0; i < pages.length; i++)
            rebuildPage(i);
        updateDisplay(false);
    }

    void setPageLayout(int layout) {
        // Saved at once; the pages are rebuilt only once setupLayout has made the pager.
        pageLayout = layout;
        saveSettings();
        if (pager != null)
            setupPages();
    }

    /** Builds the screen again, as at the start. */
    void restartLayout() {
        // Posted to the main handler, so the rebuild runs after the current call returns.
        handler.post(new TaskRunnable(5, this));
    }

    void refreshMap() {
        // Offline tiles are used only while the option is on and a folder is set, otherwise the
        // app's own tile folder.
        mapView.setTileDir(useOfflineMaps && offlineTileDir != null ? offlineTileDir : tileDir);
        trackOverlay.setShowTrack(showTrack);
        trackOverlay.setShowWaypoints(showWaypoints);
        trackOverlay.setShowScale(showScale);
        trackOverlay.setShowCompass(showCompass);
        trackOverlay.setShowGrid(showGrid);
        trackOverlay.setShowRoute(showRoute);
        trackOverlay.setShowLabels(showLabels);
        trackOverlay.setTrackColor(trackColor);
        trackOverlay.setHome(homeLocation);
        setNightMode(nightMode);
        mapView.invalidate();
    }

    @Override
    void updateDisplay(boolean full) {
        if (full) {
            // refreshPages restyles the pages, then calls back here with false to fill the rows.
            refreshPages();
            return;
        }
        Location l = currentLocation;
        // Units: trackDistance in metres shown as km, speed in m/s times 3.6 as km/h, pausedTime
        // in milliseconds divided by 60000 into whole minutes (150000 ms shows 2 min), and -9999
        // as the marker of no SRTM3 elevation.
        setRows(0, "Strecke  " + format("%.2f km", trackDistance / 1000),
                "Tempo  " + (l == null ? "-" : format("%.1f km/h", l.getSpeed() * 3.6)),
                "Höhe GPS  " + (l == null ? "-" : format("%.0f m", l.getAltitude())),
                "Höhe SRTM3  " + (elevationValue == -9999 ? "-" : format("%.0f m", elevationValue)),
                "Position  " + (l == null ? "-" : format("%.5f  %.5f", l.getLatitude(), l.getLongitude())),
                "Pause  " + format("%d min", pausedTime / 60000));
        String[] s = new String[6];
        for (int i = 0; i < KEYS.length; i++) {
            String k = KEYS[i], name = (String) field(k + "Name");
            int battery = (int) field(k + "Battery");
            // Each sensor row joins the name or -, the last state, the last data, the battery when
            // above 0 and an auto mark; the fields are read by reflection from key plus suffix,
            // such as hrtName.
            s[i] = SENSOR_NAMES[i] + ":  " + (name.isEmpty() ? "-" : name) + "  " + sensorState.getOrDefault(k, "")
                    + "  " + sensorData.getOrDefault(k, "") + (battery > 0 ? "  Akku " + battery + "%" : "")
                    + ((boolean) field(k + "AutoConnect") ? "  (auto)" : "");
        }
        // The HRV is marked when it leaves the limits of the HRV dialog.
        boolean outside = hrvValue >= 0 && (hrvValue < hrvLowerLimit || hrvValue > hrvUpperLimit);
        // A negative hrvValue means no value yet and is shown as -.
        s[5] = !hrvEnabled ? "HRV  aus" : "HRV  " + (hrvValue < 0 ? "-" : format("%.1f ms", hrvValue)) + (outside ? "  !" : "");
        setRows(1, s);
        // rows[1] is null while no layout with the sensors page has been built.
        if (rows[1] != null)
            rows[1][5].setTextColor(hrvEnabled && outside ? Color.RED : textColor);
        // The same lock that log() takes while appending, so the text is not read mid-change.
        synchronized (logText) {
            setRows(2, logText.toString());
        }
    }

    void setRows(int type, String... texts) {
        // Only as many rows as texts are set; a page whose rows were never built is skipped.
        if (rows[type] != null)
            for (int r = 0; r < texts.length; r++)
                rows[type][r].setText(texts[r]);
    }
}
