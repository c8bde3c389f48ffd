/*
 * Runs a grid snake game inside one View. The constructor sizes the board from the screen, tick
 * moves the snake one cell and posts itself again on the main-thread Handler, and onDraw paints
 * the wall, apple, item, snake and state text from the same fields. Play, reset and hide calls
 * move the game between the STATE values through start, pause and stop, and stop always cancels
 * both pending runnables first, so only one tick chain exists. The snake deque, apple, item and
 * timers are shared by tick, freeCell and drawing, and score and state changes go out through the
 * optional listener.
 */
package com.welrovan.smart.android.beta.snakegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The snake game's playing field on the left page. The board is a grid of square cells with a
 * wall around it; the snake moves one cell per tick, grows on each apple and speeds up. Every fifth
 * apple brings one special item for a while: a booster (extra points), a shield (walls and the own
 * body no longer end the game, the snake passes through the wall), a snail (slower for a while) or
 * a clock (speed back to the start). Hitting the wall or the own body ends the game. The best score
 * is kept in preferences.
 */
public class GameView extends View {

    /** Board columns, wall included. */
    private static final int COLUMNS = 20;
    /**
     * Floor for the board height in cells, used when the screen leaves less free height than this.
     */
    private static final int MIN_ROWS = 10;
    /** Height of the controls under the board (SnakeGameLayout's controller area). */
    public static final int CONTROLS_DP = 215;
    /**
     * Cells in the snake at the start of a game, laid out leftwards from the middle column.
     */
    private static final int START_LENGTH = 3;
    /** Time the "get ready" text shows before the snake moves. */
    private static final long START_DELAY = 1000;
    /**
     * Tick length in milliseconds at the start of a game and after a clock item.
     */
    private static final long START_INTERVAL = 200;
    /**
     * With START_INTERVAL 200 and SPEED_STEP 5 this floor is reached after 24 apples: 200 - 24 * 5
     * = 80.
     */
    private static final long MIN_INTERVAL = 80;
    /** Each apple makes a tick this much shorter, down to MIN_INTERVAL. */
    private static final long SPEED_STEP = 5;
    /**
     * An item appears when the apple count is a multiple of this and no item is on the board; if
     * one is still there at the fifth apple, the next chance is the tenth.
     */
    private static final int APPLES_PER_SPECIAL = 5;
    /** Ticks a special item stays on the board. */
    private static final int SPECIAL_TICKS = 40;
    /** Ticks the shield and the snail last. */
    private static final int EFFECT_TICKS = 50;
    /**
     * Extra score for eating a booster, on top of the 1 per apple.
     */
    private static final int BOOSTER_POINTS = 5;
    /**
     * Preferences file holding KEY_BEST; it is read in the constructor and written whenever a new
     * best is reached.
     */
    private static final String PREFS = "snake_game";
    private static final String KEY_BEST = "best_score";

    /**
     * Game phases; setState is the only place that changes the current one, and each change
     * redraws the message and reaches the listener.
     */
    public enum STATE {
        /** A fresh board waits for Play. */
        INIT,
        /** Play was pressed; the snake starts after START_DELAY. */
        STARTING,
        /**
         * Ticks are posted on the handler and turns are accepted.
         */
        RUNNING,
        /**
         * Nothing is pending; Play goes through STARTING again with the same snake.
         */
        PAUSED,
        /**
         * Set by gameOver; the board keeps its last position until Play or reset builds a new
         * game.
         */
        OVER
    }

    public interface IScoreUpdateListener {
        void onScoreUpdate(long score);

        /** isNew is true when the score just beat the stored best. */
        void onBestScoreUpdate(long hightscore, boolean isNew);

        /**
         * Called on every setState call, including a repeat of the same state, as onReset does
         * from INIT.
         */
        void onStateChange(STATE state);
    }

    /**
     * Unit steps in screen coordinates: y grows downwards, so UP is dy -1.
     */
    private enum Direction {
        UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);

        final int dx;
        final int dy;

