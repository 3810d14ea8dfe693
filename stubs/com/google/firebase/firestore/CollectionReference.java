/*
 * Stand-in for Cloud Firestore (see FirebaseFirestore): a collection of documents.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, List<Map<String, Object>> documents) {
        super(firestore, documents);
    }

    // Adds a document with these fields.
    public void add(Map<String, Object> fields) {
        // Returns nothing here, unlike Firestore, whose add returns a Task with the new document's
        // reference.
        synchronized (firestore) {
            documents.add(new HashMap<>(fields));
        }
    }
}
