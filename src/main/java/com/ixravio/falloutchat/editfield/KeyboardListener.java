/*
 * Callback for custom keyboard taps, one for ordinary keys and one for special keys.
 */
package com.ixravio.falloutchat.editfield;

public interface KeyboardListener {
    void onTapKey(String keyName);

    void onCustomKey(String keyCode);
}
