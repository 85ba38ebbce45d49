/*
 * SyncManager's constructor switches on this value to choose the base of every request URL.
 */
package com.ixravio.falloutchat.sync;

/**
 * Server environment the asset sync talks to.
 */
enum ConnectionMode {
    PRODUCTION, STAGING, DEVELOPMENT
}
