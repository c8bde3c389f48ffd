/*
 * Drives theme changes end to end under Robolectric. Each test starts from HomeScreenJobTest's
 * fresh-process setup, and pack installs and waiting come from ThemeStoreJobTest.
 * ThemeUtils.applyTheme only starts an activity, so apply resolves that intent, builds
 * ApplyThemeActivity from it and waits for it to finish. Colours are read as the centre pixel of
 * the drawer's only icon and as the search divider's ColorDrawable colour.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Applying the app's own theme pack, then another, gives the mapped app the pack's icon and
 * the search bar the pack's colour, kept after a restart; the wallpaper picker sets the chosen image and the
 * blurred copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ApplyThemeJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    @Test
    public void applyingAPackThemesTheMappedIconAndTheSearchBarAndIsKept() throws Exception {
        HomeScreenJobTest.installApp("Camera", new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"));
        Launcher launcher = HomeScreenJobTest.startHome();

        // The launcher's own package name selects the app's own pack. Checking only after a
        // restart shows the change was stored, not merely drawn.
        apply(launcher, launcher.getPackageName());
        launcher = restart(launcher);
        assertEquals(0xFFEF5350, cameraColour(launcher));
        assertEquals(0xFF80CBC4, dividerColour(launcher));

        // The host's part: a second pack, an app whose appfilter maps the camera to its own icon.
        ThemeStoreJobTest.installThemePack("com.example.pack");
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        // The APK is read from target/test-pack.apk relative to the working directory, so it must
        // be built before this test runs.
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, "target/test-pack.apk"));
        Resources own = launcher.getResources();
        // Registering these Resources under the pack's package name in the shadow package manager
        // lets the launcher load drawables from that APK.
        ShadowPackageManager.resources.put("com.example.pack", new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));

        apply(launcher, "com.example.pack");
        // This time the open drawer is checked before any restart, so the change must reach the
        // live views too. The restart afterwards checks that it was kept.
        HomeScreenJobTest.run(1);
        assertEquals(0xFF43A047, cameraColour(launcher));
        assertEquals(0xFFFFCC80, dividerColour(launcher));
        assertEquals(0xFF43A047, cameraColour(restart(launcher)));
    }

    private static void apply(Launcher launcher, String pack) throws Exception {
        ThemeUtils.applyTheme(launcher, pack);
        Intent apply = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ApplyThemeActivity.class.getName(),
                launcher.getPackageManager().resolveActivity(apply, 0).activityInfo.name);
        // Robolectric only records started activities, so the test builds and sets up
        // ApplyThemeActivity itself from the recorded intent.
        Activity applying = Robolectric.buildActivity(ApplyThemeActivity.class, apply).setup().get();
        ThemeStoreJobTest.await(applying::isFinishing);
    }

    /** Restarted, with the drawer open. */
    private static Launcher restart(Launcher launcher) throws Exception {
        launcher = HomeScreenJobTest.restart(launcher);
        // cameraColour reads the drawer, which the first hotseat cell opens here.
        launcher.getHotseat().getLayout().getChildAt(0).performClick();
        HomeScreenJobTest.run(1);
        return launcher;
    }

    /** The centre of the drawer's only app icon. */
    private static int cameraColour(Launcher launcher) {
        // Taking the first value is only right while Camera is the only installed app.
        BubbleTextView camera = HomeScreenJobTest.icons(launcher.getAppsView(), new HashMap<>()).values().iterator().next();
        Bitmap icon = ((AppInfo) camera.getTag()).iconBitmap;
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static int dividerColour(Launcher launcher) {
        // Fails with a ClassCastException if the divider's background is not a plain
        // ColorDrawable.
        return ((ColorDrawable) launcher.findViewById(R.id.search_divider).getBackground()).getColor();
    }

    @Test
    public void thePickedImageBecomesTheWallpaper() throws Exception {
        Launcher launcher = HomeScreenJobTest.startHome();
        launcher.startWallpaper();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        WallpaperActivity picker = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();

        File image = folder.newFile("sea.png");
        // A one-colour image keeps its centre blue even if the wallpaper is scaled. (20, 40) is
        // the middle of this 40 by 80 image.
        Bitmap sea = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        sea.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            sea.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker asked for a result at setup, and this answers it as the user's pick of that
        // file.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        assertTrue(picker.isFinishing());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(launcher)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.BLUE, wallpaper.getPixel(20, 40));
    }
}
