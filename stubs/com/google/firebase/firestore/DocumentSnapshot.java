// Stand-in for Cloud Firestore's DocumentSnapshot: the fields of a document as they were when it was read.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> fields;

    /** fields is null for a document that does not exist. */
    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return fields != null;
    }

    /** A copy of the fields, or null if the document does not exist. */
    public Map<String, Object> getData() {
        return fields == null ? null : new HashMap<>(fields);
    }

    /** The field's value, or null if the document or field is missing. */
    public Boolean getBoolean(String field) {
        return fields == null ? null : (Boolean) fields.get(field);
    }

    /** The document as a new object of the type, or null if the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : Mapper.toObject(fields, valueType);
    }
}
