// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The returned task is already complete. Firestore's get() completes its task later, after
     * reading from the cache or the server.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Sets the given fields (field, value, further field/value pairs); fails if the document is missing. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Fields and values must come in pairs");
        }
        Map<String, Object> changes = new HashMap<>();
        changes.put(field, Mapper.toStored(value));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            changes.put((String) moreFieldsAndValues[i], Mapper.toStored(moreFieldsAndValues[i + 1]));
        }
        if (firestore.update(collection, id, changes)) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseFirestoreException("No document to update: " + collection + "/" + id));
    }

    public Task<Void> delete() {
        firestore.delete(collection, id);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.addListener(new FirebaseFirestore.Registration<DocumentSnapshot>(collection, id, listener) {
            @Override
            DocumentSnapshot snapshot() {
                return DocumentReference.this.snapshot();
            }
        });
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(id, firestore.read(collection, id));
    }
}
