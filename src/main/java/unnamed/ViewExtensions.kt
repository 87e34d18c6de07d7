package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.Locale

fun <T : View> T.visible(): T {
    visibility = View.VISIBLE
    return this
}

fun View.gone() {
    visibility = View.GONE
}

fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }

fun View.removeOnClick() {
    setOnClickListener(null)
    isClickable = false
}

/** Runs the action once, after the view's next layout pass. */
fun View.postLayout(action: () -> Unit) = addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        v.removeOnLayoutChangeListener(this)
        action()
    }
})

fun Context.getDrawableCompat(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/** Adds a row with each stop's address; a dispatchCount above 0 shows only that many stops. */
fun List<LocationItem>.renderLocationItems(container: LinearLayout, dispatchCount: Int) {
    val shown = if (dispatchCount > 0) take(dispatchCount) else this
    shown.forEach { item -> container.addView(TextView(container.context).apply { text = item.location?.address }) }
}

/** A distance given in kilometres, in the unit "km" or "mi", such as "2.5 km". */
fun formatDistance(context: Context, distance: Double, unit: String): String {
    val value = if (unit == "mi") distance / 1.609344 else distance
    return String.format(context.resources.configuration.locales[0] ?: Locale.US, "%.1f %s", value, unit)
}
