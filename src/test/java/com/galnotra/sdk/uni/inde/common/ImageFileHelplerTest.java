/*
 * Writes a 1080x100 red PNG to the activity's cache, passes its path to
 * ImageFileHelpler.shareImage, and inspects the chooser intent that gets started. The test checks
 * that the image is shared as an image SEND over a content URI with read permission granted. It
 * also checks that the shared bitmap has the original on top and a width-matched watermark below
 * it.
 */
package com.galnotra.sdk.uni.inde.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileHelplerTest {

    @Test
    public void sharesImageWithWatermarkScaledBelowIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap image = Bitmap.createBitmap(1080, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageFileHelpler.shareImage(activity, file.getPath());
        Intent chooser = null;
        // The chooser may start after shareImage returns, so the loop polls up to 400 times 25 ms,
        // about 10 seconds. A chooser still null after that fails at the first assertion.
        for (int i = 0; i < 400 && chooser == null; i++) {
            Thread.sleep(25);
            chooser = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Bitmap shared;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            shared = BitmapFactory.decodeStream(in);
        }
        // The 540x100 watermark is scaled by 1080 / 540 to 1080x200.
        assertEquals(1080, shared.getWidth());
        // The shared height is the original's 100 rows plus the 200 rows of the scaled watermark.
        assertEquals(100 + 200, shared.getHeight());
        // Pixel (540, 50) is the middle of the original band, which must stay unchanged.
        assertEquals(Color.RED, shared.getPixel(540, 50));
        // Row 200 is 100 rows into the watermark band, which spans rows 100 to 299, so it samples
        // the watermark's middle.
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), shared.getPixel(540, 200));
    }
}
