// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): filters, order, cursors
// and limit over the documents of one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private List<Condition> conditions = new ArrayList<>();
    private List<Order> orders = new ArrayList<>();
    private long limit = -1;
    private Cursor start;
    private Cursor end;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query query = new Query(firestore, collectionPath);
        query.conditions = new ArrayList<>(conditions);
        query.orders = new ArrayList<>(orders);
        query.limit = limit;
        query.start = start;
        query.end = end;
        return query;
    }

    private Query where(String field, boolean inequality, Predicate<Object> test) {
        Query query = copy();
        query.conditions.add(new Condition(field, inequality, test));
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Object expected = Values.normalize(value);
        return where(field, false, v -> Values.compare(v, expected) == 0);
    }

    public Query whereIn(String field, List<?> values) {
        // An empty list here matches no document, while the real query throws
        // IllegalArgumentException for an empty list or one longer than its limit.
        List<?> expected = (List<?>) Values.normalize(values);
        return where(field, false, v -> expected.stream().anyMatch(e -> Values.compare(v, e) == 0));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        Object bound = Values.normalize(value);
        return where(field, true, v -> Values.rank(v) == Values.rank(bound) && Values.compare(v, bound) >= 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        Object bound = Values.normalize(value);
        return where(field, true, v -> Values.rank(v) == Values.rank(bound) && Values.compare(v, bound) <= 0);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Order(field, direction == Direction.DESCENDING));
        return query;
    }

    public Query limit(long limit) {
        // A limit of 0 here gives no documents and a negative one means no limit, while the real
        // query throws IllegalArgumentException for any limit that is not positive.
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /** Cursor values follow the orderBy fields in turn. */
    public Query startAt(Object... fieldValues) {
        Query query = copy();
        query.start = new Cursor(fieldValues, true);
        return query;
    }

    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        query.start = new Cursor(fieldValues, false);
        return query;
    }

    public Query endAt(Object... fieldValues) {
        Query query = copy();
        query.end = new Cursor(fieldValues, true);
        return query;
    }

    public Query endBefore(Object... fieldValues) {
        Query query = copy();
        query.end = new Cursor(fieldValues, false);
        return query;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** The store is both server and cache, so every source reads it. */
    public Task<QuerySnapshot> get(Source source) {
        return Tasks.forResult(new QuerySnapshot(run()));
    }

    private List<QueryDocumentSnapshot> run() {
        List<Order> ordering = ordering();
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        documents:
        for (Map.Entry<String, Map<String, Object>> entry : firestore.readCollection(collectionPath).entrySet()) {
            Map<String, Object> data = entry.getValue();
            for (Condition condition : conditions) {
                Object value = Values.lookup(data, condition.field);
                if (value == Values.MISSING || !condition.test.test(value)) {
                    continue documents;
                }
            }
            for (Order order : ordering) {
                if (Values.lookup(data, order.field) == Values.MISSING) {
                    continue documents;
                }
            }
            if (start != null && !start.admits(position(ordering, data, start.values), true)) {
                continue;
            }
            if (end != null && !end.admits(position(ordering, data, end.values), false)) {
                continue;
            }
            found.add(entry);
        }
        // Ties are broken by document id, in the direction of the last order.
        boolean idDescending = !ordering.isEmpty() && ordering.get(ordering.size() - 1).descending;
        found.sort((a, b) -> {
            for (Order order : ordering) {
                int c = Values.compare(Values.lookup(a.getValue(), order.field), Values.lookup(b.getValue(), order.field));
                if (c != 0) {
                    return order.descending ? -c : c;
                }
            }
            int c = a.getKey().compareTo(b.getKey());
            return idDescending ? -c : c;
        });
        List<QueryDocumentSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : found) {
            if (limit >= 0 && snapshots.size() >= limit) {
                break;
            }
            DocumentReference reference = new DocumentReference(firestore, collectionPath + "/" + entry.getKey());
            snapshots.add(new QueryDocumentSnapshot(reference, entry.getValue()));
        }
        return snapshots;
    }

    /** The explicit orderBy fields, then (as Firestore does) the inequality fields not among them. */
    private List<Order> ordering() {
        List<Order> ordering = new ArrayList<>(orders);
        TreeSet<String> implicit = new TreeSet<>();
        for (Condition condition : conditions) {
            if (condition.inequality) {
                implicit.add(condition.field);
            }
        }
        for (Order order : orders) {
            implicit.remove(order.field);
        }
        for (String field : implicit) {
            ordering.add(new Order(field, false));
        }
        return ordering;
    }

    /** Where a document stands against cursor values: negative before, 0 at, positive after. */
    private static int position(List<Order> ordering, Map<String, Object> data, Object[] values) {
        // Cursor values beyond the number of order fields are ignored here, while the real query
        // throws IllegalArgumentException when a cursor has more values than there are orderBy
        // clauses.
        for (int i = 0; i < values.length && i < ordering.size(); i++) {
            Order order = ordering.get(i);
            int c = Values.compare(Values.lookup(data, order.field), Values.normalize(values[i]));
            if (c != 0) {
                return order.descending ? -c : c;
            }
        }
        return 0;
    }

    private static final class Condition {
        final String field;
        final boolean inequality;
        final Predicate<Object> test;

        Condition(String field, boolean inequality, Predicate<Object> test) {
            this.field = field;
            this.inequality = inequality;
            this.test = test;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    private static final class Cursor {
        final Object[] values;
        final boolean inclusive;

        Cursor(Object[] values, boolean inclusive) {
            this.values = values;
            this.inclusive = inclusive;
        }

        /** Whether a document at this position lies inside the range this cursor opens or closes. */
        boolean admits(int position, boolean isStart) {
            if (position == 0) {
                return inclusive;
            }
            return isStart ? position > 0 : position < 0;
        }
    }
}
