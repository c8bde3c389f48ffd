/*
 * Plays the snake game on the launcher's left page by looking at what GameView draws. The test
 * keeps its own copy of the head cell and direction. It advances the main looper in 10 ms slices
 * and redraws the board into a bitmap to see whether snake colour has reached the next cell. Setup
 * finds the cell size from the border colour along the top row, derives the column and row counts,
 * and puts the head in the centre heading right. press applies the game's no-reversal rule so the
 * tracked direction stays in step with the game.
 */
package com.welrovan.smart.android.beta.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.graphics.DrawableFactory;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The launcher's left page with the snake game. The board is read from what the game draws:
 * the wall's first cell gives the cell size, the snake starts in the middle heading right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeftPageJobTest {

    /**
     * Test-only home: hosts the left page the way the launcher does (theme pack ready, page in the
     * window, then onCreate).
     */
    public static class HomeActivity extends Activity implements LauncherAction.ILauncher {
        /**
         * Set in onCreate; the tests reach onShow and isGamePlaying through it.
         */
        IContentLeftPage page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DrawableFactory.get(this).ensureInitialLoadComplete();
            ThemeSettings.init(this, DrawableFactory.get(this).getTheme());
            // getLeftContent returns an IContentLeftPage, which is cast to View so it can become
            // the content view before its own onCreate runs.
            page = ContentLeftPageNoFeed.getLeftContent(this);
            setContentView((View) page);
            page.onCreate(this);
        }

        /**
         * The remaining launcher actions are no-ops, since the tests trigger none of them.
         */
        @Override public Activity activity() { return this; }
        @Override public Class<? extends Activity> getActivityClass() { return getClass(); }
        @Override public boolean isInOverviewMode() { return false; }
        @Override public void showRecent() { }
        @Override public void openSearch() { }
        @Override public void showMenu() { }
        @Override public void showAppDrawer() { }
        @Override public void startWallpaper() { }
        @Override public void boost() { }
        @Override public void startThemeSettings() { }
        @Override public void onNewTheme() { }
        @Override public void startSettings() { }
        @Override public void startLauncherSettings() { }
        @Override public void onNotificationAccess() { }
        @Override public void openSearchSettings() { }
    }

    /**
     * Each row gives the change in cells as {dx, dy}, indexed by UP, DOWN, LEFT and RIGHT; y grows
     * downward, so UP is {0, -1}. BUTTONS lists the pad buttons in the same order.
     */
    private static final int[][] MOVES = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    private static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;
    private static final int[] BUTTONS = {R.id.up, R.id.bottom, R.id.left, R.id.right};

    private HomeActivity home;
    private GameView game;
    private GameView.GameColor colors;
    private int cell, columns, rows;
    private int headX, headY, dir;

    @Before
    public void showLeftPage() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.page.onShow();
        game = home.findViewById(R.id.game_view);
        colors = ThemeSettings.get().getPack().getGameColor();
        // Starting at pixel 0, the loop on the next line moves right along the top row while the
        // pixel has the first border colour. The first pixel of another colour gives the cell
        // size, so a 20 px wall cell stops it at 20.
        Bitmap board = draw();
        while (board.getPixel(cell, 0) == colors.colorBorder1) cell++;
        // Integer division drops any remainder: a 700 px wide view with 20 px cells gives 35
        // columns, and the head starts in column 17.
        columns = game.getmyWidth() / cell;
        rows = game.getmyHeight() / cell;
        headX = columns / 2;
        headY = rows / 2;
        dir = RIGHT;
    }

    /**
     * A new bitmap the size of the game view is drawn on each call, so every check sees the
     * current frame.
     */
    private Bitmap draw() {
        Bitmap board = Bitmap.createBitmap(game.getmyWidth(), game.getmyHeight(), Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(board));
        return board;
    }

    /**
     * Samples the centre pixel of a cell: with 20 px cells, cell (3, 2) is read at pixel (70, 50).
     */
    private int at(Bitmap board, int x, int y) {
        return board.getPixel(x * cell + cell / 2, y * cell + cell / 2);
    }

    /**
     * The snake is drawn in two colours, and either one counts as snake.
     */
    private boolean isSnake(Bitmap board, int x, int y) {
        int c = at(board, x, y);
        return c == colors.colorSnake1 || c == colors.colorSnake2;
    }

    /** Presses a D-pad button; the test follows the game's rule that a reversal is ignored. */
    private void press(int d) {
        home.findViewById(BUTTONS[d]).performClick();
        // The tracked direction changes unless both components of the new move negate the current
        // ones: with dir RIGHT {1, 0}, pressing LEFT {-1, 0} leaves dir as it is.
        if (MOVES[d][0] != -MOVES[dir][0] || MOVES[d][1] != -MOVES[dir][1]) dir = d;
    }

    /** Lets time pass until the snake's head reaches the next cell, or the game stops. */
    private boolean step() {
        // Waits up to 500 slices of 10 ms, about 5 s of looper time, while the game runs. A hit
        // counts only inside the wall ring, which excludes row and column 0 and the last row and
        // column. On false the tracked head is left unchanged.
        int x = headX + MOVES[dir][0], y = headY + MOVES[dir][1];
        for (int i = 0; i < 500 && game.isRunningOrStarting(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (x > 0 && y > 0 && x < columns - 1 && y < rows - 1 && isSnake(draw(), x, y)) {
                headX = x;
                headY = y;
                return true;
            }
        }
        return false;
    }

    private int[] findApple() {
        // Scans the interior row by row and returns the first cell with the apple colour; with no
        // apple it throws, which ends the test.
        Bitmap board = draw();
        for (int y = 1; y < rows - 1; y++)
            for (int x = 1; x < columns - 1; x++)
                if (at(board, x, y) == colors.colorApple) return new int[]{x, y};
        throw new AssertionError("no apple on the board");
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void playSteerEatHitTheWallAndKeepTheBestScore() {
        assertFalse(home.page.isGamePlaying());
        // The pause button also starts the game, which beforehand reports not playing.
        home.findViewById(R.id.btn_pause).performClick();
        assertTrue(home.page.isGamePlaying());
        assertTrue(step());

        // Steer to the apple: a turn towards it that is not a reversal, else sideways.
        while (text(R.id.tv_score).equals("0")) {
            int[] apple = findApple();
            // Prefers the horizontal direction and keeps the vertical one as the fallback. If the
            // choice reverses the snake, a horizontal run turns towards the apple's row or, with
            // none, away from the top wall; a vertical run turns left unless in column 1. For
            // example, with the head at (17, 10) moving RIGHT and the apple at (5, 10), LEFT is a
            // reversal and there is no vertical choice, so it goes UP.
            int want = apple[0] > headX ? RIGHT : apple[0] < headX ? LEFT : apple[1] > headY ? DOWN : UP;
            int other = apple[1] > headY ? DOWN : apple[1] < headY ? UP : -1;
            if (MOVES[want][0] == -MOVES[dir][0] && MOVES[want][1] == -MOVES[dir][1]) {
                if (dir == LEFT || dir == RIGHT) want = other >= 0 ? other : (headY > 1 ? UP : DOWN);
                else want = headX > 1 ? LEFT : RIGHT;
            }
            if (want != dir) press(want);
            assertTrue("the snake runs on towards the apple", step());
        }
        // Eating the first apple sets both the score and the best score to 1.
        assertEquals("1", text(R.id.tv_score));
        assertEquals("1", text(R.id.tv_best_score));
        assertTrue(home.page.isGamePlaying());

        // Straight up into the wall ends the game and frees the page.
        if (dir != UP) {
            // When heading DOWN, an UP press would be ignored as a reversal, so the snake first
            // moves one cell LEFT and then turns UP.
            if (dir == DOWN) {
                press(LEFT);
                step();
            }
            press(UP);
        }
        while (step()) ;
        assertFalse(game.isRunningOrStarting());
        assertFalse(home.page.isGamePlaying());
        // An apple met on the way to the wall may have raised the score again.
        long best = game.getHightscore();
        // The best score must equal the current score. A GameView built afresh must report the
        // same best, so it is read from storage rather than from this view.
        assertEquals(text(R.id.tv_score), String.valueOf(best));

        // A new game view, as after an app restart, still knows the best score.
        assertEquals(best, new GameView(home, null).getHightscore());
    }

    @Test
    public void turningBackOntoItselfIsIgnored() {
        home.findViewById(R.id.btn_pause).performClick();
        // After the first step the head is at columns / 2 + 1. The LEFT press is a reversal and is
        // ignored, so the next step lands on columns / 2 + 2 and the game keeps running.
        assertTrue(step());
        home.findViewById(R.id.left).performClick();
        assertTrue(step());
        assertEquals(columns / 2 + 2, headX);
        assertTrue(game.isRunningOrStarting());
    }

    @Test
    public void playPausesAndResumesAndOnlyAPausedGameLetsThePageMove() {
        home.findViewById(R.id.btn_pause).performClick();
        assertTrue(step());
        assertTrue(home.page.isGamePlaying());

        // A second press pauses the game; three seconds of looper time must leave the drawing
        // pixel for pixel the same.
        home.findViewById(R.id.btn_pause).performClick();
        assertFalse(home.page.isGamePlaying());
        Bitmap paused = draw();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("nothing moves while paused", paused.sameAs(draw()));

        home.findViewById(R.id.btn_pause).performClick();
        assertTrue(home.page.isGamePlaying());
        assertTrue(step());
        // After resuming, the head goes on from where it stopped, two cells right of the centre.
        assertEquals(columns / 2 + 2, headX);
    }
}
