/*
 * Builds the two-byte user-deletion command: op 0x87, then the user id.
 */
package com.norrilor.scale.builder;

public class DeleteUserBuilder extends CommandBuilder {
    public DeleteUserBuilder(int userId) {
        super(DELETE_USER, (byte) userId);
    }
}
