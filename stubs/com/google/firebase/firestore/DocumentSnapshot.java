// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document's fields as
// they were when it was read (no fields when the document did not exist).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : Values.copyMap(data);
    }

    /** The value at a field path ("a.b" for b inside map a), or null. */
    public Object get(String field) {
        Object value = data == null ? Values.MISSING : Values.lookup(data, field);
        return value == Values.MISSING ? null : Values.normalize(value);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }
}
