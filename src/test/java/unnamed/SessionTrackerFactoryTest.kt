/*
 * Checks that SessionTrackerFactory.create builds a new tracker on every get() from whatever its
 * three providers return at that moment. It also checks that provideSessionTracker builds one
 * directly from the values it is given.
 */
package unnamed

import android.content.Context
import com.qupworld.lib.library.LifecycleTracker
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionTrackerFactoryTest {

    @Test
    fun everyGetBuildsANewTrackerFromTheProvidersCurrentValues() {
        val context: Context = RuntimeEnvironment.getApplication()
        var ui = UiSettings()
        var tracker = LifecycleTracker()
        // The lambdas capture the variables, not their current values, so reassigning ui and
        // tracker changes what the next get() uses.
        val factory = SessionTrackerFactory.create({ context }, { ui }, { tracker })

        val first = factory.get()
        assertSame(ui, first.uiSettings)
        assertSame(tracker, first.tracker)

        ui = UiSettings()
        tracker = LifecycleTracker()
        val second = factory.get()
        assertNotSame(first, second)
        assertSame(context, second.context)
        assertSame(ui, second.uiSettings)
        assertSame(tracker, second.tracker)

        // The direct call returns a different instance from the factory's, even though the
        // arguments are the same.
        val direct = SessionTrackerFactory.provideSessionTracker(context, ui, tracker)
        assertSame(tracker, direct.tracker)
        assertNotSame(second, direct)
    }
}
