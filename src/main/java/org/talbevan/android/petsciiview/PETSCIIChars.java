package org.talbevan.android.petsciiview;

/**
 * Screen codes to the characters of the PETSCII font, which keeps its upper-case set at U+EE00.
 */
public final class PETSCIIChars {

    public static final char[] UPPERCASE = new char[256];

    static {
        for (int code = 0; code < UPPERCASE.length; code++) {
            UPPERCASE[code] = (char) (0xEE00 + code);
        }
    }

    private PETSCIIChars() {}
}
