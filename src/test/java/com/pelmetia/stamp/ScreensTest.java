/*
 * Drives the information, licence and privacy activities under Robolectric by clicking buttons on
 * their view bindings, which each activity's binding field yields through getValue() cast to the
 * generated class. Each test checks which activity a click starts, or that the activity is
 * finishing. A last test checks that two hard-coded resource ids name the same resources as the R
 * constants.
 */
package com.pelmetia.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import databinding.ActivityPrivacyBinding;
import databinding.InformationBinding;
import databinding.LicenseBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The information, licence and privacy screens, and the ids that activity/MainActivity writes as numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static String started(Activity activity) {
        // getNextStartedActivity removes and returns the oldest start intent the shadow recorded,
        // so each call checks the click just made; with none recorded it returns null and
        // getComponent throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void informationButtonsOpenPrivacyAndLicenceAndClose() {
        InformationActivity activity = Robolectric.setupActivity(InformationActivity.class);
        InformationBinding binding = (InformationBinding) activity.binding.getValue();

        binding.firstButton.performClick();
        assertEquals(PrivacyActivity.class.getName(), started(activity));
        binding.secondButton.performClick();
        assertEquals(LicenseActivity.class.getName(), started(activity));
        // Unlike the first two buttons, this one starts nothing and only finishes the activity.
        binding.thirdButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceButtonCloses() {
        LicenseActivity activity = Robolectric.setupActivity(LicenseActivity.class);
        ((LicenseBinding) activity.binding.getValue()).button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyCloseButtonsClose() {
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        ((ActivityPrivacyBinding) activity.binding.getValue()).closeButton.performClick();
        assertTrue(activity.isFinishing());

        // The PrivacyActivity in the activity subpackage is a separate class with the same
        // ActivityPrivacyBinding, so its close button is checked the same way.
        com.pelmetia.stamp.activity.PrivacyActivity other =
                Robolectric.setupActivity(com.pelmetia.stamp.activity.PrivacyActivity.class);
        ((ActivityPrivacyBinding) other.binding.getValue()).closeButton.performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void numericIdsNameTheSameResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The literals stay valid only while the build assigns these ids; adding or reordering
        // resources can shift them, and then the asserts fail or getString throws
        // Resources.NotFoundException.
        assertEquals(context.getString(R.string.save_failed), context.getString(2131689643));
        assertEquals(context.getResources().getResourceName(R.drawable.stamp_1f9d0),
                context.getResources().getResourceName(2131165582));
    }
}
