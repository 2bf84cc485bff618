// Part of the in-memory Realtime Database replacement (see FirebaseDatabase in this folder): a
// node, or the children of a node whose child orderBy equals a value.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy, equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /**
     * Does not reorder the children, while Firebase sorts them by this child; here they stay in
     * key order.
     */
    public Query orderByChild(String key) {
        return new Query(database, path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    /** Nothing to do: every node is in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.deliver(listener, read());
    }

    Object read() {
        Object node = database.get(path);
        if (equalTo == null || !(node instanceof Map)) {
            return node;
        }
        Map<String, Object> matches = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object child = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
            if (equalTo.equals(child)) {
                matches.put((String) e.getKey(), e.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }
}
