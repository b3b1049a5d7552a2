/*
 * Draws a box holding a number beside a label, and steps the number through minValue to maxValue
 * on each release inside its bounds.
 */
package org.talbevan.android.sidamp.ui.components;

import android.view.MotionEvent;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Views;

public class CCheckBoxValue extends BaseComponent {

	public String text = "";
	public int value = 1;
	public int minValue = 1;
	public int maxValue = 1;

	//=========================================================================================
	// METHODS
	//=========================================================================================

	@Override
	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {
			String checkbox = "[" + (value == 0 ? "/" : String.valueOf(value)) + "]";
			petsciiView.printText(checkbox, x, y, color);
			petsciiView.printText(text, x + 3 + 1, y, color);
		}
	}

	@Override
	public String onClick(int action, int clickX, int clickY) {
		if (action == MotionEvent.ACTION_UP && isClickable() && isInViewBounds(clickX, clickY)) {
			// Wraps past maxValue back to minValue: with 0 to 3, a click on 3 gives 0, drawn as
			// [/]. The result always uses the checked tag followed by the new value.
			value++;
			if (value > maxValue) {
				value = minValue;
			}
			return (tag + ":" + Views.CHECKBOX_CHECKED_TAG + ":" + value);
		}
		return null;
	}
}
