/*
 * One keyboard layout as read by Gson from assets/localization/<device>/<locale>-<mode>.json:
 * rows of keys, top to bottom.
 */
package com.ixravio.falloutchat.keyboard.model;

import java.util.List;

public class APXKeyboard {

    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    public static class Row {

        private List<APXKeyboardKey> keys;

        public List<APXKeyboardKey> getKeys() {
            return keys;
        }
    }
}
