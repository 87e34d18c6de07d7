/*
 * Spinner adapter for strings that draws both the closed spinner and its dropdown rows with the
 * item_spinner layout. Both methods inflate a row only when no recycled view is given. They keep
 * the row's TextView in a ViewHolder stored as the view tag, so a reused row skips findViewById.
 * Items come from the ArrayAdapter's own list.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rideguidevip.driver.R

class SpinnerTextAdapter(
    context: Context,
) : ArrayAdapter<String>(context, 0) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            // The adapter's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            itemView = (context as Activity).layoutInflater
                .inflate(R.layout.item_spinner, parent, false)

            viewHolder = ViewHolder()
            viewHolder.textView = itemView.findViewById<View>(R.id.spinnerTextCab) as TextView

            itemView.tag = viewHolder
        } else {
            itemView = convertView
            // Recycled views come from this adapter's own inflation, so their tag holds a
            // ViewHolder.
            viewHolder = itemView.tag as ViewHolder
        }

        // Get the item at this position
        val item = getItem(position)

        // Set the text for this item
        viewHolder.textView!!.text = item
        return itemView
    }

    /**
     * Same steps as getDropDownView, for the row shown in the closed spinner.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            itemView = (context as Activity).layoutInflater
                .inflate(R.layout.item_spinner, parent, false)

            viewHolder = ViewHolder()
            viewHolder.textView = itemView.findViewById<View>(R.id.spinnerTextCab) as TextView

            itemView.tag = viewHolder
        } else {
            itemView = convertView
            viewHolder = itemView.tag as ViewHolder
        }

        // Get the item at this position
        val item = getItem(position)

        // Set the text for this item
        viewHolder.textView!!.text = item
        return itemView
    }

    inner class ViewHolder {
        var textView: TextView? = null
    }


}
