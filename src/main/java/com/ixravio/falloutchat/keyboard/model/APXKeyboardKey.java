/*
 * One key of a keyboard layout: the text it shows and types, an id for keys with a special job
 * (ABC, 123, SPACE, RETURN, DELETE, BGCOLOR) and the choices of its long-press popup.
 */
package com.ixravio.falloutchat.keyboard.model;

import java.util.List;

public class APXKeyboardKey {

    private String character;
    private String id;
    private List<SpecialCharacter> specialCharacters;

    public String getCharacter() {
        return character;
    }

    public String getId() {
        return id;
    }

    public List<SpecialCharacter> getSpecialCharacters() {
        return specialCharacters;
    }

    public static class SpecialCharacter {

        private String id;
        private String specialCharacter;

        public String getId() {
            return id;
        }

        public String getSpecialCharacter() {
            return specialCharacter;
        }
    }
}
