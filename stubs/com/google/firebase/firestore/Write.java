// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): one pending write to a
// document of the in-memory store (set, merge, update or delete).
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class Write {
    final String path;

    Write(String path) {
        this.path = path;
    }

    /** The document's new fields given its current ones (null: missing / deleted). */
    abstract Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;

    static Write set(String path, Object data, boolean merge) {
        Map<String, Object> fields = Values.toMap(data);
        return new Write(path) {
            @Override
            Map<String, Object> apply(Map<String, Object> current) {
                Map<String, Object> result = merge && current != null ? Values.copyMap(current) : new LinkedHashMap<>();
                Values.merge(result, fields);
                return result;
            }
        };
    }

    /** Fields are keyed by field path ("a.b" sets b inside map a). */
    static Write update(String path, Map<String, Object> fields) {
        return new Write(path) {
            @Override
            Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                Map<String, Object> result = Values.copyMap(current);
                for (Map.Entry<String, Object> entry : fields.entrySet()) {
                    Values.setPath(result, entry.getKey(), entry.getValue());
                }
                return result;
            }
        };
    }

    static Write delete(String path) {
        return new Write(path) {
            @Override
            Map<String, Object> apply(Map<String, Object> current) {
                return null;
            }
        };
    }
}
