/*
 * Stand-in for the s1 SDK's JSON object (the vendor's jar is not served): a(key) gives the value
 * under key or null, u() the entries in the order they were given.
 */
package com.s1.e.a;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class z {
    private final Map<String, w> members = new LinkedHashMap<String, w>();

    public z(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            members.put(entry.getKey(), new w(entry.getValue()));
        }
    }

    public w a(String key) {
        return members.get(key);
    }

    public Set<Map.Entry<String, w>> u() {
        return members.entrySet();
    }
}
