/*
 * Checks MainViewModel's requests, its mask-face setting flow and its country list against
 * TestApp's fake backend and preferences. Calls run on the main thread through TestApp.onMain, and
 * their requests are then read back from the backend in the order they arrived. The country test
 * runs with an en-GB locale, which fixes what the device default picks.
 */
package unnamed

import android.location.Location
import com.rideguidevip.driver.R
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val t = TestApp()
    private val vm = t.component.mainViewModel()

    @After
    fun stop() = t.stop()

    @Test
    fun requestsGoThroughTheRepositoryToTheServer() {
        (t.component.dataSource() as RemoteDataSource).connect(t.backend.url())
        t.onMain {
            // changeStatusRequest returns 1 when going online and the passed 30 when going
            // offline.
            assertEquals(1, vm.changeStatusRequest(true, 30))
            assertEquals(30, vm.changeStatusRequest(false, 30))
            assertNotNull(vm.checkBalanceRequest(JSONObject(), true))
            assertNotNull(vm.getPositionRequest(JSONObject()))
            assertNotNull(vm.joinQueueRequest(JSONObject()))
            assertNotNull(vm.leaveQueueRequest(JSONObject()))
            vm.checkCancelAmountRequest(Book("b1"))
            vm.checkStatusRequest(hashMapOf("bookId" to "b2"))
            vm.reportSettlementRequest(hashMapOf("page" to 1))
            vm.settingMarketplaceRequest(hashMapOf("fleetId" to "f1"))
            vm.walletBalanceRequest(hashMapOf("currencyISO" to "USD"))
        }
        // Only the websocket upgrade and the five calls read below reach the backend as HTTP
        // requests, and they arrive in call order.
        assertEquals("websocket", t.backend.takeRequest().getHeader("Upgrade"))
        assertEquals("/api/v3/get_cancel_amount?bookId=b1", t.backend.takeRequest().path)
        val status = t.backend.takeRequest()
        assertEquals("/api/v3/booking/get_info", status.path)
        assertEquals("b2", t.body(status)["bookId"].asString)
        assertEquals("/api/v1/report/get-report-settlement", t.backend.takeRequest().path)
        assertEquals("/api/v3/marketplace/filter_setting?fleetId=f1", t.backend.takeRequest().path)
        assertEquals("/api/v3/get_wallet_info?currencyISO=USD", t.backend.takeRequest().path)
    }

    @Test
    fun maskFaceSettingIsSavedAndEmittedOnlyWhenTheServerAnswers() {
        val location = Location("gps").apply { latitude = 10.5; longitude = 106.25 }
        val emitted = ArrayList<ApiModels.MaskFaceSetting>()
        val collector = FlowCollector<ApiModels.MaskFaceSetting> { emitted.add(it) }

        t.onMain { vm.maskFaceSettingFlow(location, collector) }

        // geo is sent longitude first, as [106.25, 10.5].
        assertEquals("[106.25, 10.5]", t.backend.takeRequest().requestUrl!!.queryParameter("geo"))
        assertEquals(1, emitted.size)
        assertTrue(t.prefs.contains(PreferencesTokenStorage.MASK_FACE_SETTING))

        t.prefs.edit().remove(PreferencesTokenStorage.MASK_FACE_SETTING).commit()
        t.backend.stop()
        // With the backend stopped nothing is emitted or saved, so the count stays 1 and the key
        // stays absent.
        t.onMain { vm.maskFaceSettingFlow(location, collector) }

        assertEquals(1, emitted.size)
        assertFalse(t.prefs.contains(PreferencesTokenStorage.MASK_FACE_SETTING))
    }

    @Test
    @Config(qualifiers = "en-rGB")
    fun countriesLoadAndTheSelectionComesFromTheSavedRegionTheDeviceOrTheDefault() {
        // With no saved region and no selection, the en-GB device locale selects GB.
        t.onMain { vm.loadCountriesFlow(t.app) }
        assertEquals(vm.countriesListFlow.value, vm.countryData)
        assertEquals("GB", vm.selectCountryFlow.value!!.mCountryISO)

        // A selection is kept; without one the saved region's priority-0 country of its code wins.
        t.prefs.edit().putString(PreferencesTokenStorage.LOCALE, "en-CA").commit()
        val kept = vm.selectCountryFlow.value
        t.onMain { vm.loadCountriesFlow(t.app) }
        // A selection already made survives a reload, even after the saved region changes.
        assertSame(kept, vm.selectCountryFlow.value)
        vm.selectCountryFlow.value = null
        t.onMain { vm.loadCountriesFlow(t.app) }
        assertEquals("US", vm.selectCountryFlow.value!!.mCountryISO)

        // The unknown region ZZ falls back to the default country named by country_line. Its mNum
        // indexes the matching entry in countryData.
        t.prefs.edit().putString(PreferencesTokenStorage.LOCALE, "en-ZZ").commit()
        vm.selectCountryFlow.value = null
        t.onMain { vm.loadCountriesFlow(t.app) }
        val fallback = vm.selectCountryFlow.value!!
        assertEquals(t.app.getString(R.string.country_line), fallback.mName)
        assertEquals(fallback.mName, vm.countryData[fallback.mNum].mName)
    }
}
