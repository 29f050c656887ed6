/*
 * Supports saving the stamped image: it builds time-stamped file names and carries the source
 * photo's EXIF over to the saved MediaStore entry. Because ExifInterface can rewrite attributes
 * only in a file, saveImageMetadata copies the entry's bytes to a temporary file, edits the EXIF
 * there and copies the result back, always deleting the temporary file. Callers write the image
 * pixels to the Uri first, then call saveImageMetadata with the source EXIF and the saved size.
 */
package support;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names and EXIF metadata for saved images.
 */
public final class Util {
    /**
     * The EXIF tags copied from the source photo to the saved one: every tag of ExifInterface
     * 1.3.7 in its declaration order, less the image's own size and orientation (the saved pixels
     * are already upright and take the composite's size), the thumbnail tags, the misspelt
     * CAMARA_OWNER_NAME and the ORF and RW2 raw-format tags.
     */
    public static final String[] EXIF_TAGS = {
        ExifInterface.TAG_BITS_PER_SAMPLE, ExifInterface.TAG_COMPRESSION,
        ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION, ExifInterface.TAG_SAMPLES_PER_PIXEL,
        ExifInterface.TAG_PLANAR_CONFIGURATION, ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING,
        ExifInterface.TAG_Y_CB_CR_POSITIONING, ExifInterface.TAG_X_RESOLUTION,
        ExifInterface.TAG_Y_RESOLUTION, ExifInterface.TAG_RESOLUTION_UNIT,
        ExifInterface.TAG_STRIP_OFFSETS, ExifInterface.TAG_ROWS_PER_STRIP,
        ExifInterface.TAG_STRIP_BYTE_COUNTS, ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT,
        ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH, ExifInterface.TAG_TRANSFER_FUNCTION,
        ExifInterface.TAG_WHITE_POINT, ExifInterface.TAG_PRIMARY_CHROMATICITIES,
        ExifInterface.TAG_Y_CB_CR_COEFFICIENTS, ExifInterface.TAG_REFERENCE_BLACK_WHITE,
        ExifInterface.TAG_DATETIME, ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_ARTIST,
        ExifInterface.TAG_COPYRIGHT, ExifInterface.TAG_EXIF_VERSION,
        ExifInterface.TAG_FLASHPIX_VERSION, ExifInterface.TAG_COLOR_SPACE,
        ExifInterface.TAG_GAMMA, ExifInterface.TAG_COMPONENTS_CONFIGURATION,
        ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL, ExifInterface.TAG_MAKER_NOTE,
        ExifInterface.TAG_USER_COMMENT, ExifInterface.TAG_RELATED_SOUND_FILE,
        ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
        ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
        ExifInterface.TAG_OFFSET_TIME_DIGITIZED, ExifInterface.TAG_SUBSEC_TIME,
        ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
        ExifInterface.TAG_EXPOSURE_PROGRAM, ExifInterface.TAG_SPECTRAL_SENSITIVITY,
        ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
        ExifInterface.TAG_OECF, ExifInterface.TAG_SENSITIVITY_TYPE,
        ExifInterface.TAG_STANDARD_OUTPUT_SENSITIVITY,
        ExifInterface.TAG_RECOMMENDED_EXPOSURE_INDEX, ExifInterface.TAG_ISO_SPEED,
        ExifInterface.TAG_ISO_SPEED_LATITUDE_YYY, ExifInterface.TAG_ISO_SPEED_LATITUDE_ZZZ,
        ExifInterface.TAG_SHUTTER_SPEED_VALUE, ExifInterface.TAG_APERTURE_VALUE,
        ExifInterface.TAG_BRIGHTNESS_VALUE, ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
        ExifInterface.TAG_MAX_APERTURE_VALUE, ExifInterface.TAG_SUBJECT_DISTANCE,
        ExifInterface.TAG_METERING_MODE, ExifInterface.TAG_LIGHT_SOURCE,
        ExifInterface.TAG_FLASH, ExifInterface.TAG_SUBJECT_AREA, ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_FLASH_ENERGY, ExifInterface.TAG_SPATIAL_FREQUENCY_RESPONSE,
        ExifInterface.TAG_FOCAL_PLANE_X_RESOLUTION, ExifInterface.TAG_FOCAL_PLANE_Y_RESOLUTION,
        ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT, ExifInterface.TAG_SUBJECT_LOCATION,
        ExifInterface.TAG_EXPOSURE_INDEX, ExifInterface.TAG_SENSING_METHOD,
        ExifInterface.TAG_FILE_SOURCE, ExifInterface.TAG_SCENE_TYPE,
        ExifInterface.TAG_CFA_PATTERN, ExifInterface.TAG_CUSTOM_RENDERED,
        ExifInterface.TAG_EXPOSURE_MODE, ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_DIGITAL_ZOOM_RATIO, ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM,
        ExifInterface.TAG_SCENE_CAPTURE_TYPE, ExifInterface.TAG_GAIN_CONTROL,
        ExifInterface.TAG_CONTRAST, ExifInterface.TAG_SATURATION, ExifInterface.TAG_SHARPNESS,
        ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION, ExifInterface.TAG_SUBJECT_DISTANCE_RANGE,
        ExifInterface.TAG_IMAGE_UNIQUE_ID, ExifInterface.TAG_CAMERA_OWNER_NAME,
        ExifInterface.TAG_BODY_SERIAL_NUMBER, ExifInterface.TAG_LENS_SPECIFICATION,
        ExifInterface.TAG_LENS_MAKE, ExifInterface.TAG_LENS_MODEL,
        ExifInterface.TAG_LENS_SERIAL_NUMBER, ExifInterface.TAG_GPS_VERSION_ID,
        ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_SATELLITES,
        ExifInterface.TAG_GPS_STATUS, ExifInterface.TAG_GPS_MEASURE_MODE,
        ExifInterface.TAG_GPS_DOP, ExifInterface.TAG_GPS_SPEED_REF, ExifInterface.TAG_GPS_SPEED,
        ExifInterface.TAG_GPS_TRACK_REF, ExifInterface.TAG_GPS_TRACK,
        ExifInterface.TAG_GPS_IMG_DIRECTION_REF, ExifInterface.TAG_GPS_IMG_DIRECTION,
        ExifInterface.TAG_GPS_MAP_DATUM, ExifInterface.TAG_GPS_DEST_LATITUDE_REF,
        ExifInterface.TAG_GPS_DEST_LATITUDE, ExifInterface.TAG_GPS_DEST_LONGITUDE_REF,
        ExifInterface.TAG_GPS_DEST_LONGITUDE, ExifInterface.TAG_GPS_DEST_BEARING_REF,
        ExifInterface.TAG_GPS_DEST_BEARING, ExifInterface.TAG_GPS_DEST_DISTANCE_REF,
        ExifInterface.TAG_GPS_DEST_DISTANCE, ExifInterface.TAG_GPS_PROCESSING_METHOD,
        ExifInterface.TAG_GPS_AREA_INFORMATION, ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_GPS_DIFFERENTIAL, ExifInterface.TAG_GPS_H_POSITIONING_ERROR,
        ExifInterface.TAG_INTEROPERABILITY_INDEX, ExifInterface.TAG_DNG_VERSION,
        ExifInterface.TAG_DEFAULT_CROP_SIZE, ExifInterface.TAG_XMP,
        ExifInterface.TAG_NEW_SUBFILE_TYPE, ExifInterface.TAG_SUBFILE_TYPE
    };

