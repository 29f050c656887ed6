/*
 * Runs a photo-stamping screen. loadImage decodes the picked image, turns it upright from its EXIF
 * orientation and gives it to the canvas as a StampState; tapping a stamp in the list loads it
 * onto that canvas, and the seek bar's 0–100 progress is turned into a pixel stamp size. saveStamp
 * draws the stamp layer over the turned base and writes the result to shared storage through
 * MediaStore, as a pending insert on Android Q and later or as a direct file plus row before that.
 * It then copies EXIF data and may show a rating dialog. The canvas's state field is the shared
 * switch: non-null means an image is being edited, and back clears it. Rating counters live in one
 * SharedPreferences file; onCreate updates them and saveStamp reads them.
 */
package com.pelmetia.stamp;

import editor.ButtonClickListener;
import editor.ButtonVisibilityCallback;
import editor.ImagePicker;
import editor.LauncherCallback;
import editor.SeekBarListener;
import editor.StampAdapter;
import core.StampState;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import databinding.ActivityMainBinding;

import support.RateConfig;
import support.RateDialogListener;
import support.RateHelper;
import support.RatePositiveListener;
import support.Util;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class MainActivity extends AppCompatActivity {
    /**
     * getBinding casts this value to ActivityMainBinding, so the lambda must produce that binding
     * type.
     */
    public final Lazy viewBinding = LazyKt.lazy(() -> ActivityMainBinding.inflate(getLayoutInflater()));
    /**
     * Used only in onRequestPermissionsResult, where it opens the picker through pickPhotoLauncher
     * once request code 1 is granted.
     */
    public final ImagePicker imagePicker = new ImagePicker();

    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it is started, as registerForActivityResult requires; the callback gets
     * this activity and selector PICK_PHOTO_LAUNCHER (0).
     */
    public final ActivityResultLauncher pickPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new LauncherCallback(this, PICK_PHOTO_LAUNCHER)
    );

    /**
     * Same contract as pickPhotoLauncher but built with selector 1, which is the only thing that
     * lets LauncherCallback tell the two results apart.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new LauncherCallback(this, 1)
    );

    public final ActivityMainBinding getBinding() {
        // The first call inflates the layout through the lazy; every later call returns that same
        // binding, so all methods here touch the same view instances.
        return (ActivityMainBinding) viewBinding.getValue();
    }

    @Override
    public final void onBackPressed() {
        CanvasView canvasView = getBinding().canvasView;
        boolean is_back = false;
        if (canvasView.state != null) {
            canvasView.state = null;
            canvasView.invalidate();
            is_back = true;
        }
        if (is_back) {
            getBinding().saveButton.setVisibility(View.GONE);
            getBinding().helpButton.setVisibility(View.VISIBLE);
            getBinding().editPanel.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view comes from the same lazy binding that every other method reads, so
        // inflation happens here once.
        setContentView(getBinding().root);
        // Double-checked creation of the shared RateHelper: the outer check skips the lock once it
        // exists, and the inner check stops a second thread that was waiting on the lock from
        // building another.
        if (RateHelper.instance == null) {
            synchronized (RateHelper.class) {
                if (RateHelper.instance == null) {
                    RateHelper.instance = new RateHelper(this);
                }
            }
        }
        RateHelper rateHelper = RateHelper.instance;
        // These thresholds are what saveStamp compares the stored values against: installDays and
        // remindInterval are day counts, launchTimes a launch count. With 0, 3 and 1, the dialog
        // needs at least three launches, no wait after install, and a day since the stored remind
        // time.
        rateHelper.installDays = 0;
        rateHelper.launchTimes = 3;
        rateHelper.remindInterval = 1;
        rateHelper.options.showNeutralButton = true;
        rateHelper.debug = false;
        // Record the install date on first launch and count launches
        Context rateContext = rateHelper.context;
        // A stored install date of 0 means none was recorded, so the current time is written only
        // on the first launch and later launches keep it.
        if (rateContext.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor installEditor = rateContext.getSharedPreferences("android_rate_pref_file", 0).edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        // Launch counter: the stored count plus one is written back on every onCreate. A missing
        // key reads as 0, so the first launch stores 1.
        int launchTimes = rateContext.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor launchEditor = rateContext.getSharedPreferences("android_rate_pref_file", 0).edit();
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();
        // Each ButtonClickListener gets the activity and an index from 0 to 6. The index alone
        // tells the shared listener class which button fired, so renumbering one changes that
        // button's action.
        getBinding().closeButton.setOnClickListener(new ButtonClickListener(this, 0));
        getBinding().pickImageButton.setOnClickListener(new ButtonClickListener(this, 1));
        getBinding().saveButton.setOnClickListener(new ButtonClickListener(this, 2));
        getBinding().infoButton.setOnClickListener(new ButtonClickListener(this, 3));
        getBinding().shareButton.setOnClickListener(new ButtonClickListener(this, 4));
        getBinding().appLinkButton.setOnClickListener(new ButtonClickListener(this, 5));
        getBinding().helpButton.setOnClickListener(new ButtonClickListener(this, 6));

        // Starting progress 20 lies in the lower half of updateStampSize's curve. For example, on
        // a 1000-pixel-wide canvas it gives 50 + (200 × 20 / 50) = 130 pixels.
        int defaultSize = 20;
        getBinding().canvasView.setButtonVisibilityListener(new ButtonVisibilityCallback(this));
        // updateStampSize splits progress into two 50-step halves, so the 0–100 range set here
        // must stay in step with it.
        getBinding().sizeSeekBar.setMax(100);
        getBinding().sizeSeekBar.setProgress(defaultSize);
        getBinding().sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        // The order of this list is the order the adapter shows the stamps in; each entry is a
        // drawable resource id.
        List<Integer> stampResList = Arrays.asList(
                R.drawable.stamp_1f9d0,
                R.drawable.stamp_1f600,
                R.drawable.stamp_1f601,
                R.drawable.stamp_1f602,
                R.drawable.stamp_1f603,
                R.drawable.stamp_1f604,
                R.drawable.stamp_1f605,
                R.drawable.stamp_1f606,
                R.drawable.stamp_1f607,
                R.drawable.stamp_1f608,
                R.drawable.stamp_1f609,
                R.drawable.stamp_1f60a,
                R.drawable.stamp_1f60b,
                R.drawable.stamp_1f60c,
                R.drawable.stamp_1f60d,
                R.drawable.stamp_1f60e,
                R.drawable.stamp_1f60f,
                R.drawable.stamp_1f610,
                R.drawable.stamp_1f611,
                R.drawable.stamp_1f612,
                R.drawable.stamp_1f613,
                R.drawable.stamp_1f614,
                R.drawable.stamp_1f615,
                R.drawable.stamp_1f616,
                R.drawable.stamp_1f617,
                R.drawable.stamp_1f618,
                R.drawable.stamp_1f619,
                R.drawable.stamp_1f61a,
                R.drawable.stamp_1f61b,
                R.drawable.stamp_1f61c,
                R.drawable.stamp_1f61d,
                R.drawable.stamp_1f61e,
                R.drawable.stamp_1f61f,
                R.drawable.stamp_1f620,
                R.drawable.stamp_1f621,
                R.drawable.stamp_1f622,
                R.drawable.stamp_1f623,
                R.drawable.stamp_1f624,
                R.drawable.stamp_1f625,
                R.drawable.stamp_1f626,
                R.drawable.stamp_1f627,
                R.drawable.stamp_1f628,
                R.drawable.stamp_1f629,
                R.drawable.stamp_1f62a,
                R.drawable.stamp_1f62b,
                R.drawable.stamp_1f62c,
                R.drawable.stamp_1f62d,
                R.drawable.stamp_1f62e,
                R.drawable.stamp_1f62e_200d_1f4a8,
                R.drawable.stamp_1f62f,
                R.drawable.stamp_1f630,
                R.drawable.stamp_1f631,
                R.drawable.stamp_1f632,
                R.drawable.stamp_1f633,
                R.drawable.stamp_1f634,
                R.drawable.stamp_1f635,
                R.drawable.stamp_1f635_200d_1f4ab,
                R.drawable.stamp_1f636,
                R.drawable.stamp_1f636_200d_1f32b_fe0f,
                R.drawable.stamp_1f637,
                R.drawable.stamp_1f641,
                R.drawable.stamp_1f642,
                R.drawable.stamp_1f643,
                R.drawable.stamp_1f644,
                R.drawable.stamp_1f910,
                R.drawable.stamp_1f911,
                R.drawable.stamp_1f912,
                R.drawable.stamp_1f913,
                R.drawable.stamp_1f914,
                R.drawable.stamp_1f915,
                R.drawable.stamp_1f917,
                R.drawable.stamp_1f920,
                R.drawable.stamp_1f922,
                R.drawable.stamp_1f923,
                R.drawable.stamp_1f924,
                R.drawable.stamp_1f925,
                R.drawable.stamp_1f927,
                R.drawable.stamp_1f928,
                R.drawable.stamp_1f929,
                R.drawable.stamp_1f970,
                R.drawable.stamp_1f971,
                R.drawable.stamp_1f972,
                R.drawable.stamp_1f973,
                R.drawable.stamp_1f974,
                R.drawable.stamp_1f975,
                R.drawable.stamp_1f976,
                R.drawable.stamp_263a,
                R.drawable.stamp_1f97a,
                R.drawable.stamp_1f385,
                R.drawable.stamp_1f31e,
                R.drawable.stamp_1f3a8,
                R.drawable.stamp_1f5e8,
                R.drawable.stamp_1f30d,
                R.drawable.stamp_1f9f8,
                R.drawable.stamp_1f95a,
                R.drawable.stamp_2744,
                R.drawable.stamp_1f336,
                R.drawable.stamp_1f344,
                R.drawable.stamp_1f345,
                R.drawable.stamp_1f346,
                R.drawable.stamp_1f347,
                R.drawable.stamp_1f348,
                R.drawable.stamp_1f349,
                R.drawable.stamp_1f350,
                R.drawable.stamp_1f351,
                R.drawable.stamp_1f352,
                R.drawable.stamp_1f353,
                R.drawable.stamp_1f354,
                R.drawable.stamp_1f355,
                R.drawable.stamp_1f356,
                R.drawable.stamp_1f357,
                R.drawable.stamp_1f358,
                R.drawable.stamp_1f359,
                R.drawable.stamp_1f360,
                R.drawable.stamp_1f361,
                R.drawable.stamp_1f362,
                R.drawable.stamp_1f363,
                R.drawable.stamp_1f364,
                R.drawable.stamp_1f365,
                R.drawable.stamp_1f366,
                R.drawable.stamp_1f367,
                R.drawable.stamp_1f368,
                R.drawable.stamp_1f369,
                R.drawable.stamp_1f370,
                R.drawable.stamp_1f371,
                R.drawable.stamp_1f372,
                R.drawable.stamp_1f373,
                R.drawable.stamp_1f374,
                R.drawable.stamp_1f375,
                R.drawable.stamp_1f376,
                R.drawable.stamp_1f377,
                R.drawable.stamp_1f378,
                R.drawable.stamp_1f379,
                R.drawable.stamp_1f380,
                R.drawable.stamp_1f381,
                R.drawable.stamp_1f382,
                R.drawable.stamp_1f383,
                R.drawable.stamp_1f384,
                R.drawable.stamp_1f1e6,
                R.drawable.stamp_1f1e7,
                R.drawable.stamp_1f1e8,
                R.drawable.stamp_1f1e9,
                R.drawable.stamp_1f1ea,
                R.drawable.stamp_1f1eb,
                R.drawable.stamp_1f1ec,
                R.drawable.stamp_1f1ed,
                R.drawable.stamp_1f1ee,
                R.drawable.stamp_1f1ef,
                R.drawable.stamp_1f1f0,
                R.drawable.stamp_1f1f1,
                R.drawable.stamp_1f1f2,
                R.drawable.stamp_1f1f3,
                R.drawable.stamp_1f1f4,
                R.drawable.stamp_1f1f5,
                R.drawable.stamp_1f1f6,
                R.drawable.stamp_1f1f7,
                R.drawable.stamp_1f1f8,
                R.drawable.stamp_1f1f9,
                R.drawable.stamp_1f1fa,
                R.drawable.stamp_1f1fb,
                R.drawable.stamp_1f1fc,
                R.drawable.stamp_1f1fd,
                R.drawable.stamp_1f1fe,
                R.drawable.stamp_1f1ff,
                R.drawable.stamp_30_20e3,
                R.drawable.stamp_31_20e3,
                R.drawable.stamp_32_20e3,
                R.drawable.stamp_33_20e3,
                R.drawable.stamp_34_20e3,
                R.drawable.stamp_35_20e3,
                R.drawable.stamp_36_20e3,
                R.drawable.stamp_37_20e3,
                R.drawable.stamp_38_20e3,
                R.drawable.stamp_39_20e3
        );
        // A tapped stamp passes its resource id to canvasView.loadStamp. The lambda calls
        // getBinding() at tap time, which returns the same binding inflated above.
        getBinding().stampList.setAdapter(new StampAdapter(stampResList, (res) -> getBinding().canvasView.loadStamp(res)));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            switch (requestCode) {
                case 1:
                    imagePicker.launch(this, pickPhotoLauncher);
                    break;
                case 2:
                    saveStamp();
                    break;
            }
        } else {
            showToast(getString(R.string.permit_storage));
        }
    }

    /**
     * result stays false unless a write finishes, so an empty canvas, unmounted storage or a
     * failed write ends in the save_failed toast. The exception is an IOException on the Q path,
     * which leaves through rethrow before any toast.
     */
    public final void saveStamp() {
        boolean result = false;
        CanvasView canvasView = getBinding().canvasView;
        Bitmap base = null;
        Bitmap stamp = null;
        StampState stampState = canvasView.state;
        if (stampState != null) {
            // prepare() runs before lastDegreeBitmap and stampBitmapSource are read, so it must
            // stay ahead of both reads.
            stampState.prepare();
            // Canvas can draw only into a mutable bitmap, so the base is a mutable ARGB_8888 copy;
            // the state's own bitmap is not drawn on.
            base = stampState.lastDegreeBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The stamp layer is stretched to the base's exact size so both line up when drawn at
            // (0,0). A 500×400 layer over a 2000×1600 base is scaled by 4 each way.
            stamp = Bitmap.createScaledBitmap(
                    stampState.stampBitmapSource,
                    base.getWidth(),
                    base.getHeight(),
                    true
            ).copy(Bitmap.Config.ARGB_8888, true);

            Paint paint = new Paint();
            // SRC_OVER lets the base show through the stamp layer's transparent pixels and lets
            // its opaque pixels cover the base.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            Canvas canvas = new Canvas(base);
            canvas.drawBitmap(stamp, 0f, 0f, paint);

            ContentResolver resolver = stampState.context.getContentResolver();
            // format sets both the file name, through Util.fileNameFor, and the mime type: PNG
            // maps to image/png and every other format to image/jpeg.
            Bitmap.CompressFormat format = stampState.compressFormat;
            ExifInterface exifInterface = stampState.exifInterface;
            // Nothing is written unless external storage reports MEDIA_MOUNTED; otherwise result
            // stays false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // From Android Q the image goes through MediaStore with RELATIVE_PATH and
                // IS_PENDING set to 1, so other apps don't see the entry until the bytes are
                // written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // pending
                    File dir = new File(Environment.DIRECTORY_PICTURES + "/stamp");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            Util.fileNameFor(format));
                    String mime = format == Bitmap.CompressFormat.PNG
                            ? "image/png"
                            : "image/jpeg";
                    values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                    // Only the string form of dir, the relative Pictures/stamp path, reaches
                    // MediaStore here.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, dir.toString());
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    // insert returns null when the provider makes no row; then nothing is written
                    // and result stays false.
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        try {
                            ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "w");
                            FileDescriptor descriptor = (fd != null) ? fd.getFileDescriptor() : null;
                            if (descriptor != null) {
                                FileOutputStream stream = new FileOutputStream(descriptor);
                                try {
                                    // Quality 95 applies to JPEG; PNG is lossless and ignores it.
                                    if (base.compress(format, 95, stream)) {
                                        // values is cleared first so the update changes only
                                        // IS_PENDING, which makes the finished image visible.
                                        values.clear();
                                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                                        resolver.update(uri, values, null, null);
                                        // sync pushes the written bytes to storage before the
                                        // metadata step reopens the item.
                                        descriptor.sync();
                                        Size size = new Size(base.getWidth(), base.getHeight());
                                        // Passes the row's uri, the source image's EXIF and the
                                        // output dimensions to Util.saveImageMetadata.
                                        Util.saveImageMetadata(resolver, uri, exifInterface, size);
                                        result = true;
                                    } else {
                                        // A failed compress deletes the pending row, so no empty
                                        // entry stays in the gallery.
                                        resolver.delete(uri, null, null);
                                    }
                                } catch (Exception e) {
                                    resolver.delete(uri, null, null);
                                } finally {
                                    // Both the stream and the descriptor are closed on every path,
                                    // after the row has been updated or deleted.
                                    stream.close();
                                    fd.close();
                                }
                            }
                        } catch (IOException e) {
                            // rethrow lets the IOException leave saveStamp unchecked, which skips
                            // the toast and the rating check below.
                            throw rethrow(e);
                        }
                    }
                } else {
                    //not pending
                    File dir = new File(
                            Environment.getExternalStorageDirectory().getPath() + "/stamp/"
                    );
                    if (!dir.exists()) {
                        // mkdir creates only this last folder level, under the external storage
                        // root.
                        dir.mkdir();
                    }
                    File file = new File(dir.toString(), Util.fileNameFor(format));
                    Uri row = null;
                    try {
                        boolean compressed;
                        // try-with-resources closes the stream before the result is checked and
                        // before ExifInterface reopens the file.
                        try (OutputStream fos = new FileOutputStream(file)) {
                            compressed = base.compress(format, 95, fos);
                        }
                        if (!compressed) {
                            // A false return from compress becomes an IOException so it takes the
                            // same cleanup path as a write error.
                            throw new IOException("compression failed");
                        }
                        String path = file.getAbsolutePath();
                        ContentValues values = new ContentValues();
                        String mime = format == Bitmap.CompressFormat.PNG
                                ? "image/png"
                                : "image/jpeg";
                        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                        values.put(MediaStore.MediaColumns.DATA, path);
                        row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // EXIF is rebuilt on the saved file: size tags are set from the output,
                        // then each tag in Util.EXIF_TAGS is copied when the source has it. A null
                        // source EXIF copies nothing, and saveAttributes rewrites the file in
                        // place.
                        ExifInterface newExif = new ExifInterface(file.toString());
                        Util.applyImageSize(newExif, new Size(base.getWidth(), base.getHeight()));
                        for (String tag : Util.EXIF_TAGS) {
                            String value = (exifInterface != null) ? exifInterface.getAttribute(tag) : null;
                            if (value != null) {
                                newExif.setAttribute(tag, value);
                            }
                        }
                        newExif.saveAttributes();
                        result = true;
                    } catch (IOException e) {
                        // A failed write leaves neither the file nor its row behind.
                        file.delete();
                        if (row != null) {
                            resolver.delete(row, null, null);
                        }
                    }
                }
            }
        }
        // output message
        String message = result
                ? getString(R.string.save_success, "stamp")
                : getString(R.string.save_failed);

        // The rating check runs only after a successful save.
        if (result) {
            // Ask for a rating once the usage conditions are met
            RateHelper rateHelper = RateHelper.instance;
            boolean shouldShowRateDialog;
            // In debug mode the dialog always shows. Otherwise it needs every condition: the agree
            // flag (which defaults to true), at least launchTimes stored launches, and enough
            // milliseconds since the install date and since the stored remind time.
            if (!rateHelper.debug) {
                Context rateContext = rateHelper.context;
                shouldShowRateDialog = false;
                if (rateContext.getSharedPreferences("android_rate_pref_file", 0)
                        .getBoolean("android_rate_is_agree_show_dialog", true)
                        && rateContext.getSharedPreferences("android_rate_pref_file", 0)
                        .getInt("android_rate_launch_times", 0) >= rateHelper.launchTimes) {
                    long installDate = rateContext.getSharedPreferences("android_rate_pref_file", 0)
                            .getLong("android_rate_install_date", 0L);
                    int installDays = rateHelper.installDays;
                    // Days become milliseconds: with installDays 0 the threshold is 0, so any
                    // install date passes.
                    if (new Date().getTime() - installDate >= installDays * 24 * 60 * 60 * 1000) {
                        long remindDate = rateContext.getSharedPreferences("android_rate_pref_file", 0)
                                .getLong("android_rate_remind_interval", 0L);
                        int remindInterval = rateHelper.remindInterval;
                        // remindInterval 1 gives 86,400,000 ms. A remind time that was never
                        // stored reads 0, so the difference is the whole current time and the
                        // check passes.
                        shouldShowRateDialog = new Date().getTime() - remindDate >= remindInterval * 24 * 60 * 60 * 1000;
                    }
                }
            } else {
                shouldShowRateDialog = true;
            }
            if (shouldShowRateDialog) {
                RateHelper dialogHelper = RateHelper.instance;
                // No dialog is built for a finishing activity, whose window can no longer host
                // one.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                    RateConfig options = dialogHelper.options;
                    builder.setMessage(getString(R.string.rate_dialog_message));
                    builder.setTitle(getString(R.string.rate_dialog_title));
                    // Not cancelable, so the dialog closes only through one of its buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.rate_dialog_ok), new RatePositiveListener(options, this));
                    // The neutral button appears only when showNeutralButton is set, which
                    // onCreate does.
                    if (options.showNeutralButton) {
                        // RateDialogListener's selector tells the buttons apart: 0 here for
                        // neutral, 1 below for negative.
                        builder.setNeutralButton(getString(R.string.rate_dialog_cancel), new RateDialogListener(this, 0));
                    }
                    builder.setNegativeButton(getString(R.string.rate_dialog_no), new RateDialogListener(this, 1));
                    builder.create().show();
                }
            }
        }
        // The toast shows on every path that reaches here, whether or not the dialog opened.
        showToast(message);
    }

    /**
     * Decodes the picked uri and turns it upright. On success it starts editing: a new StampState
     * sized to the canvas, the stamp size taken again from the slider, and the edit controls
     * shown.
     */
    public final void loadImage(Uri uri) {
        CanvasView canvasView = getBinding().canvasView;
        // create base image
        Context context = canvasView.getContext();
        Bitmap source;
        try {
            // Any failure to open or decode leaves source null, and the method then changes
            // nothing. The descriptor is closed after decoding, so EXIF is read through a second
            // stream below.
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            source = BitmapFactory.decodeFileDescriptor(descriptor != null ? descriptor.getFileDescriptor() : null);
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            source = null;
        }
        Bitmap result = null;
        if (source != null) {
            // rotate according to the EXIF orientation
            float degrees = 0f;
            try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                if (stream != null) {
                    ExifInterface exif = new ExifInterface(stream);
                    // Only EXIF orientations 3, 6 and 8, the plain 180°, 90° and 270° turns, are
                    // handled. Mirrored values, or a missing tag read as 0, leave degrees at 0.
                    int orientation = exif.getAttributeInt("Orientation", 0);
                    if (orientation == 3) {
                        degrees = 180f;
                    } else if (orientation == 6) {
                        degrees = 90f;
                    } else if (orientation == 8) {
                        degrees = 270f;
                    }
                }
            } catch (IOException e) {
                // An unreadable EXIF only logs, and the image is used without turning.
                e.printStackTrace();
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // With 90°, a 4000×3000 source becomes 3000×4000; the true flag filters while the
            // matrix is applied.
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        boolean is_exist;
        if (result != null) {
            // StampState takes the canvas's current size, so the canvas must already be laid out
            // or it gets 0×0.
            Point size = new Point(canvasView.getWidth(), canvasView.getHeight());
            int stampSize = canvasView.stampSize;
            canvasView.state = new StampState(context, uri, result, size, stampSize);
            canvasView.invalidate();
            is_exist = true;
        } else {
            is_exist = false;
        }
        if (is_exist) {
            // Reapplies the slider's current progress so the stamp size is worked out from this
            // canvas's width.
            updateStampSize(getBinding().sizeSeekBar.getProgress());
            // Close slider controls
            getBinding().saveButton.setVisibility(View.VISIBLE);
            getBinding().helpButton.setVisibility(View.GONE);
            getBinding().editPanel.setVisibility(View.VISIBLE);
            getBinding().sizeLabel.setVisibility(View.INVISIBLE);
            getBinding().sizeSeekBar.setVisibility(View.INVISIBLE);
            getBinding().stampPanel.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateStampSize(int progress) {
        // Progress is mapped piecewise: 0–50 runs from width/20 to width/4, 50–100 from width/4 to
        // the full width, and the result is at least 100 pixels.
        int startStampSize = getBinding().canvasView.getWidth() / 20;
        int medianStampSize = getBinding().canvasView.getWidth() / 4;
        int maxStampSize = getBinding().canvasView.getWidth();

        // On a 1080-pixel canvas the bounds are 54, 270 and 1080. Progress 20 gives 54 + 216 × 20
        // / 50 = 140, progress 75 gives 270 + 25 × 810 / 50 = 675, and progress 0 gives max(100,
        // 54) = 100. Integer division drops fractions, and a width of 0 always gives 100.
        int stampSize = Math.max(
                100,
                (progress < 50) ?
                        startStampSize + ((medianStampSize - startStampSize) * progress / 50) :
                        medianStampSize + (((progress - 50) * (maxStampSize - medianStampSize)) / 50));
        getBinding().canvasView.setStampSize(stampSize);
    }

    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Bottom gravity with a 320-pixel vertical offset keeps the toast raised from the screen
        // edge.
        toast.setGravity(Gravity.BOTTOM, 0, 320);
        toast.show();
    }

    // Lets a checked exception pass unchanged through a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts throwing a
        // checked exception; the cast is erased at run time and the same throwable object is
        // thrown. The RuntimeException return type lets callers write throw rethrow(e) so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * Passed as the selector to the photo-pick LauncherCallback.
     */
    public static final int PICK_PHOTO_LAUNCHER = 0;
}
