/*
 * Runs a pronunciation drill for one phrase. onCreate shows the phrase in a
 * PracticePhraseFragment. After a microphone permission and connectivity check, a speaker tap
 * starts either the in-app NoPopupVoiceRecognizer or, once the speaker error flag is set, the
 * platform speech recognizer activity. Both paths turn a similarity level into 1 to 5 stars, store
 * it on phraseCurrentEntry, save the entry through BookMarkDB and pass the stars to the current
 * fragment. readIntent runs first because the fragment, speaker, hand buttons and bookmark steps
 * read phraseCurrentEntry and typeItemColor; readIntent, initNextQuestion, changeFragment and
 * initAds are protected so a subclass can replace them.
 */
package com.jalnotia.learnenglish;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalnotia.learnenglish.base.BaseActivity;
import com.jalnotia.learnenglish.common.AdsUtil;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.fragment.PracticePhraseFragment;
import com.jalnotia.learnenglish.object.Speaker;
import com.jalnotia.learnenglish.voice.BaseVoiceRecognizer;
import com.jalnotia.learnenglish.voice.NoPopupVoiceRecognizer;
import com.jalnotia.learnenglish.voice.VoiceRecognitionListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Practice screen for one phrase passed in the intent. It scores the user's pronunciation from 1
 * to 5 stars and saves the score on the phrase's bookmark. PracticePhraseActivity extends it to
 * practise a list of phrases.
 */
