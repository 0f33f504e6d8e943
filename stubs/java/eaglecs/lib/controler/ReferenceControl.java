// Stand-in for the maker's utility library (eaglecs.lib): ReferenceControl, the app's stored settings.
package eaglecs.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one private SharedPreferences file.
 */
public class ReferenceControl {
    private static final String PREF_NAME = "eaglecs_reference";
    private static final String KEY_PRO_ACTIVE = "pro_active";
    private static final String KEY_RATED_APP = "rated_app";
    private static final String KEY_INTERVAL_REMINDER = "interval_haft_hour_reminder";
    private static final String KEY_SOUND_REMIND = "sound_remind";
    private static final String KEY_SPEAKER_ERROR = "speaker_error";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isProActive(Context context) {
        return getPref(context).getBoolean(KEY_PRO_ACTIVE, false);
    }

    public static void setProActive(Context context, boolean value) {
        getPref(context).edit().putBoolean(KEY_PRO_ACTIVE, value).apply();
    }

    public static boolean isRatedApp(Context context) {
        return getPref(context).getBoolean(KEY_RATED_APP, false);
    }

    public static void setRatedApp(Context context, boolean value) {
        getPref(context).edit().putBoolean(KEY_RATED_APP, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    /**
     * Reminder interval in half-hours, 1-based (row + 1 of the interval_remind array). Default 2.
     */
    public static int getIntervalHaftHourReminder(Context context) {
        return getPref(context).getInt(KEY_INTERVAL_REMINDER, 2);
    }

    public static void setIntervalHaftHourReminder(Context context, int value) {
        getPref(context).edit().putInt(KEY_INTERVAL_REMINDER, value).apply();
    }

    /**
     * 0-based index into the sound_remind array. Default 0.
     */
    public static int getSoundRemind(Context context) {
        return getPref(context).getInt(KEY_SOUND_REMIND, 0);
    }

    public static void setSoundRemind(Context context, int value) {
        getPref(context).edit().putInt(KEY_SOUND_REMIND, value).apply();
    }

    public static boolean isSpeakerError(Context context) {
        return getPref(context).getBoolean(KEY_SPEAKER_ERROR, false);
    }

    public static void setSpeakerError(Context context, boolean value) {
        getPref(context).edit().putBoolean(KEY_SPEAKER_ERROR, value).apply();
    }
}
