/*
 * Builds a lambda-backed observer, which reports nothing until startWatching is called.
 */
package app.storage

import android.os.FileObserver
import java.io.File

fun createFileObserver(
    file: File,
    event: Int,
    block: (event: Int, path: String?) -> Unit
): FileObserver {
    return BlockFileObserver(file, event, block)
}
