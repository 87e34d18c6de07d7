/*
 * Runs a screen for adding or editing one emergency contact, with a country picker and an option
 * to import from the device's contacts. An injected contact switches it into edit mode, which
 * prefills the form and loads that contact's country. The view model drives it through observed
 * data: the country list, the selected country, which panel is shown, and the finish, message and
 * save results. Picking a country sets the dialing code, the flag and a phone input filter. The
 * save action is shown only while both name and phone hold non-blank text.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.rideguidevip.driver.R

import kotlinx.android.synthetic.main.emergency_add_frag.*

import javax.inject.Inject

/**
 * Has two modes: with a null contact it adds a new contact, and with a non-null one it edits that
 * contact in place and offers delete.
 */
class AddEmergencyContactFragment @Inject constructor() : BaseVmFragment<EmergencyContactViewModel>() {
    private var saveMenuItem: MenuItem? = null
    private var countryAdapter: CountryAdapter? = null
    private var phoneWatcher: PhoneTextWatcher? = null
    private var selectedCountry: Country? = null
    private var editMode = false
    @JvmField
    @Inject
    var contact: EmergencyContact? = null
    /**
     * Lets the selected-country observer in edit mode apply only a country the user tapped, not
     * the one the view model reports on load; it is reset after one use.
     */
    private var countrySelectedByUser = false

    // 1: country picker is shown, 2: contact form is shown
    private fun handleViewState(state: Int) = when (state) {
        // State 1 shows the country picker and opens the keyboard on its search field; state 2
        // shows the form. Any other value does nothing.
        1 -> {
            setToolbarTitle(getString(R.string.register_select_a_country_region))
            refreshToolbar()
            (countryView as ConstraintLayout).fadeOut()
            showKeyboard(search_src_text)
            setBackButtonVisible(true)
            countryView.visible()
            cslAddContact.gone()
        }
        2 -> {
            setToolbarTitle(getString(R.string.emergency_contacts))
            refreshToolbar()
            setBackButtonVisible(true)
            // Animates differently depending on whether the form is coming back from the picker or
            // appearing fresh.
            if (countryView.visibility == View.VISIBLE)
                cslAddContact.slideOut()
            else
                context?.let { slideIn(it, cslAddContact) }
            countryView.gone()
            cslAddContact.visible()
        }
        else -> {}
    }

    private fun finishWithOk() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    private fun showMessageRes(@StringRes messageRes: Int?) {
        messageRes?.let {requireActivity().showToast(getString(it))}
    }

    /**
     * In edit mode, applies the country loaded from the contact's stored ISO code.
     */
    private fun onCountryChanged(country: Country?) {
        if (editMode && country != null)
            setCountry(country)
    }

    /**
     * A non-null result counts as a successful update and closes with RESULT_OK; null shows a
     * server-unavailable toast.
     */
    private fun onSaveResult(result: Any?) {
        result?.let {
            //go back
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        } ?: run {
            requireActivity().showToast(getString(R.string.error_server_unavailable))
        }
    }

    private fun onAlertToggled(button: CompoundButton?, isChecked: Boolean) {
        updateSaveMenuVisibility()
    }

    private fun filterPhoneInput(
        country: Country,
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Returning source accepts the typed text unchanged and returning "" drops it, following
        // the InputFilter contract.
        var result = source
        // A US number already holding more than nine digits takes no further single character
        if (country.mCountryISO.equals("US", ignoreCase = true)) {
            // Counts only the digits already present. For example "555-123 4567" becomes
            // "5551234567", which is 10 characters.
            val cPhone = dest.toString().replace(" ", "").replace("-", "")

            var i = 0
            var j = cPhone.length - 1
            var doWhileBreak = false
            // Trims characters at or below space from the front first, then switches to the back,
            // matching String.trim.
            while (i <= j) {
                if (cPhone[if (!doWhileBreak) i else j].code <= ' '.code) {
                    if (!doWhileBreak) {
                        i++
                    } else {
                        j--
                    }
                } else {
                    if (!doWhileBreak) {
                        doWhileBreak = true
                    } else {
                        break
                    }
                }
            }
            val cLength = cPhone.subSequence(i, j + 1).toString().length
            // Only a single-character insert (end == 1) into more than 9 digits is dropped, so the
            // 10-digit example rejects one more typed digit. A multi-character paste passes.
            result = if (cLength > 9 && end == 1) "" else source
        }
        // When inserting after the start and the source holds any non-digit, the source is
        // returned as typed, which overrides any earlier "".
        for (i in start until end) {
            if (dstart > 0 && !Character.isDigit(source[i])) {
                result = source
                break
            }
        }
        return result
    }

