package org.talbevan.android.sidamp.ui.components;

import org.talbevan.android.petsciiview.PETSCIIView;

public class COscilloscope extends BaseComponent {

    public byte[] data;
    public int dataDivider;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        int centerY = height / 2;
        for (int dX = 0; dX < width; dX++) {
            if (data != null) {
                int dataDistance = data.length / width;
                int dataValue = data[dX * dataDistance] / dataDivider;

                if (dataValue < 0 && dataValue < (-height / 2 + 1)) {
                    dataValue = -height / 2 + 1;
                } else if (dataValue > 0 && dataValue > (height / 2 - 1)) {
                    dataValue = height / 2 - 1;
                }

                for (int dY = 0; dY < height; dY++) {
                    char cellChar;

                    if (dY == centerY) {
                        cellChar = (char) 0xEED0; // HORIZONTAL LINE
                    } else {
                        if (dataValue < 0) {
                            int drawRangeBottom = (height + dataValue - 1);
                            if (dY >= centerY && dY <= drawRangeBottom) {
                                cellChar = (char) 0xEED0; // HORIZONTAL LINE
                            } else {
                                cellChar = '.';
                            }
                        } else if (dataValue > 0) {
                            if (dY <= centerY && dY >= dataValue) {
                                cellChar = (char) 0xEED0; // HORIZONTAL LINE
                            } else {
                                cellChar = '.';
                            }
                        } else {
                            cellChar = '.';
                        }
                    }

                    petsciiView.putChar(cellChar, x + dX, y + dY);
                }
            } else {
                for (int dY = 0; dY < height; dY++) {
                    char cellChar;

                    if (dY == centerY) {
                        cellChar = (char) 0xEED0; // HORIZONTAL LINE
                    } else {
                        cellChar = '.';
                    }

                    petsciiView.putChar(cellChar, x + dX, y + dY);
                }
            }
        }
    }
}
