/*
 * Draws the frame, then a two-row spinner animation with two text lines beside it; the spinner
 * advances one step every FRAME_LIMIT draws and wraps around the PROGRESS_FRAMES arrays.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Graphics;
import org.talbevan.android.sidamp.ui.components.model.Gravity;
import org.talbevan.android.sidamp.utils.StringUtils;

public class CProgress extends CFrame {

    private static final int FRAME_LIMIT = 4;

    private String textFirstLine = "";
    private String textSecondLine = "";

    private int currentFrame;
    private int currentOffset;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        super.onDraw(petsciiView);

        // Counting draws ties animation speed to the redraw rate: the offset changes on draws 4,
        // 8, 12 and so on.
        if ((currentFrame = (currentFrame + 1) % FRAME_LIMIT) == 0) {
            currentOffset = (currentOffset + 1) % Graphics.PROGRESS_FRAMES_T.length;
        }

        petsciiView.printText(Graphics.PROGRESS_FRAMES_T[currentOffset] + " " + textFirstLine, x + 1, y + 1, color);
        petsciiView.printText(Graphics.PROGRESS_FRAMES_B[currentOffset] + " " + textSecondLine, x + 1, y + 2, color);
    }

    public void setTextFirstLine(String text) {
        // Text is fitted to width - 5 at call time, so width must be set first; changing width
        // later does not refit stored text.
        this.textFirstLine = StringUtils.Companion.ellipsizeText(text, width - 5, Gravity.LEFT);
    }

    public void setTextSecondLine(String text) {
        this.textSecondLine = StringUtils.Companion.ellipsizeText(text, width - 5, Gravity.LEFT);
    }
}
