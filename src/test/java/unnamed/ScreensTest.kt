/*
 * Opens a set of activities through Robolectric with TestApp's backend and checks three things:
 * the single fragment each one hosts, what each reads from its intent, and the tracking request
 * sent when a screen comes from a campaign notification. open() runs setup() and returns the
 * controller, so a test can recreate the activity or fetch the current instance. t.stop()
 * disconnects the data source and stops the backend after each test.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.rideguidevip.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val t = TestApp()

    @After
    fun stop() = t.stop()

    private fun <A : Activity> open(intent: Intent, cls: Class<A>) = Robolectric.buildActivity(cls, intent).setup()

    private fun <A : Activity> open(cls: Class<A>) = open(Intent(t.app, cls), cls)

    @Test
    fun eachScreenHoldsOneInjectedFragmentAlsoAfterRecreation() {
        // Each triple holds the activity, the container view id its fragment must sit in, and the
        // expected fragment class.
        val screens = listOf(
            Triple(ProfileActivity::class.java, R.id.flContainer, ProfileFragment::class.java),
            Triple(SettingActivity::class.java, R.id.flContainer, SettingFragment::class.java),
            Triple(ShiftActivity::class.java, R.id.flContainer, ShiftFragment::class.java),
            Triple(LicensePlateActivity::class.java, R.id.contentFrame, LicensePlateFragment::class.java),
            Triple(RingtoneActivity::class.java, R.id.contentFrame, RingtoneFragment::class.java),
            Triple(MarketFilterActivity::class.java, R.id.contentFrame, MarketFilterFragment::class.java),
            Triple(EarningActivity::class.java, R.id.contentFrame, EarningFragment::class.java),
            Triple(ReportBookingDetailActivity::class.java, R.id.contentFrame, ReportBookingDetailFragment::class.java))
        for ((screen, container, fragment) in screens) {
            val controller = open(screen)
            // Reads the activity from the controller on every call, because recreate() replaces
            // the instance.
            fun fragments() = (controller.get() as AppCompatActivity).supportFragmentManager.fragments
            // single() fails when there are zero fragments or more than one. The fragment's id
            // must equal the container id.
            assertEquals(fragment, fragments().single().javaClass)
            assertEquals(container, fragments().single().id)
            // After recreation there is still one fragment, so the restored fragment is not joined
            // by a second newly added one.
            controller.recreate()
            assertEquals(fragment, fragments().single().javaClass)
        }
    }

    @Test
    fun screensReadWhatTheirIntentsCarry() {
        assertEquals(t.app.getString(R.string.license_plate), open(LicensePlateActivity::class.java).get().title)

        val filterIntent = MarketFilterActivity.createIntent(t.app, FilterModel())
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, filterIntent.flags)
        val market = open(filterIntent, MarketFilterActivity::class.java).get()
        assertTrue(market.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertNotNull((market.supportFragmentManager.fragments.single() as MarketFilterFragment).filterModel)
        // Navigating up is expected to finish the screen.
        market.onSupportNavigateUp()
        assertTrue(market.isFinishing)

        val earningIntent = EarningActivity.createIntent(t.app, ReportResponse(), "March", "USD")
        // The currency travels under "iso" inside the Bundle extra named "bundle".
        assertEquals("USD", earningIntent.getBundleExtra("bundle")!!.getString("iso"))
        val earning = open(earningIntent, EarningActivity::class.java).get()
        assertEquals("March", earning.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("USD", earning.findViewById<TextView>(R.id.tvCurrency).text.toString())
        assertNotNull((earning.supportFragmentManager.fragments.single() as EarningFragment).report)

        // Even with a null report the intent carries a "Currency" extra, and the screen then shows
        // an empty currency.
        val detailIntent = ReportBookingDetailActivity.createIntent(t.app, null)
        assertTrue(detailIntent.hasExtra("Currency"))
        val detail = open(detailIntent, ReportBookingDetailActivity::class.java).get()
        assertEquals("", detail.findViewById<TextView>(R.id.tvCurrency).text.toString())
    }

    @Test
    fun aCampaignNotificationIsReportedOnlyWithTheFlagAndAnId() {
        fun <A : Activity> notified(cls: Class<A>, flag: Boolean, id: String) =
            open(Intent(t.app, cls).putExtra("is_from_notification", flag).putExtra("campaignId", id), cls)
        // Takes the next recorded request, requires the tracking path, and returns the campaignId
        // from its JSON body.
        fun reported() = t.backend.takeRequest().let { assertEquals("/api/notification_tracking", it.path); t.body(it)["campaignId"].asString }

        notified(ProfileActivity::class.java, true, "c1")
        assertEquals("c1", reported())
        notified(ProfileActivity::class.java, false, "c2")
        notified(SettingActivity::class.java, true, "")
        notified(SettingActivity::class.java, true, "c3")
        // Requests come back in order, so getting "c3" next shows that neither the false flag with
        // "c2" nor the empty id sent anything.
        assertEquals("c3", reported())
    }
}
