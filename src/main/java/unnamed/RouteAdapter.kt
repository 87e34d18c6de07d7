/*
 * Lists RouteItem entries in a RecyclerView: each row inflates route_item, shows the route's
 * departure and arrival, and calls onClick with that route when tapped. The adapter reads the
 * given list as it is, so a change to routes only shows after the adapter is notified.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rideguidevip.driver.R

/** Rows of a route's departure and arrival; a tap calls back with the route. */
class RouteAdapter(private val routes: ArrayList<RouteItem>, private val onClick: (RouteItem) -> Any?) :
    RecyclerView.Adapter<RouteAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.route_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val route = routes[position]
        /**
         * findViewById runs on every bind, because Holder keeps no view references.
         */
        holder.itemView.findViewById<TextView>(R.id.tvDeparture).text = route.departure
        holder.itemView.findViewById<TextView>(R.id.tvArrival).text = route.arrival
        holder.itemView.setOnClickListener { onClick(route) }
    }

    override fun getItemCount() = routes.size
}
