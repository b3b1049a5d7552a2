/*
 * Keeps the screen as two parallel row-major arrays, one for characters and one for colour
 * indices, and paints both on every draw. Each draw puts a light blue background, then a blue
 * rectangle offset by the border's left and top, then each cell's character in its palette colour.
 * Changing the width or height reallocates both arrays and blanks every cell. Touches go to the
 * listener as a column and row worked out from the same offset and cell size, together with their
 * action.
 */
package org.talbevan.android.petsciiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A C64 text screen: screenWidth x screenHeight cells, each a character and a colour index 0-15,
 * drawn fontSize pixels square inside a border. Touches are reported as cells.
 */
public class PETSCIIView extends View {

    public interface PETSCIIListener {
        void onClick(int eventType, int column, int row);
    }

    /**
     * Sixteen ARGB colours; a cell's colour index picks one of them.
     */
    private static final int[] PALETTE = {
            0xFF000000, 0xFFFFFFFF, 0xFF880000, 0xFFAAFFEE, 0xFFCC44CC, 0xFF00CC55, 0xFF0000AA, 0xFFEEEE77,
            0xFFDD8855, 0xFF664400, 0xFFFF7777, 0xFF333333, 0xFF777777, 0xFFAAFF66, 0xFF0088FF, 0xFFBBBBBB
    };
    private static final int BLUE = 6;
    private static final int LIGHT_BLUE = 14;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PETSCIIListener listener;
    private int screenWidth = 40;
    private int screenHeight = 25;
    /**
     * Only left and top are read, as the grid's offset for drawing and for touches.
     */
    private Rect borderSize = new Rect();
    private int fontSize = 8;
    /**
     * Cell (x, y) lives at y * screenWidth + x, so with 40 columns cell (3, 2) is index 83; resize
     * replaces both arrays.
     */
    private char[] chars;
    private int[] colors;

    public PETSCIIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resize();
    }

    public void setListener(PETSCIIListener listener) {
        this.listener = listener;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        // Resizing discards every cell, so set the size before writing any cells.
        resize();
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        resize();
    }

    public void setBorderSize(Rect borderSize) {
        // Copied, so later changes to the caller's Rect don't move the grid.
        this.borderSize = new Rect(borderSize);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void fillWithColor(int color) {
        Arrays.fill(colors, color);
    }

    public void fillWithChar(char c) {
        Arrays.fill(chars, c);
    }

    /**
     * Fills the cells from (x1, y1) to (x2, y2), both corners included.
     */
    public void fillWithChar(char c, int x1, int y1, int x2, int y2) {
        // Both corners are inclusive, and if x1 > x2 or y1 > y2 nothing is written; colours stay
        // as they were.
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                putChar(c, x, y);
            }
        }
    }

    /**
     * A '\n' goes on at x on the next row; cells off the screen are skipped.
     */
    public void printText(String text, int x, int y, int color) {
        // "AB\nC" at (5, 2) puts A at (5, 2), B at (6, 2) and C at (5, 3); lines don't wrap, so
        // characters past the right edge are dropped.
        int column = x;
        int row = y;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                column = x;
                row++;
                continue;
            }
            putChar(c, column, row);
            putColor(color, column, row);
            column++;
        }
    }

    public void putChar(char c, int x, int y) {
        if (isOnScreen(x, y)) {
            chars[y * screenWidth + x] = c;
        }
    }

    public void putColor(int color, int x, int y) {
        if (isOnScreen(x, y)) {
            colors[y * screenWidth + x] = color;
        }
    }

    public char getChar(int x, int y) {
        return isOnScreen(x, y) ? chars[y * screenWidth + x] : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(PALETTE[LIGHT_BLUE]);
        int left = borderSize.left;
        int top = borderSize.top;
        paint.setColor(PALETTE[BLUE]);
        canvas.drawRect(left, top, left + screenWidth * fontSize, top + screenHeight * fontSize, paint);
        paint.setTextSize(fontSize);
        for (int row = 0; row < screenHeight; row++) {
            for (int column = 0; column < screenWidth; column++) {
                int i = row * screenWidth + column;
                // The mask keeps any stored value within 0-15, so 17 draws as index 1.
                paint.setColor(PALETTE[colors[i] & 15]);
                // The baseline sits one descent above the cell's bottom edge, so descenders stay
                // inside the cell.
                canvas.drawText(chars, i, 1, left + column * fontSize,
                        top + (row + 1) * fontSize - paint.descent(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && fontSize > 0) {
            // Not clamped: with a left border of 16 and fontSize 8, x = 35 gives (35 - 16) / 8 =
            // 2.375, which is column 2, while taps to the right of the grid give columns past
            // screenWidth.
            int column = (int) ((event.getX() - borderSize.left) / fontSize);
            int row = (int) ((event.getY() - borderSize.top) / fontSize);
            listener.onClick(event.getActionMasked(), column, row);
        }
        // Returning true for every event keeps the rest of the gesture, such as ACTION_UP, coming
        // to this view.
        return true;
    }

    private boolean isOnScreen(int x, int y) {
        return x >= 0 && y >= 0 && x < screenWidth && y < screenHeight;
    }

    private void resize() {
        chars = new char[screenWidth * screenHeight];
        colors = new int[screenWidth * screenHeight];
        // Screen code 32 of the font's upper-case set is the blank cell.
        fillWithChar(PETSCIIChars.UPPERCASE[32]);
        fillWithColor(LIGHT_BLUE);
    }
}
