/*
 * Stand-in for the Firebase Realtime Database (not served): one in-memory tree for the process.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final DatabaseReference root = new DatabaseReference("");

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The node at a slash-separated path, made on the way if it is missing.
     */
    public DatabaseReference getReference(String path) {
        DatabaseReference node = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node.child(key);
            }
        }
        return node;
    }
}