        Direction(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        /**
         * True when the two steps cancel out, e.g. LEFT (-1, 0) against RIGHT (1, 0); turn uses it
         * to refuse a reversal onto the neck.
         */
        boolean isOpposite(Direction d) {
            return dx == -d.dx && dy == -d.dy;
        }
    }

    /**
     * Item kinds, picked with equal chance in tick; eat applies each one.
     */
    private enum Special {BOOSTER, SHIELD, SNAIL, CLOCK}

    /**
     * Side of one square cell in pixels, the screen width divided by COLUMNS, fixed for the view's
     * life.
     */
    private final int cellSize;
    /**
     * Board height in cells, wall rows included.
     */
    private final int rows;
    /**
     * Posts startRunnable and tickRunnable to the main thread, where drawing also happens.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final SharedPreferences prefs;
    private final Paint paint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final Bitmap shieldBitmap;
    private final Bitmap snailBitmap;

    /** Cells of the snake, head first; a cell is x + y * COLUMNS. */
    private final ArrayDeque<Integer> snake = new ArrayDeque<>();
    /**
     * Direction of the last step; turn compares against this, not nextDirection, so only moves
     * back into the neck are refused.
     */
    private Direction direction;
    /**
     * Direction the next tick will take; turn may overwrite it several times between ticks.
     */
    private Direction nextDirection;
    /**
     * Cell index of the apple; newGame and every eaten apple set a new one, so there is always
     * exactly one.
     */
    private int apple;
    /**
     * Apples eaten this game; it drives item spawning and the clock does not reset it.
     */
    private int apples;
    /**
     * Item on the board, or null; specialCell and specialTicks only count while this is set.
     */
    private Special special;
    private int specialCell;
    /**
     * Ticks left before the item vanishes, counted down at the end of each tick.
     */
    private int specialTicks;
    /**
     * Shield ticks left; while above zero walls wrap, hits on the own body are ignored and the
     * snake is drawn in shield colours.
     */
    private int shieldTicks;
    /**
     * Slow ticks left; while above zero currentInterval doubles the tick length.
     */
    private int slowTicks;
    /**
     * Base tick length in milliseconds, shortened by SPEED_STEP per apple and reset by the clock
     * item.
     */
    private long interval;
    private long score;
    private long best;
    private STATE state = STATE.INIT;
    /**
     * Look of the board; setGameColor replaces it whole.
     */
    private GameColor gameColor = new GameColor();
    private IScoreUpdateListener listener;

