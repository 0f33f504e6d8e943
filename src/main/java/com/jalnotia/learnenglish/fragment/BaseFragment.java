/*
 * Base for category fragments that show lessons in a list or a grid and mix native ads into the
 * list. lstcategory and adapter are shared with the code that fills the list. loadNativeAds starts
 * an ad request, and when loading ends insertAdsInMenuItems places each collected ad into
 * lstcategory as a CategoryEntry of the native-ad type and refreshes the adapter. isHasNativeAds
 * keeps a second load from adding more ads, and onDestroy releases the ads that were collected.
 */
package com.jalnotia.learnenglish.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.adapter.CategoryAdapter;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    View fragment;
    ListView lvCategory;
    GridView gridviewCategory;
    CategoryAdapter adapter;
    /**
     * Backing data for the adapter; ad entries are inserted into this same list, so it holds
     * content and ad entries side by side.
     */
    ArrayList<CategoryEntry> lstcategory;

    /**
     * The title view is found in the hosting activity's layout, not in this fragment's view, and
     * requireActivity throws if the fragment is not attached.
     */
    protected void setTitle(String sTitle){
        TextView tvTitle = requireActivity().findViewById(R.id.tv_title);
        tvTitle.setText(sTitle);
    }

    private AdLoader adLoader;
    /**
     * Ads collected by the current load, kept so they can be placed in the list and destroyed in
     * onDestroy.
     */
    private final List<NativeAd> mNativeAds = new ArrayList<>();
    /**
     * Returns without loading when the fragment is detached, pro mode is active, the grid is
     * showing, the device is offline, or the list already holds an ad.
     */
    protected void loadNativeAds() {
        if(!isAdded())
            return;
        if(ReferenceControl.isProActive(requireActivity()))
            return;
        if(gridviewCategory.getVisibility() == View.VISIBLE)
            return;
        if(!UtilFunction.isOnline(getActivity()))
            return;
        if(isHasNativeAds())
            return;

        // Ads from an earlier view of this fragment are not inserted again.
        mNativeAds.clear();
        String unit_id = getString(R.string.admob_id_native);
        adLoader =
                new AdLoader.Builder(requireActivity(), unit_id)
                        .forNativeAd(
                                ad -> {
                                    mNativeAds.add(ad);
                                    // forNativeAd fires once per loaded ad; the collected ads are
                                    // inserted only after the loader has stopped loading, starting
                                    // at a position from UtilRandom.random(1,5).
                                    if (!adLoader.isLoading()) {
                                        // The callback can arrive after the fragment has been
                                        // detached, in which case the list is left alone.
                                        if(!isAdded())
                                            return;
                                        int index = UtilRandom.random(1,5);
                                        insertAdsInMenuItems(index);
                                    }
                                })
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                                + " load another.");
                                        // A failure still inserts any ads collected before it,
                                        // because insertAdsInMenuItems returns at once when there
                                        // are none.
                                        if (!adLoader.isLoading()) {
                                            if(!isAdded())
                                                return;
                                            int index = UtilRandom.random(1,5);
                                            insertAdsInMenuItems(index);
                                        }
                                    }
                                })
                        .build();

        // Load the Native ads.
        Bundle extras = new Bundle();
        // Without consent for personalized ads, the request carries npa=1, the AdMob flag for
        // non-personalized ads.
        if (!GoogleMobileAdsConsentManager.getInstance(requireActivity()).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        // Requests one ad.
        adLoader.loadAds(adRequest, 1);
    }

    /**
     * Inserts the loaded {@link NativeAd}s into the category list, spread evenly from the given
     * position, and refreshes the adapter.
     */
    protected void insertAdsInMenuItems(int pos) {
        if (mNativeAds.size() <= 0) {
            return;
        }
        // Spacing between ads is the list size divided by the ad count, plus one. With 10 entries
        // and one ad it is 11; with 10 entries and two ads it is 6, so the second ad lands 6
        // places after the first.
        int offset = (lstcategory.size() / mNativeAds.size()) + 1;
        for (final NativeAd ad : mNativeAds) {
            CategoryEntry entry = new CategoryEntry();
            entry.setType(Def.UNIFIED_NATIVE_AD_VIEW_TYPE);
            entry.setUnifiedNativeAd(ad);
            // A position past the end is pulled back to the second-to-last index, but not below 0.
            // For example, with 3 entries, position 5 becomes 1; with one entry it becomes 0.
            if(pos > lstcategory.size()-1)
                pos = Math.max(lstcategory.size()-2, 0);
            lstcategory.add(pos, entry);
            // When an adapter exists it is refreshed after each insertion; without one, the
            // entries only go into the list.
            if(adapter != null){
                adapter.setData(lstcategory);
                adapter.notifyDataSetChanged();
            }
            pos = pos + offset;
        }

    }

    /**
     * Loaded ads hold their resources until they are destroyed.
     */
    @Override
    public void onDestroy() {
        for (NativeAd ad : mNativeAds) {
            ad.destroy();
        }
        super.onDestroy();
    }

    /**
     * True when any entry carries the native-ad type; a null or empty list counts as having none.
     */
    protected boolean isHasNativeAds(){
        if(lstcategory == null || lstcategory.size() == 0)
            return false;
        for(CategoryEntry entry : lstcategory){
            if(entry.getType() == Def.UNIFIED_NATIVE_AD_VIEW_TYPE){
                return true;
            }
        }
        return false;
    }
}
