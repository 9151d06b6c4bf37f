package app.services

import java.util.ServiceLoader

// Handlers registered through META-INF/services
val services: List<FormatHandler> = ServiceLoader.load(
    FormatHandler::class.java,
    FormatHandler::class.java.classLoader,
).toList()
