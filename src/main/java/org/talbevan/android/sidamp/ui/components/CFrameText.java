/*
 * Draws a frame, then its text starting one cell inside the top-left border.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;

public class CFrameText extends CFrame {

	public String text = "";

	@Override
	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {
			super.onDraw(petsciiView);
			petsciiView.printText(text, x + 1, y + 1, color);
		}
	}
}
