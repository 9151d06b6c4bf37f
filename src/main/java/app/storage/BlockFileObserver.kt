/*
 * Adapts FileObserver to a lambda, so every event and its path, which may be null, go straight to
 * the block.
 */
package app.storage

import android.os.FileObserver
import java.io.File

@Suppress("DEPRECATION")
internal class BlockFileObserver(
    file: File,
    event: Int,
    private val block: (event: Int, file: String?) -> Unit
) : FileObserver(file.path, event) {
    override fun onEvent(event: Int, path: String?) {
        block(event, path)
    }
}
