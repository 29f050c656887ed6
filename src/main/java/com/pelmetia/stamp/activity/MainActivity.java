/*
 * Lets the user pick an image, lay a stamp bitmap over it on a canvas, size the stamp with a
 * slider, and save the merged picture to shared storage. onCreate inflates the layout, records
 * install date and launch count for the rating prompt, and wires the buttons, canvas, slider and
 * stamp list to MainClickListener and MainCallback instances told apart only by an integer.
 * Granted permission results go to the image picker (request 1) or saveStamp (request 2).
 * loadImage builds the canvas's StampState from a chosen image and updateStampSize turns slider
 * progress into pixels; saveStamp reads that state, composes and writes the image, then may show
 * the rating dialog.
 */
package com.pelmetia.stamp.activity;

import editor.StampAdapter;

import binding.MainBinding;

import callback.MainBackPressedCallback;
import callback.MainCallback;
import callback.MainClickListener;
import callback.StampSizeChangeListener;

import common.PreferenceUtils;

import support.RateConfig;

import editor.ImagePicker;

import support.Util;

import kotlin.Lazy;
import kotlin.LazyKt;

import core.StampState;

import support.RateDialogListener;
import support.RateHelper;
import support.RatePositiveListener;

import ui.InsetsListener;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetia.stamp.CanvasView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends AppCompatActivity {

    /**
     * Inflation waits until the first getValue, which happens in onCreate once the activity is
     * attached and getLayoutInflater can work; getBinding is the typed accessor.
     */
    public final Lazy binding;

    public final ImagePicker imagePicker;

    /**
     * Handed to imagePicker.launch once permission request 1 is fully granted; its results go to
     * MainCallback with selector 0.
     */
    public final ActivityResultLauncher storageRequest;

    /**
     * Its results are delivered to MainCallback with selector 1.
     */
    public final ActivityResultLauncher galleryRequest;

    public MainActivity() {
        super();
        this.binding = LazyKt.lazy(() -> MainBinding.inflate(getLayoutInflater()));
        this.imagePicker = new ImagePicker();
        // AndroidX requires launchers to be registered before the activity reaches STARTED, which
        // is why both are created here in the constructor.
        this.storageRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainCallback(this, 0));
        this.galleryRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainCallback(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().root);
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root, new InsetsListener(3));
        // The second null check inside the lock keeps two threads that both saw null from each
        // creating a RateHelper.
        if (RateHelper.instance == null) {
            synchronized (RateHelper.class) {
                if (RateHelper.instance == null) {
                    RateHelper.instance = new RateHelper(this);
                }
            }
        }
        RateHelper rateManager = RateHelper.instance;
        // Rating thresholds checked in saveStamp: zero days since install and at least three
        // launches; they are set on the shared instance on every onCreate.
        rateManager.installDays = 0;
        rateManager.launchTimes = 3;
        Context context = rateManager.context;
        // The install date is written only while the stored value is still the default 0, so later
        // launches keep the first timestamp.
        if (PreferenceUtils.getPreferences(context).getLong("android_rate_install_date", 0L) == 0) {
            SharedPreferences preferences = PreferenceUtils.getPreferences(context);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("android_rate_install_date", new Date().getTime());
            edit.apply();
        }
        SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);
        // The counter grows by one per onCreate: the first run stores 1 and the third stores 3,
        // which meets launchTimes = 3 in saveStamp.
        int launchTimes = sharedPreferences.getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences preferences2 = PreferenceUtils.getPreferences(context);
        SharedPreferences.Editor edit2 = preferences2.edit();
        edit2.putInt("android_rate_launch_times", launchTimes);
        edit2.apply();
        // Every view gets its own MainClickListener; the integer 0 to 6 is the only thing that
        // tells the seven listeners apart.
        getBinding().selectImageButton.setOnClickListener(new MainClickListener(this, 0));
        getBinding().privacyButton.setOnClickListener(new MainClickListener(this, 1));
        getBinding().saveButton.setOnClickListener(new MainClickListener(this, 2));
        getBinding().undoButton.setOnClickListener(new MainClickListener(this, 3));
        getBinding().backButton.setOnClickListener(new MainClickListener(this, 4));
        getBinding().stampButton.setOnClickListener(new MainClickListener(this, 5));
        getBinding().emptyView.setOnClickListener(new MainClickListener(this, 6));
        getBinding().canvasView.setButtonVisibilityListener(new MainCallback(this, 2));
        // The slider runs 0 to 100 and starts at 20; updateStampSize treats 50 as the joint
        // between its two linear segments.
        getBinding().stampSizeSeekBar.setMax(100);
        getBinding().stampSizeSeekBar.setProgress(20);
        getBinding().stampSizeSeekBar.setOnSeekBarChangeListener(new StampSizeChangeListener(this));
        RecyclerView stampRecyclerView = getBinding().stampRecyclerView;
        // A fixed, ordered list of integer IDs handed to StampAdapter together with MainCallback
        // selector 3; the order here is the order the adapter receives.
        List asList = Arrays.asList(new Integer[]{2131165582, 2131165495, 2131165496, 2131165497, 2131165498, 2131165499,
                2131165500, 2131165501, 2131165502, 2131165503, 2131165504, 2131165505, 2131165506, 2131165507,
                2131165508, 2131165509, 2131165510, 2131165511, 2131165512, 2131165513, 2131165514, 2131165515,
                2131165516, 2131165517, 2131165518, 2131165519, 2131165520, 2131165521, 2131165522, 2131165523,
                2131165524, 2131165525, 2131165526, 2131165527, 2131165528, 2131165529, 2131165530, 2131165531,
                2131165532, 2131165533, 2131165534, 2131165535, 2131165536, 2131165537, 2131165538, 2131165539,
                2131165540, 2131165541, 2131165542, 2131165543, 2131165544, 2131165545, 2131165546, 2131165547,
                2131165548, 2131165549, 2131165550, 2131165551, 2131165552, 2131165553, 2131165554, 2131165555,
                2131165556, 2131165557, 2131165558, 2131165559, 2131165560, 2131165561, 2131165562, 2131165563,
                2131165564, 2131165565, 2131165566, 2131165567, 2131165568, 2131165569, 2131165570, 2131165571,
                2131165572, 2131165574, 2131165575, 2131165576, 2131165577, 2131165578, 2131165579, 2131165580,
                2131165584, 2131165581, 2131165492, 2131165449, 2131165493, 2131165494, 2131165448, 2131165583,
                2131165573, 2131165585, 2131165450, 2131165451, 2131165452, 2131165453, 2131165454, 2131165455,
                2131165456, 2131165457, 2131165458, 2131165459, 2131165460, 2131165461, 2131165462, 2131165463,
                2131165464, 2131165465, 2131165466, 2131165467, 2131165468, 2131165469, 2131165470, 2131165471,
                2131165472, 2131165473, 2131165474, 2131165475, 2131165476, 2131165477, 2131165478, 2131165479,
                2131165480, 2131165481, 2131165482, 2131165483, 2131165484, 2131165485, 2131165486, 2131165487,
                2131165488, 2131165489, 2131165490, 2131165491, 2131165422, 2131165423, 2131165424, 2131165425,
                2131165426, 2131165427, 2131165428, 2131165429, 2131165430, 2131165431, 2131165432, 2131165433,
                2131165434, 2131165435, 2131165436, 2131165437, 2131165438, 2131165439, 2131165440, 2131165441,
                2131165442, 2131165443, 2131165444, 2131165445, 2131165446, 2131165447, 2131165586, 2131165587,
                2131165588, 2131165589, 2131165590, 2131165591, 2131165592, 2131165593, 2131165594, 2131165595});
        Intrinsics.checkNotNullExpressionValue(asList, "asList(...)");
        stampRecyclerView.setAdapter(new StampAdapter(asList, new MainCallback(this, 3)));
        getOnBackPressedDispatcher().addCallback(new MainBackPressedCallback(this));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            String string = getString(2131689635);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            Toast toast = Toast.makeText(this, string, Toast.LENGTH_LONG);
            // A 320-pixel offset lifts the toast above the bottom edge; every toast in this class
            // uses the same placement.
            toast.setGravity(Gravity.BOTTOM, 0, 320);
            toast.show();
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                String string = getString(2131689635);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                Toast toast = Toast.makeText(this, string, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 320);
                toast.show();
                return;
            }
        }
        if (requestCode != 1) {
            if (requestCode != 2) {
                return;
            }
            saveStamp();
        } else {
            this.imagePicker.launch(this, this.storageRequest);
        }
    }

    /**
     * The first call inflates MainBinding; later calls return that same instance.
     */
    public final MainBinding getBinding() {
        return (MainBinding) this.binding.getValue();
    }

    /**
     * Labelled blocks act as jumps: breaking out of saveFailed ends at the failure toast, while
     * breaking out of saved, or finishing the older path, goes on to the rating check and success
     * toast. Any Throwable, including a checked IOException from a close, is rethrown unchanged
     * through sneakyThrow.
     */
    public final void saveStamp() {
        try {
            StampState stampState = getBinding().canvasView.state;
            saveFailed:
            {
                if (stampState != null) {
                    stampState.prepare();
                    // A mutable ARGB_8888 copy is needed because Canvas only draws into mutable
                    // bitmaps, and it leaves the state's own bitmap unchanged.
                    Bitmap currentBitmap = stampState.lastDegreeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // The stamp layer is scaled to the image's exact width and height so that
                    // drawing it at 0,0 lines up pixel for pixel; a 1080x1920 image gets a
                    // 1080x1920 stamp layer.
                    Bitmap stampBitmap = Bitmap.createScaledBitmap(
                            stampState.stampBitmapSource, currentBitmap.getWidth(),
                            currentBitmap.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
                    Paint paint = new Paint();
                    // SRC_OVER lets transparent parts of the stamp show the image beneath instead
                    // of replacing it.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    new Canvas(currentBitmap).drawBitmap(stampBitmap, 0.0F, 0.0F, paint);

                    // This context is the canvas context that loadImage passed into the
                    // StampState.
                    ContentResolver contentResolver = stampState.context.getContentResolver();
                    Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");

                    Bitmap.CompressFormat compressFormat = stampState.compressFormat;
                    ExifInterface orgExifInterface = stampState.exifInterface;
                    // A null format throws here, before any directory or file work starts.
                    Intrinsics.checkNotNullParameter(compressFormat, "compressFormat");

                    // Any storage state other than mounted skips both write paths and ends at the
                    // failure toast.
                    if (Intrinsics.areEqual(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                        // Only PNG changes this in the switches below; every other format keeps
                        // the JPEG type.
                        String mimeType = "image/jpeg";
                        saved:
                        {
                            // Android 10 and later save through MediaStore, older versions write the file directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // DIRECTORY_PICTURES is "Pictures", so the relative_path stored
                                // below is Pictures/stamp.
                                File directory = new File(Environment.DIRECTORY_PICTURES + "/stamp");
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_display_name", Util.fileNameFor(compressFormat));
                                switch (compressFormat) {
                                    case PNG:
                                        mimeType = "image/png";
                                        break;
                                    default:
                                        break;
                                }
                                contentValues.put("mime_type", mimeType);
                                contentValues.put("relative_path", directory.toString());
                                // is_pending 1 keeps the new row hidden from other apps while
                                // bytes are written; it is set back to 0 only after compress
                                // succeeds.
                                contentValues.put("is_pending", 1);
                                Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                // A null URI means no row was created, so the save fails before
                                // anything is written.
                                if (uri == null) {
                                    break saveFailed;
                                }
                                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w");
                                // A null descriptor, or a null FileDescriptor inside it, falls
                                // through to break saveFailed.
                                if (parcelFileDescriptor != null) {
                                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                    if (fileDescriptor != null) {
                                        FileOutputStream outputStream = new FileOutputStream(fileDescriptor);
                                        writeFailed:
                                        {
                                            try {
                                                // Quality 95 matters for lossy formats and PNG
                                                // ignores it; a false return deletes the pending row
                                                // so no empty entry stays in MediaStore.
                                                if (!currentBitmap.compress(compressFormat, 95, outputStream)) {
                                                    contentResolver.delete(uri, null, null);
                                                    break writeFailed;
                                                }
                                                // Clearing first means the update only changes
                                                // is_pending and does not rewrite the name, type or
                                                // path.
                                                contentValues.clear();
                                                contentValues.put("is_pending", 0);
                                                contentResolver.update(uri, contentValues, null, null);
                                                fileDescriptor.sync();
                                                // Gets the original EXIF and the output size for the
                                                // new URI; this runs after the row has been
                                                // published.
                                                Util.saveImageMetadata(contentResolver, uri, orgExifInterface,
                                                        new Size(currentBitmap.getWidth(), currentBitmap.getHeight()));
                                            } catch (Exception e) {
                                                // A failure in update, sync or the metadata step
                                                // also removes the row, and the finally block still
                                                // closes both streams.
                                                contentResolver.delete(uri, null, null);
                                                break writeFailed;
                                            } finally {
                                                // Runs on success and failure alike; an IOException
                                                // from a close escapes to the outer catch and
                                                // sneakyThrow.
                                                outputStream.close();
                                                parcelFileDescriptor.close();
                                            }
                                            // Success on the MediaStore path skips the older code
                                            // and goes to the rating check.
                                            break saved;
                                        }
                                    }
                                }
                                break saveFailed;
                            }

                            // Before Android 10 the image is written as a plain file in a stamp
                            // folder at the external storage root and then registered with
                            // MediaStore through its _data path.
                            File externalStorage = new File(Environment.getExternalStorageDirectory().getPath() + "/stamp/");
                            if (!externalStorage.exists()) {
                                externalStorage.mkdir();
                            }

                            File imageFile = new File(externalStorage.toString(), Util.fileNameFor(compressFormat));
                            Uri imageUri = null;
                            try {
                                boolean compressed;
                                // try-with-resources closes the stream before the result is
                                // checked, so the file is complete before ExifInterface opens it.
                                try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                                    compressed = currentBitmap.compress(compressFormat, 95, outputStream);
                                }
                                if (!compressed) {
                                    // Turning a false compress into an IOException sends it
                                    // through the same cleanup as a write error.
                                    throw new IOException("compression failed");
                                }
                                String filePath = imageFile.getAbsolutePath();
                                Intrinsics.checkNotNullExpressionValue(filePath, "getAbsolutePath(...)");
                                ContentValues values = new ContentValues();
                                switch (compressFormat) {
                                    case PNG:
                                        mimeType = "image/png";
                                        break;
                                    default:
                                        break;
                                }
                                values.put("mime_type", mimeType);
                                values.put("_data", filePath);
                                // Kept in imageUri so the catch can remove the MediaStore entry if
                                // a later EXIF step fails.
                                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                ExifInterface newExifInterface = new ExifInterface(imageFile.toString());
                                Util.applyImageSize(newExifInterface, new Size(currentBitmap.getWidth(), currentBitmap.getHeight()));
                                String[] tags = Util.EXIF_TAGS;
                                // Without original EXIF only the image size is written.
                                for (int i = 0; i < tags.length; i++) {
                                    String key = tags[i];
                                    if (orgExifInterface != null) {
                                        String value = orgExifInterface.getAttribute(key);
                                        if (value != null) {
                                            newExifInterface.setAttribute(key, value);
                                        }
                                    }
                                }
                                // Writes the merged attributes into the file on disk; an
                                // IOException here deletes both the file and its entry.
                                newExifInterface.saveAttributes();
                            } catch (IOException e) {
                                // A failed write leaves neither the file nor its entry behind.
                                imageFile.delete();
                                if (imageUri != null) {
                                    contentResolver.delete(imageUri, null, null);
                                }
                                break saveFailed;
                            }
                        }

                        // The dialog needs four checks to pass: the opt-in flag (default true), a
                        // launch count of at least launchTimes, installDays days since install,
                        // and at least one day (86400000 ms) since the stored remind time. With
                        // installDays 0 the install check passes whenever the stored date is not
                        // in the future.
                        RateHelper rateManager = RateHelper.instance;
                        Context context = rateManager.context;
                        if (PreferenceUtils.getPreferences(context).getBoolean("android_rate_is_agree_show_dialog", true)
                                && PreferenceUtils.getPreferences(context).getInt("android_rate_launch_times", 0) >= rateManager.launchTimes) {
                            // Install and remind dates are read straight from the file
                            // android_rate_pref_file, while the flag and launch count come through
                            // PreferenceUtils.
                            long installDate = context.getSharedPreferences("android_rate_pref_file", 0)
                                    .getLong("android_rate_install_date", 0L);
                            int installDays = rateManager.installDays;
                            if (new Date().getTime() - installDate >= installDays * 86400000) {
                                long remindDate = context.getSharedPreferences("android_rate_pref_file", 0)
                                        .getLong("android_rate_remind_interval", 0L);
                                // With no remind time stored, the default 0 makes this check pass.
                                if (new Date().getTime() - remindDate >= 86400000) {
                                    RateHelper dialogManager = RateHelper.instance;
                                    // No dialog is built for an activity that is already
                                    // finishing.
                                    if (!this.isFinishing()) {
                                        RateConfig dialogConfig = dialogManager.options;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                                        builder.setMessage(this.getString(2131689639));
                                        builder.setTitle(this.getString(2131689642));
                                        // Not cancelable, so the user has to press one of the
                                        // three buttons; RateDialogListener selectors 0 and 1 tell
                                        // the neutral and negative buttons apart.
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(this.getString(2131689641), new RatePositiveListener(dialogConfig, this));
                                        builder.setNeutralButton(this.getString(2131689638), new RateDialogListener(this, 0));
                                        builder.setNegativeButton(this.getString(2131689640), new RateDialogListener(this, 1));
                                        builder.create().show();
                                    }
                                }
                            }
                        }

                        // "stamp" fills the success string's format argument; this toast shows
                        // whether or not a rating dialog opened.
                        String savedMessage = this.getString(2131689644, "stamp");
                        Intrinsics.checkNotNullExpressionValue(savedMessage, "getString(...)");
                        Toast toast = Toast.makeText(this, savedMessage, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 320);
                        toast.show();
                        return;
                    }
                }
            }

            // Reached for a missing stamp state, unmounted storage, a failed MediaStore insert or
            // write, or an IOException on the older path.
            String failedMessage = this.getString(2131689643);
            Intrinsics.checkNotNullExpressionValue(failedMessage, "getString(...)");
            Toast toast = Toast.makeText(this, failedMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 320);
            toast.show();
        } catch (Throwable throwable) {
            // sneakyThrow always throws; the throw keyword is only there because its declared
            // return type is RuntimeException.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Decodes the image at uri, turns it upright from its EXIF orientation, gives the canvas a new
     * StampState built from it, and switches the screen from the empty view to the editing
     * toolbar. If opening or decoding fails, orgBitmap stays null and nothing on screen changes.
     */
    public final void loadImage(Uri uri) {
        CanvasView canvasView = getBinding().canvasView;
        Intrinsics.checkNotNullParameter(uri, "uri");
        Context context = canvasView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");

        Bitmap rotatedBitmap = null;
        Bitmap orgBitmap;
        try {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            orgBitmap = BitmapFactory.decodeFileDescriptor(descriptor != null ? descriptor.getFileDescriptor() : null);
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            orgBitmap = null;
        }

        if (orgBitmap != null) {
            // Rotate according to the EXIF orientation.
            float degrees = 0.0F;
            // A second stream is opened for EXIF because the descriptor above is already closed;
            // an IOException here keeps 0 degrees, so the image loads unrotated.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                if (inputStream != null) {
                    // Only values 3, 6 and 8 are handled (180, 90 and 270 degrees); mirrored
                    // values and the default 0 leave degrees at 0.
                    int orientation = new ExifInterface(inputStream).getAttributeInt("Orientation", 0);
                    if (orientation == 3) {
                        degrees = 180.0F;
                    } else if (orientation == 6) {
                        degrees = 90.0F;
                    } else if (orientation == 8) {
                        degrees = 270.0F;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            int width = orgBitmap.getWidth();
            int height = orgBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A 4000x3000 image with orientation 6 comes out 3000x4000 after the 90-degree turn;
            // the true flag filters the resampling.
            rotatedBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, true);
            Intrinsics.checkNotNullExpressionValue(rotatedBitmap, "createBitmap(...)");
        }

        if (rotatedBitmap != null) {
            int canvasWidth = canvasView.getWidth();
            int canvasHeight = canvasView.getHeight();
            Point canvasSize = new Point(canvasWidth, canvasHeight);
            int stampSize = canvasView.stampSize;
            // The StampState is sized to the canvas as currently laid out.
            canvasView.state = new StampState(context, uri, rotatedBitmap, canvasSize, stampSize);
            canvasView.invalidate();

            // Runs after the new StampState is assigned so the slider's current value applies to
            // it.
            updateStampSize(getBinding().stampSizeSeekBar.getProgress());

            // Save and toolbar appear and the placeholder goes away; INVISIBLE hides the size
            // controls and stamp list but keeps their space in the layout.
            getBinding().saveButton.setVisibility(View.VISIBLE);
            getBinding().emptyView.setVisibility(View.GONE);
            getBinding().editToolbar.setVisibility(View.VISIBLE);
            getBinding().sizeLabel.setVisibility(View.INVISIBLE);
            getBinding().stampSizeSeekBar.setVisibility(View.INVISIBLE);
            getBinding().stampListLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps progress 0 to 100 onto two linear segments of the canvas width: 0 to 50 runs from
     * width/20 to width/4, and 50 to 100 from width/4 to the full width, with a floor of 100
     * pixels. For width 1080 and progress 20: 54 + 20*216/50 = 54 + 86 = 140; progress 75 gives
     * 270 + 25*810/50 = 675. A canvas not yet laid out has width 0 and gets 100.
     */
    public final void updateStampSize(int stampSizeProgress) {
        int startStampSize = getBinding().canvasView.getWidth() / 20;
        int medianStampSize = getBinding().canvasView.getWidth() / 4;
        int maxStampSize = getBinding().canvasView.getWidth();
        int calculatedStampSize;
        if (stampSizeProgress < 50) {
            calculatedStampSize = startStampSize + stampSizeProgress * (medianStampSize - startStampSize) / 50;
        } else {
            calculatedStampSize = medianStampSize + (stampSizeProgress - 50) * (maxStampSize - medianStampSize) / 50;
        }

        getBinding().canvasView.setStampSize(Math.max(100, calculatedStampSize));
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is not checked at run time, so the original Throwable is thrown as it is,
        // checked or not.
        throw (T) thrown;
    }
}
