/*
 * Receives a ScaleError together with the name of the method that raised it.
 */
package com.norrilor.scale.callback;

import com.norrilor.scale.ScaleError;

public interface ScaleErrorCallback {
    void error(ScaleError e, String methodName);
}
