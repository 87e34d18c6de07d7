/*
 * Checks getView and getDropDownView of SpinnerTextAdapter in the same way. The row built for
 * position 0 shows "Cash". Passing that row back as the view to reuse for position 1 returns the
 * same view, with the same tag, now showing "Card".
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.rideguidevip.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpinnerTextAdapterTest {

    @Test
    fun closedViewAndDropDownRowsShowTheItemTextAndReuseTheirHolder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = SpinnerTextAdapter(activity)
        adapter.addAll("Cash", "Card")
        val parent = FrameLayout(activity)
        // Both methods are referenced with one function type, so a single loop tests the closed
        // view and the drop-down rows alike.
        val views = listOf<(Int, View?, ViewGroup) -> View>(adapter::getView, adapter::getDropDownView)

        for (view in views) {
            val row = view(0, null, parent)
            assertEquals("Cash", row.findViewById<TextView>(R.id.spinnerTextCab)!!.text.toString())
            // The tag holds the row's holder, and it must survive reuse unchanged.
            val holder = row.tag

            val recycled = view(1, row, parent)
            assertSame(row, recycled)
            assertSame(holder, recycled.tag)
            assertEquals("Card", recycled.findViewById<TextView>(R.id.spinnerTextCab)!!.text.toString())
        }
    }
}
