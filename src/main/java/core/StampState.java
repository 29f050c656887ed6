/*
 * Holds one loaded photo together with its fitted display copy, the file format and EXIF read from
 * the source Uri, and the stamp's size, choice and position. The constructor computes the scaled
 * image and the centring origin once. getScaledStamp() caches the resized stamp across redraws.
 * prepare() must run after touchPoint, stamp or size change: it rebuilds stampBitmapSource from
 * them.
 */
package core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * A loaded photo and the stamp placed on it. The photo is shown scaled to fit the canvas bounds
 * and centred in them; the stamp layer made by prepare() maps the canvas back onto the photo.
 */
public final class StampState {
    public final Context context;
    /** The photo, upright after its EXIF rotation. */
    public final Bitmap lastDegreeBitmap;
    /** The photo scaled to fit bounds, keeping its aspect. */
    public final Bitmap image;
    /**
     * The canvas size in px that the photo is fitted into.
     */
    public final Point bounds;
    /** The offset that centres image in bounds. */
    public final Point origin;
    /** Stamp width in px. */
    public int size;
    /**
     * The stamp's centre in canvas coordinates, origin included; null means nothing is placed yet.
     */
    public PointF touchPoint;
    /** The chosen stamp, null until CanvasView.loadStamp. */
    public Bitmap stamp;
    /** Made by prepare(): a transparent layer the size of image holding the placed stamp. */
    public Bitmap stampBitmapSource;
    /**
     * PNG only when the resolver reports image/png; any other or unknown type, null included,
     * gives JPEG.
     */
    public final Bitmap.CompressFormat compressFormat;
    /** Null when the source's EXIF can't be read. */
    public final ExifInterface exifInterface;

    public StampState(Context context, Uri uri, Bitmap bitmap, Point bounds, int size) {
        this.context = context;
        this.lastDegreeBitmap = bitmap;
        this.bounds = bounds;
        this.size = size;
        // The smaller ratio makes the whole photo fit. Bounds 1080x1920 and photo 4000x3000 give
        // min(0.27, 0.64) = 0.27, so image is 1080x810. A photo smaller than bounds gives a scale
        // above 1 and is enlarged.
        float scale = Math.min((float) bounds.x / bitmap.getWidth(), (float) bounds.y / bitmap.getHeight());
        this.image = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        // Integer halves of the spare room. In the example that is ((1080-1080)/2, (1920-810)/2) =
        // (0, 555).
        this.origin = new Point((bounds.x - image.getWidth()) / 2, (bounds.y - image.getHeight()) / 2);
        ContentResolver resolver = context.getContentResolver();
        this.compressFormat = "image/png".equals(resolver.getType(uri))
                ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
        ExifInterface exif;
        // EXIF is read from a second stream of the same Uri; try-with-resources closes it. A read
        // failure only leaves exifInterface null, and the state is still usable.
        try (InputStream stream = resolver.openInputStream(uri)) {
            exif = (stream != null) ? new ExifInterface(stream) : null;
        } catch (IOException e) {
            exif = null;
        }
        this.exifInterface = exif;
    }

    /** The last scaled stamp and the stamp it was made from: every redraw asks for it. */
    private Bitmap scaled;
    private Bitmap scaledFrom;

    /** The stamp scaled to size wide, keeping its aspect, or null before one is chosen. */
    public Bitmap getScaledStamp() {
        if (stamp == null) {
            return null;
        }
        // The cache is keyed by the stamp's identity and the target width; height follows from
        // them, so it needs no check of its own. size must be positive, because createScaledBitmap
        // rejects a zero width.
        if (scaledFrom != stamp || scaled.getWidth() != size) {
            // Height keeps the stamp's aspect in integer math: a 200x100 stamp at size 150 gives
            // 150*100/200 = 75.
            scaled = Bitmap.createScaledBitmap(stamp, size, size * stamp.getHeight() / stamp.getWidth(), true);
            scaledFrom = stamp;
        }
        return scaled;
    }

    /**
     * Makes stampBitmapSource anew, with the scaled stamp centred on the touch as CanvasView draws
     * it; with no stamp or no touch the layer stays empty.
     */
    public void prepare() {
        // A fresh, fully transparent layer on every call, so an earlier placement never lingers.
        stampBitmapSource = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaled = getScaledStamp();
        if (scaled != null && touchPoint != null) {
            // Canvas to layer: subtract origin, then half the scaled stamp. Touch (540, 700),
            // origin (0, 555) and a 150x75 stamp give (540-0-75, 700-555-37) = (465, 108). Parts
            // that fall off the layer are clipped.
            new Canvas(stampBitmapSource).drawBitmap(scaled,
                    touchPoint.x - origin.x - scaled.getWidth() / 2,
                    touchPoint.y - origin.y - scaled.getHeight() / 2,
                    null);
        }
    }
}
