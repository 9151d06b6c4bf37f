// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document path in the
// in-memory store, with its reads, writes and live listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** The store is both server and cache, so every source reads it. */
    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return firestore.write(Write.set(path, data, false));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.write(Write.set(path, data, options.merge));
    }

    public Task<Void> delete() {
        return firestore.write(Write.delete(path));
    }

    /** The listener gets the current document at once, then the document after each change. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.addDocumentListener(this, listener);
    }

    @Override
    public String toString() {
        return "DocumentReference{" + path + "}";
    }
}
