/*
 * Dispatches the information screen's buttons by the index given at construction. Each button
 * either opens another screen over this one or finishes the hosting activity.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmetia.stamp.LicenseActivity;
import com.pelmetia.stamp.PrivacyActivity;

/**
 * The information screen's buttons: 0 opens the privacy screen, 1 the licence screen, 2 closes.
 */
public final class ActionClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int index;

    public ActionClickListener(Activity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                activity.startActivity(new Intent(activity, PrivacyActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, LicenseActivity.class));
                break;
            // Index 2 and any other value fall here, so an unexpected index closes the screen
            // rather than doing nothing.
            default:
                activity.finish();
                break;
        }
    }
}
