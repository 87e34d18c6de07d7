package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rideguidevip.driver.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope

/** The base of the app's view models: the repository, and loading and error state a screen observes. */
abstract class BaseViewModel : ViewModel() {
    /**
     * Field injection runs after construction, so this is not set inside init blocks.
     */
    @Inject
    lateinit var api: Repository

    /**
     * Starts false, so a screen shows no spinner before its first request.
     */
    val loading = MutableLiveData(false)

    /** The string id of the last error to show. */
    val errors = SingleLiveEvent<Int>()

    fun api(): Repository = api

    fun repository(): Repository = api

    fun showLoading() {
        loading.value = true
    }

    fun hideLoading() {
        loading.value = false
    }

    fun showProgress() = showLoading()

    fun hideProgress() = hideLoading()

    fun showGenericError() {
        errors.value = R.string.error_server_unavailable
    }

    fun showError() = showGenericError()

    /** A failed request: loading ends and the generic error shows. */
    fun handleError(error: Throwable) {
        // Every failure, whatever its kind, ends in the same generic message.
        hideLoading()
        showGenericError()
    }

    /**
     * Failures go to handleError unless the caller passes its own onError.
     */
    fun <T> request(scope: CoroutineScope, block: suspend () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit = ::handleError) =
        RequestUtils.launch(scope, block, onSuccess, onError)

    /** The screen hands its context over before it uses the view model. */
    open fun attachContext(context: Context) = onAttach(context)

    open fun onAttach(context: Context) {}
}
