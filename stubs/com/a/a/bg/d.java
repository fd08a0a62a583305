/*
 * Stand-in for the MIDP host's connector: cd(url) opens a message connection for sms:// urls.
 */
package com.a.a.bg;

import com.a.a.bu.c;

import java.io.IOException;

public final class d {
    private d() {
    }

    public static Object cd(String url) throws IOException {
        if (!url.startsWith("sms://")) {
            throw new IOException("no connection for " + url);
        }
        return new c(url);
    }
}
