/*
 * Prints one line of text aligned by gravity within width, clipping it to width first when
 * clipping is set.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.utils.StringUtils;

public class CText extends BaseComponent {

    public String text = "";
    public boolean clipping;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        String drawText = clipping ? StringUtils.Companion.clipText(text, width) : text;

        int offsetX;
        switch (gravity) {
            case RIGHT:
                // Width 10 and a 4-char text give offset 6 for RIGHT and 3 for CENTER_HORIZONTAL;
                // unclipped text longer than width gets a negative offset.
                offsetX = width - drawText.length();
                break;
            case CENTER_HORIZONTAL:
                offsetX = (width - drawText.length()) / 2;
                break;
            case LEFT:
            default:
                offsetX = 0;
        }

        petsciiView.printText(drawText, x + offsetX, y, color);
    }
}
