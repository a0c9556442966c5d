/*
 * Three constants mapped to and from their exact names; fromValue throws IllegalArgumentException
 * for any other string.
 */
package com.pelderex.auth.common;

public enum MatchingStratergy
{
    E,
    P,
    F;

    public String value() {
        return name();
    }

    public static MatchingStratergy fromValue(String v) {
        return valueOf(v);
    }
}
