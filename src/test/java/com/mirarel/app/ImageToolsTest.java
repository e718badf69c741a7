/*
 * Checks the ImageUtil channel method on a 400x300 JPEG from LocalServer.jpeg, whose top-left
 * quarter is blue and the rest red. The image helper builds the argument map from an action, a
 * path and extra pairs. size reads only the decoded bounds, and near snaps colours shifted by JPEG
 * back to pure blue or red so pixel checks can be exact. Each action writes beside the source
 * under its own suffix, and both clip actions overwrite the same p + ".jpg".
 */
package com.mirarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The "com.xl.game.util.ImageUtil" method on a JPEG made here. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {

    private static Object image(String action, String path, String... more) {
        Map<String, Object> args = new HashMap<>(Map.of("action", action, "path", path));
        for (int i = 0; i < more.length; i += 2) args.put(more[i], more[i + 1]);
        return AppStart.call("com.xl.game.util.ImageUtil", args);
    }

    private static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so large
        // images cost nothing to measure.
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** The JPEG-blurred {@code pixel} as blue or red, else itself. */
    private static int near(int pixel) {
        // The 200 and 55 thresholds allow for JPEG colour drift. Any other pixel is returned
        // unchanged, so a failed assertion shows its real value.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 55 ? Color.BLUE : Color.red(pixel) > 200 && Color.blue(pixel) < 55 ? Color.RED : pixel;
    }

    @Test
    public void actionsWriteTheImagesTheyName() throws Exception {
        AppStart.launch(null, true);
        File source = new File(AppStart.activity.getCacheDir(), "photo");
        Files.write(source.toPath(), LocalServer.jpeg(400, 300));
        String p = source.getPath();
        assertEquals(Map.of("width", "400", "height", "300"), image("info", p));
        assertEquals(Map.of("outpath", p + "_r.jpg"), image("rotate", p, "rotate", "90"));
        assertEquals("300x400", size(p + "_r.jpg"));
        Bitmap rotated = BitmapFactory.decodeFile(p + "_r.jpg");
        // A clockwise turn maps source (x, y) to (299 - y, x) in the 300x400 result. So (290, 10)
        // comes from source (10, 9), which is blue, and (10, 10) comes from (10, 289), which is
        // red.
        assertEquals(Color.BLUE, near(rotated.getPixel(290, 10))); // the source's top-left corner is now at the top right
        assertEquals(Color.RED, near(rotated.getPixel(10, 10)));
        assertEquals(Map.of("outpath", p + ".jpg"), image("clip", p, "x", "10", "y", "20", "width", "100", "height", "50"));
        assertEquals("100x50", size(p + ".jpg"));
        // the clip is taken from the rotated 300x400 image: 290x380 fits only there
        assertEquals(Map.of("outpath", p + ".jpg"), image("rotateAndClip", p, "rotate", "90", "x", "10", "y", "20", "width", "290", "height", "380"));
        // rotateAndClip also keeps the intermediate rotated image, under the _roate90 suffix
        // spelled as written here.
        assertEquals("300x400", size(p + "_roate90.jpg"));
        assertEquals("290x380", size(p + ".jpg"));
        String out = (String) ((Map<?, ?>) image("compression", p)).get("outpath");
        assertEquals("400x300", size(out));
        // Compression keeps the dimensions and must give a smaller file than the quality-100
        // source.
        assertTrue(new File(out).length() < source.length());
    }

    @Test
    public void badPathToastsAndOtherActionIsNotImplemented() {
        AppStart.launch(null, true);
        // A missing file gives an empty map plus a toast of the exception, not a thrown error.
        assertEquals(Map.of(), image("compression", "/no/such.jpg"));
        assertEquals("toast java.io.FileNotFoundException: /no/such.jpg", AppStart.drain().get(0));
        // An action the method does not handle returns the NOT_IMPLEMENTED sentinel, compared by
        // identity.
        assertSame(AppStart.NOT_IMPLEMENTED, image("resize", "/no/such.jpg"));
    }
}
