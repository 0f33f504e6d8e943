/*
 * Builds the settings tab. It inflates the layout, wires row and menu clicks, shows the app
 * version in the host activity's title, and fills three labels from stored preferences. The
 * language, reminder sound and reminder interval rows go through onClick, while the menu entries
 * use inline listeners that open other screens, the store, mail or sharing. The two reminder
 * dialogs read label arrays that updateUI loads, so updateUI must run before either row can be
 * tapped. Picking a language ends the process and relaunches the app.
 */
package com.jalnotia.learnenglish.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Util;

import eaglecs.lib.awabeapp.JalnotiaAppActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.controler.ReferenceControl;

public class TabSettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; onResume looks up the notification banner through it, so
     * it must be set first.
     */
    View fragment;
    TextView tvLanguage, tvSoundRemind, tvIntervalReminder;
    LinearLayout lnChooseLanguage;
    /**
     * Label arrays loaded by updateUI and reused by the dialogs: the sound array is indexed by the
     * stored value, the interval array by the stored value minus one.
     */
    String[] arrSoundRemind, arrIntervalRemind;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_setting, container, false);
        lnChooseLanguage = fragment.findViewById(R.id.ln_choose_language);
        tvLanguage = fragment.findViewById(R.id.tv_language);
        tvSoundRemind = fragment.findViewById(R.id.tv_sound_remind);
        tvIntervalReminder = fragment.findViewById(R.id.tv_interval_remind);
        lnChooseLanguage.setOnClickListener(this);
        fragment.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
        fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);

        fragment.findViewById(R.id.menu_other_app).setOnClickListener(v -> {
            startActivity(new Intent(requireActivity(), JalnotiaAppActivity.class));
        });

        fragment.findViewById(R.id.menu_pronun).setOnClickListener(v -> {
            UtilFunction.startPronunciation(requireActivity());
        });
        // Calls Util.openClassEnglishApp with 10 after a 300 ms delay, posted on a Handler bound
        // to the current thread's looper; the entry below does the same with 12.
        fragment.findViewById(R.id.menu_english10).setOnClickListener(v -> {
            new Handler().postDelayed(() -> Util.openClassEnglishApp(requireActivity(), 10), 300);
        });
        fragment.findViewById(R.id.menu_english12).setOnClickListener(v -> {
            new Handler().postDelayed(() -> Util.openClassEnglishApp(requireActivity(), 12), 300);
        });
        fragment.findViewById(R.id.menu_channel).setOnClickListener(v -> {
            // Any exception from starting the viewer, such as no installed app being able to open
            // the link, is swallowed, so the tap then does nothing.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(intent);
            } catch (Exception e) {
            }
        });
        fragment.findViewById(R.id.menu_rating).setOnClickListener(v -> {
            UtilFunction.gotoAppMarket(requireActivity(), requireActivity().getPackageName());
        });
        fragment.findViewById(R.id.menu_mail).setOnClickListener(v -> {
            UtilFunction.sendFeedback(requireActivity(), getString(R.string.app_name), getString(R.string.email_deverloper));
        });
        fragment.findViewById(R.id.menu_share).setOnClickListener(v -> {
            UtilFunction.share(requireActivity(), getString(R.string.app_name), getString(R.string.app_des));
        });
        // Runs after every view is found, because updateUI writes the three labels and fills the
        // arrays the dialogs read.
        setTitle();
        updateUI();
        UtilFunction.fadeInView(fragment, 400);
        return fragment;
    }

    /**
     * Writes into tv_title of the host activity, not this fragment's layout, so the activity must
     * contain that view; the version name follows the settings label, and if the package lookup
     * fails the label is shown alone.
     */
    protected void setTitle() {
        TextView tvTitle = requireActivity().findViewById(R.id.tv_title);
        try {
            PackageInfo pinfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            tvTitle.setText(getString(R.string.menu_setting) + " - " + getString(R.string.version) + " " + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tvTitle.setText(R.string.menu_setting);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from system settings after granting the permission
        // hides the banner; below Android 13 the banner keeps whatever visibility the layout gives
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_enable_notify).setOnClickListener(v -> {
                    // Opens this app's system details page, where notifications can be switched
                    // on.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                    startActivity(intent);
                });
            } else {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
    }

    private void updateUI() {
        tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));
        arrSoundRemind = getResources().getStringArray(R.array.sound_remind);
        // The stored sound value is used directly as an index, so it must lie between 0 and the
        // array length minus one.
        tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);
        arrIntervalRemind = getResources().getStringArray(R.array.interval_remind);
        // The stored interval is one-based: a stored 2 shows element 1, and a stored 0 would index
        // out of range.
        tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(requireActivity()) - 1]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ln_choose_language) {
            UtilLanguage.chooseLanguage(getActivity(), v1 -> {
                // On Android 10 and later: fetch the launch intent, close every activity of the
                // task affinity, start the app again, then end the process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage(requireActivity().getPackageName());
                    requireActivity().finishAffinity();
                    requireActivity().startActivity(intent);
                    System.exit(0);
                } else {
                    // Older releases: an alarm starts MainActivity about 100 ms later, after
                    // System.exit has ended this process.
                    Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                    int mPendingIntentId = 5749329;
                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
                    // code before this one is created.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }
            }, true);
        } else if (id == R.id.ln_sound_remind) {
            chooseSoundRemind();
        } else if (id == R.id.ln_interval_remind) {
            chooseIntervalRemind();
        }
    }

    private void chooseSoundRemind() {
        AlertDialog.Builder mBuilder;
        mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mBuilder.setTitle(R.string.sound_remind);
        // The stored value preselects a row; the tapped row index is saved unchanged and used for
        // the label before the dialog closes.
        mBuilder.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()), (dialog, item) -> {
            ReferenceControl.setSoundRemind(getActivity(), item);
            tvSoundRemind.setText(arrSoundRemind[item]);
            dialog.cancel();
        });
        AlertDialog dialog = mBuilder.create();
        dialog.show();
        // Set after show; a touch outside closes the dialog without changing the stored value.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void chooseIntervalRemind() {
        AlertDialog.Builder mBuilder;
        mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mBuilder.setTitle(R.string.reminder_interval);
        // Preselects the stored value minus one; the handler saves item plus one and then steps
        // back for the label, e.g. tapping row 0 stores 1 and shows element 0.
        mBuilder.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(requireActivity()) - 1, (dialog, item) -> {
            ReferenceControl.setIntervalHaftHourReminder(getActivity(), ++item);
            tvIntervalReminder.setText(arrIntervalRemind[--item]);
            dialog.cancel();
        });
        AlertDialog dialog = mBuilder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }
}
