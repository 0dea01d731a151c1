/*
 * Shared string keys that components use to put values into and read values out of Intents or
 * Bundles.
 */
package com.evlazo.note.ink.util;

public class Extra {
    public static final String IMAGES = "com.evlazo.ink.IMAGES";
    public static final String IMAGE_POSITION = "com.evlazo.ink.IMAGE_POSITION";
    public static final String NOTE_POSITION = "com.evlazo.ink.NOTE_POSITION";
    public static final String IS_NEW_INK = "com.evlazo.ink.IS_NEW_INK";
    public static final String IS_ALOW_CHANGE = "com.evlazo.ink.IS_ALOW_CHANGE";
    public static final String INK_DATA_PATH = "com.evlazo.ink.INK_DATA_PATH";
    /**
     * Holds the same string as NOTE_POSITION, so both constants address one single extra.
     */
    public static final String NEW_DRAW = "com.evlazo.ink.NOTE_POSITION";
    public static final String NOTE_LIST = "com.evlazo.ink.NOTE_LIST";
    /**
     * Holds the same string as NOTE_LIST, so writing under either key replaces a value stored
     * under the other.
     */
    public static final String NEW_INK = "com.evlazo.ink.NOTE_LIST";
    public static final String ACTION_NOTE = "com.evlazo.ink.ACTION_NOTE";
    public static final String IS_MODIFY = "com.evlazo.ink.IS_MODIFY";
    
}
