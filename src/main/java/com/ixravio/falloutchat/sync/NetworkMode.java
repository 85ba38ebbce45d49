/*
 * Transport options; SyncManager's constructor sets Volley as the current mode.
 */
package com.ixravio.falloutchat.sync;

enum NetworkMode {
    Volley, HttpConnection
}
