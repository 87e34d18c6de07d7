package unnamed

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralvalix.driver.DriverApplication
import java.lang.reflect.ParameterizedType

/**
 * A screen's fragment with its view model, made through the app's component for the view-model
 * class the subclass names, and handed the context on creation.
 */
abstract class BaseVmFragment<VM : BaseViewModel> : Fragment() {
    var viewModel: VM? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        val models = (requireActivity().application as DriverApplication).component.viewModels()
        val factory = object : ViewModelProvider.Factory {
            // A view model missing from the component's map throws NoSuchElementException from
            // getValue.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(models.getValue(modelClass).get())!!
        }
        // The provider keeps one instance for this fragment across recreation, but attachContext
        // runs on every onCreate.
        viewModel = ViewModelProvider(this, factory).get(type).apply { attachContext(requireContext()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    private fun actionBar() = (activity as? AppCompatActivity)?.supportActionBar

    fun setToolbarTitle(title: String) {
        actionBar()?.title = title
    }

    fun refreshToolbar() = requireActivity().invalidateOptionsMenu()

    fun setBackButtonVisible(visible: Boolean) = actionBar()?.setDisplayHomeAsUpEnabled(visible)

    fun showKeyboard(view: View) {
        view.requestFocus()
        requireContext().getSystemService(InputMethodManager::class.java).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Calls back with the device's newest last known location, or null without one or without permission. */
    fun requestLocation(callback: (Location?) -> Unit) {
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = try {
            // Takes the most recent fix among enabled providers; a network fix at time 100 wins
            // over a GPS fix at 50.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        callback(location)
    }

    /** The host asks the fragment first; true means the press was handled here. */
    open fun onBackPressed() = false

    open fun clearViews() {}
}
