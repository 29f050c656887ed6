/*
 * Drives com.pelmetia.stamp.MainActivity under Robolectric through picking, stamping, sizing,
 * saving, rating prompts, back and the toolbar buttons. host() registers MediaStoreProvider and
 * clears rating state. photo() writes a test image into the provider. loaded() and stamped() then
 * click through the picker, the first stamp and a centre touch before each test checks canvas
 * state, MediaStore rows, toasts, dialogs or started intents. The static helpers are also used by
 * OtherVersionTest, so changing their signatures or the photo layout affects both test classes.
 */
package com.pelmetia.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import core.StampState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.RateHelper;

/**
 * The root main screen as the app builds it: pick, stamp, size, save, rating prompt, back, buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * PHOTO and MARK differ by 200 in both red and green, far beyond near()'s 40-per-channel
     * tolerance, so a JPEG-shifted pixel still matches only the colour it came from.
     */
    static final int PHOTO = Color.rgb(0, 200, 0);
    static final int MARK = Color.rgb(200, 0, 0);

    /**
     * Reassigned in setUp before every test, after host() has registered the provider the
     * activities write to.
     */
    ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = host();
    }

    /** As the start runs the app: the MediaStore stand-in registered, storage mounted, no rating state. */
    static ContentResolver host() {
        // RateHelper.instance is static and would otherwise carry from one test into the next in
        // the same JVM; clearing it keeps an earlier test's rating state out of this one.
        RateHelper.instance = null;
        // "media" is the MediaStore authority, so every insert, query and stream on
        // EXTERNAL_CONTENT_URI in these tests resolves to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Saves are expected to succeed only while storage is mounted; the failure tests switch it
        // to MEDIA_REMOVED and back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A 200x100 green photo with a red 20 px mark in its top-left corner, in the MediaStore stand-in. */
    static Uri photo(ContentResolver resolver, Bitmap.CompressFormat format, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits the following drawColor to the 20x20 top-left square, so the rest of the
        // bitmap stays PHOTO.
        canvas.clipRect(0, 0, 20, 20);
        canvas.drawColor(MARK);
        // A real file is written first because ExifInterface can only save attributes back to a
        // file or file descriptor, not to the provider's stream.
        File file = File.createTempFile("photo", null);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG colour drift small enough for near(); PNG ignores the quality
            // argument.
            bitmap.compress(format, 100, out);
        }
        // Only JPEG gets EXIF tags, so for PNG the orientation argument has no effect and callers
        // pass 0.
        if (format == Bitmap.CompressFormat.JPEG) {
            ExifInterface exif = new ExifInterface(file);
            // Standard EXIF values are used: 1 is upright, 3 needs a 180° turn, 6 needs 90°
            // clockwise and 8 needs 270° clockwise to display upright.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // A distinctive Make value lets the save tests prove the source EXIF was carried into
            // the saved file.
            exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
            exif.saveAttributes();
        }
        ContentValues values = new ContentValues();
        values.put("mime_type", format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
        // The row is created before its bytes; copying the finished file into it gives the picker
        // answer a URI whose content already carries the EXIF tags.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        return uri;
    }

    /** Answers the picker that the activity just started with the photo. */
    static void answerPicker(Activity activity, Uri uri) {
        // Consumes the pending start-for-result request; if the click started nothing, request is
        // null and this line throws, and asserting ACTION_PICK catches a different intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // Returns RESULT_OK with the photo URI as data, the shape of answer a gallery picker
        // gives; callers assert on the loaded photo as soon as this returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static void touch(View view, float x, float y) {
        // Only ACTION_DOWN is sent, with no ACTION_UP; the tests expect the stamp to be placed by
        // the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as dismissing the dialog or
        // starting the store intent, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean near(int expected, int actual) {
        // Each channel may drift by up to 39: for example (195, 8, 3) counts as MARK (200, 0, 0),
        // but (150, 0, 0) does not.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** The centre colour of the first stamp in the list. */
    static int firstStampColour() {
        // The pixel at (24, 24) is taken as the centre, so callers assume the decoded drawable is
        // about 48 px square; comparing with the decoded resource avoids a hard-coded colour.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.stamp_1f9d0)
                .getPixel(24, 24);
    }

    /** The newest MediaStore row's column, or null when it has none. */
    static String newest(ContentResolver resolver, String column) {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Treating the last row as the newest assumes the provider returns rows in insertion
            // order.
            cursor.moveToLast();
            int index = cursor.getColumnIndex(column);
            // getColumnIndex gives -1 for an absent column, which becomes null instead of an
            // exception.
            return index < 0 ? null : cursor.getString(index);
        }
    }

    static Uri newestUri(ContentResolver resolver) {
        // Appending the newest row's _id to the table URI addresses that single image for reading.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newest(resolver, "_id"));
    }

    static Bitmap newestBitmap(ContentResolver resolver) throws Exception {
        try (InputStream in = resolver.openInputStream(newestUri(resolver))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Counting rows before and after a failed save shows that no entry was left behind.
     */
    static int rows(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    MainActivity loaded(Uri uri) {
        // setupActivity runs create, start and resume, so the binding and layout exist before the
        // pick button is clicked.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getBinding().pickImageButton.performClick();
        answerPicker(activity, uri);
        return activity;
    }

    /** Loads the photo, chooses the first stamp and touches the canvas centre. */
    MainActivity stamped(Uri uri) {
        MainActivity activity = loaded(uri);
        // A view holder exists for position 0 only after setupActivity has laid the list out;
        // clicking it selects the first stamp.
        activity.getBinding().stampList.findViewHolderForAdapterPosition(0).itemView.performClick();
        CanvasView canvas = activity.getBinding().canvasView;
        touch(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        return activity;
    }

    @Test
    public void pickLoadsRotatedPhotoFittedInCanvas() throws Exception {
        // Orientation 6 turns the 200x100 photo upright to 100x200, which is taller than wide and
        // so is fitted to the canvas height.
        MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.JPEG, 6));
        CanvasView canvas = activity.getBinding().canvasView;
        StampState state = canvas.state;

        assertEquals(100, state.lastDegreeBitmap.getWidth());
        assertEquals(200, state.lastDegreeBitmap.getHeight());
        assertEquals(canvas.getHeight(), state.image.getHeight());
        // origin.x is half the spare width: for example, a 320 px canvas and a 160 px wide image
        // give 80.
        assertEquals((canvas.getWidth() - state.image.getWidth()) / 2, state.origin.x);
        assertEquals(View.VISIBLE, activity.getBinding().saveButton.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().editPanel.getVisibility());
        // Help shows only while no photo is loaded; a loaded photo shows save and the edit panel
        // instead.
        assertEquals(View.GONE, activity.getBinding().helpButton.getVisibility());
    }

    @Test
    public void exifOrientationRotatesTheMark() throws Exception {
        // orientation, then where the top-left mark lands in the 200x100 photo turned upright
        int[][] cases = {{1, 5, 5}, {3, 195, 95}, {6, 95, 5}, {8, 5, 195}};
        // For 6 the photo becomes 100x200 and its top-left corner moves to the top-right, so the
        // probe (5, 5) lands at (95, 5); for 8 it moves to the bottom-left, at (5, 195); for 3 it
        // moves to the opposite corner.
        for (int[] c : cases) {
            MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.JPEG, c[0]));
            Bitmap upright = activity.getBinding().canvasView.state.lastDegreeBitmap;
            // Probing 5 px inside the corner keeps the sample inside the 20 px mark, away from the
            // edges JPEG blurs.
            assertTrue("orientation " + c[0], near(MARK, upright.getPixel(c[1], c[2])));
        }
    }

    @Test
    public void permissionResultPicksOrRefuses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Request code 1 with a granted read permission goes straight on to the picker.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Request code 2 with a denied write permission only shows the permit_storage toast.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permit_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenStampShowsOnTheTouchAndBlackOutsideThePhoto() throws Exception {
        MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        assertEquals(174, activity.getBinding().stampList.getAdapter().getItemCount());
        activity.getBinding().stampList.findViewHolderForAdapterPosition(0).itemView.performClick();
        CanvasView canvas = activity.getBinding().canvasView;
        // x = 160 is the centre of the 320 px wide canvas that sliderSetsTheStampSize asserts.
        touch(canvas, 160, canvas.getHeight() / 2f);

        // Drawing into an offscreen bitmap captures exactly what the view paints; with PNG input
        // there is no compression drift, so exact colours can be asserted.
        Bitmap screen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(screen));
        int top = canvas.state.origin.y;
        assertEquals(firstStampColour(), screen.getPixel(160, canvas.getHeight() / 2));
        // 5 px above origin.y is outside the fitted photo, where the canvas shows black.
        assertEquals(Color.BLACK, screen.getPixel(160, top - 5));
        // The 2:1 photo in the 320 px wide canvas fills its width, so (300, top + 30) is on the
        // photo, right of the scaled mark and clear of the centred stamp.
        assertEquals(PHOTO, screen.getPixel(300, top + 30));
    }

    @Test
    public void sliderSetsTheStampSize() throws Exception {
        MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        CanvasView canvas = activity.getBinding().canvasView;
        // The slider maps progress against this width.
        assertEquals(320, canvas.getWidth());
        activity.getBinding().sizeSeekBar.setProgress(100);
        // Progress 100 gives the full canvas width, both in the view's stampSize and in
        // state.size.
        assertEquals(320, canvas.stampSize);
        assertEquals(320, canvas.state.size);
        activity.getBinding().sizeSeekBar.setProgress(20);
        // Progress 20 on this 320 px canvas lands on the 100 px floor.
        assertEquals(100, canvas.stampSize);
    }

    @Test
    public void sizeMappingHasTwoSegmentsAndAFloor() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Laying out by hand gives the canvas a 1080 px width without a measure pass, and
        // updateStampSize reads that width.
        activity.getBinding().canvasView.layout(0, 0, 1080, 500);
        activity.updateStampSize(25);
        // 162 is 15% of 1080, and 675 below is 62.5% of it.
        assertEquals(162, activity.getBinding().canvasView.stampSize);
        activity.updateStampSize(75);
        assertEquals(675, activity.getBinding().canvasView.stampSize);
        activity.updateStampSize(0);
        // Progress 0 is raised to the 100 px floor.
        assertEquals(100, activity.getBinding().canvasView.stampSize);
    }

    @Test
    public void saveWritesTheCompositeWithTheSourceExif() throws Exception {
        MainActivity activity = stamped(photo(resolver, Bitmap.CompressFormat.JPEG, 6));
        activity.getBinding().saveButton.performClick();

        assertEquals(activity.getString(R.string.save_success, "stamp"), ShadowToast.getTextOfLatestToast());
        // The row is filed under Pictures/stamp; is_pending "0" shows it was published after its
        // bytes were written.
        assertEquals("Pictures/stamp", newest(resolver, "relative_path"));
        assertEquals("image/jpeg", newest(resolver, "mime_type"));
        assertEquals("0", newest(resolver, "is_pending"));
        assertTrue(newest(resolver, "_display_name").endsWith(".jpg"));
        Bitmap composite = newestBitmap(resolver);
        // 100x200 is the upright size, so the saved pixels were rotated rather than tagged.
        assertEquals(100, composite.getWidth());
        assertEquals(200, composite.getHeight());
        // The canvas centre is the photo's centre; the 100 px stamp covers about 63 px of the photo.
        assertTrue(near(firstStampColour(), composite.getPixel(50, 100)));
        // (50, 20) lies above the stamp on plain photo.
        assertTrue(near(PHOTO, composite.getPixel(50, 20)));
        // (95, 5) is where orientation 6 moves the mark, as in exifOrientationRotatesTheMark.
        assertTrue(near(MARK, composite.getPixel(95, 5)));
        try (InputStream in = resolver.openInputStream(newestUri(resolver))) {
            ExifInterface exif = new ExifInterface(in);
            assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
            // The EXIF width and length are rewritten to the rotated 100x200.
            assertEquals("100", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            assertEquals("200", exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
            // Orientation is reset to undefined (0) because the pixels are already upright;
            // keeping 6 would make viewers turn them a second time.
            assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        }
    }

    @Test
    public void saveKeepsPngAndFailsWithoutPhotoOrStorage() throws Exception {
        MainActivity activity = stamped(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        activity.getBinding().saveButton.performClick();
        // PNG input is saved as PNG with a .png name rather than converted.
        assertEquals("image/png", newest(resolver, "mime_type"));
        assertTrue(newest(resolver, "_display_name").endsWith(".png"));

        int before = rows(resolver);
        // With storage removed the save must fail with save_failed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.saveStamp();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh activity with no photo loaded also reports save_failed.
        Robolectric.setupActivity(MainActivity.class).saveStamp();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // Neither failure adds a row.
        assertEquals(before, rows(resolver));
    }

    /** Below Q a panorama wider than JPEG allows fails to compress: failure, and no row or file. */
    @Test
    public void saveBelowQReportsFailedCompression() throws Exception {
        // The row stride is 65535 × 3 = 196605 bytes plus 3, which gives 196608, a multiple of 4,
        // as BMP rows require.
        int width = 65_535, height = 120, row = width * 3 + 3;
        // 54 bytes is the 14-byte file header plus the 40-byte info header; ByteBuffer.allocate
        // zero-fills, so compression is 0 and every pixel is black.
        ByteBuffer bmp = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
        // The fields in order are signature, file size, reserved, pixel offset 54, info header
        // size 40, width, height, one plane and 24 bits per pixel.
        bmp.put((byte) 'B').put((byte) 'M').putInt(54 + row * height).putInt(0).putInt(54)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        ContentValues values = new ContentValues();
        values.put("mime_type", "image/bmp");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bmp.array());
        }
        MainActivity activity = stamped(uri);
        // The full 65535 px width is loaded before the save is attempted.
        assertEquals(width, activity.getBinding().canvasView.state.lastDegreeBitmap.getWidth());
        int before = rows(resolver);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P by reflection, and the finally restores it so later tests see the
        // real level even if saveStamp throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            activity.saveStamp();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows(resolver));
        // listFiles gives null when the "stamp" directory does not exist, which counts as zero
        // files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "stamp").listFiles();
        assertEquals(0, files == null ? 0 : files.length);
    }

    @Test
    public void ratingPromptFromTheThirdLaunchAndRateOpensTheStore() throws Exception {
        Uri uri = photo(resolver, Bitmap.CompressFormat.PNG, 0);
        // This is the first launch; stamped() makes the second, whose save must not prompt.
        Robolectric.setupActivity(MainActivity.class);
        stamped(uri).saveStamp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The save on the third launch must show the rating dialog.
        MainActivity third = stamped(uri);
        third.saveStamp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(third.getString(R.string.rate_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(third.getString(R.string.rate_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(third.getString(R.string.rate_dialog_cancel), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertEquals(third.getString(R.string.rate_dialog_no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Clearing started activities makes the next intent read the one the positive button
        // starts, not an earlier one.
        shadowOf(third).clearNextStartedActivities();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(third.getString(R.string.store_link), store.getDataString());

        // After reset, a null latest dialog means the next save showed no new prompt.
        ShadowAlertDialog.reset();
        third.saveStamp();
        // Once the user has rated, later saves never prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingLaterWaitsADayAndNoStopsPrompts() throws Exception {
        Uri uri = photo(resolver, Bitmap.CompressFormat.PNG, 0);
        Robolectric.setupActivity(MainActivity.class);
        // Two bare launches plus stamped() make three, so the first save prompts.
        Robolectric.setupActivity(MainActivity.class);
        MainActivity activity = stamped(uri);
        activity.saveStamp();
        // The neutral button is the later choice, and it suppresses an immediate second prompt.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        ShadowAlertDialog.reset();
        activity.saveStamp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SharedPreferences preferences = activity.getSharedPreferences("android_rate_pref_file", 0);
        // 86_400_001 ms is one day plus 1 ms, so the stored remind time falls just over a day ago
        // and the next save prompts again.
        preferences.edit().putLong("android_rate_remind_interval", System.currentTimeMillis() - 86_400_001L).apply();
        activity.saveStamp();
        // The negative button turns the agree flag off for good.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(preferences.getBoolean("android_rate_is_agree_show_dialog", true));
        ShadowAlertDialog.reset();
        preferences.edit().putLong("android_rate_remind_interval", 0L).apply();
        activity.saveStamp();
        // Even with the remind time cleared to 0, no prompt comes back after a no.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backDropsThePhotoThenFinishes() throws Exception {
        MainActivity activity = loaded(photo(resolver, Bitmap.CompressFormat.PNG, 0));
        // The first back drops the photo and restores the empty layout instead of leaving the
        // screen.
        activity.onBackPressed();
        assertNull(activity.getBinding().canvasView.state);
        assertEquals(View.GONE, activity.getBinding().saveButton.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().helpButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.getBinding().editPanel.getVisibility());
        assertFalse(activity.isFinishing());
        // A back with no photo loaded finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherButtons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // The close button toggles the stamp panel and its size controls: the first click shows
        // them, the second hides them.
        activity.getBinding().closeButton.performClick();
        assertEquals(View.VISIBLE, activity.getBinding().stampPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().sizeSeekBar.getVisibility());
        activity.getBinding().closeButton.performClick();
        assertEquals(View.INVISIBLE, activity.getBinding().stampPanel.getVisibility());
        assertEquals(View.INVISIBLE, activity.getBinding().sizeLabel.getVisibility());

        activity.getBinding().infoButton.performClick();
        assertEquals(InformationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.getBinding().shareButton.performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The share chooser wraps an ACTION_SEND intent in EXTRA_INTENT, and its text is the store
        // link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.store_link), send.getStringExtra(Intent.EXTRA_TEXT));
        activity.getBinding().appLinkButton.performClick();
        assertEquals(activity.getString(R.string.store_link), shadow.getNextStartedActivity().getDataString());
        activity.getBinding().helpButton.performClick();
        // With no photo loaded, help shows the help_message toast.
        assertEquals(activity.getString(R.string.help_message), ShadowToast.getTextOfLatestToast());
    }
}
