/*
 * Opens the one preferences file that the rating dialog's listeners read and write their keys in.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences that hold the rating prompt's state.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Every caller passes the same name, so they all share one
        // file.
        return context.getSharedPreferences("android_rate_pref_file", 0);
    }
}
