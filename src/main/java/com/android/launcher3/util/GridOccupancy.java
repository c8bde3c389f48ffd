/*
 * Keeps a taken flag for each cell of a fixed-size grid, indexed column first, then row. markCells
 * sets or clears the cells that an item covers. findVacantCell scans for the first free rectangle
 * of a given span.
 */
package com.android.launcher3.util;

import com.android.launcher3.ItemInfo;

/**
 * Which cells of a grid of countX columns by countY rows are taken.
 */
public class GridOccupancy {

    private final int mCountX;
    private final int mCountY;

    /**
     * cells[x][y] is true when the cell at column x, row y is taken.
     */
    public final boolean[][] cells;

    public GridOccupancy(int countX, int countY) {
        mCountX = countX;
        mCountY = countY;
        cells = new boolean[countX][countY];
    }

    /**
     * Writes into vacantOut the column and row of the first spot, row by row from the top left,
     * where spanX by spanY cells are all free. False when there is none.
     */
    public boolean findVacantCell(int[] vacantOut, int spanX, int spanY) {
        // The bounds y + spanY <= mCountY and x + spanX <= mCountX keep every tested region inside
        // the grid, so isRegionVacant never indexes out of range. Example: on a 4 by 4 grid, a 2
        // by 2 span tests origins 0 to 2 on each axis. A span larger than the grid tests nothing
        // and returns false.
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isRegionVacant(x, y, spanX, spanY)) {
                    vacantOut[0] = x;
                    vacantOut[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (cells[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Marks the cells the item takes; the part of it outside the grid is left out.
     */
    public void markCells(ItemInfo item, boolean value) {
        // Clamping to 0 and to the grid size lets an item that lies partly off the grid be marked
        // without an ArrayIndexOutOfBoundsException. For example, cellX 3 with spanX 2 on a
        // 4-column grid marks column 3 only.
        for (int x = Math.max(0, item.cellX); x < Math.min(mCountX, item.cellX + item.spanX); x++) {
            for (int y = Math.max(0, item.cellY); y < Math.min(mCountY, item.cellY + item.spanY); y++) {
                cells[x][y] = value;
            }
        }
    }
}
