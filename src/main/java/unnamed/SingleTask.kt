package unnamed

import android.os.Handler
import java.util.concurrent.TimeUnit

/** A timer that delivers 0 once its delay has passed, on the thread of the handler it is observed on. */
class SingleTask private constructor(private val delayMs: Long, private val handler: Handler) {
    fun interface Consumer<T> {
        fun accept(value: T)
    }

    fun observeOn(scheduler: Handler) = SingleTask(delayMs, scheduler)

    /** Schedules the delivery; a timer has no failure, so onError is never called. */
    fun subscribe(onSuccess: Consumer<Any>, onError: Consumer<Throwable>): DisposableTask {
        val task = DisposableTask(handler)
        task.action = Runnable {
            task.dispose()
            onSuccess.accept(0L)
        }
        handler.postDelayed(task.action!!, delayMs)
        return task
    }

    companion object {
        @JvmStatic
        fun timer(delay: Long, unit: TimeUnit) = SingleTask(unit.toMillis(delay), SchedulerProvider.mainThread())
    }
}
