/*
 * Draws the two-row player control strip and maps a released touch to one of five buttons, each
 * two columns wide with a one-column gap, at offsets 0, 3, 6, 9 and 12 from x.
 */
package org.talbevan.android.sidamp.ui.components;

import android.view.MotionEvent;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Views;
import org.talbevan.android.sidamp.model.enums.PlayerState;

public class CPlayerButtons extends BaseComponent {

    public PlayerState playerState = PlayerState.PAUSED;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        // The middle glyphs depend on whether playerState is PLAYING.
        String repl1 = playerState == PlayerState.PLAYING ? "" : "";
        String repl2 = playerState == PlayerState.PLAYING ? "" : "";

        petsciiView.printText("".replace("%%", repl1), x, y, color);
        petsciiView.printText("".replace("%%", repl2), x, y + 1, color);
    }

    @Override
    public String onClick(int eventType, int x, int y) {
        // Only ACTION_UP counts, so a press and release triggers a single action.
        if (eventType != MotionEvent.ACTION_UP || !isClickable() || !isInViewBounds(x, y)) {
            return null;
        }

        String action = null;
        if (x >= this.x && x <= this.x + 1) {
            action = ":onClick:" + Views.PLAYER_BAR_BUTTON_PREV_FILE_TAG;
        } else if (x >= this.x + 3 && x <= this.x + 4) {
            action = ":onClick:" + Views.PLAYER_BAR_BUTTON_PREV_SONG_TAG;
        } else if (x >= this.x + 6 && x <= this.x + 7) {
            // The same button sends pause while playing and play in any other state.
            action = playerState == PlayerState.PLAYING ? ":onClick:" + Views.PLAYER_BAR_BUTTON_PAUSE_TAG : ":onClick:" + Views.PLAYER_BAR_BUTTON_PLAY_TAG;
        } else if (x >= this.x + 9 && x <= this.x + 10) {
            action = ":onClick:" + Views.PLAYER_BAR_BUTTON_NEXT_SONG_TAG;
        } else if (x >= this.x + 12 && x <= this.x + 13) {
            action = ":onClick:" + Views.PLAYER_BAR_BUTTON_NEXT_FILE_TAG;
        }

        // Taps on the gaps between buttons, such as x + 2, produce no action.
        if (action == null) {
            return null;
        }

        return tag + action;
    }
}
