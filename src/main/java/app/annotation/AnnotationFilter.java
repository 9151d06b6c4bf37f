/*
 * Predicate contract: returns true when the given MapAnnotation passes the filter.
 */
package app.annotation;

public interface AnnotationFilter {
    public boolean matches(MapAnnotation annotation);
}
