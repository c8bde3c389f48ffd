/*
 * Does its whole job in onCreate and shows no UI. It decodes the image at the intent's data URI,
 * cuts out the centred square, scales it down and writes it as PNG, then finishes at once with its
 * result set.
 */
package com.welrovan.smart.android.beta.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picked image (the intent's data) to its centre square, at most 512 px a side, and
 * saves it as filesDir/_avatar.png, the picture the lock screen shows. RESULT_OK once saved.
 */
public class ProfileCropActivity extends Activity {

    private static final int MAX_SIDE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            final Bitmap image = BitmapFactory.decodeStream(in);
            // Example: an 800x600 image gives side 600 and a crop starting at x 100, y 0, scaled
            // to 512x512. A 300x400 image gives a 300 px square starting at y 50, which stays 300
            // px.
            final int side = Math.min(image.getWidth(), image.getHeight());
            final Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                    (image.getHeight() - side) / 2, side, side);
            final Bitmap avatar = Bitmap.createScaledBitmap(square, Math.min(side, MAX_SIDE), Math.min(side, MAX_SIDE), true);
            try (OutputStream out = new FileOutputStream(new File(getFilesDir(), "_avatar.png"))) {
                avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            // Any failure ends here as RESULT_CANCELED, including a stream that decodeStream can't
            // decode: it returns null and the getWidth call then throws.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
