package com.jalnotia.learnenglish;

import android.view.View;

import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import java.util.ArrayList;

/**
 * Practice screen over a list of phrases, opened from a phrase list at the tapped phrase. It is
 * the single-phrase screen of SearchDetailActivity with the hand buttons shown: the left one goes
 * to the previous phrase of the list and the right one to the next.
 */
public class PracticePhraseActivity extends SearchDetailActivity {
    ArrayList<PhraseEntry> listPhrase;
    int posPhrase = 0;

    /**
     * Reads the list, the index of the tapped phrase in it and the list's colour. The index is
     * kept within the list. A missing or empty list leaves no entry, so nothing is set up.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void readIntent() {
        typeItemColor = getIntent().getIntExtra("EXTRA_TYPE_ITEM_COLOR", Def.TYPE_ITEM_COLOR_1);
        listPhrase = (ArrayList<PhraseEntry>) getIntent().getSerializableExtra(
                "EXTRA_PHRASE_LIST_DATA");
        if (listPhrase == null || listPhrase.isEmpty()) {
            phraseCurrentEntry = null;
            return;
        }
        posPhrase = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        posPhrase = Math.max(0, Math.min(listPhrase.size() - 1, posPhrase));
        phraseCurrentEntry = listPhrase.get(posPhrase);
    }

    @Override
    protected void initNextQuestion() {
        super.initNextQuestion();
        View imgNext = findViewById(R.id.img_hand_right);
        View imgBack = findViewById(R.id.img_hand_left);
        imgNext.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        imgNext.setOnClickListener(view -> movePhrase(posPhrase + 1));
        imgBack.setOnClickListener(view -> movePhrase(posPhrase - 1));
    }

    /**
     * Shows the phrase at pos. Taps past either end of the list are ignored. A running listen is
     * cancelled first, so its result is not scored against the new phrase.
     */
    private void movePhrase(int pos) {
        if (pos < 0 || pos >= listPhrase.size())
            return;
        if (speaker.isVoicing() && voice != null) {
            speaker.stop();
            speaker.moveDown(600);
            voice.stop();
            countSpeech = 0;
        }
        boolean isNext = pos > posPhrase;
        posPhrase = pos;
        phraseCurrentEntry = listPhrase.get(posPhrase);
        changeFragment(isNext);
    }
}
