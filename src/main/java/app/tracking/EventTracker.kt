/*
 * Passes each tracked event definition to a DefinitionConverter held for the tracker's lifetime.
 */
package app.tracking

import app.definition.DefinitionConverter

class EventTracker {

    private val converter = DefinitionConverter()

    fun track(definition: EventDefinition, value: Any?) {
        converter.convert(definition)
    }
}
