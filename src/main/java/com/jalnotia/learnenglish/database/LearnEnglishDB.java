/*
 * Reads lesson content from SQLite database files on the device and turns each row into
 * CategoryEntry or PhraseEntry objects for four content kinds: communication phrases, the
 * 1000-phrase set, common vocabulary and basic vocabulary. Every public read opens the file
 * through getWritableDatabase, runs one query inside a block synchronized on the name that
 * Util.getDatabaseName gives for its type, copies the rows into plain entry objects, then closes
 * the cursor and then the database before it returns. No connection is kept between calls. Any
 * failure to find or open the file, or to run a query, gives an empty list rather than an
 * exception. getAllPhrase picks one of the four "all rows" readers from a type code.
 */
package com.jalnotia.learnenglish.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import eaglecs.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds no open connection between calls. Each method opens the file, reads it and closes it
 * again, so instances can be kept and reused.
 */
public class LearnEnglishDB {
    /**
     * Full path of the database file, fixed once in the constructor. Every method opens this same
     * file, whatever type it passes to getWritableDatabase.
     */
    protected String filePath;
    /**
     * Used only to read the current language code, which names the translation column for each
     * query.
     */
    protected Context mContext;

    /**
     * The type chosen here fixes which file all later calls read. A caller must build the instance
     * with the type that matches the methods it will use, because those methods name tables and
     * columns that belong to one file.
     */
    public LearnEnglishDB(Context vContext, int type) {
        filePath = Util.getDatabasePath(vContext, type);
        mContext = vContext;
    }

    /**
     * Returns an open database, or null when the path is unset, the file is missing, the existence
     * check throws, or opening fails. Callers treat null as "no data" and return an empty list.
     * The type argument affects only the lock name, not which file is opened.
     */
    private SQLiteDatabase getWritableDatabase(int type) {
        if (filePath == null) return null;
        File fData = new File(filePath);
        try {
            // Checks that the file exists before opening it, so a missing file gives null here
            // rather than an exception from openDatabase.
            if (fData.exists() == false) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        SQLiteDatabase database = null;
        // The lock object is the name for the given type, which is the same expression the query
        // methods use for their own synchronized blocks.
        String path = Util.getDatabaseName(type);
        synchronized (path) {
            try {
                // NO_LOCALIZED_COLLATORS tells SQLite not to set up the Android locale collator.
                // No read-only flag is passed, so the file is opened for both reading and writing.
                database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                database = null;
            }
        }
        return database;
    }
    /**
     * Lists the communication categories from the file's category table in ascending _id order.
     * Each entry takes its title from the "en" column, a translation in the user's language, a
     * thumbnail, and one fixed audio download address that is the same for every category.
     */
    public ArrayList<CategoryEntry> getListCategory() {
        ArrayList<CategoryEntry> listResult = new ArrayList<CategoryEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB);
        // Read before the null check, so it runs even when the method then returns an empty list.
        // The code becomes a column name, so a phone set to code "vi" reads column "vi".
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) return listResult;

