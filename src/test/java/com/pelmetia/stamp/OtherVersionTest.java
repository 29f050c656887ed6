/*
 * Runs the same kinds of flows against com.pelmetia.stamp.activity.MainActivity and
 * PrivacyActivity, reusing MainActivityTest's helpers and host() so provider and rating state
 * start the same way. Its own loaded() and stamped() use that screen's binding names, such as
 * selectImageButton and stampRecyclerView. Several tests set this screen against
 * com.pelmetia.stamp.MainActivity: the stamp list is compared item by item, and permission results
 * are handled differently. The last test dispatches synthetic insets to the privacy screen and
 * checks the padding it ends up with.
 */
package com.pelmetia.stamp;

import static com.pelmetia.stamp.MainActivityTest.PHOTO;
import static com.pelmetia.stamp.MainActivityTest.answerPicker;
import static com.pelmetia.stamp.MainActivityTest.click;
import static com.pelmetia.stamp.MainActivityTest.firstStampColour;
import static com.pelmetia.stamp.MainActivityTest.near;
import static com.pelmetia.stamp.MainActivityTest.newest;
import static com.pelmetia.stamp.MainActivityTest.newestBitmap;
import static com.pelmetia.stamp.MainActivityTest.newestUri;
import static com.pelmetia.stamp.MainActivityTest.photo;
import static com.pelmetia.stamp.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import binding.MainBinding;

import com.pelmetia.stamp.activity.MainActivity;
import com.pelmetia.stamp.activity.PrivacyActivity;

