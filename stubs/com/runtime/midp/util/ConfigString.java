/*
 * Stand-in for the Android runtime's configuration string: lines of KEY=value; getValue gives
 * null for a key that is not there.
 */
package com.runtime.midp.util;

import java.util.HashMap;
import java.util.Map;

public final class ConfigString {
    private final Map<String, String> values = new HashMap<>();

    public ConfigString(String configure) {
        for (String line : configure.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
