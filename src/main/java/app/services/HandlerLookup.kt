/*
 * Asks each registered handler about a format and keeps non-null results.
 */
package app.services

import cs.l_2

fun findHandlers(format: l_2): List<FormatResult> {
    return services.mapNotNull { handler ->
        handler.handle(format)
    }
}
