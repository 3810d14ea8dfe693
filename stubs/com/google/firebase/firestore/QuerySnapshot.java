/*
 * Stand-in for Cloud Firestore (see FirebaseFirestore): the documents a query found.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {
    private final List<Map<String, Object>> mDocuments;

    QuerySnapshot(List<Map<String, Object>> documents) {
        mDocuments = documents;
    }

    // One object per document, each public field filled from the document field of the same name.
    public <T> List<T> toObjects(Class<T> type) {
        List<T> objects = new ArrayList<>();
        try {
            for (Map<String, Object> document : mDocuments) {
                T object = type.getDeclaredConstructor().newInstance();
                // Only public fields are filled in this stub, while Firestore's own mapper also
                // fills bean properties through setters.
                for (Field field : type.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !document.containsKey(field.getName())) continue;
                    field.set(object, convert(document.get(field.getName()), field.getType()));
                }
                objects.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map documents to " + type.getName(), e);
        }
        return objects;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            // A long outside the int range is silently truncated by intValue in this stub, where
            // Firestore's mapper throws instead.
            if (type == Integer.class || type == int.class) return number.intValue();
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Double.class || type == double.class) return number.doubleValue();
        }
        return value;
    }
}
