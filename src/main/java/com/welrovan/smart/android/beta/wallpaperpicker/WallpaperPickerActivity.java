/*
 * init opens a chooser for an openable image. The picked content is streamed into
 * WallpaperManager, the stream is closed on every path, and then the blurred wallpaper is rebuilt
 * and onSetResult runs. A cancelled pick, an empty result or a failed read finishes the activity
 * without changing anything.
 */
package com.welrovan.smart.android.beta.wallpaperpicker;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

import com.welrovan.smart.androidx.blur.BlurWallpaperProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user choose an image and sets it as the wallpaper; the launcher's blurred copy is then
 * made again. Closes without a change when nothing is chosen.
 */
public class WallpaperPickerActivity extends Activity {

    /**
     * Marks the chooser's result so that onActivityResult ignores results for other requests.
     */
    private static final int REQUEST_PICK_IMAGE = 5;

    /**
     * Opens the image chooser.
     */
    protected void init() {
        // CATEGORY_OPENABLE limits the results to content that openInputStream can read.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(pick,
                getString(com.android.launcher3.R.string.wallpaper_chooser_title)), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any other request code the activity stays open and only the superclass handles it.
        if (requestCode != REQUEST_PICK_IMAGE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(data.getData());
            // The finally block closes the stream after both success and failure. When opening
            // failed, the stream is still null, which closeSilently allows.
            WallpaperManager.getInstance(this).setStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // The stream is closed before the activity finishes, because finally runs before the
            // return.
            finish();
            return;
        } finally {
            Utils.closeSilently(in);
        }
        // The blur is only refreshed after setStream succeeded, and only after the stream has been
        // closed.
        BlurWallpaperProvider.Companion.getInstance(this).updateAsync();
        onSetResult();
    }

    /**
     * Called once the wallpaper is set.
     */
    protected void onSetResult() {
        // By default the activity simply closes; an override can do more once the wallpaper is
        // set.
        finish();
    }
}
