/*
 * Stand-in for a Firebase Realtime Database node (not served): an in-memory node with a value or
 * children.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private final String key;
    private final Map<String, DatabaseReference> children = new LinkedHashMap<>();
    private Object value;

    DatabaseReference(String key) {
        this.key = key;
    }

    synchronized DatabaseReference child(String childKey) {
        return children.computeIfAbsent(childKey, DatabaseReference::new);
    }

    /**
     * A new child under a fresh unique key.
     */
    public DatabaseReference push() {
        return child(System.currentTimeMillis() + "-" + UUID.randomUUID());
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The stored value, or with none, the children's values by key.
     */
    public synchronized Object getValue() {
        if (value != null) {
            return value;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (DatabaseReference child : children.values()) {
            values.put(child.key, child.getValue());
        }
        return values;
    }
}
