/*
 * Runs one of many small jobs, picked by mode, on a target whose type depends on that mode and is
 * cast inside each case. Several cases finish work begun elsewhere: applying a delayed update,
 * closing login, upload or tile dialogs, finishing startup, summing selected map tiles, recentring
 * the map, or resetting a track. Some cases post further TaskRunnables. For example, mode 10
 * schedules mode 9 with itself as target, so the target of one case can be another TaskRunnable.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.Spinner;

import app.ui.DialogBase;
import util.StringBuilderFactory;

final class TaskRunnable implements Runnable {
    public final int mode;
    final Object target;

    public TaskRunnable(int mode, Object object) {
        this.mode = mode;
        this.target = object;
    }

    @Override
    public final void run() {
        long total = 0L;
        switch (this.mode) {
            case 0: {
                DelayedUpdate update = ((UpdateCallback) ((BackgroundAction) this.target).target).update;
                // Modes 0 and 1 differ only in the type of the intermediate target that holds the
                // DelayedUpdate. Both clear scheduled before applying.
                update.scheduled = false;
                update.owner.apply(update.value, update.option);
                break;
            }
            case 1: {
                DelayedUpdate update = ((UpdateListener) ((BackgroundAction) this.target).target).update;
                update.scheduled = false;
                update.owner.apply(update.value, update.option);
                break;
            }
            case 2: {
                DelayedUpdate update = (DelayedUpdate) this.target;
                if (update.state == 1) {
                    boolean busy = update.owner.busy;
                }
                // The state always returns to 0 here.
                update.state = 0;
                break;
            }
            case 3: {
                LoginHandler handler = (LoginHandler) ((DialogTask) this.target).owner;
                String string = StringBuilderFactory.appendAndBuild(StringBuilderFactory.create("'"), handler.account.accountName, "'  logged in.");
                handler.account.showMessage(string);
                handler.account.saveSettings();
                DialogInterface dialogInterface = (DialogInterface) ((DialogTask) this.target).dialog;
                dialogInterface.dismiss();
                break;
            }
            case 4: {
                ((UploadTask) this.target).progressPanel.dismiss();
                break;
            }
            case 5: {
                sTracksActivity activity = (sTracksActivity) this.target;
                // launchMode 0 builds the layout and pages, and hides the help button when the
                // help file is absent. Any other launch mode finishes the launch with false.
                if (activity.launchMode == 0) {
                    activity.setupLayout();
                    activity.setupPages();
                    if (!activity.helpFile.exists()) {
                        activity.helpButton.setVisibility(View.GONE);
                    }
                } else {
                    activity.finishLaunch(false);
                }
                break;
            }
            case 6: {
                Spinner spinner = ((SpinnerDialog) this.target).spinner;
                int position = spinner.getSelectedItemPosition();
                spinner.setSelection(position);
                break;
            }
            case 7: {
                // Indexes 0 to 18 are summed, so tileBoxes and tileCounts need at least 19
                // entries, and null boxes are skipped. For example, boxes 10 and 11 checked with
                // counts 4 and 16 show Selected Tiles: 20.
                for (int i = 0; i <= 18; ++i) {
                    TileSelectionTask task = ((TileSelectionListener) this.target).tileDialog.task;
                    if (task.tileBoxes[i] != null && task.tileBoxes[i].isChecked()) {
                        total += task.tileCounts[i];
                    }
                }
                TileSelectionTask task = ((TileSelectionListener) this.target).tileDialog.task;
                task.selectionText.setText(task.root.format("Selected Tiles:  %d", Long.valueOf(total)));
                break;
            }
            case 8: {
                ((TileSelectionTask) this.target).dialog.dismiss();
                ((TileSelectionTask) this.target).mapView.refreshTiles(true);
                break;
            }
            case 9: {
                ((MapTouchHandler) ((TaskRunnable) this.target).target).root.mapView.setBearing(0.0f);
                break;
            }
            case 10: {
                sTracksRoot root = ((MapTouchHandler) this.target).root;
                Location location = root.currentLocation;
                if (location == null) {
                    location = root.lastLocation;
                }
                if (location != null) {
                    // Falls back to lastLocation when there is no current location; with neither,
                    // nothing moves. The bearing reset is queued 250 ms ahead before centring with
                    // zoom -1, and mode 9 reaches the handler through this runnable's target.
                    root.mapView.runDelayed(new TaskRunnable(9, this), 250L);
                    root.mapView.centerOn(location, -1);
                }
                break;
            }
            case 11: {
                DelayedPostTask postTask = (DelayedPostTask) this.target;
                // Converts the screen point saved by DelayedPostTask into a location and centres
                // there one zoom level in, so zoom 12 becomes 13.
                Location location = postTask.owner.root.mapView.toLocation(postTask.x, postTask.y);
                int zoom = postTask.owner.root.mapView.getZoomLevel();
                postTask.owner.root.mapView.centerOn(location, zoom + 1);
                break;
            }
            case 12: {
                ((sTracksTrack) ((BackgroundAction) this.target).target).trackOverlay.updateTrack();
                break;
            }
            default: {
                sTracksTrack track = (sTracksTrack) ((DialogTask) this.target).owner;
                track.mapView.setRotation(0.0f);
                track.trackOverlay.reset();
                track.trackOverlay.updateTrack();
                track.trackOverlay.updateMarkers();
                track.mapView.postInvalidate();
                // When pageEnabled[3] is set, at least one page must have type 3, since the loop
                // stops only on such a page. For example, with 4 pages, starting on page 2, and
                // type 3 at page 0, it checks 2, 3 and then 0.
                if (track.pageEnabled[3]) {
                    int page;
                    // advance to the next page of type 3, from the last page on to the first
                    for (page = track.pager.getCurrentPage(); track.getPageType(page) != 3; page = (page + 1) % track.pages.length) {}
                    track.pager.setCurrentPage(page, false);
                    track.refreshPages();
                    track.trackOverlay.updateMarkers();
                    track.mapView.postInvalidate();
                }
                // A negative pausedTime is clamped to 0 before the settings are saved.
                if (track.pausedTime < 0L) {
                    track.pausedTime = 0L;
                }
                track.saveSettings();
                try {
                    // Sleeps one second on the current thread before dismissing the dialog. If
                    // interrupted, it dismisses at once.
                    Thread.sleep(1000L);
                }
                catch (InterruptedException interruptedException) {}
                ((DialogBase) ((DialogTask) this.target).dialog).dismiss();
            }
        }
    }
}
