// Small working replacement of Firebase Realtime Database (a server that can't be had here): one
// JSON tree in memory per process, of string leaves and child nodes. Listeners are called on the
// main thread, as the real client calls them. Only the members this app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /** Nodes are never changed in place: a write copies the nodes on its path, so snapshots stay as read. */
    private Object root;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The path is not checked for the characters Firebase forbids, such as . # $ [ ].
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        root = with(root, path.split("/"), 0, value);
    }

    static void deliver(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }

    private static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        copy.put(path[i], with(copy.get(path[i]), path, i + 1, value));
        return copy;
    }
}
