// Stand-in for the Mapbox Maps SDK: what every annotation manager shares. It keeps the annotations
// made from options until they are deleted. Annotations are held by reference, so a change to one
// is already kept when update is called.
package com.mapbox.maps.plugin.annotation

abstract class AnnotationManagerImpl<T, O> internal constructor(
    internal val annotationConfig: AnnotationConfig?,
) {
    internal val annotations = mutableListOf<T>()

    internal abstract fun build(option: O): T

    fun create(option: O): T = build(option).also { annotations.add(it) }

    fun create(options: List<O>): List<T> = options.map { create(it) }

    /**
     * Empty here, so nothing is pushed to the map; in the SDK, update redraws the changed
     * annotation.
     */
    fun update(annotation: T) {
    }

    fun delete(annotation: T) {
        annotations.remove(annotation)
    }

    fun delete(annotations: List<T>) {
        this.annotations.removeAll(annotations)
    }

    fun deleteAll() {
        annotations.clear()
    }
}
