package com.pelderex.auth.common;

/**
 * Finger positions; UNKNOWN when the finger is not named.
 */
public enum BiometricPosition
{
    RIGHT_THUMB,
    RIGHT_INDEX,
    RIGHT_MIDDLE,
    RIGHT_RING,
    RIGHT_LITTLE,
    LEFT_THUMB,
    LEFT_INDEX,
    LEFT_MIDDLE,
    LEFT_RING,
    LEFT_LITTLE,
    UNKNOWN
}
