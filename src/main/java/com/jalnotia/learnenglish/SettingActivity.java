/*
 * Shows the settings screen. It applies the saved language, routes volume keys to the media
 * stream, titles the screen with the app version name, loads TabSettingFragment into the main
 * container and closes on the back image.
 */
package com.jalnotia.learnenglish;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnotia.learnenglish.fragment.TabSettingFragment;

import eaglecs.lib.common.UtilLanguage;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_general_fragment);
        try {
            // If the package lookup fails, the title falls back to the plain settings label
            // without a version.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.menu_setting) + " - " + getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_setting);
        }
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        changeFragment(new TabSettingFragment());
    }

	private void changeFragment(Fragment targetFragment) {
        FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Each call replaces whatever is in main_fragment and keeps the same "fragment" tag, with
		// a fade transition.
		ft.replace(R.id.main_fragment, targetFragment, "fragment");
		ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
}
