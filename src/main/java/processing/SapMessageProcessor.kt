package processing

import android.content.Context

/** Placeholder while written. */
object SapMessageProcessor {
    fun process(context: Context, data: Map<String, String>, offloadedToService: Boolean, onComplete: () -> Unit) {
        onComplete()
    }
}