    private fun onCountrySelected(position: Int) {
        countrySelectedByUser = true
        // Sets the country locally and through the view model. The flag set above lets
        // onSelectedCountryChanged apply it even in edit mode.
        selectedCountry = lvCountry.getItemAtPosition(position) as Country
        lvCountry.setSelection(selectedCountry!!.mNum)
        viewModel!!.selectCountry(selectedCountry!!)
        search_src_text.text = null
        updateSaveMenuVisibility()
    }

    private fun updateCountryList(countries: List<Country>) {
        // Replaces the whole list with each search result. The adapter exists only after
        // onViewCreated.
        with(countryAdapter!!){
            clear()
            addAll(countries)
            notifyDataSetChanged()
        }
    }

    private fun onSelectedCountryChanged(country: Country?) {
        // In add mode every non-null selection is applied. In edit mode only a user-picked one is
        // applied.
        when {
            country != null && !editMode -> setCountry(country)
            country != null && countrySelectedByUser -> {
                setCountry(country)
                countrySelectedByUser = false
            }
        }
    }


    private fun saveNewContact() {
        // The full number is the country's dialing code string followed directly by the typed
        // digits.
        val mPhoneModel = PhoneModel(
            selectedCountry?.mCountryISO,
            edtPhoneNumber.text.toString(),
            selectedCountry?.mCountryCodeStr + edtPhoneNumber.text.toString(),
            tvCountryCode.text.toString()
        )
        viewModel!!.addContact(mPhoneModel, edtContactName.text.toString(), swAlert.isChecked)
    }

    private fun updateExistingContact() {
        val mPhoneModel = PhoneModel(
            selectedCountry?.mCountryISO,
            edtPhoneNumber.text.toString(),
            selectedCountry?.mCountryCodeStr + edtPhoneNumber.text.toString(),
            tvCountryCode.text.toString()
        )

        // Mutates the injected contact in place, then sends that same object to the view model.
        contact?.let {
            it.name = edtContactName.text.toString()
            it.phone = mPhoneModel
            it.autoAlert = swAlert.isChecked
        }
        viewModel!!.updateContact(contact!!)
    }

    /**
     * Returns true only when the picker was open and has just been closed, putting the form and
     * toolbar back.
     */
    override fun onBackPressed(): Boolean {
        val back = countryView.visibility == View.VISIBLE
        if (back){
            cslAddContact.slideOut()
            countryView.gone()
            cslAddContact.visible()
            setToolbarTitle(getString(R.string.emergency_contacts))
            updateSaveMenuVisibility()
        }
        return back
    }

    override fun getLayoutId(): Int {
        return R.layout.emergency_add_frag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // 1112 matches the request code used in launchContactPicker.
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            val uri = intent?.data ?: return
            val contentResolver = requireContext().contentResolver
            val cursor =
                contentResolver.query(uri, null, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                val name =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                edtContactName.setText(name)

                val hasPhoneNumber =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))

