/*
 * Drives the top-up view model from TestApp's component against its backend: phone lookups for
 * drivers and customers, top-ups, and the country and transaction lists. Results arrive in
 * LiveData fields. Before each call the tests set the fields they wait on to null and then await a
 * non-null value, so a value left from an earlier call cannot satisfy the wait.
 */
package unnamed

import com.rideguidevip.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopupCustomerViewModelTest {
    private val t = TestApp()
    private val vm = t.component.topupCustomerViewModel()

    @After
    fun stop() = t.stop()

    private fun lookUp(number: String, isDriver: Boolean): Int? {
        // Clearing both fields first makes the wait below end only on this lookup's own outcome.
        vm.customerResult.value = null
        vm.errorMessage.value = null
        // The phone model is country "VN", the number, "+84" plus the number, and "+84". The
        // method returns a string resource id on error and null on success.
        vm.getCustomerByPhone(PhoneModel("VN", number, "+84$number", "+84"), isDriver)
        t.await { vm.customerResult.value != null || vm.errorMessage.value != null }
        return vm.errorMessage.value
    }

    @Test
    fun phoneLookupFindsDriversAndCustomersAndNamesEachError() {
        // Stores a session whose own phone is 912 with a lowercase country code.
        t.prefs.edit().putString(PreferencesTokenStorage.SESSION, """{"phoneFormat":{"number":"912","country":"vn"}}""").commit()

        assertEquals(null, lookUp("913", true))
        assertEquals("/api/v3/get_driver_by_phone", t.backend.takeRequest().path)
        assertEquals(null, lookUp("913", false))
        val customer = t.backend.takeRequest()
        assertEquals("/api/v3/get_customer_by_phone", customer.path)
        // The driver flag picks the endpoint. The customer body sends the country as "VN" along
        // with number and full.
        assertEquals("""{"country":"VN","number":"913","full":"+84913"}""", t.body(customer)["phone"].toString())

        // For a driver, "9-12" gives the top-up-yourself error and clears loading. The same number
        // for a customer gives no error.
        assertEquals(R.string.error_topup_yourself, lookUp("9-12", true))
        assertEquals(false, vm.loading.value)
        assertEquals(null, lookUp("9-12", false))
        // An empty number gives different errors: not registered for a driver, invalid phone
        // number for a customer.
        assertEquals(R.string.error_user_not_registered, lookUp("", true))
        assertEquals(R.string.invalid_phone_number, lookUp("", false))
        // With the backend stopped, the lookup ends on the server-unavailable error.
        t.backend.stop()
        assertEquals(R.string.error_server_unavailable, lookUp("913", true))
    }

    @Test
    fun topUpPaysDriversByReceiverAndCustomersByCustomerId() {
        // A driver top-up sends the id as receiverId, and a customer top-up sends it as
        // customerId.
        vm.topUpForPax("d1", 5.0, "USD", "gift", true)
        t.await { vm.topUpResult.value != null }
        val driver = t.body(t.backend.takeRequest().also { assertEquals("/api/v3/driver_topup_driver", it.path) })
        assertEquals("d1", driver["receiverId"].asString)
        assertEquals("gift", driver["reason"].asString)

        vm.topUpResult.value = null
        vm.topUpForPax("c1", 5.0, "USD", "fare", false)
        t.await { vm.topUpResult.value != null }
        val customer = t.body(t.backend.takeRequest().also { assertEquals("/api/v3/driver_topup_pax", it.path) })
        assertEquals("c1", customer["customerId"].asString)

        // The currency "dollars" ends with the send-money-off error and loading false.
        vm.topUpForPax("d1", 5.0, "dollars", "gift", true)
        t.await { vm.errorMessage.value != null }
        assertEquals(R.string.error_send_money_off, vm.errorMessage.value)
        assertEquals(false, vm.loading.value)
    }

    @Test
    fun countriesLoadFilterAndSelectAndTransactionsComeFromTheStore() {
        // Attaching the context loads the countries, and the selected country becomes US.
        vm.attachContext(t.app)
        t.await { vm.selectedCountry.value != null }
        assertEquals("US", vm.selectedCountry.value!!.mCountryISO)
        val all = vm.filteredCountries.value!!.size

        // "viet" leaves only VN in the list, and an empty filter brings back the full count.
        vm.filterCountries("viet")
        assertEquals(listOf("VN"), vm.filteredCountries.value!!.map { it.mCountryISO })
        vm.filterCountries("")
        assertEquals(all, vm.filteredCountries.value!!.size)

        val vietnam = vm.filteredCountries.value!!.first { it.mCountryISO == "VN" }
        vm.selectCountry(vietnam)
        // Selecting a country moves to step 2, and showPhoneStep returns to step 1.
        assertEquals(2, vm.currentStep.value)
        vm.showPhoneStep()
        assertEquals(1, vm.currentStep.value)
        // Loading with "CA" keeps Vietnam selected, while editCountry is expected to be US.
        vm.loadCountries(t.app, "CA")
        t.await { vm.editCountry.value != null }
        assertEquals(vietnam.mName, vm.selectedCountry.value!!.mName)
        assertEquals("US", vm.editCountry.value!!.mCountryISO)

        // The transaction lists are read from "transactions.<key>" preferences: two outgoing, one
        // recent, and none incoming.
        t.prefs.edit().putString("transactions.${TokenStorage.OUTGOING}", "[{},{}]")
            .putString("transactions.${TokenStorage.RECENT}", "[{}]").commit()
        assertEquals(2, vm.outgoingTransactions.size)
        assertEquals(0, vm.incomingTransactions.size)
        assertEquals(1, vm.recentTransactions.size)
    }
}
