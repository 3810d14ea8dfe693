/*
 * Stand-in for Cloud Firestore (see FirebaseFirestore): the documents of a collection that pass
 * the equality filters. get() completes on the main thread, as Firestore's listeners run there.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore firestore;
    final List<Map<String, Object>> documents;
    private final List<Object[]> mFilters = new ArrayList<>();

    Query(FirebaseFirestore firestore, List<Map<String, Object>> documents) {
        this.firestore = firestore;
        this.documents = documents;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = new Query(firestore, documents);
        query.mFilters.addAll(mFilters);
        query.mFilters.add(new Object[]{field, value});
        return query;
    }

    public Task<QuerySnapshot> get() {
        if (!firestore.isNetworkEnabled()) {
            return Tasks.forException(new IllegalStateException("Failed to get documents: the client is offline."));
        }
        List<Map<String, Object>> matches = new ArrayList<>();
        synchronized (firestore) {
            for (Map<String, Object> document : documents) {
                boolean match = true;
                for (Object[] filter : mFilters) {
                    // A dotted field path is looked up as one flat key here, unlike Firestore,
                    // which reads nested fields.
                    match &= sameValue(document.get((String) filter[0]), filter[1]);
                }
                if (match) matches.add(document);
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    // Numbers compare by value whatever their type, as Firestore stores them all as numbers.
    private static boolean sameValue(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }
}
