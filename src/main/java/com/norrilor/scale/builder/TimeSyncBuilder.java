/*
 * Builds the time sync command: op 0x86, then the milliseconds truncated to whole seconds, as four
 * bytes with the low byte first.
 */
package com.norrilor.scale.builder;

public class TimeSyncBuilder extends CommandBuilder {
    public TimeSyncBuilder(long timeMillis) {
        this((int) (timeMillis / 1000));
    }

    private TimeSyncBuilder(int seconds) {
        super(TIME_SYNC, (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24));
    }
}
