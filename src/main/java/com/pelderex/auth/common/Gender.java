/*
 * Three constants mapped to and from their exact names; fromValue throws IllegalArgumentException
 * for any other string.
 */
package com.pelderex.auth.common;

public enum Gender
{
    M,
    F,
    T;

    public String value() {
        return name();
    }

    public static Gender fromValue(String v) {
        return valueOf(v);
    }
}
