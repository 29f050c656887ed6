/*
 * Handles the rating dialog's two non-rating buttons, chosen by the index given at construction.
 * Both write to the shared preferences file from PreferenceUtils, and apply() stores
 * asynchronously.
 */
package support;

import android.app.Activity;
import android.content.DialogInterface;

import common.PreferenceUtils;

import java.util.Date;

/**
 * The rating dialog's other buttons: 0 "later" stores now as the remind date, 1 "no" stops later
 * prompts.
 */
public final class RateDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int index;

    public RateDialogListener(Activity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (index == 0) {
            // Stores the current time in epoch milliseconds, though the key's name reads as an
            // interval.
            PreferenceUtils.getPreferences(activity).edit()
                    .putLong("android_rate_remind_interval", new Date().getTime()).apply();
        } else {
            // Any index other than 0 counts as "no" and turns later prompts off.
            PreferenceUtils.getPreferences(activity).edit()
                    .putBoolean("android_rate_is_agree_show_dialog", false).apply();
        }
    }
}
