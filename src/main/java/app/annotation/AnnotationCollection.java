/*
 * Contract for a holder that returns its annotations and their IDs as untyped lists.
 */
package app.annotation;

import java.util.List;

public interface AnnotationCollection {
    List getAnnotations();

    List getAnnotationIds();
}
