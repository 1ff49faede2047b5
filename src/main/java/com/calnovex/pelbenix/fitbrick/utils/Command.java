/*
 * Pairs a command byte array with an autoNext flag; both fields are public and mutable.
 */
package com.calnovex.pelbenix.fitbrick.utils;

public class Command {
    public byte[] command;
    public boolean autoNext;

    public Command(byte[] command, boolean autoNext) {
        this.command = command;
        this.autoNext = autoNext;
    }
}
