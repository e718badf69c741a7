package lib.tools.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers: bounds, decode, rotate, crop, JPEG save and compression.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";
    /** Longest side of a compressed copy. */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes a smaller JPEG copy of the image into the app's cache (scaled down to at most
     * {@value #MAX_SIDE} px a side, quality 70) and returns its path.
     */
    public static String compressImage(Context context, String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = getBitmapOptions(path);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        File out = new File(context.getCacheDir(), "compress_" + new File(path).getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        }
        return out.getPath();
    }

    /** Reads only the bounds (outWidth, outHeight; -1 when the file is not an image). */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Rotates clockwise by the given degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Crops the rectangle x, y, w, h, kept inside the bitmap; a width or height of 0 runs to the edge. */
    public static Bitmap clip(Bitmap bitmap, int x, int y, int w, int h) {
        x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        w = w <= 0 || x + w > bitmap.getWidth() ? bitmap.getWidth() - x : w;
        h = h <= 0 || y + h > bitmap.getHeight() ? bitmap.getHeight() - y : h;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** Saves as JPEG; false when the file cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        try (FileOutputStream stream = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + path, e);
            return false;
        }
    }
}
