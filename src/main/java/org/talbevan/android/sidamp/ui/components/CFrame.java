/*
 * Fills a width-by-height block of cells with border characters and a fill character, coloring
 * every cell.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIChars;
import org.talbevan.android.petsciiview.PETSCIIView;

public class CFrame extends BaseComponent {

	@Override
	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {
			char back = PETSCIIChars.UPPERCASE[32];
			for (int row = 0; row < height; ++row) {
				for (int col = 0; col < width; ++col) {
					char c = back;
					// corners, horizontal and vertical frame lines
					if (row == 0) {
						c = PETSCIIChars.UPPERCASE[(col == 0) ? 112 : (col == (width - 1) ? 110 : 64)];
					} else if (row == (height - 1)) {
						c = PETSCIIChars.UPPERCASE[(col == 0) ? 109 : (col == (width - 1) ? 125 : 64)];
					} else if (col == 0 || col == (width - 1)) {
						c = PETSCIIChars.UPPERCASE[66];
					}
					petsciiView.putChar(c, (x + col), (y + row));
					petsciiView.putColor(color, (x + col), (y + row));
				}
			}
		}
	}
}
