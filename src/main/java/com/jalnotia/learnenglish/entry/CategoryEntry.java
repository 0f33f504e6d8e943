/*
 * Holds one item of a category list: a lesson with title, translation, thumbnail, audio and page
 * URLs, a star count and a color style, or, when its type is the native-ad view type, a slot that
 * carries a loaded NativeAd. Fields start at defaults rather than null, so an entry built with the
 * no-argument constructor has id -1, empty strings, zero stars and the 1000-phrase type.
 */
package com.jalnotia.learnenglish.entry;

import com.jalnotia.learnenglish.common.Def;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;

public class CategoryEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Filled by the list code for entries of the native-ad view type; it stays null until set.
     */
    private NativeAd unifiedNativeAd;

    /**
     * Stays -1 until setId is called; the grammar list assigns ids starting at 1.
     */
    int id = -1;
    int type = Def.TYPE_1000PHRASE;
    String title = "";
    String translate = "";
    String thumbnai = "";
    String urlAudio = "";
    String url = "";
    int star = 0;
    int typeItemColor = Def.TYPE_ITEM_COLOR_1;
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
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the translate
     */
    public String getTranslate() {
        return translate;
    }

    /**
     * @param translate the translate to set
     */
    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getThumbnai() {
        return thumbnai;
    }

    public void setThumbnai(String thumbnai) {
        this.thumbnai = thumbnai;
    }

    /**
     * Maps the entry type to the local folder that holds its MP3 files; any type other than the
     * three listed falls to the common-vocabulary folder.
     */
    public String getSdcardAudioFolder() {
        switch (getType()) {
            case Def.TYPE_COMMUNICATE:
                return Def.SDCARD_MP3_COMMUNICATE_FOLDER;
            case Def.TYPE_1000PHRASE:
                return Def.SDCARD_MP3_1000PHRASE_FOLDER;
            case Def.TYPE_BASIC_VOCAB:
                return Def.SDCARD_MP3_BASIC_VOCAB_FOLDER;
            default:
                return Def.SDCARD_MP3_COMMON_VOCAB_FOLDER;
        }
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public void  setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public int getTypeItemColor() {
        return typeItemColor;
    }

    public void setTypeItemColor(int typeItemColor) {
        this.typeItemColor = typeItemColor;
    }
}
