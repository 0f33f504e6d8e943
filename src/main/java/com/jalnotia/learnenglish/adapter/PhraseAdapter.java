/*
 * Feeds a list view with phrase rows and native ad rows, building every row fresh from one shared
 * list of PhraseEntry objects. Phrase rows show the English text, translation, optional
 * pronunciation and a five-star rating. Taps on a row lead to bookmarking, audio playback,
 * on-demand translation and a practice screen that receives every non-ad phrase. Colors come from
 * the chosen palette, except for the single row at posReminder. The built-in filter searches the
 * list given to the constructor and swaps in the matches as the shown list, so getView,
 * bookmarking and sound all index into whichever list is current.
 */
package com.jalnotia.learnenglish.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.PracticePhraseActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.object.OnClickSoundListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class PhraseAdapter extends BaseAdapter implements Filterable {

    Context mContext;
    /**
     * List currently shown; it starts as the constructor's list and is replaced wholesale by each
     * filter result, so every position handed to getView and the click handlers indexes into this
     * list.
     */
    ArrayList<PhraseEntry> entries = new ArrayList<>();
    /**
     * Single player kept for the adapter's life: created on the first local playback and reset
     * before each later one.
     */
    MediaPlayer mp;
    /**
     * Position of the row drawn with the reminder palette; the default -1 matches no row because
     * positions start at 0. It holds a position, not an entry, so after a filter it highlights
     * whatever row now sits there.
     */
    int posReminder = -1;
    /**
     * When set, taps on the speak button go to this listener with the row position instead of
     * playing the file here.
     */
    OnClickSoundListener onClickSoundListener;
    int typeItemColor = Def.TYPE_ITEM_COLOR_1;
    PhraseFilter phrasefilter = new PhraseFilter();
    /**
     * Unfiltered list from the constructor; every search scans it, so an empty query brings all
     * rows back.
     */
    private ArrayList<PhraseEntry> lstfilter;

    public PhraseAdapter(Context c, ArrayList<PhraseEntry> entries) {
        this.mContext = c;
        this.entries = entries;
        // Both fields refer to the same list object until the first filter result arrives.
        lstfilter = entries;

    }

    public ArrayList<PhraseEntry> getEntries() {
        return entries;
    }

    public ArrayList<PhraseEntry> getData() {
        return entries;
    }

    /**
     * Replaces only the shown list; lstfilter keeps the constructor's list, so a later search
     * still scans that one.
     */
    public void setData(ArrayList<PhraseEntry> entries) {
        this.entries = entries;
    }

    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    public void setOnClickSoundListener(OnClickSoundListener onClickSoundListener) {
        this.onClickSoundListener = onClickSoundListener;
    }

    public void setTypeItemColor(int typeItemColor) {
        this.typeItemColor = typeItemColor;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry's id boxed as an Object, not the entry itself, matching getItemId.
        return entries.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhraseEntry phraseEntry = entries.get(position);
        // type 6 marks a native ad row
        if (phraseEntry.getType() == Def.UNIFIED_NATIVE_AD_VIEW_TYPE) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new layout and holder are built on each call and convertView is never used, so an
            // ad row and a phrase row never receive each other's recycled views.
            View adLayout = inflater.inflate(R.layout.item_ad_unified, null);
            ViewHolderAdmod adView = new ViewHolderAdmod(adLayout);
            populateNativeAdView(phraseEntry.getUnifiedNativeAd(), adView.getAdView());
            return adLayout;
        } else {
            return initContent(position);
        }
    }

    private View initContent(int position) {
        PhraseEntry phraseEntry = entries.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // Inflated without a parent for this position only; the holder below is attached as the
        // tag.
        rowView = inflater.inflate(R.layout.item_phrase, null);
        final ViewHolder holder = new ViewHolder();
        holder.lnItemPhrase = rowView.findViewById(R.id.ln_item_phrase);
        holder.bgPhrase = rowView.findViewById(R.id.bg_phrase);
        holder.viewVertical = rowView.findViewById(R.id.view_vertical);
        holder.tvenglish = rowView.findViewById(R.id.tvenglish);
        holder.img = rowView.findViewById(R.id.img_sound);
        holder.imgTranslate = rowView.findViewById(R.id.img_translate);
        holder.tvtranslate = rowView.findViewById(R.id.tvtranslate);
        holder.tvPronounce = rowView.findViewById(R.id.tv_pronounce);
        holder.img_fav = rowView.findViewById(R.id.img_fav);
        holder.icspeak = rowView.findViewById(R.id.ic_speak);

        holder.lnStar = rowView.findViewById(R.id.ln_star);
        holder.imgStar1 = rowView.findViewById(R.id.img_star1);
        holder.imgStar2 = rowView.findViewById(R.id.img_star2);
        holder.imgStar3 = rowView.findViewById(R.id.img_star3);
        holder.imgStar4 = rowView.findViewById(R.id.img_star4);
        holder.imgStar5 = rowView.findViewById(R.id.img_star5);

        rowView.setTag(holder);

        // Colors go on before the content; updateColor lets posReminder override the palette.
        updateColor(holder, position);

        holder.tvtranslate.setText(phraseEntry.getTranslate());
        holder.tvenglish.setText(phraseEntry.getTitle());
        // An empty pronunciation hides its view entirely so it takes no space in the row.
        if (phraseEntry.getPronounce().isEmpty()) {
            holder.tvPronounce.setVisibility(View.GONE);
        } else {
            holder.tvPronounce.setVisibility(View.VISIBLE);
            holder.tvPronounce.setText(phraseEntry.getPronounce());
        }
        // Lights as many stars as the rating, counting from the first: a star value of 3 turns on
        // stars 1 to 3 and leaves 4 and 5 off. Any value outside 1 to 5, including 0, shows all
        // five off.
        switch (phraseEntry.getStar()) {
            case 1:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                holder.imgStar1.setImageResource(R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
        }
        // The listener captures position, so a tap toggles the bookmark of whatever entry sits at
        // that position in entries when the tap happens.
        holder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav(holder.img_fav, position);
            }
        });
        holder.icspeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener takes priority; only without one does the adapter play the
                // entry's audio file itself.
                if (onClickSoundListener != null) {
                    onClickSoundListener.playSoundSd(position);
                } else {
                    playSoundSd(entries.get(position));
                }
            }
        });
        // Tapping the row body opens the practice screen at this phrase.
        holder.lnItemPhrase.setOnClickListener(view -> startSpeaking(position));
        // The translate button appears only while the entry has no translation. Its tap casts
        // mContext to Activity, so this adapter must be built with an Activity context for that
        // tap to work.
        if (TextUtils.isEmpty(phraseEntry.getTranslate())) {
            holder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            holder.imgTranslate.setVisibility(View.GONE);
        }
        holder.imgTranslate.setOnClickListener(view -> Util.translate((Activity) mContext, phraseEntry));
        // The bookmark icon is set last, from the entry's current remind flag.
        updateRemindUI(holder.img_fav, position);

        return rowView;
    }

    /**
     * Builds the practice list from every non-ad entry in entries, in order, and finds the tapped
     * phrase's index in it by counting non-ad entries up to and including the first whose id and
     * type both match. Example: entries [A, ad, B] with a tap at position 2 give listPhrase [A,
     * B]; A raises pos to 0, the ad is skipped, B raises it to 1 and matches, so practice opens at
     * 1. If nothing matches, pos ends at the last index.
     */
    protected void startSpeaking(int position) {
        ArrayList<PhraseEntry> listPhrase = new ArrayList<>();
        boolean flagFound = false;
        int pos = -1;
        for (PhraseEntry phrase : entries) {
            if (phrase.getType() != Def.UNIFIED_NATIVE_AD_VIEW_TYPE) {
                listPhrase.add(phrase);
                if (!flagFound) {
                    pos++;
                }
                if (entries.get(position).getId() == phrase.getId() && entries.get(position).getType() == phrase.getType()) {
                    flagFound = true;
                }
            }
        }

        Intent intent = new Intent(mContext, PracticePhraseActivity.class);
        // An ArrayList goes through the Serializable overload of putExtra, so the whole phrase
        // list is serialized into the intent along with the start index and palette.
        intent.putExtra("EXTRA_PHRASE_LIST_DATA", listPhrase);
        intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", pos);
        intent.putExtra("EXTRA_TYPE_ITEM_COLOR", typeItemColor);
        mContext.startActivity(intent);
    }

    /**
     * Reuses one MediaPlayer across taps and reads <audio folder>/<mp3> under jalnotia.learnenglish
     * from the cache location. If no file is returned, nothing plays. Any failure while opening or
     * preparing the file falls back to text-to-speech of the title.
     */
    protected void playSoundSd(PhraseEntry entry) {
        File file = UtilStorage.getCacheFile(mContext, "jalnotia.learnenglish" + File.separator + entry.getSdcardAudioFolder(), entry.getMp3());
        if (file != null) {
            try {
                // Reset returns the kept player to its idle state so a new data source can be set;
                // on the first tap a fresh player is created instead.
                if (mp != null) {
                    mp.reset();
                } else {
                    mp = new MediaPlayer();
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // The stream is closed right after its descriptor is handed to the player and
                // before prepare runs.
                FileInputStream fis = new FileInputStream(file);
                mp.setDataSource(fis.getFD());
                fis.close();
                // prepare is synchronous, so it blocks the thread of the click until the file is
                // ready; looping is then turned off so the clip plays once.
                mp.prepare();
                mp.setVolume(1, 1);
                mp.setLooping(false);
                mp.start();
            } catch (Exception e) {
                MainActivity.speakUSLocale(entry.getTitle());
            }
        }
    }

    /**
     * The icon only mirrors the entry's in-memory remind flag; it does not read the database.
     */
    private void updateRemindUI(final ImageView image, int position) {
        if (entries.get(position).isRemind()) {
            image.setImageResource(R.drawable.ic_favorate_on);
        } else {
            image.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Toggles the entry's remind flag and mirrors it through a new BookMarkDB helper: clearing
     * removes the entry, setting adds it as a bookmark. The in-memory flag changes first, then the
     * database, then a toast. notifyDataSetChanged redraws the list, and the icon passed in is
     * also updated at once for the visible row.
     */
    private void addFav(final ImageView image, int position) {
        BookMarkDB bookMark = new BookMarkDB(mContext);
        if (entries.get(position).isRemind()) {
            entries.get(position).setRemind(false);
            bookMark.removeRemindEntry(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            entries.get(position).setRemind(true);
            bookMark.addBookmarkEntry(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        notifyDataSetChanged();
        updateRemindUI(image, position);
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    /**
     * The row at posReminder always gets the reminder colors, whatever typeItemColor is; every
     * other row takes its colors from the palette.
     */
    private void updateColor(ViewHolder holder, int position) {
        if (position == posReminder) {
            holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.item_title_remind));
            holder.bgPhrase.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_remind));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_remind));
            holder.icspeak.setColor(mContext.getResources().getColor(R.color.item_view_vertical_remind));
        } else {
            // Palettes 1 to 3 have their own color sets; any other value of typeItemColor falls
            // back to set 4.
            switch (typeItemColor) {
                case Def.TYPE_ITEM_COLOR_1:
                    holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.item_title_1));
                    holder.bgPhrase.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_1));
                    holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_1));
                    holder.icspeak.setColor(mContext.getResources().getColor(R.color.item_view_vertical_1));
                    break;
                case Def.TYPE_ITEM_COLOR_2:
                    holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.item_title_2));
                    holder.bgPhrase.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_2));
                    holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_2));
                    holder.icspeak.setColor(mContext.getResources().getColor(R.color.item_view_vertical_2));
                    break;
                case Def.TYPE_ITEM_COLOR_3:
                    holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.item_title_3));
                    holder.bgPhrase.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_3));
                    holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_3));
                    holder.icspeak.setColor(mContext.getResources().getColor(R.color.item_view_vertical_3));
                    break;
                default:
                    holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.item_title_4));
                    holder.bgPhrase.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_4));
                    holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_4));
                    holder.icspeak.setColor(mContext.getResources().getColor(R.color.item_view_vertical_4));
            }
        }
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
        ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        // The icon is optional; without one the icon view keeps whatever image the layout gives
        // it.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon != null) {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        // A missing price, store or advertiser hides its view with INVISIBLE, which keeps its
        // space in the layout, while a missing star rating uses GONE and gives its space up.
        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            // The rating is set before the view is made visible, so it never shows a stale value.
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Holds the views of one phrase row; initContent creates a new one for each row it inflates.
     */
    static class ViewHolder {
        TextView tvenglish;
        View viewVertical;
        LinearLayout bgPhrase;
        ImageView img;
        TextView tvtranslate;
        TextView tvPronounce;
        ImageView img_fav;
        CircleButton icspeak;
        ImageButton imgTranslate;
        LinearLayout lnItemPhrase;

        LinearLayout lnStar;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
    }

    /**
     * Set appropriate assets to a {@link NativeAdView}.
     */
    public static class ViewHolderAdmod {

        private final NativeAdView adView;

        public NativeAdView getAdView() {
            return adView;
        }

        /**
         * Private, so only PhraseAdapter creates these, from an inflated item_ad_unified layout
         * that contains ad_view. The views registered here are what populateNativeAdView reads
         * back through the getters, and its requireNonNull calls throw if any of them were not
         * registered.
         */
        private ViewHolderAdmod(View view) {

            adView = view.findViewById(R.id.ad_view);

            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only publishResults replaces entries.
     */
    private class PhraseFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String strSearch;
            // For Vietnamese the query is lowercased; otherwise its first character is uppercased
            // and the rest kept as typed, so "good" becomes "Good" and "g" becomes "G". Matching
            // below is a case-sensitive contains on the translation only, so this case change
            // decides what can match.
            if (UtilLanguage.isVietnamese(mContext)) {
                strSearch = constraint.toString().toLowerCase(Locale.getDefault());
            } else if (constraint.length() >= 2) {
                strSearch = constraint.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + constraint.toString().substring(1);
            } else {
                strSearch = constraint.toString().toUpperCase(Locale.getDefault());
            }
            FilterResults results = new FilterResults();
            ArrayList<PhraseEntry> mList = new ArrayList<>();
            // Always scans lstfilter, never the current entries, so each search starts from the
            // full list. An empty query becomes an empty string, which every translation contains,
            // so all entries come back.
            for (int i = 0; i < lstfilter.size(); i++) {
                if (lstfilter.get(i).getTranslate().contains(strSearch)) {
                    mList.add(lstfilter.get(i));
                }
            }
            results.count = mList.size();
            results.values = mList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the match list, and positions used elsewhere, such as
            // posReminder, now index into it.
            entries = (ArrayList<PhraseEntry>) results.values;
            notifyDataSetChanged();
        }
    }
}
