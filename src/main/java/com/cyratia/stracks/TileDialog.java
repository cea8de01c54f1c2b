package com.cyratia.stracks;

/**
 * The offline tiles dialog; filled by the offline tiles issue.
 */
final class TileDialog {
    Object task;
}
