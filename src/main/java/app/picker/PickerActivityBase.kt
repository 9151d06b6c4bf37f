/*
 * Abstract base that leaves the callbacks, the executor and result handling to subclasses, and
 * holds a private cancellation signal that starts out null.
 */
package app.picker

import android.content.Intent
import android.os.CancellationSignal
import callbacks.PickerCallbacks
import component.ComponentBase
import java.util.concurrent.Executor

abstract class PickerActivityBase protected constructor() : ComponentBase() {
    abstract fun createCallbacks(): PickerCallbacks?

    abstract fun getExecutor(): Executor?

    abstract fun handleResult(requestCode: Int, resultCode: Int, data: Intent?)

    private companion object

    private var cancellationSignal: CancellationSignal? = null
}
