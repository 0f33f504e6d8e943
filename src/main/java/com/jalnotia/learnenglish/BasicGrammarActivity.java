/*
 * Shows the basic grammar screen. It applies the stored language, routes the volume keys to the
 * music stream and inflates a layout that hosts one fragment. It then sets the title, makes the
 * back icon close the screen, puts a BasicGrammarFragment in the container and starts the base
 * class's ads.
 */
package com.jalnotia.learnenglish;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import com.jalnotia.learnenglish.base.BaseActivity;
import com.jalnotia.learnenglish.fragment.BasicGrammarFragment;

import eaglecs.lib.common.UtilLanguage;

public class BasicGrammarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_general_fragment);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_basic_grammar);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        changeFragment(new BasicGrammarFragment());
        initAds(true, false);
    }

    private void changeFragment(Fragment targetFragment) {
        // replace swaps out whatever fragment main_fragment already holds. The transaction is not
        // added to the back stack, so the back key closes the activity rather than undoing the
        // swap.
        getFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }
}
