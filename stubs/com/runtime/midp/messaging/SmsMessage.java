/*
 * Stand-in for the Android runtime's text message, as the MIDlet sends it: an address and a
 * text.
 */
package com.runtime.midp.messaging;

public final class SmsMessage {
    private final String address;
    private String text;

    public SmsMessage(String address, String text) {
        this.address = address;
        this.text = text;
    }

    public String getAddress() {
        return address;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