public class SearchDetailActivity extends BaseActivity {
	/**
	 * Fragment now on screen. initFragment and changeFragment replace it, and both scoring paths
	 * call its updateStar.
	 */
	PracticePhraseFragment curentFragment;
    Speaker speaker;
	/**
	 * Request code that links onActivityResult back to the recognizer activity launched by
	 * startSpeakerGoogle.
	 */
	private final int SPEECH_RECOGNITION_CODE = 1111;
	int typeItemColor = Def.TYPE_ITEM_COLOR_1;
	/**
	 * Built on the first startVoice call and reused by every later listen.
	 */
	NoPopupVoiceRecognizer voice;
	PhraseEntry phraseCurrentEntry = new PhraseEntry();
	/**
	 * Smoothed level drawn by the speaker. It is reset to -2.5 at each start of speech and nudged
	 * by onSpeeching.
	 */
	double levelsoundBefore = -2.5;
	/**
	 * Automatic retries after recognizer errors in the current session. It is reset to 0 on start,
	 * on cancel and on a result.
	 */
	int countSpeech = 0;
	/**
	 * Becomes true when any level update arrives. It guards the delayed no-sound check.
	 */
	boolean isSuccessVoice=false;
	/**
	 * Created with the activity on the main thread, so the Timer thread can hand the start of
	 * listening back to the UI thread. It also carries the delayed no-sound check posted in
	 * onStartOfSpeech.
	 */
	final Handler handlerStartVoice= new Handler(message -> {
		countSpeech = 0;
		startVoice();
		return false;
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_phrase);

		readIntent();
		// Without a phrase nothing else is set up: no fragment, speaker, listeners, ads or
		// bookmark write.
		if (phraseCurrentEntry == null)
			return;
		// The remind flag is set before the entry is written to BookMarkDB at the end of onCreate.
		phraseCurrentEntry.setRemind(true);

		initFragment();

        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        speaker.show();
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.fr_speaker).setOnClickListener(view -> {
			// Without RECORD_AUDIO this tap only asks for the permission and returns; listening
			// starts on a later tap.
			if (ActivityCompat.checkSelfPermission(SearchDetailActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(SearchDetailActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
				return;
			}
			if (UtilFunction.isOnline(SearchDetailActivity.this)) {
				// Once the no-sound check has set the speaker error flag, taps go to the platform
				// recognizer activity instead.
				if (ReferenceControl.isSpeakerError(SearchDetailActivity.this)) {
					startSpeakerGoogle();
				} else {
					// A tap during listening works as cancel; any other tap raises the speaker and
					// starts listening.
					if (speaker.isVoicing() && voice != null) {
						speaker.stop();
						speaker.moveDown(600);
						voice.stop();
						countSpeech = 0;
						// Drops the pending 5 s check of this session.
						handlerStartVoice.removeCallbacksAndMessages(null);
					} else {
						speaker.moveUp(500);
						// Waits the same 500 ms as moveUp, then posts to the handler, since
						// startVoice touches views and must not run on the Timer thread.
						// Cancelling the Timer ends its thread after this single run.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								handlerStartVoice.sendEmptyMessage(0);
								timer.cancel();
							}
						}, 500);
					}
				}
			} else {
				UtilToast.showMessage(R.string.no_internet_connect, SearchDetailActivity.this);
			}
		});

		initAds();
		initNextQuestion();

		new BookMarkDB(this.getApplicationContext()).addBookmarkEntry(phraseCurrentEntry);
	}

	/**
	 * Sets the colour and the phrase to practise. PracticePhraseActivity reads them from its list
	 * instead.
	 */
	protected void readIntent() {
		// Any value that is not one of the first three colour types falls through to the fourth
		// colour in initNextQuestion.
		typeItemColor = UtilRandom.random(1, 4);
		// Null when the extra is absent, which makes onCreate stop early.
		phraseCurrentEntry = (PhraseEntry) getIntent().getSerializableExtra(
				"EXTRA_PHRASE_ENTRY");
	}

    /**
     * Tints the hand buttons with the chosen colour, then always hides them. PracticePhraseActivity
     * shows them again for its list.
     */
    protected void initNextQuestion() {
		final ImageButton imgNext = findViewById(R.id.img_hand_right);
		final ImageButton imgBack = findViewById(R.id.img_hand_left);

		if (typeItemColor == Def.TYPE_ITEM_COLOR_1) {
			imgNext.setColorFilter(getResources().getColor(R.color.item_view_vertical_1));
			imgBack.setColorFilter(getResources().getColor(R.color.item_view_vertical_1));
		} else if (typeItemColor == Def.TYPE_ITEM_COLOR_2) {
			imgNext.setColorFilter(getResources().getColor(R.color.item_view_vertical_2));
			imgBack.setColorFilter(getResources().getColor(R.color.item_view_vertical_2));
		} else if (typeItemColor == Def.TYPE_ITEM_COLOR_3) {
			imgNext.setColorFilter(getResources().getColor(R.color.item_view_vertical_3));
			imgBack.setColorFilter(getResources().getColor(R.color.item_view_vertical_3));
		} else {
			imgNext.setColorFilter(getResources().getColor(R.color.item_view_vertical_4));
			imgBack.setColorFilter(getResources().getColor(R.color.item_view_vertical_4));
		}

		imgNext.setVisibility(View.GONE);
		imgBack.setVisibility(View.GONE);
	}

	private void initFragment() {
		// Used for the first display, so it fades in rather than slides, because there is no
		// previous phrase.
		curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry, typeItemColor);
		android.app.FragmentManager fragMan = getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		fragTransaction.setCustomAnimations(R.animator.fade_in,R.animator.fade_out);
		fragTransaction.replace(R.id.main_fragment, curentFragment, "fragment");
 		fragTransaction.commit();
	}

	/**
	 * Shows phraseCurrentEntry in a new fragment, sliding in from the right for the next phrase
	 * and from the left for the previous one.
	 */
	protected void changeFragment(boolean isNext){
		curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry, typeItemColor);
		FragmentTransaction fragTransaction = getFragmentManager()
				.beginTransaction();

		if (isNext)
			fragTransaction
					.setCustomAnimations(
							R.animator.slide_fragment_horizontal_right_in,
							R.animator.slide_fragment_horizontal_left_out);
		else
			fragTransaction
					.setCustomAnimations(
							R.animator.slide_fragment_horizontal_left_in,
							R.animator.slide_fragment_horizontal_right_out);

		fragTransaction.replace(R.id.main_fragment, curentFragment, "fragment");

		fragTransaction.commit();
	}

	/**
	 * Starts listening for the current phrase. The first call also builds the recognizer and its
	 * listener, which drives the speaker animation, retries after errors and scores results.
	 */
	public void startVoice() {
		if(voice==null){
			// The listener reads phraseCurrentEntry on each callback, so it follows the current
			// phrase after a subclass swaps it.
			voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
				@Override
				public void onStartOfSpeech() {
					speaker.setVoicing(true);
					levelsoundBefore = -2.5;
					speaker.update(levelsoundBefore);
					// Arms a 5 s check, dropped when the user cancels: if no level update has
					// arrived by then, listening stops and the speaker error flag switches later
					// taps to startSpeakerGoogle.
					// isSuccessVoice is never reset, so after the first level update this check is
					// not armed again.
					if(!isSuccessVoice){
						handlerStartVoice.postDelayed(() -> {
                            if (!isSuccessVoice){
								Toast.makeText(SearchDetailActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
								speaker.stop();
								speaker.moveDown(600);
								voice.stop();
								ReferenceControl.setSpeakerError(SearchDetailActivity.this,true);
							}
                        },5000);
					}
				}

				@Override
				public void onReadyForSpeech() {
					Toast toast=Toast.makeText(SearchDetailActivity.this,getString(R.string.start_speaking) + ": "+phraseCurrentEntry.getTitle(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}

				@Override
				public void onSpeeching(double level) {
					isSuccessVoice=true;
					// Moves the shown level toward the reported one in uneven steps, up 0.9 and
					// down 0.4 per update. For example, from -2.5 a louder update gives -1.6 and a
					// quieter one gives -2.9.
					if (level > levelsoundBefore) {
						levelsoundBefore += 0.9;
					} else {
						levelsoundBefore -= 0.4;
					}
					speaker.update(levelsoundBefore);
				}

				@Override
				public void onResultOfSpeech(double level, String text) {
					String s = phraseCurrentEntry.getTitle().toLowerCase(Locale.getDefault()).trim()
							.replace("?", "").replace("'", "")
							.trim().replace(".", "").trim()
							.trim().replace(",", "").trim()
							.trim().replace("!", "").trim();

					// Thresholds are strict lower bounds: 0.85 gives 4 stars, exactly 0.6 gives 2,
					// and 0.4 or less gives 1.
					int star = 1;
					if (level > 0.92)
						star = 5;
					else if (level > 0.8)
						star = 4;
					else if (level > 0.6)
						star = 3;
					else if (level > 0.4)
						star = 2;
					else
						star = 1;
					phraseCurrentEntry.setStar(star);
					// Rewrites the bookmark for this phrase with the new star, using the same call
					// that added it in onCreate.
					new BookMarkDB(SearchDetailActivity.this)
							.addBookmarkEntry(phraseCurrentEntry);
					Toast.makeText(SearchDetailActivity.this, star + " star",
							Toast.LENGTH_SHORT).show();
					curentFragment.updateStar(star);


					// Ends the session, so the next tap starts listening again instead of
					// cancelling.
					speaker.stop();
					speaker.moveDown(600);
					voice.stop();
					countSpeech = 0;
				}

				@Override
				public void onErrorOfSpeech(String error) {
					// Each error re-listens until more than three retries have run. countSpeech
					// goes 0 to 4 over four retries, and the fifth error gives up.
					if (countSpeech > 3) {
						// The message and stop happen only while the session is active, so an
						// error arriving after a user cancel stays silent.
						if(speaker.isVoicing()){
							Toast.makeText(SearchDetailActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
							speaker.stop();
							speaker.moveDown(600);
							voice.stop();
						}
						return;
					}
					voice.listen(getNameSpeech());
					countSpeech++;
				}
			});
		}
        voice.listen(getNameSpeech());
    }

    /**
     * Target text for the recognizer: the trimmed title with ?, ., comma and ! removed, with case
     * and apostrophes kept. For example, "Is it ok?" becomes "Is it ok".
     */
    private String getNameSpeech() {
        return phraseCurrentEntry
				.getTitle().trim().replace("?", "")
				.trim().replace(".", "").trim()
				.trim().replace(",", "").trim()
				.trim().replace("!", "").trim();
    }

    /**
     * Fallback to the platform speech activity. Its answer, up to three candidate texts, comes
     * back in onActivityResult under SPEECH_RECOGNITION_CODE.
     */
    private void startSpeakerGoogle() {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n"
                + phraseCurrentEntry.getTitle().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                "en");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        // Asks the recognizer to wait up to 20 s of silence before treating the input as complete.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException a) {
            // No activity handles the intent. If the first package is missing, the dialog offers
            // its store page; otherwise it offers the text-to-speech package's page.
            if (!UtilFunction.isAppInstall(this,
                    "com.google.android.googlequicksearchbox"))
                new AlertDialog.Builder(this)
                        .setMessage(
                                "Sorry! Speech recognition is not supported in this device. Please enable Google!")
                        .setPositiveButton(
                                android.R.string.yes,
								(dialog, which) -> UtilFunction
										.gotoAppMarket(
												SearchDetailActivity.this,
												"com.google.android.googlequicksearchbox"))
						.setNegativeButton(android.R.string.no, (dialog, which) -> {
									dialog.dismiss();
								}).show();
			else
                new AlertDialog.Builder(this)
                        .setMessage(
                                "Sorry! Speech recognition is not supported in this device. Please enable Google TTS!")
                        .setPositiveButton(
                                android.R.string.yes,
                                (dialog, which) -> {
                                    UtilFunction.gotoAppMarket(SearchDetailActivity.this,
                                            "com.google.android.tts");
									})
						.setNegativeButton(android.R.string.no, (dialog, which) -> {
									dialog.dismiss();
								}).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled recognizer or missing data leave the star unchanged.
        if (requestCode == SPEECH_RECOGNITION_CODE
                && resultCode == RESULT_OK && data != null) {
            ArrayList<String> mSpeechToText = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Keeps the best similarity across all candidates, so one close transcription is
            // enough. Starting at -1 means an empty list still scores 1 star.
            double maxLoss = -1;
            for (String text : mSpeechToText) {
				String s = getNameSpeech();
				double percent =BaseVoiceRecognizer.similarity(s, text);
                if (percent > maxLoss)
                    maxLoss = percent;
            }
            // Same strict thresholds as onResultOfSpeech; for example, a best similarity of 0.93
            // gives 5 stars.
            int star = 1;
            if (maxLoss > 0.92)
                star = 5;
            else if (maxLoss > 0.8)
                star = 4;
            else if (maxLoss > 0.6)
                star = 3;
            else if (maxLoss > 0.4)
                star = 2;
            else
                star = 1;
            phraseCurrentEntry.setStar(star);
            new BookMarkDB(this)
                    .addBookmarkEntry(phraseCurrentEntry);
            Toast.makeText(this, star + " star",
                    Toast.LENGTH_SHORT).show();

            curentFragment.updateStar(star);
        }
    }

	/**
	 * Does nothing for pro users. Otherwise it calls AdsUtil.addAdMod and, unless the random draw
	 * is below 1, flags and preloads an interstitial.
	 */
	protected void initAds() {
		if (ReferenceControl.isProActive(this))
			return;

		AdsUtil.addAdMod(this);

		int itemShow = UtilRandom.random(0, 9);

		if (itemShow < 1)
			return;

		// Set before the load starts, so it stays true even if loading later fails and
		// interstitial is null.
		isShowFullAds = true;

		Bundle extras = new Bundle();
		// Without consent to request ads, the "npa" extra asks AdMob for non-personalised ads.
		if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
			extras.putString("npa", "1");
		}

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		InterstitialAd.load(this, getString(R.string.admob_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd iad) {
                // The loaded ad is kept in the inherited interstitial field; a failed load sets it
                // to null.
                interstitial = iad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError err) {
                interstitial = null;
            }
        });
	}

}
