/*
 * Holds one public-key string, empty by default, sent inside a PubKey element.
 */
package com.pelderex.requestdetails;

public class KeyInfo {
    private String PubKey = "";

    public String PubKey() {
        return this.PubKey;
    }

    public void PubKey(String value) {
        this.PubKey = value;
    }

}
