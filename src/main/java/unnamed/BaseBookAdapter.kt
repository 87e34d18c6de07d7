/*
 * Keeps its own list of items: setItems replaces it and redraws every row, while removeItems
 * changes it and leaves notifying the view to the caller.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over a list of items. */
abstract class BaseBookAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getItems(): List<T> = items

    fun getItem(position: Int): T = items[position]

    fun removeItems(list: List<T>) {
        items.removeAll(list)
    }

    override fun getItemCount() = items.size
}