import databinding.ActivityPrivacyBinding;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's screens, activity/MainActivity and activity/PrivacyActivity, started as the
 * README's start starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {
    /**
     * Reassigned in setUp from MainActivityTest.host(), so provider registration and rating reset
     * match that class.
     */
    ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = MainActivityTest.host();
    }

    static MainActivity loaded(Uri uri) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // This screen's pick entry is selectImageButton; the picker answer then goes through the
        // shared answerPicker().
        activity.getBinding().selectImageButton.performClick();
        answerPicker(activity, uri);
        return activity;
    }

    /** Loads the photo, chooses the first stamp and touches the canvas centre. */
    static MainActivity stamped(Uri uri) {
        MainActivity activity = loaded(uri);
        // Position 0 has a holder only after setupActivity has laid out stampRecyclerView.
        activity.getBinding().stampRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        CanvasView canvas = activity.getBinding().canvasView;
        // Touching the canvas centre puts the stamp over the centred photo, where the save tests
        // look for it.
        touch(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        return activity;
    }

    static int stampAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder of view type 0 is created and bound for each position, so items that were
        // never laid out on screen can still be compared.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        // The ImageView drawable's source resource id identifies the stamp without comparing
        // pixels.
        return shadowOf(((ImageView) holder.itemView).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectButtonAndEmptyViewLoadTheRotatedPhoto() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The empty view starts the picker just as the select button does.
        activity.getBinding().emptyView.performClick();
        answerPicker(activity, photo(resolver, Bitmap.CompressFormat.JPEG, 8));
        // Orientation 8 also turns the 200x100 photo upright to 100 wide and 200 tall.
        assertEquals(200, activity.getBinding().canvasView.state.lastDegreeBitmap.getHeight());

        MainBinding binding = loaded(photo(resolver, Bitmap.CompressFormat.JPEG, 6)).getBinding();
        assertEquals(100, binding.canvasView.state.lastDegreeBitmap.getWidth());
        assertEquals(View.VISIBLE, binding.saveButton.getVisibility());
        // Once a photo loads, the empty view goes away and the edit toolbar shows.
        assertEquals(View.GONE, binding.emptyView.getVisibility());
        assertEquals(View.VISIBLE, binding.editToolbar.getVisibility());
    }

    @Test
    public void stampButtonListTouchAndSlider() throws Exception {
        MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        MainBinding binding = activity.getBinding();
        // The stamp button toggles the list and its size controls: the first click shows them, the
        // second hides them.
        binding.stampButton.performClick();
        assertEquals(View.VISIBLE, binding.stampListLayout.getVisibility());
        assertEquals(View.VISIBLE, binding.stampSizeSeekBar.getVisibility());
        binding.stampButton.performClick();
        assertEquals(View.INVISIBLE, binding.sizeLabel.getVisibility());

        // The list comes from a freshly started com.pelmetia.stamp.MainActivity, so both screens
        // must offer the same 174 stamps in the same order.
        RecyclerView root = Robolectric.setupActivity(com.pelmetia.stamp.MainActivity.class).getBinding().stampList;
        assertEquals(174, binding.stampRecyclerView.getAdapter().getItemCount());
        for (int i = 0; i < 174; i++) {
            assertEquals(stampAt(root, i), stampAt(binding.stampRecyclerView, i));
        }

        binding.stampRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a stamp stores its bitmap in state.stamp; its (24, 24) pixel matches the
        // decoded first stamp resource.
        assertEquals(firstStampColour(), binding.canvasView.state.stamp.getPixel(24, 24));
        touch(binding.canvasView, 100, 120);
        // The touch point is kept in the view coordinates of the touch, 100 here.
        assertEquals(100f, binding.canvasView.state.touchPoint.x, 0f);
        binding.stampSizeSeekBar.setProgress(100);
        // Progress 100 sets state.size to the full canvas width, as on the com.pelmetia.stamp
        // screen.
        assertEquals(binding.canvasView.getWidth(), binding.canvasView.state.size);
    }

    @Test
    public void undoLeavesThePhotoAloneInTheSave() throws Exception {
        MainActivity activity = stamped(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        activity.getBinding().undoButton.performClick();
        // Undo clears the touch point, so no stamp position remains.
        assertNull(activity.getBinding().canvasView.state.touchPoint);
        activity.getBinding().saveButton.performClick();
        // With no stamp placed, the saved PNG's centre is exactly PHOTO; PNG has no drift, so the
        // match is exact.
        assertEquals(PHOTO, newestBitmap(resolver).getPixel(100, 50));
    }

    @Test
    public void saveWritesTheCompositeWithTheSourceExif() throws Exception {
        MainActivity activity = stamped(photo(resolver, Bitmap.CompressFormat.JPEG, 6));
        activity.getBinding().saveButton.performClick();
        assertEquals(activity.getString(R.string.save_success, "stamp"), ShadowToast.getTextOfLatestToast());
        // is_pending "0" shows the row was published after its bytes were written.
        assertEquals("0", newest(resolver, "is_pending"));
        Bitmap composite = newestBitmap(resolver);
        // Orientation 6 makes the saved image 100x200, so (50, 100) is its centre under the stamp
        // and (50, 20) is plain photo above it.
        assertTrue(near(firstStampColour(), composite.getPixel(50, 100)));
        assertTrue(near(PHOTO, composite.getPixel(50, 20)));
        try (InputStream in = resolver.openInputStream(newestUri(resolver))) {
            ExifInterface exif = new ExifInterface(in);
            assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
            // An image length of 200 shows the EXIF size was rewritten for the upright pixels.
            assertEquals("200", exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        }

        // With storage removed, a second save must report save_failed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.saveStamp();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionResultsDifferFromTheRootScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        // An empty result array, as from a cancelled request, shows the permit_storage toast and
        // starts no picker.
        activity.onRequestPermissionsResult(1, permissions, new int[0]);
        assertEquals(activity.getString(R.string.permit_storage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // -1 is PERMISSION_DENIED, and no picker starts.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // 0 is PERMISSION_GRANTED; only then is the picker started, under the same request code 1
        // the com.pelmetia.stamp screen uses.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void ratingPromptFromTheThirdLaunch() throws Exception {
        Uri uri = photo(resolver, Bitmap.CompressFormat.PNG, 0);
        // This bare launch plus the two in stamped() make three, so the second stamped() screen's
        // save prompts.
        Robolectric.setupActivity(MainActivity.class);
        stamped(uri).saveStamp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = stamped(uri);
        // This is the rating preference file; the test edits its keys directly to move between
        // prompt states.
        SharedPreferences preferences = activity.getSharedPreferences("android_rate_pref_file", 0);

        activity.saveStamp();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        // Choosing later stores a positive remind time.
        assertTrue(preferences.getLong("android_rate_remind_interval", 0L) > 0L);
        // Clearing the remind time to 0 lets the next save prompt again at once.
        preferences.edit().putLong("android_rate_remind_interval", 0L).apply();
        activity.saveStamp();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(preferences.getBoolean("android_rate_is_agree_show_dialog", true));

        // Turning the agree flag back on reopens prompts so the positive path can be checked.
        preferences.edit().putBoolean("android_rate_is_agree_show_dialog", true).apply();
        activity.saveStamp();
        shadowOf(activity).clearNextStartedActivities();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.store_link), shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating also turns the agree flag off, so prompts stop after a rating as well as after a
        // no.
        assertFalse(preferences.getBoolean("android_rate_is_agree_show_dialog", true));
    }

    @Test
    public void backButtonAndBackKeyDropThePhotoThenFinish() throws Exception {
        MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        MainBinding binding = activity.getBinding();
        // The on-screen back button drops the photo and restores the empty view, like the back
        // key.
        binding.backButton.performClick();
        assertNull(binding.canvasView.state);
        assertEquals(View.GONE, binding.saveButton.getVisibility());
        assertEquals(View.VISIBLE, binding.emptyView.getVisibility());
        assertEquals(View.INVISIBLE, binding.editToolbar.getVisibility());

        binding.selectImageButton.performClick();
        answerPicker(activity, photo(resolver, Bitmap.CompressFormat.PNG, 0));
        // The first back key press with a photo loaded only drops it.
        activity.onBackPressed();
        assertNull(binding.canvasView.state);
        assertFalse(activity.isFinishing());
        // A back press with no photo loaded finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyButtonOpensThePaddedPrivacyScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getBinding().privacyButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent so it starts exactly as the button
        // started it.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        // binding is a lazy holder; getValue() yields the inflated ActivityPrivacyBinding, which
        // the test casts.
        ActivityPrivacyBinding binding = (ActivityPrivacyBinding) privacy.binding.getValue();
        ViewCompat.dispatchApplyWindowInsets(binding.root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(2, binding.root.getPaddingTop());
        // Top and bottom padding equal to the bar insets show the insets were applied as padding
        // to the root view.
        assertEquals(4, binding.root.getPaddingBottom());
        binding.closeButton.performClick();
        // The close button finishes the privacy screen.
        assertTrue(privacy.isFinishing());
    }
}
