/*
 * Drives EmergencyContactActivity through Robolectric against TestApp's fake backend. It checks
 * adding, editing and deleting an emergency contact, the country picker, US phone formatting and
 * picking a device contact. The save action lives in the fragment's options menu, so open inflates
 * that menu into a standalone MenuBuilder and keeps the save item, and tapSave hands it straight
 * to the fragment's onOptionsItemSelected. Network calls finish asynchronously, so tests use
 * TestApp.await for the activity to finish or a toast to appear before reading requests.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.JsonParser
import com.ralvalix.driver.ui.main.more.emergency.EmergencyContactActivity
import com.rideguidevip.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmergencyContactTest {
    private val t = TestApp()
    private lateinit var activity: EmergencyContactActivity
    private lateinit var save: MenuItem

    @After
    fun stop() = t.stop()

    /**
     * A null contact opens the add form, and a given contact opens the form prefilled for editing.
     * Each call replaces activity and save, so later calls act on the newest activity.
     */
    private fun open(contact: EmergencyContact? = null) {
        activity = Robolectric.buildActivity(EmergencyContactActivity::class.java,
            EmergencyContactActivity.createIntent(t.app, contact)).setup().get()
        val menu = MenuBuilder(activity)
        // The activity must host exactly one fragment, or single() throws.
        activity.supportFragmentManager.fragments.single().onCreateOptionsMenu(menu, activity.menuInflater)
        save = menu.findItem(R.id.actionSave)
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun tapSave() = activity.supportFragmentManager.fragments.single().onOptionsItemSelected(save)

    /**
     * Save stays hidden until both phone and name are filled. The alert switch is turned on so
     * that autoAlert is sent as true.
     */
    private fun fillAndSave() {
        view<EditText>(R.id.edtPhoneNumber).setText("6502532222")
        assertFalse(save.isVisible)
        view<EditText>(R.id.edtContactName).setText("Ann")
        assertTrue(save.isVisible)
        view<SwitchCompat>(R.id.swAlert).isChecked = true
        tapSave()
    }

    @Test
    fun addSendsTheContactAndFinishesOrStaysWhenTheCallFails() {
        open()
        assertFalse(shown(R.id.tvDeleteContact))
        fillAndSave()
        t.await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val body = t.body(t.backend.takeRequest().also { assertEquals("/api/v3/emergency/add_contact", it.path) })
        assertEquals("Ann", body["name"].asString)
        assertTrue(body["autoAlert"].asBoolean)
        // Ten US digits are sent as a dashed number plus a full form that carries the +1 code.
        assertEquals(JsonParser.parseString("""{"country":"US","number":"650-253-2222","full":"+1650-253-2222","code":"+1"}"""),
            body["phone"])

        open()
        // Stopping the backend makes the add call fail, so a server-unavailable toast appears and
        // the activity stays open.
        t.backend.stop()
        fillAndSave()
        t.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(t.app.getString(R.string.error_server_unavailable), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun editFillsTheFormSavesChangesAndDeletesAfterConfirming() {
        val contact = EmergencyContact("c1", "Bo", PhoneModel("vn", "912345678", "+84912345678", "+84"), true)
        open(contact)
        assertEquals("Bo", text(R.id.edtContactName))
        assertEquals("+84", text(R.id.tvCountryCode))
        // A Vietnamese number is shown in groups of three separated by spaces.
        assertEquals("912 345 678", text(R.id.edtPhoneNumber))
        assertTrue(shown(R.id.tvDeleteContact))
        view<EditText>(R.id.edtContactName).setText("Bo Tran")
        tapSave()
        t.await { activity.isFinishing }
        val update = t.body(t.backend.takeRequest().also { assertEquals("/api/v3/emergency/update_contact", it.path) })
        assertEquals("c1", update["_id"].asString)
        assertEquals("Bo Tran", update["name"].asString)

        open(contact)
        view<View>(R.id.tvDeleteContact).performClick()
        // The remove request is sent only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        t.await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val delete = t.backend.takeRequest()
        assertEquals("/api/v3/emergency/remove_contact", delete.path)
        assertEquals("c1", t.body(delete)["_id"].asString)
    }

    @Test
    fun countryPickerFiltersPicksAndGoesBack() {
        open()
        view<View>(R.id.imvFlag).performClick()
        assertTrue(shown(R.id.countryView))
        assertEquals(t.app.getString(R.string.register_select_a_country_region), activity.supportActionBar!!.title)
        // Typing in the search field shows its clear button and filters the list down to one
        // country.
        view<EditText>(R.id.search_src_text).setText("viet")
        assertTrue(shown(R.id.search_close_btn))
        val list = view<ListView>(R.id.lvCountry)
        assertEquals(1, list.adapter.count)
        // Picking that entry sets +84, clears the search and returns to the add form.
        list.performItemClick(null, 0, 0)
        assertEquals("+84", text(R.id.tvCountryCode))
        assertFalse(shown(R.id.search_close_btn))
        assertFalse(shown(R.id.countryView))
        assertTrue(shown(R.id.cslAddContact))

        view<EditText>(R.id.edtPhoneNumber).setText("912345678")
        view<EditText>(R.id.edtContactName).setText("Ann")
        // Tapping the country code reopens the picker and hides save. Back then closes the picker
        // and brings save back without finishing the activity.
        view<View>(R.id.tvCountryCode).performClick()
        assertFalse(save.isVisible)
        activity.onBackPressed()
        assertFalse(shown(R.id.countryView))
        assertTrue(save.isVisible)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aUsNumberTakesNoTypedDigitPastTen() {
        open()
        val phone = view<EditText>(R.id.edtPhoneNumber)
        "650253222299".forEach { phone.text.append(it) }
        assertEquals("650-253-2222", phone.text.toString())
    }

    @Test
    fun aPickedContactFillsTheNameAndItsNumber() {
        open()
        shadowOf(t.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Taps add-from-contact and answers the pick intent with a data uri. The resolver is
        // stubbed so that uri returns one row holding a name, a has-number flag and a number.
        fun pick(hasNumber: String, number: String) {
            view<View>(R.id.tvAddFromContact).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK, pick.action)
            val uri = Uri.parse("content://com.android.contacts/data/$number")
            shadowOf(activity.contentResolver).setCursor(uri, RoboCursor().apply {
                setColumnNames(listOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NUMBER))
                setResults(arrayOf(arrayOf("Cy $number", hasNumber, number)))
            })
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        }
        pick("1", "6502530000")
        assertEquals("Cy 6502530000", text(R.id.edtContactName))
        assertEquals("650-253-0000", text(R.id.edtPhoneNumber))
        // With the has-number flag at 0 the name is still taken, but the earlier number is kept.
        pick("0", "4155550000")
        assertEquals("Cy 4155550000", text(R.id.edtContactName))
        assertEquals("650-253-0000", text(R.id.edtPhoneNumber))
    }
}
