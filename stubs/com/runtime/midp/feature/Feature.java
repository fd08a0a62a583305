/*
 * Stand-in for the Android runtime's feature contract: the runtime creates a feature from its
 * class name, configures it with its string and ends it with onDestroy.
 */
package com.runtime.midp.feature;

public interface Feature {
    String getName();

    void configure(String configure);

    void onDestroy();
}
