/*
 * Shows a list whose rows are either category cards or native ad cards, picked per entry by its
 * type. getView sends ad entries through ViewHolderAdmod, which registers the ad's asset views,
 * and then through populateNativeAdView, which fills them and hands the ad to the SDK. Every other
 * entry goes through initContent, which inflates a category card, colors it with updateColor and
 * fills in its title, translation, image and stars. The entries list is shared by reference with
 * callers through the constructor, getData and setData, and updateColor writes a color type back
 * into each category entry it draws. Taps on category rows go to the OnClickItem callback with the
 * row's adapter position.
 */
package com.jalnotia.learnenglish.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.object.OnClickItem;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Objects;

public class CategoryAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Backing list for the count, items, ids and rows; it is the caller's own list, not a copy, so
     * edits made elsewhere appear on the next redraw.
     */
    ArrayList<CategoryEntry> entries;

    /**
     * Gets the adapter position of a tapped category row; ad rows set no listener in this adapter.
     */
    OnClickItem onclickItem;
    public Resources res;
    /** Get data which will display  in this adapter*/
    public ArrayList<CategoryEntry> getData() {
        // Returns the live list, so a caller that edits it must also notify the adapter before the
        // list view shows the change.
        return entries;
    }


    /**
     * Set data to this adapter
     *
     * @param entries {@link ArrayList<CategoryEntry>} list data
     * */
    public void setData(ArrayList<CategoryEntry> entries) {
        // Only swaps the reference; the screen shows the new list after the caller invokes
        // notifyDataSetChanged, and a null list makes getCount throw on the next layout pass.
        this.entries = entries;
    }

    /**
     * Stores the context used for inflating and color lookups, the list and the callback; none are
     * null-checked, so a null context or list fails later in getView or getCount.
     */
    public CategoryAdapter(Context context, ArrayList<CategoryEntry> entries, OnClickItem onclickItem) {
        this.mContext = context;
        this.entries = entries;
        this.onclickItem = onclickItem;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the entry itself, not from its position, so ad entries report whatever
        // id they carry.
        return entries.get(i).getId();
    }

    /**
     * Builds a new row on every call and ignores convertView, so an ad layout is never handed back
     * for a category entry or the other way round.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Entries of type 6 hold a native ad instead of a category.
        CategoryEntry entry = entries.get(position);
        if (entry.getType() == Def.UNIFIED_NATIVE_AD_VIEW_TYPE) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; ViewHolderAdmod must run before populateNativeAdView,
            // because populate reads back the asset views the holder registers.
            View adLayout = inflater.inflate(R.layout.item_ad_unified, null);

            ViewHolderAdmod adapterAdmod = new ViewHolderAdmod(adLayout);
            populateNativeAdView(entry.getUnifiedNativeAd(), adapterAdmod.getAdView());
            return adLayout;
        } else {
            return initContent(position);
        }
    }

    /**
     * Holds a category card's child views, found once in initContent; it is stored as the row's
     * tag, but getView rebuilds rows and does not read it back.
     */
    static class ViewHolder {
        LinearLayout lnCategory;
        TextView tvTitle;
        TextView tvTranslate;
        LinearLayout bgCategory;
        View viewVertical;
        ImageView imgCategory;
        ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    }

    /**
     * Init item of list
     * @param position int
     * @return view
     */
    private View initContent(int position) {
        LayoutInflater inflater;
        View gridView;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        gridView = inflater.inflate(R.layout.item_category, null);

        ViewHolder holder = new ViewHolder();
        holder.lnCategory = gridView.findViewById(R.id.item_general);
        holder.tvTitle = gridView.findViewById(R.id.tv_title);
        holder.tvTranslate = gridView.findViewById(R.id.tv_translate);
        holder.imgCategory = gridView.findViewById(R.id.img_category);
        holder.bgCategory = gridView.findViewById(R.id.bg_category);
        holder.viewVertical = gridView.findViewById(R.id.view_vertical);
        holder.imgStar1 = gridView.findViewById(R.id.img_star1);
        holder.imgStar2 = gridView.findViewById(R.id.img_star2);
        holder.imgStar3 = gridView.findViewById(R.id.img_star3);
        holder.imgStar4 = gridView.findViewById(R.id.img_star4);
        holder.imgStar5 = gridView.findViewById(R.id.img_star5);
        gridView.setTag(holder);

        // Runs before the text and image are set, and stamps the entry with the color type this
        // row shows, so the entry and the card agree.
        updateColor(position, holder);

        CategoryEntry entry = entries.get(position);
        holder.tvTitle.setText(entry.getTitle());
        // An empty translation falls back to the title, so the second line repeats the title;
        // getTranslate() must not return null or equals throws.
        holder.tvTranslate.setText(!entry.getTranslate().equals("") ? entry.getTranslate() : entry.getTitle());

        // The image address is the entry's thumbnail name between a fixed server path and a .png
        // suffix; MainActivity.displayImage loads it into the card's image view.
        String urlImage = "http://203.0.113.10/generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic/ic_" + entry.getThumbnai() + ".png";
        MainActivity.displayImage(urlImage, holder.imgCategory);


        // Lights the first N stars for a rating N of 1 to 5; for example 3 gives on, on, on, off,
        // off. Any other value, such as 0 or 7, leaves all five off.
        switch (entry.getStar()) {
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
                break;
        }

        // The lambda captures this row's position, so the callback gets the adapter index, which
        // counts ad entries too: a category right after one ad at index 0 reports 1.
        holder.lnCategory.setOnClickListener(view -> onclickItem.startOnClickItem(position));

        return gridView;
    }

    /**
     * Cycles four color sets by position modulo 4, e.g. positions 0 and 4 use set 1 and position 6
     * uses set 3 (6 % 4 = 2). Ad rows never call this but still take up positions, so with an ad
     * at position 2 no card in positions 0 to 3 uses set 3. Each branch also writes its set into
     * the entry's typeItemColor, which changes the shared list while drawing.
     */
    private void updateColor(int position, ViewHolder holder) {
        if (position % 4 == 0) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_1));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_1));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_1));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_1);
        } else if (position % 4 == 1) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_2));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_2));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_2));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_2);
        } else if (position % 4 == 2) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_3));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_3));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_3));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_3);
        } else {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_4));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_4));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_4));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_4);
        }
    }

    /**
     * Ties the ad layout's child views to the NativeAdView so the SDK knows which view shows each
     * asset. The constructor is private, so only this adapter builds one, and getAdView returns
     * the view that populateNativeAdView fills.
     */
    public static class ViewHolderAdmod {
        private final NativeAdView adView;

        public NativeAdView getAdView() {
            return adView;
        }

        private ViewHolderAdmod(View view) {
            // Every lookup below is made inside adView, so that view must hold each asset id that
            // populateNativeAdView reads back with requireNonNull, or that call throws.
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
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd The object containing the ad's assets.
     * @param adView   The view to be populated.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set other ad assets.
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
        ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        // Without an icon, the icon view is left as the layout inflated it; it is not hidden.
        if (nativeAd.getIcon() != null) {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // Only show the price if available.
        if (nativeAd.getPrice() == null) {
            // INVISIBLE keeps the empty price slot's space, so the other assets stay in place;
            // store and advertiser below are handled the same way.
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
            // Unlike price, store and advertiser, a missing rating uses GONE, so the rating bar
            // takes up no space.
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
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
}
