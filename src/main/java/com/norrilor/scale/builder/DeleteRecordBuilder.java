/*
 * Builds the two-byte record-deletion command: op 0x78, then the user id.
 */
package com.norrilor.scale.builder;

public class DeleteRecordBuilder extends CommandBuilder {
    public DeleteRecordBuilder(int userId) {
        super(DELETE_RECORD, (byte) userId);
    }
}
