package unnamed

import android.content.Context
import com.rideguidevip.driver.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Example: formatDuration(65) passes 1 and 5 to duration_hours, 59 passes 59 to duration_minutes;
 * negative minutes go to duration_minutes.
 */
object DateUtils {
    /**
     * Milliseconds and a numeric zone offset such as +0700.
     */
    private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
     * digits ASCII in any device language.
     */
    fun format(date: Date): String = SimpleDateFormat(PATTERN, Locale.US).format(date)

    /** The time written by format; text that is not such a time reads as now. */
    fun parse(text: String): Date = runCatching { SimpleDateFormat(PATTERN, Locale.US).parse(text) }.getOrNull() ?: Date()

    /** Minutes as "5 min" or "1 h 5 min". */
    fun formatDuration(minutes: Int, context: Context): String =
        if (minutes < 60) context.getString(R.string.duration_minutes, minutes)
        else context.getString(R.string.duration_hours, minutes / 60, minutes % 60)
}
