/*
 * Holds app-wide constants: content type codes, result codes, remote audio and image locations,
 * storage folder and database file names, item color types, intent extra keys and durations. The
 * only derived values are the mp3 subfolders, which are joined with the platform file separator.
 */
package com.jalnotia.learnenglish.common;

import java.io.File;

public class Def {
    public static final String AUDIO_ZIP_FILENAME = "audio";
    public static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 6;
    /**
     * Type codes for the learning sections. Each value in this group is distinct, and 2, 3 and 4
     * match the TYPE_SDCARD_DB_ codes below for the same content.
     */
    public static final int TYPE_1000PHRASE = 2;
    public static final int TYPE_BASIC_VOCAB = 4;
    public static final int TYPE_COMMON_VOCAB = 3;
    public static final int TYPE_DIC = 5;
    public static final int TYPE_CHANGE_OPEN_PRONUNCIATION = 8;
    public static final int TYPE_COMMUNICATE = 1;
    public static final String LANGUAGE_CODE_LEARNING = "en";
    public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;

    /**
     * Success is 200 and the storage failure is 300. The other failures are small distinct
     * integers, so no code collides with another.
     */
    public static final int RST_CODE_OK = 200;
    public static final int RST_CODE_FAIL = 1;
    public static final int RST_CODE_CANCEL = 2;
    public static final int RST_CODE_CONNECTION_FAIL = 4;
    public static final int RST_CODE_FILE_DOWNLOAD_FAIL = 5;
    public static final int RST_CODE_FAIL_SDCARD = 300;

    public static final String URL_AUDIO_COMMUNICATE = "https://www.dropbox.com/s/4l092h8oawb2662/communicate.zip?dl=1";
    /**
     * Base locations ending in a slash, so a file name can be appended directly. The other audio
     * locations each point at a single zip archive.
     */
    public static final String URL_AUDIO_COMMON_VOCAB = "http://203.0.113.10/data/app/speakenglishcommunication/commonvocabulary/mp3/";
    public static final String URL_AUDIO_BASIC = "https://www.dropbox.com/s/zssaa9asglryzmm/basic_word_uk.zip?dl=1";
    public static final String URL_AUDIO_1000PHRASE = "https://www.dropbox.com/s/1077jzycm0tkahd/1000phrase.zip?dl=1";
    public static final String URL_IMAGE_CATEGORY = "http://203.0.113.10/generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic/";

    public static final String URL_AUDIO_DICTIONARY_UK = "http://203.0.113.10/data/app/dictionary/en/uk/";
    public static final String URL_AUDIO_DICTIONARY_US = "http://203.0.113.10/data/app/dictionary/en/us/";

    public static final String SDCARD_FOLDER = "jalnotia.learnenglish";
    public static final String SDCARD_DATA_FOLDER = "data";
    public static final String SDCARD_DICTIONARY_FOLDER = ".awabedictionary";
    public static final String SDCARD_AUDIO_DICTIONARY_UK_FOLDER = "en/uk";
    public static final String SDCARD_AUDIO_DICTIONARY_US_FOLDER = "en/us";
    public static final String SDCARD_MP3_FOLDER = "mp3";
    /**
     * With a Unix-style separator this yields mp3/common-vocab, and the three lines below follow
     * the same pattern.
     */
    public static final String SDCARD_MP3_COMMON_VOCAB_FOLDER = SDCARD_MP3_FOLDER + File.separator + "common-vocab";
    public static final String SDCARD_MP3_BASIC_VOCAB_FOLDER = SDCARD_MP3_FOLDER + File.separator + "basic-vocab";
    public static final String SDCARD_MP3_COMMUNICATE_FOLDER = SDCARD_MP3_FOLDER + File.separator + "communicate";
    public static final String SDCARD_MP3_1000PHRASE_FOLDER = SDCARD_MP3_FOLDER + File.separator + "1000phrase";
    public static final String SDCARD_DB_ZIP = "data.zip";

    /**
     * Each content database comes as a pair of old and new file names.
     */
    public static final String SDCARD_COMMUNICATE_TOPIC_DB_OLD = "learnenglishdaily_v5.db";
    public static final String SDCARD_COMMUNICATE_TOPIC_DB_NEW = "learnenglishdaily_v6.db";

    public static final String SDCARD_DB_1000PHRASE_OLD = "database_1000phrase_v4.db";
    public static final String SDCARD_DB_1000PHRASE_NEW = "database_1000phrase_v5.db";

    public static final String SDCARD_COMMON_VOCAB_DB_OLD = "englishwords_v4.db";
    public static final String SDCARD_COMMON_VOCAB_DB_NEW = "englishwords_v5.db";

    public static final String SDCARD_BASIC_VOCAB_DB_OLD = "learn_play_english_v3.db";
    public static final String SDCARD_BASIC_VOCAB_DB_NEW = "learn_play_english_v4.db";

    public static final String TYPE_MP3_NAME = ".mp3";

    /**
     * Storage database kinds. Values 2, 3 and 4 equal TYPE_1000PHRASE, TYPE_COMMON_VOCAB and
     * TYPE_BASIC_VOCAB.
     */
    public static final int TYPE_SDCARD_DB = 1;
    public static final int TYPE_SDCARD_DB_1000PHRASE = 2;
    public static final int TYPE_SDCARD_DB_COMMON_VOCAB = 3;
    public static final int TYPE_SDCARD_DB_BASIC_VOCAB = 4;
    public static final int TYPE_ITEM_COLOR_1 = 1;
    public static final int TYPE_ITEM_COLOR_2 = 2;
    public static final int TYPE_ITEM_COLOR_3 = 3;
    public static final int TYPE_ITEM_COLOR_4 = 4;
    /**
     * Color type 5 marks reminder items and follows the four plain color types.
     */
    public static final int TYPE_ITEM_COLOR_REMIND = 5;

    public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
    public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
    public static final String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";
    /**
     * DUR_MEDIUM is twice DUR.
     */
    public static final long DUR_MEDIUM = 600;
    public static final long DUR = 300;
    /**
     * Same value as LANGUAGE_CODE_LEARNING, but typed as CharSequence.
     */
    public static final CharSequence LANG_CODE_LEARNING = "en";
}
