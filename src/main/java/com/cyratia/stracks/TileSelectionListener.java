package com.cyratia.stracks;

/**
 * A level box of the offline tiles dialog; filled by the offline tiles issue.
 */
final class TileSelectionListener {
    Object tileDialog;
}
