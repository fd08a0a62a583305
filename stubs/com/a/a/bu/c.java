/*
 * Stand-in for the MIDP host's message connection. Sending a text message here is a purchase,
 * and billing services are not rebuilt: this stand-in answers unpaid, so every send fails.
 */
package com.a.a.bu;

import java.io.IOException;

public final class c {
    private final String url;

    public c(String url) {
        this.url = url;
    }

    /** A new message of the given type ("text"). */
    public b cS(String type) {
        return new h();
    }

    /** Sends the message: refused, as nothing is paid. */
    public void a(b message) throws IOException {
        throw new IOException("billing stand-in: " + url + " is not paid");
    }

    public void close() throws IOException {
    }
}
