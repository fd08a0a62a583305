/*
 * Stand-in for the Android runtime's billing services, one for each payment type (billing
 * services are not rebuilt). A service takes the message that carries the billing info and
 * answers, through the hub, RESULT with arg1 0: unpaid. It never answers paid.
 */
package org.briviro.core;

import android.os.Message;

public final class Billing {
    public static final int RESULT = 15391745;

    private Billing() {
    }

    /** Returns whether it was paid. */
    public static boolean pay(String service, Message msg) {
        Message answer = MessageHub.obtain(RESULT, msg.obj);
        answer.arg1 = 0;
        MessageHub.send(answer);
        return false;
    }
}
