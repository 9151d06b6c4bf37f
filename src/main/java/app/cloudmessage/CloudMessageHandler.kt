/*
 * Base class for push decoders: a subclass implements parse() and supplies a source, and decode()
 * passes the raw message straight to parse().
 */
package app.cloudmessage

import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource

/**
 * A push protocol: decodes a raw message into [CloudMessageData], or null when it is not valid.
 * A protocol names itself by [key] or [name] (each defaults to the other).
 */
abstract class CloudMessageHandler {
    /**
     * A subclass must override key or name; if it overrides neither, each getter calls the other
     * without end.
     */
    open val key: String
        get() = name

    open val name: String
        get() = key

    abstract val source: CloudMessageSource

    abstract fun parse(raw: Any): CloudMessageData?

    fun decode(raw: Any): CloudMessageData? = parse(raw)
}
