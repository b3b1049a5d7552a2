/*
 * Lazily creates a single shared instance under a class lock, so every getInstance call returns
 * the same stateless object.
 */
package org.talbevan.android.sidamp.model;

public class Globals {

    private static Globals INSTANCE;

    private Globals() {}

    public static Globals getInstance() {
        synchronized (Globals.class) {
            if (INSTANCE == null) {
                synchronized (Globals.class) {
                    INSTANCE = new Globals();
                }
            }
            return INSTANCE;
        }
    }

}
