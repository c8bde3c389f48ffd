package com.welrovan.smart.android.beta.snakegame;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * The snake game's playing field on the left page.
 */
public class GameView extends View {

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours and snake faces of the game. A new instance holds the built-in look; a theme pack
     * overrides single values.
     */
    public static class GameColor {
        /** Playing field. */
        public int colorbgGame = 0xFF1B2631;
        public int colorApple = 0xFFE53935;
        /** Border, drawn in two alternating colours. */
        public int colorBorder1 = 0xFF455A64;
        public int colorBorder2 = 0xFF607D8B;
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

        public GameColor() {
        }
    }
}