                // HAS_PHONE_NUMBER is read as a string and parsed, so a positive count is needed
                // before the number column is read.
                if (Integer.parseInt(hasPhoneNumber) > 0) {
                    edtPhoneNumber.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor?.close()
        }
    }

    private fun launchContactPicker() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, 1112)
    }

    /**
     * Asks for READ_CONTACTS first when it is missing. The picker then opens from
     * onRequestPermissionsResult with code 1111.
     */
    private fun checkContactsPermission() {
        if (!isPermissionGranted(requireContext(), Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 1111)
        } else {
            launchContactPicker()
        }
    }

    private fun updateSaveMenuVisibility() {
        // Does nothing before the menu exists. Both fields must be non-blank after trimming, so "
        // " in either keeps Save hidden.
        saveMenuItem?.let {it.isVisible = edtPhoneNumber.text!!.trim().isNotEmpty() && edtContactName.text!!.trim().isNotEmpty()}
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        // Starts hidden until a text change or toggle re-evaluates it.
        saveMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            // editMode decides whether a new contact is created or the injected one is updated.
            if (!editMode) saveNewContact() else updateExistingContact()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Opens the picker only when the first result of request 1111 is a grant; a denial does
        // nothing.
        if (requestCode == 1111 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchContactPicker()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // The phone field gets both this watcher and afterTextChanged, so Save is re-evaluated on
        // every edit of either field.
        phoneWatcher = PhoneTextWatcher { updateSaveMenuVisibility() }
        edtContactName.afterTextChanged {updateSaveMenuVisibility()}
        edtPhoneNumber.afterTextChanged {updateSaveMenuVisibility()}

        edtPhoneNumber.addTextChangedListener(phoneWatcher)

        countryAdapter = CountryAdapter(requireActivity())
        lvCountry.adapter = countryAdapter

        viewModel!!.countryListData().observe(viewLifecycleOwner){updateCountryList(it)}
        viewModel!!.selectedCountryData().observe(viewLifecycleOwner){onSelectedCountryChanged(it)}
        viewModel!!.viewStateData().observe(viewLifecycleOwner){handleViewState(it)}
        viewModel!!.finishData().observe(viewLifecycleOwner){finishWithOk()}
        viewModel!!.messageData().observe(viewLifecycleOwner){showMessageRes(it)}

        setupSearch()
        setupClickListeners()

        // Prefilling the fields fires their text listeners. editMode is set before loadCountry, so
        // the country observer accepts the loaded value.
        contact?.let {
            line.visible()
            tvDeleteContact.visible()
            editMode = true
            edtPhoneNumber.setText(it.phone?.number.toString())
            edtContactName.setText(it.name)
            swAlert.isChecked = it.autoAlert
            viewModel!!.loadCountry(requireContext(), it.phone?.country?.toUpperCase().toString())
        } ?: run {
            line.gone()
            tvDeleteContact.gone()
        }

        // These observers are registered after loadCountry is called.
        viewModel!!.contactCountryData().observe(viewLifecycleOwner){onCountryChanged(it)}
        viewModel!!.updateResultData().observe(viewLifecycleOwner){onSaveResult(it)}
        swAlert.setOnCheckedChangeListener { button, checked -> onAlertToggled(button, checked) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The filter captures this country, so switching countries replaces the filter rather than
     * adding one.
     */
    private fun setCountry(country: Country) {
        this.selectedCountry = country
        tvCountryCode?.let{
            it.text = country.mCountryCodeStr
        }
        imvFlag?.setImageResource(country.getResId(requireContext()))
        phoneWatcher!!.setCountryCode(country.mCountryCodeStr)
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            filterPhoneInput(country, source, start, end, dest, dstart, dend)
        }
        edtPhoneNumber?.filters = arrayOf(filter)

        // Setting the existing text again runs it through the new filter and watcher, then moves
        // the cursor to the end.
        val phone = edtPhoneNumber.text.toString()
        if (phone.isNotEmpty()) {
            edtPhoneNumber.setText(phone)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }
        // Scrolls the picker list to the country's mNum position.
        lvCountry?.setSelection(country.mNum)
    }

    private fun setupSearch() {
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each change hides the clear button when the text is empty and searches again.
            // Clearing the field triggers a search with empty text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                search_close_btn.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                viewModel!!.searchCountry(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        search_close_btn.onClick{ search_src_text.text = null}
        lvCountry.setOnItemClickListener { _, _, position, _ -> onCountrySelected(position) }
    }

    private fun setupClickListeners()  {
        imvFlag.onClick{
            // Save stays hidden while the picker is open. It is re-evaluated when a country is
            // selected or back closes the picker.
            saveMenuItem?.isVisible = false
            viewModel!!.showCountrySelect()
        }
        tvCountryCode.onClick{
            saveMenuItem?.isVisible = false
            viewModel!!.showCountrySelect()
        }
        tvAddFromContact.onClick{ checkContactsPermission()}
        tvDeleteContact.onClick{
            // Deletes by the contact's _id only after confirmation, and only in edit mode, where
            // the delete option is visible.
            requireActivity().showConfirmDialog(R.string.msg_delete_contact,
                onConfirm = {
                    if (contact != null) {
                        viewModel!!.deleteContact(contact!!._id)
                    }
                }
            )
        }
    }

    companion object
}
