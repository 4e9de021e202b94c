// Stand-in for Cloud Firestore's CollectionReference: a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, Collections.<String>emptyList(), Collections.<Direction>emptyList());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collection, documentPath);
    }

    /** Stores the object's fields as a new document with a generated id. */
    public Task<DocumentReference> add(Object data) {
        String id = firestore.add(collection, Mapper.toFields(data));
        return Tasks.forResult(new DocumentReference(firestore, collection, id));
    }
}
