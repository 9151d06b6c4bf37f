/*
 * Lists four annotation geometries, each tagged with a type ID from 1 to 4.
 */
package app.annotation;

public enum AnnotationType {
    PolygonAnnotation(1),
    PolylineAnnotation(2),
    PointAnnotation(3),
    CircleAnnotation(4);

    private int typeId;

    AnnotationType(int typeId) {
        this.typeId = typeId;
    }
}
