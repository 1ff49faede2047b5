/*
 * Builds the two-byte history request: op 0x73, then the user id.
 */
package com.norrilor.scale.builder;

public class HistoryBuilder extends CommandBuilder {
    public HistoryBuilder(int userId) {
        super(HISTORY, (byte) userId);
    }
}
