/*
 * Holds the table names and the SQL that BookMarkDB uses to create and drop its two bookmark
 * tables.
 */
package com.jalnotia.learnenglish.database;

public interface DefDataName {
    // Remind
    final String REMIND_TABLE = "remind_tbl_v4";
    /**
     * id is only the row key; the pair word_id and type is the key that BookMarkDB deletes on
     * before each insert.
     */
    final String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " + REMIND_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, word_id INTEGER, is_remind INTEGER, name TEXT, trans TEXT, pronounce TEXT, mp3 TEXT, star INTEGER, type INTEGER);";
    final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;

    // Category
    final String CATEGORY_TABLE = "category_tbl_v0";
    /**
     * category_id with type is the key that addBookmarkCategory replaces on.
     */
    final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + CATEGORY_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT, trans TEXT, star INTEGER, percent INTEGER, type INTEGER);";
    final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + CATEGORY_TABLE;


}
