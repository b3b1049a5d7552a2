package org.talbevan.android.sidamp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Hand-made PSID v2 tunes: init sets up voice 1 only, a sawtooth at 440 Hz (song 1) or 880 Hz
 * (song 2); play does nothing, so the note holds.
 */
public final class Tunes {

    private static final int[] CODE = {
            0x00, 0x10,                                     // load address $1000
            0xAA,                                           // TAX (song index)
            0xA9, 0x07, 0x8D, 0x15, 0xD4,                   // filter cutoff
            0xA9, 0xFF, 0x8D, 0x16, 0xD4,
            0xA9, 0x01, 0x8D, 0x17, 0xD4,                   // voice 1 through the filter
            0xA9, 0x1F, 0x8D, 0x18, 0xD4,                   // low pass, volume 15
            0xBD, 0x32, 0x10, 0x8D, 0x00, 0xD4,             // frequency low from the table
            0xBD, 0x34, 0x10, 0x8D, 0x01, 0xD4,             // frequency high from the table
            0xA9, 0x09, 0x8D, 0x05, 0xD4,                   // attack / decay
            0xA9, 0xF0, 0x8D, 0x06, 0xD4,                   // sustain / release
            0xA9, 0x21, 0x8D, 0x04, 0xD4,                   // sawtooth + gate
            0x60,                                           // RTS (init)
            0x60,                                           // RTS (play at $1031)
            0x45, 0x8A,                                     // 440 Hz, 880 Hz low bytes
            0x1D, 0x3A                                      // high bytes
    };

    /** Where CODE holds the value for $D418: the low nibble is the volume. */
    private static final int VOLUME = 19;

    private Tunes() {}

    public static byte[] psid(String title, String author, String released) {
        return psid(title, author, released, 0x1F);
    }

    /** The same tune at volume 0: it plays, but its output does not change. */
    public static byte[] silent(String title) {
        return psid(title, "Tester", "2026 Test", 0x10);
    }

    private static byte[] psid(String title, String author, String released, int filterAndVolume) {
        ByteBuffer buffer = ByteBuffer.allocate(0x7C + CODE.length);
        buffer.put("PSID".getBytes(StandardCharsets.ISO_8859_1));
        buffer.putShort((short) 2).putShort((short) 0x7C).putShort((short) 0);
        buffer.putShort((short) 0x1000).putShort((short) 0x1031);
        buffer.putShort((short) 2).putShort((short) 1).putInt(0);
        putText(buffer, 0x16, title);
        putText(buffer, 0x36, author);
        putText(buffer, 0x56, released);
        buffer.position(0x76);
        buffer.putShort((short) 0x0014);
        buffer.position(0x7C);
        for (int b : CODE) {
            buffer.put((byte) b);
        }
        buffer.put(0x7C + VOLUME, (byte) filterAndVolume);
        return buffer.array();
    }

    private static void putText(ByteBuffer buffer, int offset, String text) {
        buffer.position(offset);
        buffer.put(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
