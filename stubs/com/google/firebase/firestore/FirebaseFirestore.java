// Stand-in for Cloud Firestore's FirebaseFirestore: keeps the documents in memory while the app runs,
// starting from the server data in data.json, and tells snapshot listeners of every change.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseFirestore instance;

    // collection name -> document id -> fields; documents are kept in id order
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration<?>> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private FirebaseFirestore() {
        loadServerData();
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The documents are kept in memory whatever the settings say. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    /** Returns a copy of the document's fields, or null if there is no such document. */
    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Object> fields = documents(collection).get(id);
        return fields == null ? null : new HashMap<>(fields);
    }

    /** Returns a copy of all documents of the collection, in id order. */
    synchronized Map<String, Map<String, Object>> readAll(String collection) {
        Map<String, Map<String, Object>> copy = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> document : documents(collection).entrySet()) {
            copy.put(document.getKey(), new HashMap<>(document.getValue()));
        }
        return copy;
    }

    /** Stores a new document under a fresh id and returns the id. */
    synchronized String add(String collection, Map<String, Object> fields) {
        TreeMap<String, Map<String, Object>> documents = documents(collection);
        String id;
        do {
            id = newId();
        } while (documents.containsKey(id));
        documents.put(id, new HashMap<>(fields));
        changed(collection, id);
        return id;
    }

    /** Changes fields of an existing document; returns false if there is no such document. */
    synchronized boolean update(String collection, String id, Map<String, Object> changes) {
        Map<String, Object> fields = documents(collection).get(id);
        if (fields == null) {
            return false;
        }
        fields.putAll(changes);
        changed(collection, id);
        return true;
    }

    synchronized void delete(String collection, String id) {
        if (documents(collection).remove(id) != null) {
            changed(collection, id);
        }
    }

    /** Registers a snapshot listener and sends it the current snapshot. */
    synchronized ListenerRegistration addListener(final Registration<?> registration) {
        registrations.add(registration);
        deliver(registration);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                removeListener(registration);
            }
        };
    }

    private synchronized void removeListener(Registration<?> registration) {
        registrations.remove(registration);
    }

    private void changed(String collection, String id) {
        for (Registration<?> registration : registrations) {
            if (registration.collection.equals(collection)
                    && (registration.documentId == null || registration.documentId.equals(id))) {
                deliver(registration);
            }
        }
    }

    private <T> void deliver(final Registration<T> registration) {
        final T value = registration.snapshot();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                registration.listener.onEvent(value, null);
            }
        });
    }

    private TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** Fills the store with the documents of data.json: {collection: {document id: {field: value}}}. */
    private void loadServerData() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("data.json is missing");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            JSONObject data = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> c = data.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject jsonDocuments = data.getJSONObject(collection);
                for (Iterator<String> d = jsonDocuments.keys(); d.hasNext(); ) {
                    String id = d.next();
                    JSONObject jsonFields = jsonDocuments.getJSONObject(id);
                    Map<String, Object> fields = new HashMap<>();
                    for (Iterator<String> f = jsonFields.keys(); f.hasNext(); ) {
                        String field = f.next();
                        fields.put(field, fromJson(jsonFields.get(field)));
                    }
                    documents(collection).put(id, fields);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read data.json", e);
        }
    }

    private static Object fromJson(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new IllegalStateException("Unsupported value in data.json: " + value);
    }

    /** A snapshot listener on one document (documentId given) or a whole collection (documentId null). */
    abstract static class Registration<T> {
        final String collection;
        final String documentId;
        final EventListener<T> listener;

        Registration(String collection, String documentId, EventListener<T> listener) {
            this.collection = collection;
            this.documentId = documentId;
            this.listener = listener;
        }

        /** The snapshot the listener is to get now. */
        abstract T snapshot();
    }
}
