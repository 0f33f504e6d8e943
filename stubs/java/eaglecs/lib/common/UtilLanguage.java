// Stand-in for the maker's utility library (eaglecs.lib): UtilLanguage, the app's UI language.
package eaglecs.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import java.util.Locale;

/**
 * The offered UI languages are those the lesson databases carry translation columns for.
 */
public class UtilLanguage {
    private static final String PREF_NAME = "eaglecs_language";
    private static final String KEY_LANGUAGE = "language_code";

    private static final String[] CODES = {"en", "vi", "es", "fr", "hi"};
    private static final String[] NAMES = {"English", "Tiếng Việt", "Español", "Français", "हिन्दी"};

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static int indexOf(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The device language when it is offered, else English.
     */
    private static String getDefaultCode() {
        String device = Locale.getDefault().getLanguage();
        return indexOf(device) >= 0 ? device : "en";
    }

    public static String getLanguageCode(Context context) {
        return getPref(context).getString(KEY_LANGUAGE, getDefaultCode());
    }

    /**
     * Stores the default language when none is stored yet.
     */
    public static void setLanguageCode(Context context) {
        if (!getPref(context).contains(KEY_LANGUAGE)) {
            getPref(context).edit().putString(KEY_LANGUAGE, getDefaultCode()).apply();
        }
    }

    /**
     * Applies the stored language to the activity's resources, so its strings follow it.
     */
    public static void updateLanguage(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(getLanguageCode(activity)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getLanguage(Context context) {
        int index = indexOf(getLanguageCode(context));
        return index >= 0 ? NAMES[index] : NAMES[0];
    }

    public static boolean isVietnamese(Context context) {
        return "vi".equals(getLanguageCode(context));
    }

    public static boolean isEnglish(Context context) {
        return "en".equals(getLanguageCode(context));
    }

    /**
     * Shows the offered languages; a pick is stored and then the listener is called (with a null
     * view). With onlyIfChanged, picking the current language just closes the dialog.
     */
    public static void chooseLanguage(Activity activity, View.OnClickListener listener, boolean onlyIfChanged) {
        final String current = getLanguageCode(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setSingleChoiceItems(NAMES, indexOf(current), (dialog, item) -> {
            dialog.dismiss();
            if (onlyIfChanged && CODES[item].equals(current)) {
                return;
            }
            // commit, not apply: the listener may end the process right away.
            getPref(activity).edit().putString(KEY_LANGUAGE, CODES[item]).commit();
            if (listener != null) {
                listener.onClick(null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
