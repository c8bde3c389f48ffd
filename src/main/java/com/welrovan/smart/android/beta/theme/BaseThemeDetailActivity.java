/*
 * Shows the details of one theme. A subclass's getThemeModel hands a ThemeEntity to initTheme,
 * which reveals the content, builds the circular action menu, fills the full-screen pager and asks
 * ThemeUtils for related themes. When those arrive, the blurred header, the two-column grid and
 * onLoaded get the launcher that came with them, and that launcher's package becomes the
 * back-navigation target. Grid selections call onItemSelected to show the pager full screen; a
 * page tap or back calls onHideItemSelected, which hands the pager's page to the grid. Reported
 * uninstalls end in finishOnDelete, which subclasses override.
 */
package com.welrovan.smart.android.beta.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform;
import com.welrovan.smart.android.beta.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.theme.widget.FullImageView2;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

/**
 * Subclasses supply the theme through getThemeModel and react through onLoaded and finishOnDelete;
 * the content view stays invisible until a non-null theme arrives.
 */
public abstract class BaseThemeDetailActivity extends Activity {

    /**
     * Matched in onActivityResult to recognise the result of the uninstall screen started by
     * uninstallRequest.
     */
    private static final int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Replaced by the launcher's package once the related themes load. Back navigation with a FROM extra
     * targets this package.
     */
    private String launcherPackage = "com.welrovan.smart.android.beta";
    /**
     * Built in showOption, so it stays null until initTheme has a theme; onBackPressed checks for
     * null before using it.
     */
    private FloatingActionMenu circleMenu;

    private DetailsThemesAdapter recyclerAdapter;
    private ViewPager mViewPagerFull;
    /**
     * Frame around the full-screen pager; its visibility is the only record of whether full-screen
     * mode is on, and onBackPressed reads it.
     */
    private View fullView;


    /**
     * The package goes under "theme_package", the extra that onCreate and
     * FallbackThemeDetailActivity check to look the theme up by package.
     */
    public static void start(Activity launcher, String theme) {
        launcher.startActivity(getLaunchIntent(launcher).putExtra("theme_package", theme));
    }

