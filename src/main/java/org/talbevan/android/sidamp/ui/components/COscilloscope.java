/*
 * Draws a waveform one column per cell across the component, sampling data at even steps and
 * filling each column between the centre row and the scaled sample with OSCILLOSCOPE_F cells,
 * leaving the rest as OSCILLOSCOPE_E. With no data, only the centre line is drawn.
 */
package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Graphics;

public class COscilloscope extends BaseComponent {

    public byte[] data;
    /**
     * Divides each sample before drawing; it must be non-zero or the integer division throws.
     */
    public int dataDivider;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        int centerY = height / 2;
        for (int dX = 0; dX < width; dX++) {
            if (data != null) {
                // Picks every (data.length / width)-th sample: 512 bytes over a width of 32 read
                // every 16th byte.
                int dataDistance = data.length / width;
                int dataValue = data[dX * dataDistance] / dataDivider;

                // Clamps to one row short of half the height: height 8 keeps values within -3 to
                // 3.
                if (dataValue < 0 && dataValue < (-height / 2 + 1)) {
                    dataValue = -height / 2 + 1;
                } else if (dataValue > 0 && dataValue > (height / 2 - 1)) {
                    dataValue = height / 2 - 1;
                }

                for (int dY = 0; dY < height; dY++) {
                    char cellChar;

                    if (dY == centerY) {
                        cellChar = Graphics.OSCILLOSCOPE_F; // HORIZONTAL LINE
                    } else {
                        if (dataValue < 0) {
                            // For a negative value, rows centerY to height + dataValue - 1 are
                            // filled: height 8 and value -2 fill rows 4 to 5.
                            int drawRangeBottom = (height + dataValue - 1);
                            if (dY >= centerY && dY <= drawRangeBottom) {
                                cellChar = Graphics.OSCILLOSCOPE_F; // HORIZONTAL LINE
                            } else {
                                cellChar = Graphics.OSCILLOSCOPE_E;
                            }
                        } else if (dataValue > 0) {
                            // For a positive value, rows dataValue to centerY are filled: value 2
                            // with height 8 fills rows 2 to 4.
                            if (dY <= centerY && dY >= dataValue) {
                                cellChar = Graphics.OSCILLOSCOPE_F; // HORIZONTAL LINE
                            } else {
                                cellChar = Graphics.OSCILLOSCOPE_E;
                            }
                        } else {
                            cellChar = Graphics.OSCILLOSCOPE_E;
                        }
                    }

                    petsciiView.putChar(cellChar, x + dX, y + dY);
                }
            } else {
                for (int dY = 0; dY < height; dY++) {
                    char cellChar;

                    if (dY == centerY) {
                        cellChar = Graphics.OSCILLOSCOPE_F; // HORIZONTAL LINE
                    } else {
                        cellChar = Graphics.OSCILLOSCOPE_E;
                    }

                    petsciiView.putChar(cellChar, x + dX, y + dY);
                }
            }
        }
    }
}
