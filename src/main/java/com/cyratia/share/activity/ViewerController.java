package com.cyratia.share.activity;

/** Hands the viewer to its reload button's ActionClickListener. */
final class ViewerController
{ final FileViewerActivity activity;
  ViewerController(FileViewerActivity a) { activity = a; }
}
