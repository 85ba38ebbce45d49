/*
 * The attribute arrays that FontManager and APXGifMovieView read, taken from res/values/attrs.xml.
 */
package com.ixravio.falloutchat;

public final class StyleableAttrs {

    /** Index 0: the font id of FontType. */
    public static final int[] customView = R.styleable.customView;

    /** Index 0: the gif resource; index 1: whether the view starts paused. */
    public static final int[] GifMoviewView = R.styleable.GifMoviewView;
}
