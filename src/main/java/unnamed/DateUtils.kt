package unnamed

import android.content.Context
import com.rideguidevip.driver.R

object DateUtils {
    /** Minutes as "5 min" or "1 h 5 min". */
    fun formatDuration(minutes: Int, context: Context): String =
        if (minutes < 60) context.getString(R.string.duration_minutes, minutes)
        else context.getString(R.string.duration_hours, minutes / 60, minutes % 60)
}
