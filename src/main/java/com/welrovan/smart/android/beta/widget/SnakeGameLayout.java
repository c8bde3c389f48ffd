/*
 * Hosts the snake game. It wires the direction, pause and restart buttons to the GameView, copies
 * score changes into two labels, and switches the surrounding scroll view's scrolling and the
 * pause icon as the game state changes. onFinishInflate sets up the controls; initView must then
 * be called with the activity to size the control area, create the interstitial and apply theme
 * colours. Interstitial ads are requested while play runs and shown after every third pause or
 * game-over while online, only when SharedValues.LAUNCHER_SHOW_ADS allows it. A failed show leaves
 * the counter as it is, so the next stop tries again.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.BrowserActivity;
import com.welrovan.smart.android.beta.utils.Tool;

public class SnakeGameLayout extends LinearLayout {
    public static final String PLACEMENT_ID = "interstitaldynamic1";
    protected static final String TAG = "GAMELAYOUT";
    /**
     * Shared by all instances and incremented on every call to show that passes the ads check,
     * whether or not an ad was displayed.
     */
    static int adCounter = 0;
    private TextView mTvScore;
    private TextView mTvBest;
    private GameView mGameView;
    private Interstitial interstitial;
    private GameScrollView scrollView;
    private ImageView imageController;
    /**
     * Counts pauses and game-overs seen while online since the last successful show; reaching 3
     * triggers a show attempt.
     */
    private int adCount = 0;

    public SnakeGameLayout(Context context) {
        super(context);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnakeGameLayout(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up the platform's status_bar_height dimen by name and returns 0 when no resource id is
     * found, which gives the status view zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void destroy() {
        if (interstitial != null)
            interstitial.destroy();
    }

    public boolean isGamePlaying() {
        // Returns false until onFinishInflate has found the game view.
        if (mGameView == null)
            return false;
        return mGameView.isRunningOrStarting();
    }

    public void onResume() {
        if (mGameView != null) {
            Context appContext = getContext().getApplicationContext();
            // The play-more button is visible only when the network is available and showGameZop
            // is enabled; otherwise it is GONE.
            findViewById(R.id.btn_play_more).setVisibility(Tool.isNetworkAvailable(appContext)
                    && SharedValues.showGameZop(appContext) ? VISIBLE : GONE);
        }

    }

    /**
     * Needs initView first, since imageController is null until then. The colours come from the
     * current theme pack. status_view and theme_tag are optional in the activity.
     */
    public void resetColor(final Activity activity) {
        GameView.GameColor gameColor = ThemeSettings.get().getPack().getGameColor();

        imageController.setColorFilter(gameColor.colorController, PorterDuff.Mode.SRC_ATOP);
        View view = activity.findViewById(R.id.status_view);
        if (view != null)
            view.setBackgroundColor(gameColor.colorStatusBar);
        findViewById(R.id.game_parent).setBackgroundColor(gameColor.colorStatusBar);
        mGameView.setGameColor(gameColor);

        view = activity.findViewById(R.id.theme_tag);
        if (view != null)
            view.setBackgroundColor(gameColor.colorStatusBar);
    }

    public void initView(final Activity activity) {
        scrollView = activity.findViewById(R.id.scroll_page);
        imageController = findViewById(R.id.image_controller);
        // The control area's height is CONTROLS_DP in pixels plus the navigation bar height, and
        // that same navigation height becomes bottom padding so the buttons sit above the bar. For
        // example, if the controls convert to 300px and the bar is 48px, the area is 348px with
        // 48px of bottom padding.
        findViewById(R.id.game_contol_layout)
                .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Tool.dp2px(GameView.CONTROLS_DP, getContext()) + Tool.getNavigationHeight(activity)));

        findViewById(R.id.game_contol_layout).setPadding(0, 0, 0, Tool.getNavigationHeight(activity));

        View statusView = activity.findViewById(R.id.status_view);
        // status_view is optional in the activity; when it is present it is sized to the status
        // bar height.
        if (statusView != null)
            statusView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        // Sets up the interstitial, then applies theme colours; resetColor relies on
        // imageController having been found above.
        create();
        resetColor(activity);
        findViewById(R.id.btn_play_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isNetworkAvailable(activity)) {
                    BrowserActivity.openGameZop(activity);
                } else {
                    // When offline the button hides itself as well as showing a toast; the next
                    // onResume can make it visible again.
                    v.setVisibility(GONE);
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // mGameView is assigned only here, so every method that uses the game depends on inflation
        // having finished.
        mGameView = findViewById(R.id.game_view);

        findViewById(R.id.left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button calls right2left and the right button calls left2right; up and
                // bottom follow the same pattern with bottom2top and top2bottom.
                mGameView.right2left(v);
            }
        });

        findViewById(R.id.right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.left2right(v);
            }
        });

        findViewById(R.id.up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.bottom2top(v);
            }
        });

        findViewById(R.id.bottom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.top2bottom(v);
            }
        });

        // Both the parent frame and the game view take the width and height the GameView reports.
        findViewById(R.id.game_parent).setLayoutParams(new LinearLayout.LayoutParams(mGameView.getmyWidth(), mGameView.getmyHeight()));
        mGameView.setLayoutParams(new FrameLayout.LayoutParams(mGameView.getmyWidth(), mGameView.getmyHeight()));

        final ImageButton btnPause = findViewById(R.id.btn_pause);
        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.onPlayButton();
            }
        });

        findViewById(R.id.btn_restart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.restart();
            }
        });

        mTvScore = findViewById(R.id.tv_score);
        mTvBest = findViewById(R.id.tv_best_score);

        setFocusable(true);
        mGameView.setIScoreUpdateListener(new GameView.IScoreUpdateListener() {
            @Override
            public void onScoreUpdate(long score) {
                mTvScore.setText(score + "");

            }

            @Override
            public void onBestScoreUpdate(long hightscore, boolean isnew) {
                mTvBest.setText(hightscore + "");

            }

            @Override
            public void onStateChange(GameView.STATE state) {
                // INIT disables scrolling and posts a scroll to the bottom so it runs after the
                // current layout pass. It then returns without touching the pause icon or ads.
                if (state == GameView.STATE.INIT) {
                    if (scrollView != null) {
                        scrollView.setScrolling(false);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, scrollView.getBottom());
                            }
                        });
                    }

                    return;
                }
                // Any state that is not running or starting turns scrolling back on, shows the
                // play icon, and may count towards an ad.
                if (!mGameView.isRunningOrStarting()) {
                    if (scrollView != null)
                        scrollView.setScrolling(true);
                    btnPause.setImageResource(R.drawable.icon_game_play);
                    {
                        // Only PAUSED and OVER count, and only while online. For example, the
                        // third pause makes adCount 3; if show succeeds it goes back to 0,
                        // otherwise it stays at 3 or more and the next pause tries again.
                        if (Tool.isNetworkAvailable(getContext()))
                            if (state == GameView.STATE.PAUSED || state == GameView.STATE.OVER) {
                                adCount++;
                                if (adCount >= 3) {
                                    if (show((Activity) getContext())) {
                                        adCount = 0;
                                    }
                                }
                            }
                    }

                } else {
                    // While the game runs, scrolling is disabled, the pause icon is shown, and an
                    // ad that is not yet loaded is requested.
                    if (scrollView != null)
                        scrollView.setScrolling(false);
                    btnPause.setImageResource(R.drawable.icon_game_pause);
                    if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
                    if (interstitial != null && !interstitial.isAdLoaded())
                        load((Activity) getContext());

                }

            }
        });

    }

    /**
     * Refreshes both score labels, and on API 21+ makes sure an interstitial exists and is
     * loading. It resets the game first.
     */
    public void onShow() {
        if (mGameView != null) {
            onResume();
            // The labels are filled from the stored scores before onReset runs.
            mTvBest.setText(mGameView.getHightscore() + "");
            mTvScore.setText(mGameView.getscore() + "");
            mGameView.onReset();
            if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
            // Interstitials are created only on API 21 and above; below that interstitial stays
            // null, so show returns false and load does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (interstitial == null) {
                    interstitial = new Interstitial(getContext(), BuildConfig.APPNEXT_INTERTITIAL_SETTINGS);
                }
                if (!interstitial.isAdLoaded()) {
                    interstitial.loadAd();
                }
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

    }

    public void onHide() {
        if (mGameView != null)
            mGameView.onHide();
    }

    private void create() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
        // getContext is cast to Activity, so this view must be inflated with an activity context;
        // a finishing activity gets no ad.
        Activity activity = (Activity) getContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interstitial = new Interstitial(activity, BuildConfig.APPNEXT_INTERTITIAL_SETTINGS);
            // Preload the next ad once the current one is closed
            interstitial.setOnAdClosedCallback(() -> interstitial.loadAd());
            interstitial.setOrientation("portrait");

            // Let the back button close the ad
            interstitial.setBackButtonCanClose(true);

            interstitial.loadAd();
        }
        load(activity);
    }

    /**
     * Returns true only when a loaded ad was displayed; the state listener uses that result to
     * reset adCount.
     */
    private boolean show(final Activity activity) {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return false;
        adCounter++;
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
            return true;
        } else {
            Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
        }
        return false;
    }

    private void load(Activity activity) {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
        // Requests an ad only when an interstitial exists and is not already loaded, so repeated
        // calls during play leave a ready ad in place.
        if (interstitial != null && !interstitial.isAdLoaded()) {
            interstitial.loadAd();
        }
    }
}
