package com.lorrenix.mono29.audio;

/**
 * Marker shared by the radio screen and its notification.
 */
public interface AudioKeys {
}
