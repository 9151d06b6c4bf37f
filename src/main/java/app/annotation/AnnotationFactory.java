/*
 * Contract that builds a MapAnnotation from a JSON string using the given GroupFactory.
 */
package app.annotation;

public interface AnnotationFactory {
    public MapAnnotation create(String json, GroupFactory groupFactory);
}
