/*
 * Lays out nine dots on a square grid and turns a drag across them into an ordered list of Cell
 * objects. Touch events feed addCellAt, which keeps mPattern and the mDrawn grid in step. onDraw
 * reads both to draw the connecting line and the enlarged touched dots. The listener hears
 * onPatternStart on ACTION_DOWN and onPatternDetected when the gesture ends by UP or CANCEL. All
 * geometry is recomputed from the current size and padding on every call, so the hit test and the
 * drawing always agree.
 */
package com.welrovan.smart.android.beta.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern by dragging through them. A dot
 * joins the pattern once, when the finger passes near it. Lifting the finger ends the pattern
 * and reports it; the pattern stays shown until clearPattern().
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, row and column from 0 to 2.
     */
    public static final class Cell {
        public final int row;
        public final int column;

        /**
         * One shared instance per grid position, so cells from different patterns can be compared
         * with ==. of() throws ArrayIndexOutOfBoundsException for a row or column outside 0 to 2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    CELLS[r][c] = new Cell(r, c);
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        private static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /**
     * How the drawn pattern is shown: Correct in the normal colour, Wrong in the wrong colour.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        /**
         * The finger went down on the grid and a new pattern begins.
         */
        void onPatternStart();

        /**
         * The finger was lifted; pattern holds at least one cell, in the order drawn.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were entered; the capacity is 9 because each cell can enter at most
     * once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * mDrawn[row][column] is true exactly for the cells in mPattern; addCellAt and clearPattern
     * change the two together.
     */
    private final boolean[][] mDrawn = new boolean[3][3];
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode;
    /**
     * True from ACTION_DOWN until that gesture ends. MOVE and UP events without it are ignored,
     * and onDraw uses it to extend the line to the finger.
     */
    private boolean mInProgress;
    /**
     * Last finger position, used only for the trailing line segment while a gesture is in
     * progress.
     */
    private float mTouchX = -1, mTouchY = -1;

    private int mRegularColor = 0xffffffff;
    private int mWrongColor = 0xffe53935;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 6 dp stroke converted to pixels; at density 2.0 it is 12 px.
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /**
     * In stealth mode the line and the touched dots are not drawn, so the pattern can't be seen
     * while it is entered.
     */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        mInputEnabled = enabled;
    }

    public void setColors(int regularColor, int wrongColor) {
        mRegularColor = regularColor;
        mWrongColor = wrongColor;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) Arrays.fill(row, false);
        // Clearing also returns to Correct, so a Wrong display lasts only until the next clear or
        // touch-down.
        mDisplayMode = DisplayMode.Correct;
        mInProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the offered width and height.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(w, h);
        // An UNSPECIFIED dimension gives no usable size, so the other one decides: an exact width
        // of 900 with an unspecified height gives 900 x 900. When both are unspecified, the height
        // wins because it is checked last.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) side = w;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) side = h;
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // Each of the three columns gets a third of the inner width; 900 px with 30 px padding on
        // each side gives 280 px.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Centre = padding + the cells before it + half a cell; with the numbers above, column 1
        // is at 30 + 280 + 140 = 450.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The cell whose hit circle (a third of the cell size around its centre) holds the point,
     * or null.
     */
    private Cell hitCell(float x, float y) {
        // The hit radius is a third of the smaller cell side, about 93 px for 280 px cells.
        // Centres are a whole cell apart, so circles never overlap and a point between dots hits
        // nothing.
        final float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                final float dx = x - centerX(c);
                final float dy = y - centerY(r);
                // Compares squared distances, so no square root is needed.
                if (dx * dx + dy * dy <= radius * radius) return Cell.of(r, c);
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        final Cell cell = hitCell(x, y);
        // Repeats are dropped, so passing back over a dot neither adds it again nor changes the
        // order.
        if (cell == null || mDrawn[cell.row][cell.column]) return;
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch discards any pattern still shown from the previous gesture.
                clearPattern();
                mInProgress = true;
                // Keeps the parents (pager, panel) from taking over the drag.
                final ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onPatternStart();
                addCellAt(event.getX(), event.getY());
                mTouchX = event.getX();
                mTouchY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mInProgress) return true;
                // Points batched into this event are tested too, so a fast swipe that skips over a
                // dot between two reported positions still picks it up.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                mTouchX = event.getX();
                mTouchY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!mInProgress) return true;
                mInProgress = false;
                invalidate();
                if (!mPattern.isEmpty() && mListener != null) {
                    // The listener gets a read-only copy, so later clears or new touches don't
                    // change what it received.
                    mListener.onPatternDetected(Collections.unmodifiableList(new ArrayList<>(mPattern)));
                } else if (mPattern.isEmpty() && mListener != null) {
                    // Nothing was drawn: reported as an empty pattern so the caller can release
                    // what it locked at the start.
                    mListener.onPatternDetected(Collections.<Cell>emptyList());
                }
                return true;
            }
            // A cancelled gesture drops what was drawn and still reports an end, as an empty list,
            // so every onPatternStart is followed by onPatternDetected.
            case MotionEvent.ACTION_CANCEL: {
                if (mInProgress) {
                    clearPattern();
                    if (mListener != null) mListener.onPatternDetected(Collections.<Cell>emptyList());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In Wrong mode both the line and the touched dots use the wrong colour; untouched dots
        // always use the regular colour.
        final int color = mDisplayMode == DisplayMode.Wrong ? mWrongColor : mRegularColor;
        final boolean showPath = !mInStealthMode;
        // Dots are a twelfth of the smaller cell side and doubled once touched; with 280 px cells
        // that is about 23 px and 47 px.
        final float dotRadius = Math.min(cellWidth(), cellHeight()) / 12f;

        if (showPath && !mPattern.isEmpty()) {
            // rewind empties the path but keeps its storage, since the path is rebuilt on every
            // frame.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                final Cell cell = mPattern.get(i);
                final float x = centerX(cell.column);
                final float y = centerY(cell.row);
                if (i == 0) mPath.moveTo(x, y);
                else mPath.lineTo(x, y);
            }
            // While the finger is down, the line continues from the last cell to the finger.
            if (mInProgress) mPath.lineTo(mTouchX, mTouchY);
            // Keeps the colour's RGB and sets alpha to 0x80, about half opaque, so the line looks
            // lighter than the dots drawn over it.
            mPathPaint.setColor((color & 0x00ffffff) | 0x80000000);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // In stealth mode no dot counts as touched, so the grid looks the same whatever
                // has been drawn.
                final boolean touched = showPath && mDrawn[r][c];
                mDotPaint.setColor(touched ? color : mRegularColor);
                canvas.drawCircle(centerX(c), centerY(r), touched ? dotRadius * 2 : dotRadius, mDotPaint);
            }
        }
    }
}
