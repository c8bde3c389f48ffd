/*
 * Is a FrameLayout side page that inflates a game layout and passes its lifecycle calls on to the
 * snake game layout and the themes list inside it. onCreate has to run before the other callbacks
 * do any work. It looks up the child views, sets up the game with the host activity, wires the
 * themes "more" button to the launcher, and either enables or removes the promo banner based on
 * SharedValues.showGameZop. After that, destroy, onShow, onHide, onResume and resetColor forward
 * to the game layout behind null checks, so these calls do nothing before onCreate.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.backup.GameZopUtils;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.BrowserActivity;
import com.welrovan.smart.android.beta.utils.Tool;

public class ContentLeftPageNoFeed extends FrameLayout implements IContentLeftPage {

    private SnakeGameLayout gameLayout;
    private ThemesLayout mThemesLayout;
    private NestedScrollView scroll;
    private volatile boolean animating = false;

    public ContentLeftPageNoFeed(Context context) {
        this(context, null);
    }

    public ContentLeftPageNoFeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLeftPageNoFeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public ContentLeftPageNoFeed(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Returns the no-feed variant, using the activity as the view's context.
     */
    public static IContentLeftPage getLeftContent(Activity activity) {
        return new ContentLeftPageNoFeed(activity);
    }

    /**
     * Inflates the layout into this view itself, so the children that onCreate later finds with
     * findViewById already exist once construction ends.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_game_nofeed, this);
    }


    /**
     * Set only in onCreate when the banner is enabled; it gates updateContent so banner images
     * load only for a banner that is shown.
     */
    private boolean isVisible = false;

    @Override
    public boolean isGamePlaying() {
        return gameLayout.isGamePlaying();
    }


    @Override
    public void onCreate(final LauncherAction.ILauncher iLauncher) {
        final Activity launcher = iLauncher.activity();
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.initView(launcher);
        mThemesLayout = findViewById(R.id.layout_themes);
        mThemesLayout.findViewById(R.id.btn_side_more).setOnClickListener(view -> iLauncher.startThemeSettings());
        scroll = findViewById(R.id.scroll_page);
        View banner = findViewById(R.id.gamaezop_banner);
        // When the banner is disabled it is set to GONE and isVisible stays false, so onHide never
        // loads its images.
        if (SharedValues.showGameZop(launcher.getApplicationContext())) {
            banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGameZop(launcher);
                }
            });
            isVisible = true;
            updateContent();
        } else
            banner.setVisibility(GONE);
        // Runs onShow once at the end of setup so the score labels and themes list are filled
        // straight away.
        onShow();

    }

    /**
     * Checks the network before opening, and shows a short toast instead when offline.
     */
    private static void openGameZop(final Activity launcher) {
        if (Tool.isNetworkAvailable(launcher)) {
            BrowserActivity.openGameZop(launcher);
        } else {
            Toast.makeText(launcher, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void destroy() {
        if (gameLayout != null)
            gameLayout.destroy();
    }

    @Override
    public void onShow() {

        if (gameLayout != null)
            gameLayout.onShow();
        if (mThemesLayout != null)
            mThemesLayout.reload();
    }

    private void updateContent() {
        if (isVisible) {
            GameZopUtils.loadBanners(null, findViewById(R.id.im_gamaezop_banner));
        }

    }

    @Override
    public void onHide() {
        // Reloads the banner images on every hide, before the game layout is told to hide.
        updateContent();
        if (gameLayout != null)
            gameLayout.onHide();
    }

    @Override
    public void resetColor(Activity launcher) {
        if (gameLayout != null)
            gameLayout.resetColor(launcher);

    }

    @Override
    public void onResume() {
        if (gameLayout != null)
            gameLayout.onResume();
    }


    @Override
    public void resetScroll() {
        if (scroll != null)
            scroll.scrollTo(0, 0);
    }
}