    /**
     * Posted by start after START_DELAY; moves to RUNNING and posts the first tick.
     */
    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            setState(STATE.RUNNING);
            // Uses currentInterval, so a snail effect left from before a pause still slows the
            // first tick.
            handler.postDelayed(tickRunnable, currentInterval());
        }
    };

    /**
     * Posted again at the end of each tick by tick itself; gameOver and stop end the chain.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The board size is known before layout: the host sizes its frame from it right after
        // inflation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division: a 1080-pixel-wide screen gives 54-pixel cells, and any remainder is
        // left unused at the right edge.
        cellSize = dm.widthPixels / COLUMNS;
        // Free height is the screen minus the controls (converted from dp) and the system bars,
        // e.g. 2340 - 215 * 3 - 72 - 126 = 1497 pixels, which at 54-pixel cells gives 27 rows.
        int free = dm.heightPixels - Math.round(CONTROLS_DP * dm.density)
                - platformDimen("status_bar_height") - platformDimen("navigation_bar_height");
        rows = Math.max(MIN_ROWS, free / cellSize);

        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The best score lasts across app restarts.
        best = prefs.getLong(KEY_BEST, 0);
        shieldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_shiled);
        snailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snail_slower);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(2 * dm.density, 0, 0, Color.BLACK);
        // Builds the first board while no listener is set, so only the fields and a redraw are
        // affected.
        newGame();
    }

    /**
     * Pixel size of an Android framework dimension by name, or 0 when the platform has no such
     * resource, since getIdentifier then returns 0.
     */
    private int platformDimen(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Board width in pixels; it can fall a few pixels short of the screen width because cellSize
     * was rounded down.
     */
    public int getmyWidth() {
        return cellSize * COLUMNS;
    }

    public int getmyHeight() {
        return cellSize * rows;
    }

    public long getscore() {
        return score;
    }

    public long getHightscore() {
        return best;
    }

    /**
     * Redraws at once, so a new theme shows even while the game is paused.
     */
    public void setGameColor(GameColor gameColor) {
        this.gameColor = gameColor;
        invalidate();
    }

    public void setIScoreUpdateListener(IScoreUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * STARTING counts as running for turns, for pausing and for onHide.
     */
    public boolean isRunningOrStarting() {
        return state == STATE.STARTING || state == STATE.RUNNING;
    }

    /** Turns the snake left. */
    public void right2left(View view) {
        turn(Direction.LEFT);
    }

    /** Turns the snake right. */
    public void left2right(View view) {
        turn(Direction.RIGHT);
    }

    /** Turns the snake up. */
    public void bottom2top(View view) {
        turn(Direction.UP);
    }

    /** Turns the snake down. */
    public void top2bottom(View view) {
        turn(Direction.DOWN);
    }

    /**
     * Play starts a fresh board or goes on after a pause, pauses a running game, and starts a new
     * game once the last one is over.
     */
    public void onPlayButton() {
        // PAUSED resumes the same snake through the start delay rather than building a new game.
        switch (state) {
            case INIT:
            case PAUSED:
                start();
                break;
            case STARTING:
            case RUNNING:
                pause();
                break;
            case OVER:
                restart();
                break;
        }
    }

    /** A new game that starts at once. */
    public void restart() {
        // stop comes first so a tick still pending from the old game cannot move the new snake.
        stop();
        newGame();
        start();
    }

    /** Back to a fresh board that waits for Play. */
    public void onReset() {
        // Unlike restart, nothing is posted and the board waits in INIT.
        stop();
        newGame();
        setState(STATE.INIT);
    }

    /** The page is hidden: a running game pauses. */
    public void onHide() {
        // INIT, PAUSED and OVER have nothing pending, so they are left as they are.
        if (isRunningOrStarting())
            pause();
    }

    private void start() {
        // Cancels whatever is pending, so pressing Play twice cannot start two tick chains.
        stop();
        setState(STATE.STARTING);
        handler.postDelayed(startRunnable, START_DELAY);
    }

    private void pause() {
        stop();
        setState(STATE.PAUSED);
    }

    private void stop() {
        // Removing both covers a stop during the start delay and one during play; removing a
        // runnable that is not queued does nothing.
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(tickRunnable);
    }

    private void setState(STATE state) {
        this.state = state;
        invalidate();
        if (listener != null)
            listener.onStateChange(state);
    }

    /**
     * A turn back onto the snake's own neck is ignored; the last allowed turn before a tick wins.
     */
    private void turn(Direction d) {
        // Turns made during STARTING take effect on the first tick, and those made in other states
        // are dropped. Example: heading right, UP then LEFT before a tick leaves UP, because LEFT
        // is the opposite of the current RIGHT.
        if (isRunningOrStarting() && !d.isOpposite(direction))
            nextDirection = d;
    }

    /** Snake in the middle of the board heading right, one apple, score 0, start speed. */
    private void newGame() {
        // Cells are added towards the tail: with x 10 the snake is 10, 9, 8 on the middle row,
        // head first.
        snake.clear();
        int x = COLUMNS / 2;
        int y = rows / 2;
        for (int i = 0; i < START_LENGTH; i++)
            snake.addLast(cell(x - i, y));
        direction = Direction.RIGHT;
        nextDirection = Direction.RIGHT;
        interval = START_INTERVAL;
        apples = 0;
        // special is cleared before freeCell, so the old item's cell is not kept out of the
        // apple's choices.
        special = null;
        specialTicks = 0;
        shieldTicks = 0;
        slowTicks = 0;
        // Picked after the snake is built, so the apple never lands on it.
        apple = freeCell();
        score = 0;
        if (listener != null)
            listener.onScoreUpdate(score);
        invalidate();
    }

    private long currentInterval() {
        // A snail doubles the tick at the current speed, e.g. 150 ms becomes 300 ms, without
        // changing interval itself.
        return slowTicks > 0 ? interval * 2 : interval;
    }

    /**
     * One step: apply the buffered turn, move the head, handle wall and body hits, eat, then count
     * the timers down and post the next tick.
     */
    private void tick() {
        direction = nextDirection;
        int head = snake.peekFirst();
        // Cell index back to coordinates: with COLUMNS 20, cell 210 is x 10, y 10. The new
        // coordinates are checked against the wall before cell() is used on them.
        int x = head % COLUMNS + direction.dx;
        int y = head / COLUMNS + direction.dy;
        // Read before eating, so a shield picked up this tick first protects on the next one.
        boolean shielded = shieldTicks > 0;
        if (isWall(x, y)) {
            if (!shielded) {
                gameOver();
                return;
            }
            // The shield lets the snake through the wall to the opposite side.
            if (x < 1) x = COLUMNS - 2;
            // Example: heading right from x 18 gives x 19, the right wall, which wraps to x 1.
            if (x > COLUMNS - 2) x = 1;
            if (y < 1) y = rows - 2;
            if (y > rows - 2) y = 1;
        }
        int next = cell(x, y);
        // The tail cell is free this tick, since the tail moves on unless an apple is eaten.
        if (!shielded && next != snake.peekLast() && snake.contains(next)) {
            gameOver();
            return;
        }
        // The head is added before freeCell runs below, so a new apple or item is never placed
        // under it.
        snake.addFirst(next);
        if (next == apple) {
            apples++;
            // E.g. 200 ms becomes 195 ms after the first apple; Math.max holds it at 80 once the
            // floor is reached.
            interval = Math.max(MIN_INTERVAL, interval - SPEED_STEP);
            addScore(1);
            apple = freeCell();
            // Checked with the new count: the 5th, 10th and later multiples can spawn an item, but
            // only if none is on the board.
            if (apples % APPLES_PER_SPECIAL == 0 && special == null) {
                special = Special.values()[random.nextInt(Special.values().length)];
                // Chosen after the new apple, which freeCell then excludes, so the item and the
                // apple never share a cell.
                specialCell = freeCell();
                specialTicks = SPECIAL_TICKS;
            }
        } else {
            // No apple: dropping the tail keeps the length, so the snake grows only on apple
            // ticks.
            snake.removeLast();
        }
        // A freshly spawned item sits on a free cell, so it cannot be eaten on the tick it
        // appears.
        if (special != null && next == specialCell) {
            eat(special);
            special = null;
        }

        // Timers count down after eating, so an effect set to EFFECT_TICKS this tick is already 49
        // when the next tick runs.
        if (shieldTicks > 0) shieldTicks--;
        if (slowTicks > 0) slowTicks--;
        // Pre-decrement: an item spawned this tick loses one at once, going 40 to 39, so it can be
        // eaten on the next 39 ticks.
        if (special != null && --specialTicks <= 0) special = null;
        invalidate();
        handler.postDelayed(tickRunnable, currentInterval());
    }

    /**
     * The timers set here are counted down by tick; the clock undoes all apple speed-ups at once
     * but keeps the apple count.
     */
    private void eat(Special item) {
        switch (item) {
            case BOOSTER:
                addScore(BOOSTER_POINTS);
                break;
            case SHIELD:
                shieldTicks = EFFECT_TICKS;
                break;
            case SNAIL:
                slowTicks = EFFECT_TICKS;
                break;
            case CLOCK:
                interval = START_INTERVAL;
                break;
        }
    }

    /**
     * Returns without posting another tick; the final board stays drawn under the OVER text.
     */
    private void gameOver() {
        stop();
        setState(STATE.OVER);
    }

    /** A new best is stored as soon as the score passes it. */
    private void addScore(int points) {
        score += points;
        if (listener != null)
            listener.onScoreUpdate(score);
        if (score > best) {
            best = score;
            // apply writes in the background; the in-memory best is already updated.
            prefs.edit().putLong(KEY_BEST, best).apply();
            if (listener != null)
                listener.onBestScoreUpdate(best, true);
        }
    }

    private int cell(int x, int y) {
        // Row-major index, valid for 0 <= x < COLUMNS; e.g. (3, 2) is 43.
        return x + y * COLUMNS;
    }

    /**
     * The outer ring of cells is wall: columns 0 and COLUMNS - 1, rows 0 and rows - 1.
     */
    private boolean isWall(int x, int y) {
        return x < 1 || y < 1 || x > COLUMNS - 2 || y > rows - 2;
    }

    /** A random inner cell that holds neither the snake nor an item. */
    private int freeCell() {
        // Scans every inner cell and checks each against the snake, apple and item.
        List<Integer> free = new ArrayList<>();
        for (int y = 1; y < rows - 1; y++) {
            for (int x = 1; x < COLUMNS - 1; x++) {
                int c = cell(x, y);
                if (!snake.contains(c) && c != apple && !(special != null && c == specialCell))
                    free.add(c);
            }
        }
        return free.get(random.nextInt(free.size()));
    }

    /**
     * Writes into the shared rect instead of returning one, so a caller must draw before the next
     * cellRect call.
     */
    private void cellRect(int c, int inset) {
        int left = (c % COLUMNS) * cellSize;
        int top = (c / COLUMNS) * cellSize;
        // inset shrinks every side, e.g. 1 leaves a two-pixel gap between neighbouring body cells.
        rect.set(left + inset, top + inset, left + cellSize - inset, top + cellSize - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(gameColor.colorbgGame);
        paint.setAntiAlias(false);
        // Wall: a ring of cells in two alternating colours.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                if (!isWall(x, y)) continue;
                // (x + y) % 2 alternates the colours like a chessboard around the ring.
                paint.setColor((x + y) % 2 == 0 ? gameColor.colorBorder1 : gameColor.colorBorder2);
                cellRect(cell(x, y), 0);
                canvas.drawRect(rect, paint);
            }
        }

        paint.setAntiAlias(true);
        paint.setColor(gameColor.colorApple);
        cellRect(apple, 1);
        // The circle fills the inset cell, with a radius of half of cellSize - 2.
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
        if (special != null)
            drawSpecial(canvas);

        // Shield colours apply to the whole snake, the head included.
        boolean shielded = shieldTicks > 0;
        int color1 = shielded ? gameColor.colorSnakeShield1 : gameColor.colorSnake1;
        int color2 = shielded ? gameColor.colorSnakeShield2 : gameColor.colorSnake2;
        paint.setAntiAlias(false);
        int i = 0;
        // ArrayDeque iterates head first, so i 0 is the head; the body uses color2 at odd and
        // color1 at even positions.
        for (int c : snake) {
            if (i == 0) {
                drawHead(canvas, c, color1, shielded ? gameColor.snakeFaceShild : gameColor.snakeFace);
            } else {
                paint.setColor(i % 2 == 0 ? color1 : color2);
                cellRect(c, 1);
                canvas.drawRect(rect, paint);
            }
            i++;
        }
        // Drawn last, so the text sits over the snake.
        drawMessage(canvas);
    }

    private void drawSpecial(Canvas canvas) {
        cellRect(specialCell, 1);
        float r = rect.width() / 2f;
        switch (special) {
            case BOOSTER:
                paint.setColor(gameColor.colorBooster);
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), r, paint);
                break;
            case SHIELD:
                canvas.drawBitmap(shieldBitmap, null, rect, paint);
                break;
            case SNAIL:
                canvas.drawBitmap(snailBitmap, null, rect, paint);
                break;
            case CLOCK:
                // A clock face with two hands.
                paint.setColor(Color.WHITE);
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), r, paint);
                paint.setColor(gameColor.colorbgGame);
                // The stroke is a quarter of the radius but at least 1 pixel, so the hands stay
                // visible on small cells.
                paint.setStrokeWidth(Math.max(1, r / 4));
                canvas.drawLine(rect.exactCenterX(), rect.exactCenterY(), rect.exactCenterX(), rect.top + r / 3, paint);
                canvas.drawLine(rect.exactCenterX(), rect.exactCenterY(), rect.right - r / 2, rect.exactCenterY(), paint);
                break;
        }
    }

    /** The theme's face if it has one, else a plain head with two eyes looking ahead. */
    private void drawHead(Canvas canvas, int c, int color, Bitmap face) {
        // The head fills the whole cell, without the body's inset.
        cellRect(c, 0);
        if (face != null) {
            canvas.drawBitmap(face, null, rect, paint);
            return;
        }
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        paint.setColor(gameColor.colorbgGame);
        float eye = Math.max(1, cellSize / 8f);
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float ahead = cellSize / 4f;
        float side = cellSize / 4f;
        // The eyes sit a quarter cell ahead of the centre, and swapping dx and dy gives the
        // sideways offset. E.g. heading RIGHT with 54-pixel cells, the eyes are at (+13.5, ±13.5)
        // from the centre with radius 6.75.
        float ex = cx + direction.dx * ahead;
        float ey = cy + direction.dy * ahead;
        canvas.drawCircle(ex + direction.dy * side, ey + direction.dx * side, eye, paint);
        canvas.drawCircle(ex - direction.dy * side, ey - direction.dx * side, eye, paint);
    }

    /** The state's text over the board; none while running. */
    private void drawMessage(Canvas canvas) {
        String title;
        String line = null;
        String hint = null;
        // RUNNING falls to default and draws no text.
        switch (state) {
            case INIT:
                title = getContext().getString(R.string.game_new_start);
                hint = getContext().getString(R.string.game_new_start_tap);
                break;
            case STARTING:
                title = getContext().getString(R.string.game_starting);
                break;
            case PAUSED:
                title = getContext().getString(R.string.game_paused);
                hint = getContext().getString(R.string.game_paused_tap);
                break;
            case OVER:
                title = getContext().getString(R.string.game_over);
                // score and best fill the format arguments of the string resource.
                line = getContext().getString(R.string.game_over_scores, score, best);
                hint = getContext().getString(R.string.game_over_tap);
                break;
            default:
                return;
        }
        // scaledDensity turns 24 and 14 into sp-sized text that follows the user's font scale.
        float density = getResources().getDisplayMetrics().scaledDensity;
        float cx = getmyWidth() / 2f;
        // In the upper third, clear of the snake's start row in the middle.
        float y = getmyHeight() / 3f;
        textPaint.setTextSize(24 * density);
        canvas.drawText(title, cx, y, textPaint);
        textPaint.setTextSize(14 * density);
        if (line != null) {
            // Each further line sits 24 sp below the previous baseline.
            y += 24 * density;
            canvas.drawText(line, cx, y, textPaint);
        }
        if (hint != null) {
            y += 24 * density;
            canvas.drawText(hint, cx, y, textPaint);
        }
    }

    /**
     * Colours and snake faces of the game. A new instance holds the built-in look; a theme pack
     * overrides single values.
     */
    public static class GameColor {
        /** Playing field. */
        public int colorbgGame = 0xFF1B2631;
        /**
         * Fill of the apple circle.
         */
        public int colorApple = 0xFFE53935;
        /** Border, drawn in two alternating colours. */
        public int colorBorder1 = 0xFF455A64;
        public int colorBorder2 = 0xFF607D8B;
        /**
         * Fill of the booster item.
         */
        public int colorBooster = 0xFFFFC107;
        /** Snake body while shielded, two alternating colours. */
        public int colorSnakeShield1 = 0xFF00BCD4;
        public int colorSnakeShield2 = 0xFF80DEEA;
        /** Snake body, two alternating colours. */
        public int colorSnake1 = 0xFF43A047;
        public int colorSnake2 = 0xFF81C784;
        /** Direction pad. */
        public int colorController = 0x80FFFFFF;
        /** Score bar above the field. */
        public int colorStatusBar = 0xFF263238;
        /** Snake head; null draws the plain head. */
        public Bitmap snakeFace = null;
        /** Snake head while shielded; null draws the plain head. */
        public Bitmap snakeFaceShild = null;

        /**
         * Defaults come from the field initialisers, so a theme only sets the values it changes.
         */
        public GameColor() {
        }
    }
}
