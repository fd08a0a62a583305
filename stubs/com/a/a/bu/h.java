/*
 * Stand-in for the MIDP host's text message: an address and its text, set with da().
 */
package com.a.a.bu;

public final class h implements b {
    private String address;
    private String text;

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    /** Sets the text. */
    public void da(String text) {
        this.text = text;
    }
}
