// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a collection path in the
// in-memory store; as a Query it selects all of the collection's documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }
}
