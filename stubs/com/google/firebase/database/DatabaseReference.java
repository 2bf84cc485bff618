// Part of the in-memory Realtime Database replacement (see FirebaseDatabase in this folder): a
// path in the tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** Stores a string, or an object whose public fields that are set become the node's children. */
    public void setValue(Object value) {
        // Returns no Task and takes only strings and public fields, while Firebase also takes
        // numbers, booleans, lists and getters, and deletes on null.
        database.set(path, toTree(value));
    }

    private static Object toTree(Object value) {
        if (value instanceof String) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>();
        try {
            for (Field field : value.getClass().getFields()) {
                if (field.get(value) != null) {
                    node.put(field.getName(), toTree(field.get(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return node;
    }
}
