/*
 * Tests the desktop end to end, in a fresh process for each test. Each starts from five apps that
 * assets/apps.zip sorts into categories. icons(...) maps each label under a view to its
 * BubbleTextView, so folders appear by their category label. restart starts the launcher anew, and
 * a check repeated after it shows that the state was stored. rename and chooseEffect drive the
 * real popup, bottom sheet and effect list.
 */
package com.welrovan.smart.android.beta;

import static com.welrovan.smart.android.beta.HomeScreenJobTest.icons;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.installApp;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.restart;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.run;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Workspace;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.popup.PopupContainer;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.androidx.CustomBottomSheet;
import com.welrovan.smart.androidx.model.AddFolderItemsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The desktop's items: category folders made on the first load and kept, "Customize" in an
 * icon's popup to change its label, page-transition effects from the home and drawer menus.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DesktopJobTest {

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    /** Apps of two categories of assets/apps.zip (Social, Tools) and one alone (Media). */
    private static void installCategoryApps() throws Exception {
        // Five apps give three desktop items, the two folders and Camera, which the expected sets
        // below rely on.
        installApp("WhatsApp", "com.whatsapp");
        installApp("Instagram", "com.instagram.android");
        installApp("Calculator", "com.android.calculator2");
        installApp("Clock", "com.android.deskclock");
        installApp("Camera", "com.android.camera2");
    }

    /** The launcher closed and started again in a new process. */
    @Test
    public void firstLoadGroupsAppsIntoCategoryFoldersKeptAcrossRestarts() throws Exception {
        installCategoryApps();
        Launcher launcher = startHome();

        Map<String, BubbleTextView> desktop = icons(launcher.getWorkspace(), new HashMap<>());
        // Folder icons are keyed by their category label, so the set mixes folders with Camera's
        // own icon.
        assertEquals(new HashSet<>(Arrays.asList("Social", "Tools", "Camera")), desktop.keySet());
        desktop.get("Social").performClick();
        // Clicking a folder icon opens the folder as the top floating view.
        Folder folder = (Folder) AbstractFloatingView.getTopOpenView(launcher);
        Map<String, BubbleTextView> inFolder = icons(folder, new HashMap<>());
        assertEquals(new HashSet<>(Arrays.asList("WhatsApp", "Instagram")), inFolder.keySet());
        inFolder.get("WhatsApp").performClick();
        // Tapping an app inside the folder starts its activity, and only the package is compared.
        assertEquals("com.whatsapp", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        launcher = restart(launcher);
        desktop = icons(launcher.getWorkspace(), new HashMap<>());
        assertEquals(new HashSet<>(Arrays.asList("Social", "Tools", "Camera")), desktop.keySet());
        assertEquals(2, ((FolderInfo) desktop.get("Tools").getTag()).contents.size());
    }

    @Test
    public void appsAlreadyOnTheDesktopAreNotAddedAgain() throws Exception {
        installCategoryApps();
        Launcher launcher = startHome();
        // Enqueuing the folder task a second time after the first load must leave the count
        // unchanged.
        launcher.getModel().enqueueModelUpdateTask(new AddFolderItemsTask());
        run(1);
        launcher = restart(launcher);
        // Three is the two folder icons plus Camera, counted over every page but the left one.
        assertEquals(3, countDesktopIcons(launcher.getWorkspace()));
    }

    @Test
    public void itemsBeyondAFullScreenGoToANewScreenAndTheFirstScreenStaysFree() throws Exception {
        // Two columns by one row leave two cells a screen. They are set before startHome, so the
        // first load lays out under them.
        AppSettings.get().setDesktopColumnCount(2);
        AppSettings.get().setDesktopRowCount(1);
        installCategoryApps();
        Launcher launcher = startHome();
        Workspace workspace = launcher.getWorkspace();
        // Left page, the first screen, then two screens for the three items.
        assertEquals(4, workspace.getPageCount());
        assertTrue(icons(workspace.getChildAt(1), new HashMap<>()).isEmpty());
        // Three items at two per screen fill the screen at index 2 and put one on index 3.
        assertEquals(2, ((ViewGroup) workspace.getChildAt(2)).getChildCount());
        assertEquals(1, ((ViewGroup) workspace.getChildAt(3)).getChildCount());
        View first = ((ViewGroup) workspace.getChildAt(2)).getChildAt(0);
        View second = ((ViewGroup) workspace.getChildAt(2)).getChildAt(1);
        // The two items on the one-row screen must sit in different columns, not share a cell.
        assertNotEquals(((CellLayout.LayoutParams) first.getLayoutParams()).cellX,
                ((CellLayout.LayoutParams) second.getLayoutParams()).cellX);
    }

    @Test
    public void customizeFromAnIconPopupChangesItsLabelAndKeepsIt() throws Exception {
        installCategoryApps();
        Launcher launcher = startHome();

        // The restart afterwards shows that the new label was stored, not merely drawn.
        rename(launcher, icons(launcher.getWorkspace(), new HashMap<>()).get("Camera"), "Photos");
        assertTrue(icons(launcher.getWorkspace(), new HashMap<>()).containsKey("Photos"));
        launcher = restart(launcher);
        assertTrue(icons(launcher.getWorkspace(), new HashMap<>()).containsKey("Photos"));
    }

    @Test
    public void drawerAppLabelIsKeptAndAnEmptyOneGivesItsOwnBack() throws Exception {
        installCategoryApps();
        Launcher launcher = startHome();
        launcher.showAppsView();
        run(1);

        rename(launcher, icons(launcher.getAppsView(), new HashMap<>()).get("Clock"), "Alarm");
        assertTrue(icons(launcher.getAppsView(), new HashMap<>()).containsKey("Alarm"));
        // A label of one space counts as empty, so the app's own label, Clock, shows again.
        rename(launcher, icons(launcher.getAppsView(), new HashMap<>()).get("Alarm"), " ");
        assertTrue(icons(launcher.getAppsView(), new HashMap<>()).containsKey("Clock"));
    }

    @Test
    public void tapOutsideAPopupClosesIt() throws Exception {
        installCategoryApps();
        Launcher launcher = startHome();
        icons(launcher.getWorkspace(), new HashMap<>()).get("Camera").performLongClick();
        assertTrue(AbstractFloatingView.getTopOpenView(launcher) instanceof PopupContainer);
        long now = SystemClock.uptimeMillis();
        // The down event at the drag layer's bottom-left corner lands outside the popup opened on
        // Camera. One ACTION_DOWN is enough to close it.
        launcher.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_DOWN, 1, launcher.getDragLayer().getHeight() - 1, 0));
        assertNull(AbstractFloatingView.getTopOpenView(launcher));
    }

    @Test
    public void effectChosenInTheHomeAndDrawerMenusIsStoredAndMovesThePages() throws Exception {
        installCategoryApps();
        Launcher launcher = startHome();
        Workspace workspace = launcher.getWorkspace();
        // A long press on the current page opens the home menu, shown by overview mode.
        workspace.getChildAt(workspace.getCurrentPage()).performLongClick();
        run(1);
        assertTrue(launcher.isInOverviewMode());

        chooseEffect(launcher, "Cube in");
        assertEquals("cube-in", AppSettings.get().getDesktopEffect());
        // Half a page of scroll must turn the first page 45 degrees about its vertical axis, give
        // or take half a degree.
        workspace.scrollTo(workspace.getWidth() / 2, 0);
        assertEquals(45f, workspace.getChildAt(0).getRotationY(), 0.5f);
        launcher.onBackPressed();
        assertFalse(launcher.isInOverviewMode());

        launcher.showAppsView();
        launcher.openDrawerEffect();
        run(1);
        chooseEffect(launcher, "Cross fade");
        // The drawer's effect is stored in its own setting, apart from the desktop's.
        assertEquals("cross-fade", AppSettings.get().getPagerScreenTransition());
        PagedView pages = launcher.getDrawerPageView();
        pages.scrollTo(pages.getWidth() / 2, 0);
        // Halfway through a cross fade the first page is half transparent, within 0.01.
        assertEquals(0.5f, pages.getChildAt(0).getAlpha(), 0.01f);
    }

    @Test
    public void everyEffectKeyTransformsAMovingPage() {
        String[] keys = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.effect_values);
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.effect_names);
        // effect_names and effect_values are parallel, so a name's index gives its stored key.
        // Their equal length is checked first.
        assertEquals(names.length, keys.length);
        // A bare pager of two pages, half way from the first to the second.
        PagedView pages = new PagedView(RuntimeEnvironment.getApplication(), null) {
        };
        pages.addView(new View(RuntimeEnvironment.getApplication()));
        pages.addView(new View(RuntimeEnvironment.getApplication()));
        pages.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 400, 600);
        for (String key : keys) {
            PagedView.setFromString(pages, key);
            pages.scrollTo(100, 0);
            // Pages are 400 wide, so scrolling to 200 leaves the first page halfway to the second.
            pages.scrollTo(200, 0);
            View page = pages.getChildAt(0);
            boolean moved = page.getRotation() != 0 || page.getRotationY() != 0 || page.getScaleX() != 1
                    || page.getScaleY() != 1 || page.getAlpha() != 1 || page.getTranslationX() != 0;
            // Every key but "none" must change at least one of the six properties, and "none" must
            // change none. The key is the message, so a failure names it.
            assertEquals(key, !key.equals("none"), moved);
        }
    }

    /** Long press, Customize, type the label, done. */
    private static void rename(Launcher launcher, BubbleTextView icon, String label) throws Exception {
        icon.performLongClick();
        // The popup's first child must be the Customize row, checked by its text before it is
        // tapped.
        ViewGroup popup = (ViewGroup) AbstractFloatingView.getTopOpenView(launcher);
        assertEquals(launcher.getString(R.string.action_customize), ((TextView) popup.getChildAt(0)).getText().toString());
        popup.getChildAt(0).performClick();
        CustomBottomSheet sheet = (CustomBottomSheet) AbstractFloatingView.getTopOpenView(launcher);
        ((EditText) sheet.findViewById(R.id.edit_title)).setText(label);
        // Done applies the typed label, and callers look icons up again by the new label
        // afterwards.
        sheet.findViewById(R.id.edit_done).performClick();
        run(2);
    }

    /** Scrolls the home menu pane's effects to the one of that name and taps it. */
    private static void chooseEffect(Launcher launcher, String name) throws Exception {
        RecyclerView list = launcher.findViewById(R.id.effect_list);
        // RecyclerView only has views for rows near the scrolled position, so the list is scrolled
        // to the name's index before its children are searched.
        list.scrollToPosition(Arrays.asList(launcher.getResources().getStringArray(R.array.effect_names)).indexOf(name));
        run(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(name)) {
                item.performClick();
                run(1);
                return;
            }
        }
        // Reached only when no shown row carries the name.
        throw new AssertionError("No effect " + name + " shown");
    }

    private static int countDesktopIcons(Workspace workspace) {
        int count = 0;
        // Starting at 1 skips the left page at index 0.
        for (int i = 1; i < workspace.getChildCount(); i++) {
            count += icons(workspace.getChildAt(i), new HashMap<>()).size();
        }
        return count;
    }
}
