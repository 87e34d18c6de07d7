package unnamed

import android.os.Handler

/** A scheduled delivery that can be called off until it has run. */
class DisposableTask(private val handler: Handler) {
    var action: Runnable? = null
    private var disposed = false

    fun isDisposed() = disposed

    fun dispose() {
        disposed = true
        action?.let { handler.removeCallbacks(it) }
    }
}
