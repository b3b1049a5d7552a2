/*
 * Draws a three-cell check box with a label placed by alignment, and toggles its checked state on
 * a release inside its bounds.
 */
package org.talbevan.android.sidamp.ui.components;

import android.view.MotionEvent;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Views;
import org.talbevan.android.sidamp.ui.components.model.Alignment;

public class CCheckBox extends BaseComponent {

	public boolean checked;
	public String text = "";
	public Alignment alignment = Alignment.LEFT;

	//=========================================================================================
	// METHODS
	//=========================================================================================

	@Override
	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {

			String checkbox;
			// TOP and BOTTOM stack the box and label on two rows. RIGHT puts the box one cell
			// after the label, so label 'Loop' at x 2 puts the box at column 7.
			switch (alignment) {
				case TOP:
					checkbox = checked ? "[\uef7a]" : "[ ]";
					petsciiView.printText(checkbox, x, y, color);
					petsciiView.printText(text, x, y + 1, color);
					break;
				case RIGHT:
					checkbox = checked ? "[\uef7a]" : "[ ]";
					petsciiView.printText(text, x, y, color);
					petsciiView.printText(checkbox, x + text.length() + 1, y, color);
					break;
				case BOTTOM:
					checkbox = checked ? "[\uef7a]" : "[ ]";
					petsciiView.printText(text, x, y, color);
					petsciiView.printText(checkbox, x, y + 1, color);
					break;
				case LEFT:
				default:
					checkbox = checked ? "[\uef7a]" : "[ ]";
					petsciiView.printText(checkbox, x, y, color);
					// The box takes 3 cells plus one gap, so the label starts at x + 4.
					petsciiView.printText(text, x + 3 + 1, y, color);
					break;
			}
		}
	}

	@Override
	public String onClick(int action, int clickX, int clickY) {
		if (action == MotionEvent.ACTION_UP && isClickable() && isInViewBounds(clickX, clickY)) {
			// Toggled before the result is built, so the tag reports the new state.
			checked = !checked;
			return (tag + ":" + (checked ? Views.CHECKBOX_CHECKED_TAG : Views.CHECKBOX_UNCHECKED_TAG));
		}
		return null;
	}
}
