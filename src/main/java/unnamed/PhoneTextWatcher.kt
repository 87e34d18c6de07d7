package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Formats a phone number as it is typed, grouped as the chosen dialing code's numbers are (such as
 * "650-253-2222" for +1), then calls back.
 */
class PhoneTextWatcher(private val onChanged: () -> Unit) : TextWatcher {
    private var countryCode: String? = null
    /**
     * True only while this watcher's own replace runs.
     */
    private var formatting = false

    /** The dialing code, such as "+1"; without one the text is left as typed. */
    fun setCountryCode(code: String?) {
        countryCode = code
    }

    override fun afterTextChanged(s: Editable) {
        // The replace below fires this callback again. The flag stops that nested call from
        // formatting and from calling back a second time.
        if (formatting) return
        countryCode?.let { code ->
            val formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("ZZ")
            var formatted = ""
            (code + s.filter { it.isDigit() }).forEach { formatted = formatter.inputDigit(it) }
            // The output starts with the code, e.g. "+1 650-253-2222"; the code and the space
            // after it are cut.
            formatted = formatted.removePrefix(code).trim()
            // Skips the replace when nothing changed, which would otherwise re-enter for no gain.
            if (formatted != s.toString()) {
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
            }
        }
        // Runs on every outer change, with or without a dialing code.
        onChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
