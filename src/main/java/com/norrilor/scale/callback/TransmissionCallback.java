package com.norrilor.scale.callback;

public interface TransmissionCallback {
    /**
     * @param json one history record, as a JSON object
     */
    void transmitted(String json);

    /**
     * Called after the record count announced in the 0x73 reply.
     */
    void finished();
}
