/*
 * Supplies the Gson TypeToken for List<EmojiItem>, so a JSON array deserializes into EmojiItem
 * elements.
 */
package com.ixravio.falloutchat.data;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class EmojiListType extends TypeToken<List<EmojiItem>> {
    final EmojiParser emojiParser;

    EmojiListType(EmojiParser emojiParser) {
        this.emojiParser = emojiParser;
    }
}
