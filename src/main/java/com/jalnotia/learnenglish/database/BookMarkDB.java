/*
 * Keeps a local SQLite store of per-phrase and per-category bookmark data (star, translation,
 * pronunciation, remind flag) and merges it into lists of entries loaded elsewhere. The
 * constructor opens one writable connection, kept in db, and creates the tables itself. Every read
 * and write uses that connection and locks on the TAG string. Each add first deletes the row with
 * the same key and type, then inserts, so saving again replaces the row. setBookMark and
 * setCategoryBookMark read all stored rows and copy their fields onto matching in-memory entries;
 * after closeDatabase, db is null and every method returns an empty or default result.
 */
package com.jalnotia.learnenglish.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {

    public static final String DATABASE_NAME = "bookmark.db";
    /**
     * Raising this makes onUpgrade drop both tables, so all stored bookmarks are lost.
     */
    public static final int DATABASE_VERSION = 4;
    /**
     * TAG is a static final string, so every instance locks on the same object and operations from
     * different instances are serialized.
     */
    public static final String TAG = BookMarkDB.class.getName();

    /**
     * Null when opening failed or after closeDatabase; every public query or write checks it
     * first.
     */
    SQLiteDatabase db = null;

    public BookMarkDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        synchronized (TAG) {
            try {
                db = getWritableDatabase();
            } catch (Exception e) {

            }
            // The CREATE statements use IF NOT EXISTS, so running them here on each construction
            // is harmless and makes sure both tables exist; if opening failed, db is null and
            // onCreate returns at once.
            onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null)
            return;
        synchronized (TAG) {
            db.execSQL(STR_CREATE_REMIND_TABLE);
            db.execSQL(STR_CREATE_CATEGORY_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null)
            return;
        synchronized (TAG) {
            db.execSQL(STR_DROP_REMIND_TABLE);
            db.execSQL(STR_DROP_CATEGORY_TABLE);
        }
        onCreate(db);
    }

    public void closeDatabase() {
        try {
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {
        }
        // Cleared even when close threw, so later calls fall into the null guards instead of using
        // a closed connection.
        db = null;
    }

    /**
     * Returns 0 for a null entry, -1 without a connection, otherwise the result of insert (the new
     * row id, or -1 if the insert fails).
     */
    public long addBookmarkEntry(PhraseEntry entry) {
        if (entry == null)
            return 0;

        if (db == null)
            return -1;

        ContentValues values = new ContentValues();
        values.put("word_id", entry.getId());
        values.put("name", entry.getTitle());
        values.put("trans", entry.getTranslate());
        values.put("pronounce", entry.getPronounce());
        values.put("mp3", entry.getMp3());
        values.put("type", entry.getType());
        values.put("star", entry.getStar());
        // Stored as an integer; getAllBookMarkEntry treats only 1 as true.
        values.put("is_remind", entry.isRemind());
        synchronized (TAG) {
            // entries of type 5 are matched by name instead of id
            if (entry.getType() == Def.TYPE_DIC) {
                // The title is passed as a bound argument; only the integer type is concatenated
                // into the clause.
                db.delete(REMIND_TABLE, "name = ?" + " and " + "type = " + entry.getType(), new String[]{String.valueOf(entry.getTitle())});
            } else {
                db.delete(REMIND_TABLE, "word_id = " + entry.getId() + " and " + "type = " + entry.getType(), null);
            }
            // Delete and insert run under one lock, so another thread cannot slip a duplicate row
            // in between.
            return db.insert(REMIND_TABLE, null, values);
        }
    }

    /**
     * Unlike addBookmarkEntry, a null entry is not checked and the insert result is not returned.
     */
    public void addBookmarkCategory(CategoryEntry entry) {
        if (db == null)
            return;
        ContentValues values = new ContentValues();
        values.put("category_id", entry.getId());
        values.put("star", entry.getStar());
        values.put("type", entry.getType());
        values.put("trans", entry.getTranslate());
        synchronized (TAG) {
            db.delete(CATEGORY_TABLE, "category_id = " + entry.getId() + " and " + "type = " + entry.getType(), null);
            db.insert(CATEGORY_TABLE, null, values);
        }
    }

    /**
     * Clears the remind flag on every given entry, then restores it from stored rows matched on id
     * and type. Example: an entry with id 3 and type 1, matched by a row with word_id 3, type 1,
     * star 2 and is_remind 1, ends with star 2 and remind true. Translation is filled only when
     * the entry's own is empty; a non-empty stored pronunciation always overwrites.
     */
    public void setBookMark(ArrayList<PhraseEntry> lstPhrase) {
        ArrayList<PhraseEntry> lstBookMarkEntry = null;
        if (lstPhrase == null || lstPhrase.size() == 0)
            return;

        lstBookMarkEntry = getAllBookMarkEntry();
        for (PhraseEntry phraseEntry : lstPhrase) {
            phraseEntry.setRemind(false);
        }
        for (PhraseEntry bookmark : lstBookMarkEntry) {
            for (PhraseEntry phraseEntry : lstPhrase) {
                if (phraseEntry.getId() == bookmark.getId() && phraseEntry.getType() == bookmark.getType()) {
                    phraseEntry.setRemind(bookmark.isRemind());
                    phraseEntry.setStar(bookmark.getStar());
                    if (phraseEntry.getTranslate().equals(""))
                        phraseEntry.setTranslate(bookmark.getTranslate());
                    if (!bookmark.getPronounce().equals(""))
                        phraseEntry.setPronounce(bookmark.getPronounce());
                }
            }
        }
    }

    /**
     * Unlike setBookMark, nothing is reset first: unmatched categories keep their current star and
     * translation.
     */
    public void setCategoryBookMark(ArrayList<CategoryEntry> lstCategory) {
        ArrayList<CategoryEntry> lstCategoryEntry = null;
        if (lstCategory == null || lstCategory.size() == 0)
            return;

        lstCategoryEntry = getAllCategoryBookMark();
        for (CategoryEntry bookmark : lstCategoryEntry) {
            for (CategoryEntry categoryEntry : lstCategory) {
                // categories of type 6 are skipped
                if (categoryEntry.getType() == Def.UNIFIED_NATIVE_AD_VIEW_TYPE) {
                    continue;
                }
                if (categoryEntry.getId() == bookmark.getId()
                        && categoryEntry.getType() == bookmark.getType()) {
                    categoryEntry.setStar(bookmark.getStar());
                    if (!TextUtils.isEmpty(bookmark.getTranslate())) {
                        categoryEntry.setTranslate(bookmark.getTranslate());
                    }
                }
            }
        }
    }

    /**
     * Rows come in insertion order; name and mp3 are not read, so the returned entries carry only
     * id, translation, pronunciation, star, type and remind flag.
     */
    public ArrayList<PhraseEntry> getAllBookMarkEntry() {
        ArrayList<PhraseEntry> lst = new ArrayList<PhraseEntry>();
        if (db == null)
            return lst;
        synchronized (TAG) {
            String strCmd = "select * from " + REMIND_TABLE + " order by id ASC";
            Cursor cursor = db.rawQuery(strCmd, null);
            if (cursor != null && cursor.moveToFirst()) {
                PhraseEntry entry;
                do {
                    entry = new PhraseEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                    entry.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
                    entry.setPronounce(cursor.getString(cursor.getColumnIndex("pronounce")));
                    entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    if (cursor.getInt(cursor.getColumnIndex("is_remind")) == 1) {
                        entry.setRemind(true);
                    } else {
                        entry.setRemind(false);
                    }
                    lst.add(entry);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
        }

        return lst;
    }

    public ArrayList<CategoryEntry> getAllCategoryBookMark() {
        ArrayList<CategoryEntry> lst = new ArrayList<CategoryEntry>();
        if (db == null)
            return lst;

        synchronized (TAG) {
            String strCmd = "select * from " + CATEGORY_TABLE + " order by id ASC";
            Cursor cursor = db.rawQuery(strCmd, null);
            if (cursor != null && cursor.moveToFirst()) {
                CategoryEntry entry;
                do {
                    entry = new CategoryEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                    entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    entry.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
                    lst.add(entry);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();

            return lst;
        }
    }

    public ArrayList<PhraseEntry> getAllRemindEntry() {
        ArrayList<PhraseEntry> lst = new ArrayList<PhraseEntry>();
        if (db == null)
            return lst;

        synchronized (TAG) {
            // Only rows with the remind flag set, lowest star first, and within one star the most
            // recently inserted first.
            String strCmd = "select * from " + REMIND_TABLE + " where is_remind=1 order by star ASC, id DESC";

            Cursor cursor = db.rawQuery(strCmd, null);
            if (cursor != null && cursor.moveToFirst()) {
                PhraseEntry entry;
                do {
                    entry = new PhraseEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                    entry.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                    entry.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
                    entry.setPronounce(cursor.getString(cursor.getColumnIndex("pronounce")));
                    entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
                    entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    // Always true here because the query already filtered on is_remind=1.
                    entry.setRemind(true);
                    lst.add(entry);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
            return lst;
        }
    }

    /**
     * Does not delete the row: it rewrites it with the remind flag off, so star, translation and
     * pronunciation stay stored and setBookMark can still apply them.
     */
    public long removeRemindEntry(PhraseEntry entry) {
        if (entry == null)
            return 0;
        entry.setRemind(false);
        return addBookmarkEntry(entry);
    }

    /**
     * Matches on word_id only, ignoring type and the remind flag, so any stored row with that id
     * gives true. A failed query is swallowed and gives false.
     */
    public boolean isRemind(int id) {
        boolean isExist = false;
        if (db == null)
            return isExist;
        synchronized (TAG) {
            try {
                Cursor cursor = db.rawQuery(String.format("select 1 from " + REMIND_TABLE
                        + " where word_id=%d", id), null);

                if (null != cursor) {
                    isExist = cursor.moveToFirst();
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return isExist;
    }

}
