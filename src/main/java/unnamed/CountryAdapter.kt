/*
 * Binds Country items to country_item rows, filling each row's flag, name and dialing code. It
 * reuses a recycled row when one is given and inflates a new row otherwise.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.rideguidevip.driver.R

/** The country picker's rows: flag, name and dialing code. */
class CountryAdapter(private val activity: Activity) : ArrayAdapter<Country>(activity, R.layout.country_item) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.country_item, parent, false)
        // getItem is asserted non-null, so every position must hold a country or the bind throws.
        val country = getItem(position)!!
        view.findViewById<ImageView>(R.id.imvCountryFlag).setImageResource(country.getResId(activity))
        view.findViewById<TextView>(R.id.tvCountryName).text = country.mName
        view.findViewById<TextView>(R.id.tvCountryNumber).text = country.mCountryCodeStr
        return view
    }
}