        // Has no placeholders, so String.format returns the text unchanged. Locale.ENGLISH only
        // matters in the queries that format an id with %d.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB)) {
            Cursor cursor = null;
            try {
                // If the query throws, for example because the table is missing, cursor stays
                // null. The loop is then skipped and the database is still closed below.
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {
                // moveToNext starts before the first row, so an empty table gives no iterations
                // and an empty list.
                while (cursor.moveToNext()) {
                    CategoryEntry item = new CategoryEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("en")));
                    item.setType(Def.TYPE_COMMUNICATE);
                    // The translation column may not exist for the current language. Any exception
                    // from reading it is caught and gives an empty translation, and the rest of
                    // the row is still added.
                    try {
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        item.setTranslate("");
                    }
                    // This table names its image column "thumbnail". The 1000-phrase and
                    // vocabulary category tables use "icon".
                    item.setThumbnai(cursor.getString(cursor.getColumnIndex("thumbnail")));
                    item.setUrlAudio("https://downloads.example/s/communicate.zip?dl=1");
                    listResult.add(item);
                }
            }
            // The cursor is closed before the database it came from. Errors while closing are
            // swallowed, so the list is returned even if cleanup fails.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        // The entries hold copied strings and ints, so they stay usable after the cursor and
        // database are closed.
        return listResult;
    }
    /**
     * Same steps as getListCategory, but it reads the 1000-phrase file's category table, tags each
     * entry TYPE_1000PHRASE, takes the image from "icon", and sets a different fixed audio
     * download address.
     */
    public ArrayList<CategoryEntry> getListCategoryPhrase() {
        ArrayList<CategoryEntry> listResult = new ArrayList<CategoryEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_1000PHRASE);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) return listResult;

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_1000PHRASE)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CategoryEntry item = new CategoryEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("en")));
                    item.setType(Def.TYPE_1000PHRASE);
                    try {
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        item.setTranslate("");
                    }
                    item.setUrlAudio("https://downloads.example/s/1000phrase.zip?dl=1");
                    item.setThumbnai(cursor.getString(cursor.getColumnIndex("icon")));
                    listResult.add(item);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }
    /**
     * Returns the 1000-phrase rows whose cat_id equals idCategory, in _id order. It returns an
     * empty list when no rows match or when the file cannot be opened.
     */
    public ArrayList<PhraseEntry> getList1000Phrase(int idCategory) {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_1000PHRASE);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) return listResult;
        // idCategory is an int formatted with %d under Locale.ENGLISH, so the SQL always gets
        // plain ASCII digits. For example, 7 gives "WHERE cat_id = 7".
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM phrases WHERE cat_id = %d order by _id asc", idCategory);
        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_1000PHRASE)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The stored english text and the row id are both passed to Util.decryption,
                    // so the id must be set on the entry first. That is why setId comes before
                    // setTitle.
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()) );
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    // The audio file name is not read from the row. It is built from the id: for
                    // id 42, the name is Util.encryption_("42", 42) followed by ".mp3".
                    phrase.setMp3(Util.encryption_(""+phrase.getId(),phrase.getId())+".mp3");
                    phrase.setType(Def.TYPE_1000PHRASE);
                    listResult.add(phrase);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }
    /**
     * Same row mapping as getList1000Phrase, but it has no WHERE clause, so every row of the
     * phrases table comes back in _id order.
     */
    public ArrayList<PhraseEntry> getAll1000Phrase() {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_1000PHRASE);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) return listResult;

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM phrases order by _id asc");
        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_1000PHRASE)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()) );
                    phrase.setType(Def.TYPE_1000PHRASE);
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    // Uses the same id-based naming as in getList1000Phrase, so a phrase gets the
                    // same audio name from either method.
                    phrase.setMp3(Util.encryption_(""+phrase.getId(),phrase.getId())+".mp3");
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }
    /**
     * Reads communication phrases for one category from the phrase table, where the category
     * column is named category_id rather than cat_id. Unlike the other phrase readers, it takes
     * the audio name from the row itself.
     */
    public ArrayList<PhraseEntry> getListPhraseCommunicate(int idCategory) {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) {
            return listResult;
        }
        // The table name is singular here ("phrase"), while the 1000-phrase file uses "phrases".
        // Each name must match the file chosen in the constructor.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM phrase WHERE category_id = %d order by _id asc", idCategory);

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()));
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    // The voice column and the row id go through Util.decryption, and ".m4a" is
                    // added to the result. These are the only entries whose audio name comes from
                    // a stored column, and the only ones that use .m4a.
                    phrase.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")),phrase.getId())+".m4a");
                    phrase.setType(Def.TYPE_COMMUNICATE);
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }

    /**
     * Same mapping as getListPhraseCommunicate over the whole phrase table, in _id order, with no
     * category filter.
     */
    public ArrayList<PhraseEntry> getAllPhraseCommunicate() {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) {
            return listResult;
        }
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM phrase order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()));
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    phrase.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")),phrase.getId())+".m4a");
                    phrase.setType(Def.TYPE_COMMUNICATE);
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }

    /**
     * Lists common-vocabulary categories. It is the only category reader whose audio address
     * changes per row.
     */
    public ArrayList<CategoryEntry> getListCategoryCommonVocab() {
        ArrayList<CategoryEntry> listResult = new ArrayList<CategoryEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_COMMON_VOCAB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) return listResult;

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_COMMON_VOCAB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CategoryEntry item = new CategoryEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Category titles are read as stored, without passing through Util.decryption,
                    // unlike the phrase and word titles.
                    item.setTitle(cursor.getString(cursor.getColumnIndex("en")));
                    item.setType(Def.TYPE_COMMON_VOCAB);
                    try {
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        item.setTranslate("");
                    }
                    item.setThumbnai(cursor.getString(cursor.getColumnIndex("icon")));
                    // Builds each category's audio address by adding the row's "link" value to a
                    // fixed base address. A null link adds the text "null", because string
                    // concatenation turns null into that word.
                    item.setUrlAudio("http://203.0.113.10/data/app/speakenglishcommunication/commonvocabulary/mp3/"+cursor.getString(cursor.getColumnIndex("link")));
                    listResult.add(item);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }
    /**
     * Returns the englishwords rows for one cat_id, in _id order. Titles come through
     * Util.decryption, and audio names use the same id-based .mp3 scheme as the 1000-phrase set.
     */
    public ArrayList<PhraseEntry> getListCommonVocab(int idCategory) {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_COMMON_VOCAB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) {
            return listResult;
        }
        // The common-vocabulary file keeps its words in a table named englishwords, filtered by
        // cat_id like the 1000-phrase table.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM englishwords WHERE cat_id = %d order by _id asc", idCategory);

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_COMMON_VOCAB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()));
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    // The audio name depends only on the id. For example, id 5 gives
                    // Util.encryption_("5", 5) followed by ".mp3".
                    phrase.setMp3(Util.encryption_(""+phrase.getId(),phrase.getId())+".mp3");
                    phrase.setType(Def.TYPE_COMMON_VOCAB);
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }


    /**
     * Same mapping as getListCommonVocab over the whole englishwords table, with no category
     * filter.
     */
    public ArrayList<PhraseEntry> getAllCommonVocab() {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_COMMON_VOCAB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) {
            return listResult;
        }
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM englishwords order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_COMMON_VOCAB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()));
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    phrase.setMp3(Util.encryption_(""+phrase.getId(),phrase.getId())+".mp3");
                    phrase.setType(Def.TYPE_COMMON_VOCAB);
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }

    /**
     * Lists basic-vocabulary categories. Here the title comes from the "english" column rather
     * than "en", and one fixed download address is shared by all rows.
     */
    public ArrayList<CategoryEntry> getListCategoryBasicVocab() {
        ArrayList<CategoryEntry> listResult = new ArrayList<CategoryEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_BASIC_VOCAB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) return listResult;

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_BASIC_VOCAB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CategoryEntry item = new CategoryEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The column name differs from the other category tables, which use "en". A
                    // rename in the file must be matched here.
                    item.setTitle(cursor.getString(cursor.getColumnIndex("english")));
                    item.setType(Def.TYPE_BASIC_VOCAB);
                    try {
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        item.setTranslate("");
                    }
                    item.setThumbnai(cursor.getString(cursor.getColumnIndex("icon")));
                    item.setUrlAudio("https://downloads.example/s/basic_word_uk.zip?dl=1");
                    listResult.add(item);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }
    /**
     * Returns basic-vocabulary words from the word table for one cat_id. The audio name is built
     * from the title produced by Util.decryption, not from the id.
     */
    public ArrayList<PhraseEntry> getListBasicVocab(int idCategory) {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_BASIC_VOCAB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) {
            return listResult;
        }
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM word WHERE cat_id = %d order by _id asc", idCategory);

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_BASIC_VOCAB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()));
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    // Removes every space and then every hyphen from the title and adds ".mp3".
                    // For example, "ice-cream cone" becomes "icecreamcone.mp3". A null title would
                    // throw here, outside any catch.
                    phrase.setMp3(phrase.getTitle().replace(" ","").replace("-","")+".mp3");
                    phrase.setType(Def.TYPE_BASIC_VOCAB);
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }

    /**
     * Same mapping as getListBasicVocab over the whole word table, in _id order.
     */
    public ArrayList<PhraseEntry> getAllBasicVocab() {
        ArrayList<PhraseEntry> listResult = new ArrayList<PhraseEntry>();
        SQLiteDatabase database = getWritableDatabase(Def.TYPE_SDCARD_DB_BASIC_VOCAB);
        String language = UtilLanguage.getLanguageCode(mContext);
        if (database == null) {
            return listResult;
        }
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM word order by _id asc");

        synchronized (Util.getDatabaseName(Def.TYPE_SDCARD_DB_BASIC_VOCAB)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseEntry phrase = new PhraseEntry();
                    phrase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    phrase.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")),phrase.getId()));
                    try {
                        phrase.setTranslate(cursor.getString(cursor.getColumnIndex(language)));
                    } catch (Exception e) {
                        phrase.setTranslate("");
                    }
                    // Builds the name from the title in the same way as getListBasicVocab, so each
                    // word gets the same audio name from either method.
                    phrase.setMp3(phrase.getTitle().replace(" ","").replace("-","")+".mp3");
                    phrase.setType(Def.TYPE_BASIC_VOCAB);
                    listResult.add(phrase);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return listResult;
    }
    /**
     * Dispatches to the "all rows" reader for one of the four content type codes. The instance
     * must still have been built with the matching file type, because the reader opens filePath.
     */
    public ArrayList<PhraseEntry> getAllPhrase(int type){
        switch (type){
            case Def.TYPE_COMMUNICATE:
                return getAllPhraseCommunicate();
            case Def.TYPE_1000PHRASE:
                return getAll1000Phrase();
            case Def.TYPE_COMMON_VOCAB:
                return getAllCommonVocab();
            case Def.TYPE_BASIC_VOCAB:
                return getAllBasicVocab();
        }
        // Any type code not matched above, for example an unknown value, falls back to reading all
        // communication phrases.
        return getAllPhraseCommunicate();
    }
}
