/*
 * Stand-in for the view accessors that the retired kotlinx.android.synthetic compiler plugin
 * generated for layout emergency_add_frag: one property per view id, looked up in the fragment's
 * view, so that the fragment's import stays as written.
 */
package kotlinx.android.synthetic.main.emergency_add_frag

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R

/**
 * Throws without a view and caches nothing; the plugin gave null there and cached views.
 */
private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

val Fragment.countryView: View get() = find(R.id.countryView)
val Fragment.search_src_text: EditText get() = find(R.id.search_src_text)
val Fragment.search_close_btn: ImageView get() = find(R.id.search_close_btn)
val Fragment.cslAddContact: ConstraintLayout get() = find(R.id.cslAddContact)
val Fragment.lvCountry: ListView get() = find(R.id.lvCountry)
val Fragment.edtPhoneNumber: AppCompatEditText get() = find(R.id.edtPhoneNumber)
val Fragment.edtContactName: AppCompatEditText get() = find(R.id.edtContactName)
val Fragment.tvCountryCode: TextView get() = find(R.id.tvCountryCode)
val Fragment.swAlert: SwitchCompat get() = find(R.id.swAlert)
val Fragment.imvFlag: ImageView get() = find(R.id.imvFlag)
val Fragment.line: View get() = find(R.id.line)
val Fragment.tvDeleteContact: TextView get() = find(R.id.tvDeleteContact)
val Fragment.tvAddFromContact: TextView get() = find(R.id.tvAddFromContact)
