/*
 * Reads a UTF-8 JSON file that holds an array of emoji items and keeps the resulting list in a
 * field, where the getter can read it later.
 */
package com.ixravio.falloutchat.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class EmojiParser {

    private List<EmojiItem> mKeyBoardEmojiList;

    public EmojiParser() {
    }

    public List<EmojiItem> getKeyBoardEmojiList() {
        return mKeyBoardEmojiList;
    }

    public void setKeyBoardEmojiList(List<EmojiItem> mKeyBoardEmojiList) {
        this.mKeyBoardEmojiList = mKeyBoardEmojiList;
    }

    /**
     * Throws FileNotFoundException if the path cannot be opened. On success the previously held
     * list is replaced by the parsed one.
     */
    public void parseEmojiJson(String path) throws IOException {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.create();

        File file = new File(path);
        FileInputStream inputStream = new FileInputStream(file);
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8")) {

            // The TypeToken subclass keeps the generic List<EmojiItem> type at runtime, which a
            // plain List.class could not express.
            Type listType = new EmojiListType(this).getType();
            mKeyBoardEmojiList = gson.fromJson(inputStreamReader, listType);
        }
    }
}
