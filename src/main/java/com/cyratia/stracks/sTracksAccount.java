package com.cyratia.stracks;

/**
 * The server account layer: the account state is kept in sTracksRoot; login and uploads come with
 * the server issue.
 */
abstract class sTracksAccount extends sTracksConfig {
}
