/*
 * Builds the two-byte minimum-storage-weight switch: op 0x88, then 0x01 or 0x00.
 */
package com.norrilor.scale.builder;

public class MinStorageWeightBuilder extends CommandBuilder {
    public MinStorageWeightBuilder(boolean enable) {
        super(MIN_STORAGE_WEIGHT, (byte) (enable ? 0x01 : 0x00));
    }
}
