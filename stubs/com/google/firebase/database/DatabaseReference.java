// Stand-in for Firebase Realtime Database (not the real library): a location in the in-memory
// FirebaseDatabase. setValue stores a value as a tree: maps and lists become child nodes, and any
// other object is stored by its properties (public getters and public fields) as child nodes.
// Single-value reads are delivered on the main thread, after the call returns.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** A reference to the location at the given slash-separated path below this one. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(new ArrayList<>(path), pathString));
    }

    public void setValue(Object value) {
        database.write(path, toTree(value));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1),
                database.read(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static List<String> append(List<String> path, String pathString) {
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        return path;
    }

    // null means "no value"; empty maps, lists and objects have no value either
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(index++), item);
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = propertyName(method);
                if (name != null) {
                    putChild(node, name, invoke(method, value));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    putChild(node, field.getName(), get(field, value));
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    // "getAppId" -> "appId", "isNew" -> "new"; null for anything that is not a getter
    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        int prefix;
        if (name.startsWith("get") && name.length() > 3) {
            prefix = 3;
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            prefix = 2;
        } else {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Could not read " + method.getName() + ": " + e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Could not read " + field.getName() + ": " + e);
        }
    }
}
