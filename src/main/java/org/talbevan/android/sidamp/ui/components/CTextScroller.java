/*
 * Shows one line of text, centred if it fits, otherwise as a width-wide window that slides one
 * character every FRAME_LIMIT draws and reverses at each end.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;

public class CTextScroller extends BaseComponent {

    private static final int FRAME_LIMIT = 25;

    private String text = "";

    private int currentFrame;
    private int currentOffset;
    private int currentDirection = 1;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        if (text.length() > width) {
            petsciiView.printText(text.substring(currentOffset, currentOffset + width), x, y, color);

            if ((currentFrame = (currentFrame + 1) % FRAME_LIMIT) != 0) {
                return;
            }

            // With 30 chars and width 20 the window moves 0 to 10 and back; at each end the step
            // is clamped and reversed, so the end view lasts two steps.
            currentOffset += currentDirection;
            if (currentOffset < 0) {
                currentOffset = 0;
                currentDirection = -currentDirection;
            } else if (currentOffset > (text.length() - width)) {
                currentOffset = text.length() - width;
                currentDirection = -currentDirection;
            }
        } else {
            petsciiView.printText(text, x + ((width - text.length()) / 2), y, color);
        }
    }

    public void setText(String input) {
        // Resetting only on changed text keeps the scroll running when the same text is set each
        // frame, and keeps currentOffset valid for a new, shorter text.
        if (!text.equals(input)) {
            currentFrame = 0;
            currentOffset = 0;
            currentDirection = 1;
        }
        text = input;
    }
}
