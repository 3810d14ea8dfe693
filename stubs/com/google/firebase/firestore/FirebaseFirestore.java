/*
 * Stand-in for Cloud Firestore (firebase-firestore is not served here, and its server cannot be
 * reached). The documents live in this process: a run or a test fills a collection with
 * collection(name).add(fields), queries read them, and clearPersistence() drops them all. With the
 * network disabled every query fails, as an offline query with nothing cached does.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore sInstance = new FirebaseFirestore();
    private final Map<String, List<Map<String, Object>>> mCollections = new HashMap<>();
    private boolean mNetworkEnabled = true;

    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public synchronized CollectionReference collection(String name) {
        List<Map<String, Object>> documents = mCollections.get(name);
        if (documents == null) {
            documents = new ArrayList<>();
            mCollections.put(name, documents);
        }
        return new CollectionReference(this, documents);
    }

    /**
     * Empties every collection at once, unlike Firestore, whose clearPersistence fails while the
     * instance is in use.
     */
    public synchronized void clearPersistence() {
        mCollections.clear();
    }

    public synchronized void disableNetwork() {
        mNetworkEnabled = false;
    }

    public synchronized void enableNetwork() {
        mNetworkEnabled = true;
    }

    synchronized boolean isNetworkEnabled() {
        return mNetworkEnabled;
    }
}
