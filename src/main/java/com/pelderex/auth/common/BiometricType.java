/*
 * Four constants mapped to and from their exact names; fromValue throws IllegalArgumentException
 * for any other string.
 */
package com.pelderex.auth.common;

public enum BiometricType
{
    FMR,
    FIR,
    IIR,
    FID;

    public String value() {
        return name();
    }

    public static BiometricType fromValue(String v) {
        return valueOf(v);
    }

}
