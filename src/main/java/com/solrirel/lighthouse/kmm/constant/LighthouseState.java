package com.solrirel.lighthouse.kmm.constant;

import com.google.android.gms.internal.measurement.E1_2;

import kotlin.enums.EnumEntries;

/**
 * Ordinals follow declaration order, so reordering constants changes their ordinals.
 */
public enum LighthouseState {
    IDLE,
    READY,
    FIRST_PLAY_START,
    BUFFER_START,
    BUFFER_STOP;

    /**
     * Built once, so getEntries returns the same object on every call.
     */
    private static final EnumEntries $ENTRIES = E1_2.i(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
