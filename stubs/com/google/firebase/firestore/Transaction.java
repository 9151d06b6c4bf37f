// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): reads the store and
// gathers writes that FirebaseFirestore.runTransaction applies together.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only get, set with options and update exist; the real class also deletes.
 */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) {
        return new DocumentSnapshot(documentRef, firestore.read(documentRef.getPath()));
    }

    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(Write.set(documentRef.getPath(), data, options.merge));
        return this;
    }

    /** Field paths and values in pairs; the document must exist. */
    public Transaction update(DocumentReference documentRef, String field, Object value,
            Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, Values.normalize(value));
        // An unpaired last field is dropped here; the real call throws instead.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], Values.normalize(moreFieldsAndValues[i + 1]));
        }
        writes.add(Write.update(documentRef.getPath(), fields));
        return this;
    }
}
