// Stand-in for the Linphone SIP engine (not served): the engine's settings, kept in memory (not written to the rc file).
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, Integer> ints = new HashMap<>();

    public synchronized void setInt(String section, String key, int value) {
        ints.put(section + "/" + key, value);
    }

    public synchronized int getInt(String section, String key, int defaultValue) {
        Integer value = ints.get(section + "/" + key);
        return value == null ? defaultValue : value;
    }
}
