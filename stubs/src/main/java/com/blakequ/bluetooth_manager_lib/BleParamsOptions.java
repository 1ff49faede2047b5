// Stand-in for the Bluetooth manager library's BleParamsOptions: scan and pause lengths (ms) of a cycle scan.
package com.blakequ.bluetooth_manager_lib;

public class BleParamsOptions {
    public final long foregroundScanPeriod, foregroundBetweenScanPeriod;

    private BleParamsOptions(Builder builder) {
        foregroundScanPeriod = builder.mForegroundScanPeriod;
        foregroundBetweenScanPeriod = builder.mForegroundBetweenScanPeriod;
    }

    public static class Builder {
        private long mForegroundScanPeriod = 10000, mForegroundBetweenScanPeriod = 5000;

        // Scans run only while the app keeps them on, so there are no background periods; no debug log.
        public Builder setBackgroundBetweenScanPeriod(long ms) {
            return this;
        }

        public Builder setBackgroundScanPeriod(long ms) {
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            return this;
        }

        public Builder setForegroundBetweenScanPeriod(long ms) {
            mForegroundBetweenScanPeriod = ms;
            return this;
        }

        public Builder setForegroundScanPeriod(long ms) {
            mForegroundScanPeriod = ms;
            return this;
        }

        public BleParamsOptions build() {
            return new BleParamsOptions(this);
        }
    }
}