    /**
     * Prefers an activity in this app's own package that handles the APPLY_THEME action; if none
     * resolves, or the lookup throws, it returns an explicit intent for
     * FallbackThemeDetailActivity instead.
     */
    public static Intent getLaunchIntent(Activity launcher) {
        try {
            Intent intent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
            intent.setPackage(launcher.getPackageName());
            ResolveInfo info = launcher.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null)
                return intent;
        } catch (Exception ignored) {
        }
        return new Intent(launcher, FallbackThemeDetailActivity.class);
    }


    private boolean isNightMode() {
        // Masking with UI_MODE_NIGHT_MASK drops the other bits packed into uiMode, such as the
        // device type, so only the night setting is compared.
        int uiMode = getResources().getConfiguration().uiMode;
        return ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared isDark flag is reloaded from the "_theme" preferences, defaulting to the
        // system night mode, only for launches carrying a package; other launches keep whatever
        // value ThemesCollectionActivity.isDark already holds.
        if (getIntent().hasExtra("theme_package")) {
            ThemesCollectionActivity.isDark = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE).getBoolean("dark", isNightMode());
        }

        // setTheme must come before setContentView so the chosen style applies to the inflated
        // layout; isDark picks between the two styles.
        setTheme(ThemesCollectionActivity.isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
        setContentView(R.layout.activity_theme_details);
        // Stays hidden until initTheme receives a non-null theme, so a failed load never shows an
        // empty screen.
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener((v) -> onBackPressed());

        fullView = findViewById(R.id.frame_fullview);
        mViewPagerFull = findViewById(R.id.vp_themes_detail);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        fullView.setVisibility(View.INVISIBLE);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new DetailsThemesAdapter(this);
        // In the two-column grid, TYPE_ITEM rows take one cell each and any other view type spans
        // both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerAdapter.getItemViewType(position) == DetailsThemesAdapter.TYPE_ITEM) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setAdapter(recyclerAdapter);

        // initTheme runs whenever the subclass calls the reader, whether immediately or later.
        getThemeModel(this::initTheme);
    }



    private void initTheme(final ThemeEntity model) {
        // Runs before the null check, so ThemeUtils is updated even when loading failed.
        ThemeUtils.get().update(getApplicationContext());

        // A null theme means loading failed: a toast is shown and the screen closes.
        if (model == null) {
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_detail)).setText(model.getName());

        showOption(model);

        mViewPagerFull.setAdapter(new PromoPager(this, model));

        ImageView imageView = findViewById(R.id.image_blur);

        // The callback can arrive after the user has left; the isFinishing and isDestroyed check
        // keeps it from touching views or starting Glide loads for a dead activity.
        ThemeUtils.get().getRelatedTheme(this, model, (launcher, models) -> {
            if (!isFinishing() && !isDestroyed()) {

                launcherPackage = launcher.getPackageName();

                // The header shows the first screen blurred; installed themes load it from the
                // theme package through ThemeAssetUri, others load the screen string as it stands.
                if (model.getScreens().size() > 0) {
                    if (model.isInstalled())
                        Glide.with(this)
                                .load(new ThemeAssetUri(model.getPackageName(), model.getScreens().get(0)))
                                .transform(new BlurBitmapTransform(getApplicationContext()))
                                .into(imageView);
                    else
                        Glide.with(this)
                                .load(model.getScreens().get(0))
                                .transform(new BlurBitmapTransform(getApplicationContext()))
                                .into(imageView);
                }

                recyclerAdapter.setTheme(model, launcher);
                recyclerAdapter.addItems(models);
                // onLoaded runs last, after the grid already holds the theme, launcher and related
                // list.
                onLoaded(launcher);
            }
        });

    }


    /**
     * Looks the platform "status_bar_height" dimension up by name; returns 0 below KitKat or when
     * the lookup yields no resource id.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


    /**
     * Installed themes get three buttons (delete, rate, share) spread from 95 to 150 degrees at
     * radius action_menu_radius_; others get only rate and share from 100 to 145 degrees at
     * action_menu_radius. All three views are wired below, but the delete view is only attached
     * for installed themes.
     */
    private void showOption(final ThemeEntity model) {

        View overlay = findViewById(R.id.overlay);
        ImageView btnDelete = new ImageView(this);
        ImageView btnRate = new ImageView(this);
        ImageView btnShare = new ImageView(this);

        btnDelete.setImageResource(R.drawable.ic_theme_delete);
        btnRate.setImageResource(R.drawable.ic_theme_rateus);
        btnShare.setImageResource(R.drawable.ic_theme_share);

        // dip2px rounds to the nearest pixel: at density 2.0, 5dp gives (int)(10 + 0.5) = 10px of
        // padding.
        int size = dip2px(this, 5);

        btnDelete.setPadding(size, size, size, size);
        btnRate.setPadding(size, size, size, size);
        btnShare.setPadding(size, size, size, size);

        // One builder is reused; each setContentView and build pair wraps a different view in its
        // own sub-button.
        SubActionButton.Builder subBuilder = new SubActionButton.Builder(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnDelete.setLayoutParams(params);
        btnRate.setLayoutParams(params);
        btnShare.setLayoutParams(params);

        if (model.isInstalled()) {
            circleMenu = new FloatingActionMenu.Builder(this)
                    .setStartAngle(95)
                    .setEndAngle(150)
                    .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius_))
                    .addSubActionView(subBuilder.setContentView(btnDelete).build())
                    .addSubActionView(subBuilder.setContentView(btnRate).build())
                    .addSubActionView(subBuilder.setContentView(btnShare).build())
                    .attachTo(findViewById(R.id.btn_more))
                    .build();
        } else {
            circleMenu = new FloatingActionMenu.Builder(this)
                    .setStartAngle(100)
                    .setEndAngle(145)
                    .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius))
                    .addSubActionView(subBuilder.setContentView(btnRate).build())
                    .addSubActionView(subBuilder.setContentView(btnShare).build())
                    .attachTo(findViewById(R.id.btn_more))
                    .build();
        }


        // Opening and closing the menu drive the overlay animation in toggle.
        circleMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                toggle(true);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                toggle(false);
            }
        });

        overlay.setOnClickListener((v) -> {
            circleMenu.close(true);
        });

        // Each action closes the menu first, so the overlay animates away before the action
        // starts.
        btnDelete.setOnClickListener((v) -> {
            circleMenu.close(true);
            uninstallRequest(model);
        });
        btnShare.setOnClickListener((v) -> {
            circleMenu.close(true);
            ThemeUtils.shareLauncherTheme(this, model.getPackageName(), model.getName());
        });
        btnRate.setOnClickListener((v) -> {
            circleMenu.close(true);
            ThemeUtils.openMarketPackage(this, model.getPackageName());
        });
    }

    /**
     * EXTRA_RETURN_RESULT makes the uninstall screen report back to onActivityResult. If starting
     * it throws, ThemeUtils.uninstall is used and finishOnDelete is called at once, without
     * waiting for any result.
     */
    private void uninstallRequest(ThemeEntity model) {
        try {
            Intent deleteIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            deleteIntent.setData(Uri.parse("package:" + model.getPackageName()));
            deleteIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(deleteIntent, UNINSTALL_REQUEST_CODE);
        } catch (Exception e) {
            ThemeUtils.uninstall(this, model.getPackageName());
            finishOnDelete();
        }
    }

    /**
     * One-shot receiver: it unregisters itself on the first broadcast and clears registered so
     * onDestroy does not unregister it a second time.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            registered = false;
            finishOnDelete();
        }
    };


    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards it.
        if (registered) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * True from registration in uninstallRequestNew until mReceiver's first broadcast.
     */
    private boolean registered = false;

    // Uninstalls through PackageInstaller on Android 10+, otherwise falls back to the uninstall intent
    private void uninstallRequestNew(ThemeEntity model) {

        // The receiver is registered before uninstall is called so the "action_deleted" broadcast
        // cannot arrive unheard. From Android 12 a PendingIntent needs an explicit mutability
        // flag, hence FLAG_IMMUTABLE there. Any exception falls through to uninstallRequest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Intent intent = new Intent("action_deleted");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                        0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
                PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
                getApplicationContext().registerReceiver(mReceiver, new IntentFilter("action_deleted"));
                registered = true;
                packageInstaller.uninstall(model.getPackageName(), pendingIntent.getIntentSender());
                return;
            } catch (Exception ignored) {
            }
        }
        uninstallRequest(model);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for the uninstall request counts as a deletion; a cancelled uninstall
        // leaves the screen open.
        if (requestCode == UNINSTALL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finishOnDelete();
        }

    }

    /**
     * Empty hook called once a deletion is reported or the fallback uninstall runs; subclasses
     * decide what follows.
     */
    protected void finishOnDelete() {

    }


    /**
     * Stops the grid's auto-scroll, jumps the pager to the given screen index without animation,
     * then shows it full screen.
     */
    public void onItemSelected(int item) {
        disableAutoScroll();
        mViewPagerFull.setCurrentItem(item, false);
        fullView.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    public void onHideItemSelected() {
        // Passes the pager's current page back to the grid, so the grid reflects the last screen
        // viewed.
        recyclerAdapter.setPosition(mViewPagerFull.getCurrentItem());
        fullView.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer: full-screen pager first, then an open menu, and only then
        // the real back navigation.
        if (fullView.getVisibility() == View.VISIBLE) {
            onHideItemSelected();
            return;
        }

        if (circleMenu != null && circleMenu.isOpen()) {
            circleMenu.close(true);
            return;
        }

        // With a FROM extra, also starts the VIEW_THEME screen in launcherPackage before
        // finishing. CLEAR_TOP removes activities above an existing instance. Failures are only
        // logged.
        if (getIntent().hasExtra("FROM")) {
            try {
                Intent i = new Intent("com.welrovan.smart.android.intent.action.VIEW_THEME");
                i.putExtra("from_theme", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setPackage(launcherPackage);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onBackPressed();
    }

    // Shows or hides the overlay behind the action menu: fade before Lollipop, circular reveal after
    private void toggle(boolean show) {
        // Before Lollipop there is no circular reveal, so the overlay fades with an alpha
        // animation instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (show) {
                findViewById(R.id.overlay).setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", 0f, 1f).start();
            } else {
                Animator animator = ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", 1f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only when the fade ends; hiding at once would cut the
                        // animation off.
                        findViewById(R.id.overlay).setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
            return;
        }

        View btnMore = findViewById(R.id.btn_more);
        View content = findViewById(R.id.content);
        View main = findViewById(R.id.main);
        final View layoutButtons = findViewById(R.id.overlay);

        if (show) {
            // The circle grows from the top-right of content, at (content right minus btnMore
            // width, content top), to the diagonal of main; a 1080x1920 main gives hypot of about
            // 2202, enough to cover the screen from any centre.
            Animator animator = ViewAnimationUtils.createCircularReveal(layoutButtons,
                    content.getRight() - btnMore.getWidth(), content.getTop(), 0,
                    (int) Math.hypot(main.getWidth(), main.getHeight()));
            // The overlay must be visible while it reveals, so it is shown right before the
            // animation starts.
            layoutButtons.setVisibility(View.VISIBLE);
            animator.start();
        } else {
            // Shrinks from the larger side of content down to 0 and sets GONE only at the end, so
            // the overlay stays visible while it collapses.
            Animator animator = ViewAnimationUtils.createCircularReveal(layoutButtons,
                    layoutButtons.getRight() - btnMore.getWidth(), layoutButtons.getTop(),
                    Math.max(content.getWidth(), content.getHeight()), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutButtons.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * Must call the reader exactly with the theme or with null; null makes initTheme finish the
     * activity.
     */
    protected abstract void getThemeModel(ThemeUtils.ThemeReader reader);

    /**
     * Called with the launcher that came with the related themes, and only while the activity is
     * still alive.
     */
    protected abstract void onLoaded(final AppModel model);

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 2.625 gives
     * 13.125 + 0.5 = 13.625, so 13px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public void disableAutoScroll() {
        recyclerAdapter.disable();
    }

    /**
     * One page per entry in screens. For installed themes the list is replaced by the locally
     * installed copy's screens when LocalThemeManager finds one, and only then are pages loaded
     * from the package assets.
     */
    private static class PromoPager extends PagerAdapter {
        private final ThemeEntity theme;
        private final LayoutInflater mInflater;
        private ThemeEntity themeLocal;
        private List<String> screens;
        private final BaseThemeDetailActivity activity;

        PromoPager(BaseThemeDetailActivity act, ThemeEntity theme) {
            activity = act;
            this.theme = theme;
            screens = theme.getScreens();
            mInflater = activity.getLayoutInflater();

            if (theme.isInstalled()) {
                themeLocal = LocalThemeManager.getInstalledThemesByPackage(activity, theme.getPackageName());
                if (themeLocal != null)
                    screens = themeLocal.getScreens();
            }
        }


        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            ImageView imageView;

            // A non-default ratio uses the FullImageView2 layout sized to that ratio; otherwise
            // the plain layout is inflated.
            if (theme.getRatio() != ThemeEntity.DEFAULT_RATIO) {
                view = mInflater.inflate(R.layout.item_pager_full_item_2, container, false);
                FullImageView2 fullImageView2 = view.findViewById(R.id.image);
                imageView = fullImageView2;
                fullImageView2.updateRatio(theme.getRatio());
            } else {
                view = mInflater.inflate(R.layout.item_pager_full_item, container, false);
                imageView = view.findViewById(R.id.image);
            }

            if (theme.isInstalled() && themeLocal != null) {
                Glide.with(activity.getApplicationContext())
                        .load(new ThemeAssetUri(theme.getPackageName(), screens.get(position)))
                        .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .error(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .into(imageView);
            } else {
                // Screens that are not local load as given, with a 0.4 thumbnail shown first; both
                // branches use the dark or light empty screen as placeholder and error image.
                Glide.with(activity.getApplicationContext())
                        .load(screens.get(position))
                        .thumbnail(0.4f)
                        .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .error(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .into(imageView);
            }
            // Tapping any page leaves full-screen mode.
            view.setOnClickListener((v) -> activity.onHideItemSelected());
            // The page view is added to the container and is itself the key object, which
            // isViewFromObject compares by identity and destroyItem removes.
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            // Counts the same list instantiateItem indexes, so every position it is asked for is
            // in range.
            return screens.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
