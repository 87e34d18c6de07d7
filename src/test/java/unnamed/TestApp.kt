package unnamed

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralvalix.driver.DriverApplication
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
    val backend = StandInServer().start()
    val prefs = app.getSharedPreferences(PreferencesTokenStorage.PREFS, 0)!!

    init {
        val edit = prefs.edit()
        listOf(TokenStorage.BASE, TokenStorage.REPORT, TokenStorage.MENU, TokenStorage.TOKEN, TokenStorage.SERVER,
            TokenStorage.CONFIG, TokenStorage.MAP).forEach { edit.putString("host.$it", backend.url()) }
        edit.commit()
    }

    fun stop() {
        (component.dataSource() as RemoteDataSource).disconnect()
        backend.stop()
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Runs the block on the main dispatcher, as the screens do, and returns its result. */
    fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        await { result.isCompleted }
        return runBlocking { result.await() }
    }

    fun body(request: RecordedRequest): JsonObject = JsonParser.parseString(request.body.readUtf8()).asJsonObject
}
