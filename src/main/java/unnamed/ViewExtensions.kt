/*
 * Extension helpers for Android views, contexts and activities: visibility, click wiring, a
 * one-shot layout callback, stop rows, distance text, short fade and slide animations, text-change
 * callbacks, toasts, confirm dialogs and permission checks. The animations share one 250 ms
 * duration, and RequestUtils forwards its show, hide and text-change calls to these helpers.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Returns the same view with its own type, so calls can chain.
 */
fun <T : View> T.visible(): T {
    visibility = View.VISIBLE
    return this
}

/**
 * GONE also frees the view's space in the layout, unlike INVISIBLE.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }

fun View.onClick(action: () -> Unit) = setOnClick(action)

/**
 * Clearing the listener alone leaves the view clickable, so isClickable is reset too.
 */
fun View.removeOnClick() {
    setOnClickListener(null)
    isClickable = false
}

/** Runs the action once, after the view's next layout pass. */
fun View.postLayout(action: () -> Unit) = addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
    // Removing itself first makes the action run once, even when the action causes another layout.
    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        v.removeOnLayoutChangeListener(this)
        action()
    }
})

fun Context.getDrawableCompat(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/** Adds a row with each stop's address; a dispatchCount above 0 shows only that many stops. */
fun List<LocationItem>.renderLocationItems(container: LinearLayout, dispatchCount: Int) {
    // A dispatchCount of 0 or below shows every stop; 2 on a list of 5 shows the first 2. Rows are
    // appended, so an uncleared container keeps its old rows.
    val shown = if (dispatchCount > 0) take(dispatchCount) else this
    shown.forEach { item -> container.addView(TextView(container.context).apply { text = item.location?.address }) }
}

/** A distance given in kilometres, in the unit "km" or "mi", such as "2.5 km". */
fun formatDistance(context: Context, distance: Double, unit: String): String {
    // One mile is 1.609344 km, so 5 km in mi prints 3.1 mi; any unit but mi keeps the km value.
    val value = if (unit == "mi") distance / 1.609344 else distance
    // The first locale of the configuration sets the decimal sign, so German prints 3,1.
    return String.format(context.resources.configuration.locales[0] ?: Locale.US, "%.1f %s", value, unit)
}

fun View.fadeOut() = startAnimation(AlphaAnimation(1f, 0f).apply { duration = ANIMATION_MS })

/**
 * An Animation only draws the move; the view's position and visibility stay unchanged afterwards.
 */
fun View.slideOut() = startAnimation(TranslateAnimation(0f, -width.toFloat(), 0f, 0f).apply { duration = ANIMATION_MS })

/**
 * Starts one screen width to the right and slides into place.
 */
fun slideIn(context: Context, view: View) =
    view.startAnimation(TranslateAnimation(context.resources.displayMetrics.widthPixels.toFloat(), 0f, 0f, 0f).apply { duration = ANIMATION_MS })

private const val ANIMATION_MS = 250L

/**
 * Reports the whole text after each edit; the other two callbacks do nothing.
 */
fun EditText.afterTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun afterTextChanged(s: Editable?) = action(s.toString())
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
})

fun Activity.showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

/**
 * Cancel only dismisses the dialog; onConfirm runs only on OK.
 */
fun Activity.showConfirmDialog(@StringRes message: Int, onConfirm: () -> Unit) {
    AlertDialog.Builder(this).setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

fun isPermissionGranted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
