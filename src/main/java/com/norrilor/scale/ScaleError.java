package com.norrilor.scale;

/**
 * Codes: 1000 no aim bytes, 1001 agreement check failed, 1002 null callback.
 */
public class ScaleError extends Exception {
    public final int code;

    ScaleError(String message, int code) {
        super(message);
        this.code = code;
    }
}
