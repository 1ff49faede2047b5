/*
 * Builds the three-byte unit and mode command: op 0x84, unit, then mode.
 */
package com.norrilor.scale.builder;

public class ScaleUnitModeBuilder extends CommandBuilder {
    public ScaleUnitModeBuilder(int unit, int mode) {
        super(UNIT_MODE, (byte) unit, (byte) mode);
    }
}
