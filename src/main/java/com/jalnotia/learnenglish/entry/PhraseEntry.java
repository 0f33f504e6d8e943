package com.jalnotia.learnenglish.entry;

import com.google.android.gms.ads.nativead.NativeAd;
import com.jalnotia.learnenglish.common.Def;

import java.io.Serializable;

/**
 * One phrase or word of a lesson list. Entries whose type is 6 carry a native ad instead of
 * lesson content; type 5 marks a word saved from the dictionary.
 */
public class PhraseEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    // The ad object is not serializable, so it is dropped when the entry is passed on.
    private transient NativeAd unifiedNativeAd;

    int id = -1;
    int type = Def.TYPE_1000PHRASE;
    String title = "";
    String translate = "";
    String pronounce = "";
    /**
     * File name of the phrase audio inside its audio folder.
     */
    String mp3 = "";
    int star = 0;
    boolean remind = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate == null ? "" : translate;
    }

    public String getPronounce() {
        return pronounce;
    }

    public void setPronounce(String pronounce) {
        this.pronounce = pronounce == null ? "" : pronounce;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3 == null ? "" : mp3;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    /**
     * The local audio folder of a topic of the same type: phrases share their topic's folder.
     */
    public String getSdcardAudioFolder() {
        CategoryEntry category = new CategoryEntry();
        category.setType(getType());
        return category.getSdcardAudioFolder();
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
