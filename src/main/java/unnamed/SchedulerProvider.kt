package unnamed

import android.os.Handler
import android.os.Looper

/** Where a SingleTask delivers its value. */
object SchedulerProvider {
    fun mainThread() = Handler(Looper.getMainLooper())
}
