/*
 * Draws an on-screen keyboard from the Graphics row strings, with a blinking cursor after the
 * typed text. Releases on its keys become edits or result tags. Each touch maps to a cell of
 * KEYBOARD_LAYOUT. Three special characters delete, submit or change charsetMode, and other keys
 * append a character.
 */
package org.talbevan.android.sidamp.ui.components;

import android.view.MotionEvent;

import org.talbevan.android.petsciiview.PETSCIIChars;
import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Graphics;
import org.talbevan.android.sidamp.defines.Views;

public class CKeyboard extends BaseComponent {

	// 0 = lowercase, 1 = uppercase for the next char, 2 = fixed uppercase
	private int charsetMode = 1;
	private String inputText = "";

	private static final int FRAME_LIMIT = 30;
	private int currentFrame;

	//=========================================================================================
	// METHODS
	//=========================================================================================

	@Override
	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {
			String line;
			for (int row = 0; row < Graphics.KEYBOARD.length; row++) {
				// Each '%' in a row becomes the label for the current charset mode, and mode 0
				// lowercases the whole row.
				line = Graphics.KEYBOARD[row].replace("%", Graphics.KEYBOARD_MODES[charsetMode]);
				if (!isUppercase()) {
					line = line.toLowerCase();
				}
				petsciiView.printText(line, x, y + row, color);
			}

			char cursor = PETSCIIChars.UPPERCASE[32];
			// The counter runs 0 to 29 across draws. The cursor shows for the first 15 draws and
			// the fill character for the rest, so it blinks with a 30-draw period.
			currentFrame = (currentFrame + 1) % FRAME_LIMIT;
			if ((currentFrame >= 0) && (currentFrame < 15)) {
				cursor = Graphics.KEYBOARD_CURSOR;
			}
			petsciiView.printText(inputText + cursor, x + 2, y + 1, color);
		}
	}

	@Override
	public String onClick(int action, int clickX, int clickY) {
		if (action == MotionEvent.ACTION_UP && isClickable() && isInViewBounds(clickX, clickY)) {
			// Keys are 2 cells wide and 2 rows tall, starting two rows below y. With x 0 and y 10,
			// a touch at column 7, row 15 gives row (15-10-2)/2 = 1 and col 7/2 = 3.
			int row = (clickY - y - 2) / 2;
			int col = (clickX - x) / 2;
			if (row >= 0 && col >= 0 && row <= (Graphics.KEYBOARD_LAYOUT.length - 1) && col <= (Graphics.KEYBOARD_LAYOUT[row].length - 1)) {
				char keyboardChar = Graphics.KEYBOARD_LAYOUT[row][col];
				// special keys: delete, submit, charset mode
				if (keyboardChar == '\u03e8') {
					if (!inputText.isEmpty()) {
						inputText = inputText.substring(0, inputText.length() - 1);
					}
				} else if (keyboardChar == '\u03e9') {
					return (tag + ":" + Views.KEYBOARD_SUBMIT_TAG + ":" + inputText);
				} else if (keyboardChar == '\u03ea') {
					nextCharsetMode();
				} else if (!maxCharsReached()) {
					String keyboardStr = String.valueOf(keyboardChar);
					inputText += (!isUppercase() ? keyboardStr.toLowerCase() : keyboardStr);
					// Mode 1 shifts one character and then drops to 0, while mode 2 keeps
					// uppercase.
					if (!isFixedUppercase()) {
						charsetMode = 0;
					}
				}
				return (tag + ":onClick:" + keyboardChar);
			}
		}
		return null;
	}

	/**
	 * Returns what follows the last colon, such as the typed text from a submit result.
	 */
	public String getSearchQueryFromTag(String value) {
		int pos = value.lastIndexOf(":") + 1;
		return value.substring(pos);
	}

	//=========================================================================================
	// UPPERCASE MODE
	//=========================================================================================

	private boolean isUppercase() {
		return (charsetMode > 0);
	}

	private boolean isFixedUppercase() {
		return (charsetMode == 2);
	}

	private void nextCharsetMode() {
		charsetMode = (charsetMode + 1) % 3;
	}

	//=========================================================================================
	// MAX CHARS REACHED
	//=========================================================================================

	private boolean maxCharsReached() {
		// Width 30 allows 26 characters. At that length, letter keys are ignored but still
		// reported.
		return inputText.length() == (width - 4);
	}
}
