/*
 * Lists the phrases returned by BookMarkDB.getAllRemindEntry, plays their audio, and mixes native
 * ads into the list. A background thread loads data and signals the Handler. The Handler builds
 * the PhraseAdapter, shows the empty panel when there is nothing to list, or scrolls to and plays
 * the reminded position. The Handler then starts ad loading. loadNativeAds and
 * insertAdsInMenuItems insert ad entries into the same data list the adapter shows, so positions
 * after an insert shift by one. One MediaPlayer is reused across plays and released in onDestroy.
 */
package com.jalnotia.learnenglish.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.adapter.PhraseAdapter;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.object.OnClickSoundListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.controler.ReferenceControl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class TabFavoriteFragment extends Fragment implements OnClickSoundListener {
    private View fragment;
    ListView listView;
    /**
     * This list is shared by the adapter, the audio code and the ad inserter. Ad rows are added
     * into it, marked with type UNIFIED_NATIVE_AD_VIEW_TYPE.
     */
    ArrayList<PhraseEntry> data;
    PhraseAdapter adapter;

    MediaPlayer mp;
    LinearLayout ln_empty;
    /**
     * This is the index to scroll to and play on open. -1 means none.
     */
    int posReminder = -1;

    private final static String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";

    /**
     * The position travels through the arguments bundle, so it is restored when the system
     * recreates the fragment.
     */
    public static TabFavoriteFragment newInstance(int posReminder) {
        TabFavoriteFragment fragment = new TabFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PHRASE_ENTRY_POS, posReminder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to -1, which means no reminder.
            posReminder = bundle.getInt(EXTRA_PHRASE_ENTRY_POS, -1);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_favorite, container, false);

        setTitle(getString(R.string.favorite));
        ln_empty = fragment.findViewById(R.id.ln_empty);
        listView = fragment.findViewById(R.id.list_fav);
        getListFav();
        return fragment;
    }

    protected void setTitle(String title) {
        // This writes to a title view owned by the host activity, so the fragment must be attached
        // when it is called.
        TextView tv_title = getActivity().findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    private void getListFav() {
        // The database read runs off the main thread. Only the Handler callback touches views
        // afterwards.
        new Thread(() -> {
            BookMarkDB bmd = new BookMarkDB(getActivity());
            data = bmd.getAllRemindEntry();

            handler.sendEmptyMessage(0);
        }).start();
        // The list fades in right away, before the data is ready.
        UtilFunction.fadeInView(listView, 500);
    }

    /**
     * The Handler is built with the looper of the thread that constructs the fragment. This
     * callback runs on that looper after the loader thread sends message 0.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A null or empty result shows only the empty panel. No adapter is created and no ads
            // are requested.
            if (data == null || data.isEmpty()) {
                ln_empty.setVisibility(View.VISIBLE);
                UtilFunction.fadeInView(ln_empty, 300);
                return false;
            }
            ln_empty.setVisibility(View.GONE);

            adapter = new PhraseAdapter(getActivity(), data);
            adapter.setOnClickSoundListener(TabFavoriteFragment.this);
            // UtilRandom.random(1, 4) picks the colour style, so the style can differ between
            // openings.
            adapter.setTypeItemColor(UtilRandom.random(1, 4));
            listView.setAdapter(adapter);

            if (posReminder != -1) {
                // Scroll tự động đến vị trí hiện tại
                new Handler().postDelayed(() -> {
                    listView.smoothScrollToPositionFromTop(posReminder, 0, 500);
                    playSoundSd(posReminder);
                    adapter.setPosReminder(posReminder);
                    adapter.notifyDataSetChanged();

                    loadNativeAds();
                }, 400);
            } else {
                loadNativeAds();
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // The bookmark state is re-read into the current entries and redrawn each time the
        // fragment resumes after the first load.
        if (adapter != null && data != null) {
            new BookMarkDB(requireActivity()).setBookMark(data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on. On older
        // versions the banner is never changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_enable_notify).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openNotificationSettings();
                    }
                });
            } else {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void playSoundSd(final int position) {
        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (position >= data.size()) {
            return;
        }
        PhraseEntry entry = data.get(position);
        // The cached path is built from the entry's audio folder and mp3 name. Dictionary entries
        // instead use mp3/<lower-cased title>.mp3, the same name the download below saves to.
        File audio = UtilStorage.getCacheFile(getActivity(), "jalnotia.learnenglish" + File.separator + entry.getSdcardAudioFolder(), entry.getMp3());
        if (entry.getType() == Def.TYPE_DIC) {
            audio = UtilStorage.getCacheFile(getActivity(), "jalnotia.learnenglish" + File.separator + "mp3", entry.getTitle().toLowerCase() + ".mp3");
        }
        if (audio != null) {
            try {
                // The first play creates the player. Later plays reset it, which returns it to the
                // idle state so a new data source can be set.
                if (mp == null) {
                    mp = new MediaPlayer();
                } else {
                    mp.reset();
                }

                if (mp.isPlaying()) {
                    mp.stop();
                }

                // Closing the stream once setDataSource returns, or throws, is allowed; the player
                // keeps its own reference to the descriptor.
                try (FileInputStream fis = new FileInputStream(audio)) {
                    mp.setDataSource(fis.getFD());
                }
                // prepare is synchronous, so the file is read on the calling thread before start.
                mp.prepare();
                mp.setVolume(1.0f, 1.0f);
                mp.setLooping(false);
                mp.start();
            } catch (Exception e) {
                // Any playback failure falls back to text-to-speech of the title.
                MainActivity.speakUSLocale(entry.getTitle());
            }
        } else {
            if (entry.getType() == Def.TYPE_DIC) {
                // A null directory means no storage location qualified. The word is then neither
                // downloaded nor spoken.
                File dir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), "jalnotia.learnenglish", 2097152L, true);
                if (dir != null) {
                    String dirPath = dir.getAbsolutePath() + File.separator + "mp3";
                    String fileNamePath = entry.getTitle().toLowerCase() + ".mp3";
                    AndroidNetworking.download("http://203.0.113.10/data/app/dictionary/en/us/" + fileNamePath,
                                    dirPath,
                                    fileNamePath)
                            .setTag("downloadWordAudio")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                }
                            })
                            .startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // The download saves the file into the cache path, so the
                                    // retry finds it and plays it. A failed download speaks the
                                    // title instead.
                                    playSoundSd(position);
                                }

                                @Override
                                public void onError(ANError anError) {
                                    MainActivity.speakUSLocale(entry.getTitle());
                                }
                            });
                }
            } else {
                // Non-dictionary entries without a cached file are always spoken with
                // text-to-speech.
                MainActivity.speakUSLocale(entry.getTitle());
            }
        }
    }

    /**
     * The reused player holds native resources until it is released.
     */
    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    private void openNotificationSettings() {
        Intent intent = new Intent();
        // From Android 8 (O), the settings screen can open directly on this app's notification
        // page. Older versions get the general app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
        }
        startActivity(intent);
    }

    // The AdLoader used to load ads.
    private AdLoader adLoader;
    // List of native ads that have been successfully loaded.
    private final List<NativeAd> mNativeAds = new ArrayList<NativeAd>();

    /**
     * Each check returns early, in this order: the fragment is not attached, pro mode is active,
     * there is no network, an ad row is already present, there are fewer than 6 entries, or the
     * reminder sits on the last row. The last case leaves no row after the reminder to hold an ad.
     */
    protected void loadNativeAds() {
        if (!isAdded()) {
            return;
        }
        if (ReferenceControl.isProActive(requireActivity())) {
            // ko load ads
            return;
        }
        if (!UtilFunction.isOnline(getActivity())) {
            return;
        }
        if (isHasNativeAds()) {
            return;
        }
        if (data.size() < 6) {
            // ko can
            return;
        }
        if (posReminder == data.size() - 1) {
            // vì ko du cho 1 quang cao
            return;
        }
        // Ads from an earlier view of this fragment are not inserted again.
        mNativeAds.clear();
        String adId = getString(R.string.admob_id_native);
        AdLoader.Builder builder = new AdLoader.Builder(requireActivity(), adId)
                .forNativeAd(ad -> {
                    mNativeAds.add(ad);

                    // Ads are inserted only once the loader has finished, so every ad from this
                    // request goes in at the same time.
                    if (!adLoader.isLoading()) {
                        if (!isAdded()) {
                            return;
                        }
                        insertAdsInMenuItems();
                    }
                });
        adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load still triggers insertion of any ads that did arrive.
                        // insertAdsInMenuItems returns early when none did.
                        if (!adLoader.isLoading()) {
                            if (!isAdded()) {
                                return;
                            }
                            insertAdsInMenuItems();
                        }
                    }
                }).build();

        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(requireActivity()).canRequestAds()) {
            // The npa extra asks AdMob for non-personalized ads when the consent manager does not
            // allow a normal request.
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        // Only one ad is requested, so at most one ad row is added per load.
        adLoader.loadAds(adRequest, 1);
    }

    protected void insertAdsInMenuItems() {
        if (!isAdded()) {
            return;
        }
        if (mNativeAds.size() <= 0) {
            return;
        }
        // Without a reminder, the first ad goes at a random offset from UtilRandom.random(1, 4).
        // With a reminder it goes right after that row: posReminder 3 puts the ad at index 4.
        int offset = UtilRandom.random(1, 4);
        if (posReminder > -1) {
            offset = posReminder + 1;
        }
        // The gap between ads is derived from the list size. For example, 10 entries and 1 ad give
        // 10/1 + 1 = 11, so a second ad would land 11 rows further on.
        int shuffleFactor = (data.size() / mNativeAds.size()) + 1;
        for (NativeAd ad : mNativeAds) {
            PhraseEntry item = new PhraseEntry();
            item.setType(Def.UNIFIED_NATIVE_AD_VIEW_TYPE);
            item.setUnifiedNativeAd(ad);
            // Offsets past the end are pulled back to size - 2. With 10 entries, an offset of 12
            // becomes 8, so the ad sits before the last row.
            if (offset > data.size() - 1) {
                offset = data.size() - 2;
            }
            data.add(offset, item);
            if (adapter != null) {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            }
            offset += shuffleFactor;
        }
    }

    protected boolean isHasNativeAds() {
        // This scans for any entry of the ad type. It is how loadNativeAds avoids adding a second
        // set of ads to a list that already has one.
        if (data != null && !data.isEmpty()) {
            for (PhraseEntry item : data) {
                if (item.getType() == Def.UNIFIED_NATIVE_AD_VIEW_TYPE) {
                    return true;
                }
            }
        }
        return false;
    }
}
