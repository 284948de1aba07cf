// Stand-in for Firebase Realtime Database (not the real library): an in-memory tree of values, one
// per FirebaseApp name, kept for the life of the process and never sent anywhere. Inner nodes are
// maps sorted by key; leaves are String, Boolean, Long or Double. As in Firebase, empty nodes do
// not exist: writing null or an empty value removes the location.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private Object root;

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return getInstance(app.getName());
    }

    private static synchronized FirebaseDatabase getInstance(String appName) {
        FirebaseDatabase database = INSTANCES.get(appName);
        if (database == null) {
            database = new FirebaseDatabase();
            INSTANCES.put(appName, database);
        }
        return database;
    }

    /** A reference to the location at the given slash-separated path. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.append(new ArrayList<>(), path));
    }

    /** Replaces the location at path with the given tree (null removes it). */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    /** A copy of the tree at path, or null when nothing is stored there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        String segment = path.get(index);
        Object child = put(map.get(segment), path, index + 1, value);
        if (child == null) {
            map.remove(segment);
        } else {
            map.put(segment, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
