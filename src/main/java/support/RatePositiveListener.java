/*
 * Handles the rating dialog's rate button: it opens the store page, then records in
 * PreferenceUtils' file that the prompt should not come back.
 */
package support;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelmetia.stamp.R;

import common.PreferenceUtils;

/**
 * The rating dialog's "rate" button: opens the store link and stops later prompts.
 */
public final class RatePositiveListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public RatePositiveListener(RateConfig options, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If no app can view the link, startActivity throws, and the flag on the next line is not
        // stored.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.store_link))));
        PreferenceUtils.getPreferences(activity).edit().putBoolean("android_rate_is_agree_show_dialog", false).apply();
    }
}
