/*
 * Draws a framed text box with a positive and a negative button, and reports which button a
 * release landed on. repositionButtons sizes both buttons from their texts and anchors them to the
 * dialog's bottom-right corner. It therefore needs the dialog's position, size and button texts
 * set first. A release inside the dialog but outside both buttons returns null.
 */
package org.talbevan.android.sidamp.ui.components;

import android.view.MotionEvent;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Views;

public class CDialog extends CFrameText {

	public CFrameText buttonPositive = new CFrameText();
	public CFrameText buttonNegative = new CFrameText();

	//=========================================================================================
	// METHODS
	//=========================================================================================

	@Override
	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {
			super.onDraw(petsciiView);
			buttonPositive.onDraw(petsciiView);
			buttonNegative.onDraw(petsciiView);
		}
	}

	@Override
	public String onClick(int action, int clickX, int clickY) {
		if (action == MotionEvent.ACTION_UP && isClickable() && isInViewBounds(clickX, clickY)) {

			if (clickX >= buttonPositive.x && clickX < (buttonPositive.x + buttonPositive.width)
			&& clickY >= buttonPositive.y && clickY < (buttonPositive.y + buttonPositive.height)) {
				return (tag + ":" + Views.DIALOG_POSITIVE_BUTTON_TAG);

			} else if (clickX >= buttonNegative.x && clickX < (buttonNegative.x + buttonNegative.width)
			&& clickY >= buttonNegative.y && clickY < (buttonNegative.y + buttonNegative.height)) {
				return (tag + ":" + Views.DIALOG_NEGATIVE_BUTTON_TAG);
			}
		}
		return null;
	}

	//=========================================================================================
	// REPOSITION BUTTONS
	//=========================================================================================

	public void repositionButtons() {
		int btn1 = buttonPositive.text.length();
		int btn2 = buttonNegative.text.length();

		// Width adds one frame cell on each side of the text, and height 3 fits one text row
		// inside the frame. For a dialog at 0,0 sized 40x10 with 'OK', the button is width 4 at
		// column 35, row 6. 'CANCEL' (width 8) sits directly to its left at column 27.
		buttonPositive.setDimensions(btn1 + 2, 3);
		buttonPositive.setPosition((x + width - buttonPositive.width - 1),
		(y + height - buttonPositive.height - 1));

		buttonNegative.setDimensions(btn2 + 2, 3);
		buttonNegative.setPosition((buttonPositive.x - buttonNegative.width),
		(y + height - buttonNegative.height - 1));
	}
}
