// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): how field values are
// stored (numbers as Long/Double, enums by name, objects as maps of their properties), found by
// field path and ordered.
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    /** What a field path gives when the document has no such field. */
    static final Object MISSING = new Object();

    private Values() {}

    /** The stored form of a value; also a deep copy of a stored value. */
    static Object normalize(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof DocumentReference) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Every other Number, such as Short or BigDecimal, is cut to a long here; real Firestore
        // rejects number types other than int, long, float and double.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Dates stay Date objects here; real Firestore stores them as timestamps and gives back a
        // Timestamp on read.
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys that are not strings are turned into strings here; real Firestore rejects
                // maps with such keys.
                map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(normalize(item));
            }
            return list;
        }
        // Java arrays become lists here, where real Firestore rejects arrays and asks for lists.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(normalize(Array.get(value, i)));
            }
            return list;
        }
        return fromObject(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return (Map<String, Object>) normalize(map);
    }

    /** Document data given to set(): a map, or an object whose properties become the fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Object value = normalize(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid document data: " + data);
        }
        return (Map<String, Object>) value;
    }

    /** Public fields and getters (getX / isX), named by @PropertyName where present. */
    private static Map<String, Object> fromObject(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Field field : object.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.put(propertyName(field.getAnnotation(PropertyName.class), field.getName()),
                            normalize(field.get(object)));
                }
            }
            for (Method method : object.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                        || method.getDeclaringClass() == Object.class || method.isBridge()
                        || method.getReturnType() == void.class) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                method.setAccessible(true);
                map.put(propertyName(method.getAnnotation(PropertyName.class), property),
                        normalize(method.invoke(object)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not read " + object.getClass().getName(), e);
        }
        return map;
    }

    private static String propertyName(PropertyName annotation, String fallback) {
        return annotation != null ? annotation.value() : fallback;
    }

    /** The value at a dotted field path, or MISSING. */
    static Object lookup(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(segment)) {
                return MISSING;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static void setPath(Map<String, Object> data, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.");
        Map<String, Object> current = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = current.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                current.put(segments[i], next);
            }
            current = (Map<String, Object>) next;
        }
        current.put(segments[segments.length - 1], value);
    }

    /** Merges source into target: nested maps field by field, other values replaced. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings, references, arrays, maps. */
    static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof DocumentReference) return 5;
        if (value instanceof List) return 6;
        return 7;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int rank = rank(a);
        if (rank != rank(b)) {
            return Integer.compare(rank, rank(b));
        }
        switch (rank) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // NaN sorts above every number here, as Double.compare orders it, while Firestore
                // puts NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6:
                return compareSequences(((List<Object>) a).iterator(), ((List<Object>) b).iterator());
            default:
                return compareSequences(new TreeMap<>((Map<String, Object>) a).entrySet().iterator(),
                        new TreeMap<>((Map<String, Object>) b).entrySet().iterator());
        }
    }

    private static int compareSequences(Iterator<?> a, Iterator<?> b) {
        while (a.hasNext() && b.hasNext()) {
            Object x = a.next();
            Object y = b.next();
            int c;
            if (x instanceof Map.Entry) {
                c = ((String) ((Map.Entry<?, ?>) x).getKey()).compareTo((String) ((Map.Entry<?, ?>) y).getKey());
                if (c == 0) {
                    c = compare(((Map.Entry<?, ?>) x).getValue(), ((Map.Entry<?, ?>) y).getValue());
                }
            } else {
                c = compare(x, y);
            }
            if (c != 0) {
                return c;
            }
        }
        return Boolean.compare(a.hasNext(), b.hasNext());
    }
}
