package com.norrilor.scale.builder;

/**
 * A command frame: op code, then payload. The scale answers with a frame that starts with the
 * same op code (see Scale.respondCommand); a plain ack is [op, 0x00 on success].
 */
public abstract class CommandBuilder {
    /** [op, userId, gender, age, height cm]; reply [op, 0x00 ok, assigned id] (id 255 asks the scale for one). */
    public static final byte USER_PROFILE = (byte) 0x83;
    /** [op, unit code, mode]; ack. */
    public static final byte UNIT_MODE = (byte) 0x84;
    /** [op, epoch seconds u32 LE]; ack. */
    public static final byte TIME_SYNC = (byte) 0x86;
    /** [op, userId]; ack, which the measure flow ignores because it does not wait for it. */
    public static final byte DELETE_USER = (byte) 0x87;
    /** [op, 0x01 on / 0x00 off]; ack. */
    public static final byte MIN_STORAGE_WEIGHT = (byte) 0x88;
    /** [op, userId]; reply [op, state, record count u32 LE], then the records. */
    public static final byte HISTORY = (byte) 0x73;
    /** [op, userId]; reply [op, userId]. */
    public static final byte DELETE_RECORD = (byte) 0x78;

    private final byte[] bytes;

    CommandBuilder(byte... bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
