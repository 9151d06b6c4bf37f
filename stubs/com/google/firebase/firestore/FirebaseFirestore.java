// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): one in-memory document
// store for the process. References, queries and transactions read and write it, and every call
// answers through a completed play-services Task.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document fields by full document path, e.g. "Users/uid/Public/UserData". */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<DocumentListener> listeners = new ArrayList<>();

    private FirebaseFirestore() {}

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function while holding the store, so no other write comes between its reads and its
     * writes; the writes are applied together, or none of them when anything throws.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        // The function runs once, on the caller's thread; the real store runs it in the background
        // and may run it again on contention, so side effects outside the transaction can repeat
        // there.
        synchronized (this) {
            try {
                Transaction transaction = new Transaction(this);
                TResult result = updateFunction.apply(transaction);
                commit(transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** Empties the store (the local data is all there is). */
    public synchronized Task<Void> clearPersistence() {
        // This succeeds at any time and tells no listener of the removed documents; the real call
        // fails unless the instance has not started or has been terminated.
        documents.clear();
        return Tasks.forResult(null);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : Values.copyMap(data);
    }

    /** The documents directly inside a collection, by id. */
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            int slash = path.lastIndexOf('/');
            if (path.substring(0, slash).equals(collectionPath)) {
                result.put(path.substring(slash + 1), Values.copyMap(entry.getValue()));
            }
        }
        return result;
    }

    Task<Void> write(Write write) {
        List<Write> writes = new ArrayList<>();
        writes.add(write);
        try {
            commit(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    /** Applies the writes in order; when one fails, nothing is stored. */
    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
        for (Write write : writes) {
            Map<String, Object> current =
                    staged.containsKey(write.path) ? staged.get(write.path) : documents.get(write.path);
            staged.put(write.path, write.apply(current));
        }
        for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet()) {
            String path = entry.getKey();
            Map<String, Object> data = entry.getValue() == null ? null : Values.copyMap(entry.getValue());
            Map<String, Object> old = data == null ? documents.remove(path) : documents.put(path, data);
            if (!Objects.equals(old, data)) {
                for (DocumentListener listener : listeners) {
                    if (listener.reference.getPath().equals(path)) {
                        listener.deliver(data);
                    }
                }
            }
        }
    }

    ListenerRegistration addDocumentListener(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
        DocumentListener entry = new DocumentListener(reference, listener);
        synchronized (this) {
            listeners.add(entry);
            entry.deliver(read(reference.getPath()));
        }
        return () -> {
            entry.active = false;
            synchronized (FirebaseFirestore.this) {
                listeners.remove(entry);
            }
        };
    }

    /** A document listener; like the real one it is called on the main thread. */
    private static final class DocumentListener {
        final DocumentReference reference;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        DocumentListener(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
            this.reference = reference;
            this.listener = listener;
        }

        void deliver(Map<String, Object> data) {
            DocumentSnapshot snapshot = new DocumentSnapshot(reference, data == null ? null : Values.copyMap(data));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) {
                    listener.onEvent(snapshot, null);
                }
            });
        }
    }
}
