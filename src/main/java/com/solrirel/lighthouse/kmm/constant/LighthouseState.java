/*
 * Enumerates playback states from idle to buffering. getEntries returns a list built once from
 * values(), in declaration order.
 */
package com.solrirel.lighthouse.kmm.constant;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LighthouseState {
    IDLE,
    READY,
    FIRST_PLAY_START,
    BUFFER_START,
    BUFFER_STOP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