    /**
     * A private constructor keeps the class from being instantiated.
     */
    private Util() {
    }

    /** A time-stamped file name, .png for PNG and .jpg otherwise. */
    public static String fileNameFor(Bitmap.CompressFormat format) {
        // Locale.US keeps the digits ASCII in every locale. A save at 14:03:05.042 on 2 July 2024
        // gives 20240702_140305_042, so names from one device differ down to the millisecond.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // Only PNG gets .png; JPEG and any other format get .jpg.
        return stamp + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
    }

    /**
     * Sets the width and height tags as decimal strings, for the saved size instead of the source
     * photo's.
     */
    public static void applyImageSize(ExifInterface exif, Size size) {
        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(size.getWidth()));
        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(size.getHeight()));
    }

    /**
     * Writes the size, then each listed tag that the source has, into the MediaStore entry. The
     * entry is edited as a temporary file copy and written back.
     */
    public static void saveImageMetadata(ContentResolver resolver, Uri uri, ExifInterface source, Size size)
            throws IOException {
        // A null suffix makes File.createTempFile use .tmp. The file goes in the default temporary
        // directory.
        File copy = File.createTempFile("stamp", null);
        try {
            // The whole entry is copied first; ExifInterface needs a file to save into, and a
            // stream cannot be rewritten in place.
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                copyStream(in, out);
            }
        // Reads the EXIF of the image just copied, so the saved file's own structure stays and
        // only tags change.
        ExifInterface exif = new ExifInterface(copy);
            // Size goes in first; the tag list leaves out image width and length, so nothing from
            // the source overwrites it.
            applyImageSize(exif, size);
            for (String tag : EXIF_TAGS) {
                // With no source EXIF every value is null and only the size gets written; tags the
                // source lacks keep whatever the saved image already held.
                String value = (source != null) ? source.getAttribute(tag) : null;
                if (value != null) {
                    exif.setAttribute(tag, value);
                }
            }
            // Rewrites the temporary file with the changed attributes; an IOException here skips
            // the copy back, and finally still deletes the file.
            exif.saveAttributes();
            // Mode "wt" truncates the entry before writing, so a result shorter than the old bytes
            // leaves no stale tail.
            try (InputStream in = new FileInputStream(copy); OutputStream out = resolver.openOutputStream(uri, "wt")) {
                copyStream(in, out);
            }
        } finally {
            // Runs on success and failure alike, so no temporary copy is left behind.
            copy.delete();
        }
    }

    /**
     * Copies in 8 KiB chunks until read returns -1 at the end of the stream; it closes neither
     * stream, which the callers' try-with-resources do.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
