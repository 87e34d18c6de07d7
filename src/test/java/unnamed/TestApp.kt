package unnamed

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.lifecycle.LiveData
import com.ralvalix.driver.DriverApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The app as the tests run it: its component, with every host pointed at a running stand-in. */
class TestApp {
    val app = RuntimeEnvironment.getApplication() as DriverApplication
    val component = app.component
    /**
     * Started when the object is built, one per test instance. stop() must run after each test.
     */
    val backend = StandInServer().start()
    val prefs = app.getSharedPreferences(PreferencesTokenStorage.PREFS, 0)!!

    init {
        val edit = prefs.edit()
        // This includes MAP, which RemoteDataSourceTest leaves out.
        listOf(TokenStorage.BASE, TokenStorage.REPORT, TokenStorage.MENU, TokenStorage.TOKEN, TokenStorage.SERVER,
            TokenStorage.CONFIG, TokenStorage.MAP).forEach { edit.putString("host.$it", backend.url()) }
        edit.commit()
        // Rx timers run on the main looper, so the tests' looper clock decides when they fire.
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
    }

    fun stop() {
        (component.dataSource() as RemoteDataSource).disconnect()
        backend.stop()
    }

    /** Idles the main looper until the condition holds, for 10 s at most; at least once. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Idles before the first check, so posted work runs even when the condition already
            // holds.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
        }
    }

    /** Runs the block on the main dispatcher, as the screens do, and returns its result. */
    fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        await { result.isCompleted }
        // The result is already complete, so this returns at once, or rethrows the block's
        // failure.
        return runBlocking { result.await() }
    }

    /** The next value of a one-shot event, which is then cleared. */
    fun <T> next(event: SingleLiveEvent<T>): T {
        await { event.value != null }
        // Clearing the value makes the next call wait for a new emission.
        return event.value!!.also { event.value = null }
    }

    /** What a LiveData built on demand answers once observed. */
    fun <T> result(data: LiveData<T>): T? {
        var done = false
        var value: T? = null
        // Observing starts the load. done tells a null answer apart from no answer yet.
        data.observeForever { value = it; done = true }
        await { done }
        return value
    }

    /** The data of the last socket event of that name. */
    fun sent(event: String): JsonObject {
        await { backend.socketData.containsKey(event) }
        // Removing the entry makes the next call for that name wait for a fresh event. Only the
        // last data per name is kept.
        return backend.socketData.remove(event)!!.asJsonObject
    }

    fun body(request: RecordedRequest): JsonObject = JsonParser.parseString(request.body.readUtf8()).asJsonObject
}
