// Stand-in for Cloud Firestore's Query: reads a collection's documents, sorted by the orderBy fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<String> orderFields;
    private final List<Direction> directions;

    Query(FirebaseFirestore firestore, String collection, List<String> orderFields, List<Direction> directions) {
        this.firestore = firestore;
        this.collection = collection;
        this.orderFields = orderFields;
        this.directions = directions;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> newDirections = new ArrayList<>(directions);
        fields.add(field);
        newDirections.add(direction);
        return new Query(firestore, collection, fields, newDirections);
    }

    /**
     * The task is already complete when returned, unlike Firestore, whose get() may wait on the
     * server.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.addListener(new FirebaseFirestore.Registration<QuerySnapshot>(collection, null, listener) {
            @Override
            QuerySnapshot snapshot() {
                return Query.this.snapshot();
            }
        });
    }

    private QuerySnapshot snapshot() {
        List<Map.Entry<String, Map<String, Object>>> entries =
                new ArrayList<>(firestore.readAll(collection).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Map<String, Object>>>() {
            @Override
            public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
                for (int i = 0; i < orderFields.size(); i++) {
                    String field = orderFields.get(i);
                    int order = compareValues(a.getValue().get(field), b.getValue().get(field));
                    if (order != 0) {
                        return directions.get(i) == Direction.DESCENDING ? -order : order;
                    }
                }
                return 0;
            }
        });
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : entries) {
            documents.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
        }
        return new QuerySnapshot(documents);
    }

    /** Missing values first, then numbers by value and other values of one type by their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        // Documents missing the field sort first in this stub, unlike Firestore, where ordering by
        // a field leaves such documents out.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Values of different types order by class name in this stub, unlike Firestore's fixed
        // order of value types.
        if (a.getClass() != b.getClass()) {
            return a.getClass().getName().compareTo(b.getClass().getName());
        }
        return ((Comparable) a).compareTo(b);
    }
}
