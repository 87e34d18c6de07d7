/*
 * Opens one activity, named by a system property, through the application's real component, for
 * manual inspection. It reads the screen, hosts and extras properties and fills the intent's
 * extras, optionally pointing seven host keys at one URL. It then runs the activity through
 * Robolectric at 360×640 dp xhdpi with native graphics, prints the title and the visible texts,
 * and writes a PNG of the decor view.
 */
package unnamed

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: opens the activity named by -Dscreen through the real Application,
 * with the extras -Dextras="key=value;..." (strings; "true"/"false" as booleans; "outer.key" inside a
 * Bundle extra named outer), with every host at -Dhosts when given, prints its title
 * and visible texts and saves a screenshot to target/screens/. Run by name only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScreenLauncher {
    @Test
    fun launch() {
        // Throws if the screen property is missing, and asSubclass throws if the named class is
        // not an Activity.
        val screen = Class.forName(System.getProperty("screen")!!).asSubclass(android.app.Activity::class.java)
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("hosts")?.let { url ->
            val edit = app.getSharedPreferences(PreferencesTokenStorage.PREFS, 0).edit()
            listOf(TokenStorage.BASE, TokenStorage.REPORT, TokenStorage.MENU, TokenStorage.TOKEN, TokenStorage.SERVER,
                TokenStorage.CONFIG, TokenStorage.MAP).forEach { edit.putString("host.$it", url) }
            edit.commit()
        }
        val intent = Intent(app, screen)
        val extras = Bundle()
        // Items without "=" are skipped, and each item splits at its first "=". For example
        // "opt.on=true;name=a=b" gives a Bundle "opt" holding a true boolean "on", plus a string
        // extra "name" equal to "a=b".
        System.getProperty("extras").orEmpty().split(";").filter { "=" in it }.forEach {
            val (path, value) = it.split("=", limit = 2)
            val outer = path.substringBefore(".")
            // Only the first dot splits the key, so "a.b.c" sets key "b.c" in Bundle "a". Repeated
            // prefixes reuse the same inner Bundle.
            val target = if ("." !in path) extras else extras.getBundle(outer) ?: Bundle().also { b -> extras.putBundle(outer, b) }
            val key = path.substringAfter(".")
            if (value == "true" || value == "false") target.putBoolean(key, value.toBoolean()) else target.putString(key, value)
        }
        intent.putExtras(extras)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val root = activity.window.decorView
        println("Screen: ${screen.simpleName}\nTitle: ${activity.title}")
        texts(root).forEach { println("Text: $it") }
        // Uses the decor view's size after setup() has laid it out. Native graphics mode makes
        // draw() paint real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and missing folders are created first.
        val file = File("target/screens/${screen.simpleName}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE hides its whole
     * subtree, empty TextViews are left out, and TextView subclasses such as buttons count as
     * texts.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
