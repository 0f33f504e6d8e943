/*
 * Defines the message ids for data loading tasks and the string keys used to pass data between
 * screens.
 */
package com.jalnotia.learnenglish.common;

public class DefMessage {
    /**
     * Ids run from 0 to 14 without gaps or repeats, so each task is told apart by its id alone.
     * The next free value is 15.
     */
    public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
    public static final int MESS_ID_GET_LIST_CATEGORY = 1;
    public static final int MESS_ID_GET_LIST_CATEGORY_1000PHRASE = 2;
    public static final int MESS_ID_GET_LIST_PHRASE = 3;
    public static final int MESS_ID_GET_LIST_PHRASE_COMMUNICATE = 4;
    public static final int MESS_ID_GET_ALL_LIST_COMMUNICATE_PHRASE = 5;
    public static final int MESS_ID_GET_ALL_LIST_COMMON_PHRASE = 6;
    public static final int MESS_ID_GET_LIST_CATEGORY_COMMON_VOCAB = 7;
    public static final int MESS_ID_GET_LIST_COMMON_VOCAB = 8;
    public static final int MESS_ID_GET_ALL_LIST_COMMON_VOCAB = 9;
    public static final int MESS_ID_GET_LIST_CATEGORY_BASIC_VOCAB = 10;
    public static final int MESS_ID_GET_ALL_LIST_BASIC_VOCAB = 11;
    public static final int MESS_ID_GET_LIST_BASIC_VOCAB = 12;
    public static final int MESS_ID_UNZIP_MP3 = 13;
    public static final int MESS_ID_GET_ALL_PHRASE = 14;

    /**
     * Unlike the ids above, this is a string key whose value equals its own name.
     */
    public static final String MESS_GET_DATA_SEARCH = "MESS_GET_DATA_SEARCH";

    /**
     * Each key's string equals its constant name, including the spelling of EXTRA_CATEFORY_ENTRY.
     * Senders and readers must therefore use the same constant or the exact literal.
     */
    public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
    public static final String EXTRA_GRAMMAR_CATEGORY = "EXTRA_GRAMMAR_CATEGORY";
    public static final String EXTRA_GRAMMAR_TITLE = "EXTRA_GRAMMAR_TITLE";
    public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
    public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
    public static final String EXTRA_TYPE_ITEM_COLOR = "EXTRA_TYPE_ITEM_COLOR";
}
