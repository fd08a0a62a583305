/*
 * Stand-in for the MIDP host's messaging API: the message that a connection sends. Its presence
 * tells the MIDlet that messaging is there.
 */
package com.a.a.bu;

public interface b {
    void setAddress(String address);
}
