/*
 * Draws a one-row progress bar whose filled length is currentTime / totalTime of width, rounded up
 * and capped at width.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Graphics;

public class CPlayerSeeker extends BaseComponent {

    public long totalTime;
    public long currentTime;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        int position = 0;
        float positionStep = totalTime / 100f;
        // A zero totalTime leaves the bar empty; otherwise total 200000, current 50000 and width
        // 40 give ceil(25 * 0.4) = 10 filled cells.
        if (positionStep > 0) {
            position = (int) Math.ceil((currentTime / positionStep) * (width / 100f));
            if (position > width) {
                position = width;
            }
        }

        for (int i = 0; i < width; i++) {
            petsciiView.putChar(position > i ? Graphics.PLAYER_BAR_SEEKER_F : Graphics.PLAYER_BAR_SEEKER_E, x + i, y);
            petsciiView.putColor(color, x + i, y);
        }
    }
}
