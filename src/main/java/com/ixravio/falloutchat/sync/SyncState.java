/*
 * Steps of the asset sync in the order they run; the current step is passed to onSyncFailure.
 */
package com.ixravio.falloutchat.sync;

public enum SyncState {
    Manifest, Emoji, Gif, Complete
}
