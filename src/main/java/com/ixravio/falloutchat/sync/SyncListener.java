/*
 * Callback for the outcome of an asset sync; a failure reports the step that failed.
 */
package com.ixravio.falloutchat.sync;

public interface SyncListener {
    void onSyncSuccess();

    void onSyncFailure(SyncState state);
}
